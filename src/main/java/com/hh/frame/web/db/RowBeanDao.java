/*
 * Static data-access helpers that map rows to BaseRow subclasses through HHRowUtil. Each one logs
 * the operation under the current request id, then delegates, and wraps any exception in
 * BaseException. selectPage builds on select and WebDao.getCount to return one page plus the total
 * row count.
 */
package com.hh.frame.web.db;

import com.hh.frame.row.base.BaseRow;
import com.hh.frame.row.hh.HHRowUtil;
import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;
import java.util.List;

public class RowBeanDao {

	/**
	 * Parameters bind to the placeholders in sql, in order.
	 */
	public static <T extends BaseRow> List<T> select(Connection conn, Class<T> clazz, String sql, Object... params) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "sql: " + sql, params);
		try {
			return HHRowUtil.select(conn, clazz, sql, params);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * pageNum counts from 1. The total covers all matching rows, while the list holds just the
	 * requested page.
	 */
	public static <T extends BaseRow> PaginationList<T> selectPage(Connection conn, String sql, Class<T> clazz, Pagination pagination, Object... params)
			throws BaseException {
		int pageSize = pagination.getPageSize();
		int pageNum = pagination.getPageNum();

		// Strips a single trailing semicolon so the query can be wrapped as a subquery below; a
		// semicolon followed by whitespace is not stripped.
		if (sql.charAt(sql.length() - 1) == ';') {
			sql = sql.substring(0, sql.length() - 1);
		}
		// Counts with the same params, since the limit and offset below are literals rather than
		// placeholders.
		int totalRows = WebDao.getCount(conn, sql, params);

		StringBuilder sb = new StringBuilder();
		// Example: pageSize 20 and pageNum 3 give "limit 20 offset 40", so rows 41 to 60; pageNum
		// 1 gives offset 0.
		sb.append("select _t_.* from ( ").append(sql).append(" ) _t_ ").append("limit ").append(pageSize).append(" offset ").append(pageSize * (pageNum - 1));

		List<T> list = select(conn, clazz, sb.toString(), params);

		return new PaginationList<T>(totalRows, list);
	}

	/**
	 * The logged SQL and params are the ones passed to HHRowUtil.selectOne.
	 */
	public static <T extends BaseRow> T selectOne(Connection conn, Class<T> clazz, String sql, Object... params) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "sql: " + sql, params);
		try {
			return HHRowUtil.selectOne(conn, clazz, sql, params);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Returns the count from HHRowUtil.insert. The log records only the table name, not the row
	 * values.
	 */
	public static int insert(Connection conn, BaseRow baseRow, String tabName) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "Insert  BaseRow: " + tabName);
		try {
			return HHRowUtil.insert(conn, baseRow, tabName);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Returns the int from HHRowUtil.insertRetIntKey, not an affected-row count from this method.
	 */
	public static int insertRetIntKey(Connection conn, BaseRow baseRow, String tabName) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "Insert  BaseRow: " + tabName);
		try {
			return HHRowUtil.insertRetIntKey(conn, baseRow, tabName);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Inserts the whole list in one HHRowUtil call, and the returned count comes from that call.
	 */
	public static int insert(Connection conn, List<BaseRow> rows, String tabName) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "Insert  BaseRow: " + tabName);
		try {
			return HHRowUtil.insert(conn, rows, tabName);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * whereCols names the columns of baseRow used to match the rows to update.
	 */
	public static int update(Connection conn, BaseRow baseRow, String tabName, String[] whereCols) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "Update  BaseRow: " + tabName);
		try {
			return HHRowUtil.update(conn, baseRow, tabName, whereCols);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	public static int delete(Connection conn, BaseRow baseRow, String tabName) throws BaseException {
		HHLogger.reqDebug(ReqBeanManager.getReqId(), "Delete  BaseRow: " + tabName);
		try {
			return HHRowUtil.delete(conn, baseRow, tabName);
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}
}
