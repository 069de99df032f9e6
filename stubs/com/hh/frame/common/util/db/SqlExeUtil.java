// Stand-in for the maker's update helper (com.hh.frame.common.util.db.SqlExeUtil): parameterised JDBC updates and batches.
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SqlExeUtil {

	public static int executeUpdate(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, false, params)) {
			return ps.executeUpdate();
		}
	}

	/** Runs an insert and answers the first column of the generated key row. */
	public static int intsertRetIntKey(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, true, params)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				if (!rs.next()) {
					throw new SQLException("插入语句没有返回主键: " + sql);
				}
				return rs.getInt(1);
			}
		}
	}

	/** Blank statements, such as the piece after a script's last ';', are skipped. */
	public static int[] batchExecute(Connection conn, List<String> sqlList) throws SQLException {
		try (Statement stat = conn.createStatement()) {
			for (String sql : sqlList) {
				if (sql != null && !sql.trim().isEmpty()) {
					stat.addBatch(sql);
				}
			}
			return stat.executeBatch();
		}
	}

	static PreparedStatement prepare(Connection conn, String sql, boolean retKeys, Object... params) throws SQLException {
		PreparedStatement ps = retKeys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
		}
		return ps;
	}
}
