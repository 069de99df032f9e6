/*
 * Static registry that maps ids to connection pools. Services find the pool for a request here,
 * and shutdown code uses it to stop every pool's check thread. A ConcurrentHashMap lets
 * registration and lookups run on different threads.
 */
package com.hh.frame.web.db;

import com.hh.frame.web.exception.BaseException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class PoolManager {

	private static final Map<String, DbPool> dbPools = new ConcurrentHashMap<String, DbPool>();

	/**
	 * Registering an id again replaces the earlier pool; a null id or pool throws
	 * NullPointerException.
	 */
	public static void addDbPool(String id, DbPool dbPool) {
		dbPools.put(id, dbPool);
	}

	public static DbPool getDbPool(String id) throws BaseException {

		// Null, empty and whitespace-only ids are rejected.
		if (StringUtils.isBlank(id)) {
			throw new BaseException("无法根据空ID获取数据库连接池");
		}

		if (!existsDbPool(id)) {
			throw new BaseException("ID为%s的连接池不存在", id);
		}
		return dbPools.get(id);
	}

	/**
	 * <pre>
	 * 方法说明：停止所有连接池的巡检线程
	 * </pre>
	 */
	public static void stopCheckAll() {
		// Only interrupts the check threads; the pools stay registered and can still lend
		// connections.
		for (DbPool dbPool : dbPools.values()) {
			dbPool.stopCheck();
		}
	}

	public static boolean existsDbPool(String id) {
		return dbPools.containsKey(id);
	}
}
