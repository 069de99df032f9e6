/*
 * Gives services a connection from the database pool chosen for the current request, and a delete
 * by numeric id against the table named in tabName. Pool errors are wrapped in BaseException.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.db.WebDao;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;

public abstract class AbsService {

	protected String tabName;

	/**
	 * The pool id comes from the current request. The pool hands back the same connection for
	 * repeat calls on one thread until it is returned.
	 */
	protected Connection getConn() throws BaseException {
		String poolId = ReqBeanManager.getPoolId();
		DbPool dbPool = PoolManager.getDbPool(poolId);
		if (dbPool == null) {
			throw new BaseException("数据库连接池为空");
		}
		try {
			return dbPool.getFromPool();
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Subclasses must set tabName first; the id is concatenated into the statement.
	 */
	protected void delete(Connection conn, int id) throws BaseException {
		String sql = "delete from " + this.tabName + " where id=" + id;
		WebDao.executeUpdate(conn, sql);
	}

}
