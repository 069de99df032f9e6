/*
 * Hands out JDBC connections in two ways. One is borrowing and returning through a DbPool, which
 * tracks the connection per thread. The other is opening a direct connection through
 * DriverManager, which the caller owns and must close. Each direct connection has its search_path
 * set to the given schema before it is returned. Any failure comes back as BaseException.
 */
package com.hh.frame.web.db;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.web.HHLogger;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class ConnectionManager {

	/**
	 * Returns the calling thread's existing pooled connection if it has one, otherwise claims a
	 * free one. A full pool surfaces as a wrapped exception.
	 */
	public static Connection getConnection(DbPool dbPool) throws BaseException {

		if (dbPool == null) {
			throw new BaseException("数据库连接池不存在");
		}

		try {
			return dbPool.getFromPool();
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * A null pool also ends up here as a wrapped NullPointerException.
	 */
	public static void putConnection(DbPool dbPool) throws BaseException {

		try {
			dbPool.putToPool();
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * User and password go in as driver properties. The connection is returned open.
	 */
	public static Connection getConnection(String driverClass, String url, String user, String password, String schema) throws BaseException {
		Connection conn = null;
		Statement stat = null;
		try {
			Class.forName(driverClass);
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", password);

			conn = DriverManager.getConnection(url, props);
			stat = conn.createStatement();
			// If this fails, the catch below closes the connection that was just opened.
			stat.execute("SET search_path TO " + schema);

			return conn;
		} catch (Exception e) {
			// 释放创建成功的连接
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
				HHLogger.error(e1);
			}
			throw new BaseException(e);
		} finally {
			// The statement is closed whether or not setup succeeded. Close errors are only
			// logged, so they never hide the result.
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				HHLogger.error(e);
			}
		}

	}

	/**
	 * Same as the five-argument form, with a fixed default driver class.
	 */
	public static Connection getConnection(String url, String user, String password, String schema) throws BaseException {
		return getConnection("org.hhdbsql.Driver", url, user, password, schema);
	}

	// 通过XML配置直接获取连接
	public static Connection getConnection(String xmlPath) throws BaseException {
		// Reads driver, URL, credentials and schema from the XML file.
		JdbcBean jdbcBean = JdbcConfig.getJdbcBeanByConfig(xmlPath);
		Connection conn = getConnection(jdbcBean.getClazz(), jdbcBean.getDbUrl(), jdbcBean.getUser(), jdbcBean.getPassword(), jdbcBean.getSchema());

		Statement stat = null;
		try {
			stat = conn.createStatement();
			// Sets the schema again on the connection just opened. Unlike the overload above, a
			// failure here closes the connection through close, and a statement-close failure
			// throws instead of being logged.
			stat.executeUpdate("SET search_path TO " + jdbcBean.getSchema());

			return conn;
		} catch (SQLException e) {
			// 释放创建成功的连接
			close(conn);
			throw new BaseException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				throw new BaseException(e);
			}
		}

	}

	/**
	 * Null or already-closed connections are ignored.
	 */
	public static void close(Connection conn) throws BaseException {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			throw new BaseException(e);
		}
	}

}
