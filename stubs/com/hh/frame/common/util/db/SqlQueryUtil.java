// Stand-in for the maker's query helper (com.hh.frame.common.util.db.SqlQueryUtil): parameterised JDBC queries.
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlQueryUtil {

	public static List<Map<String, Object>> select(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = SqlExeUtil.prepare(conn, sql, false, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> list = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
			return list;
		}
	}

	public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... params) throws SQLException {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, Object> row : select(conn, sql, params)) {
			Map<String, String> strRow = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				strRow.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
			}
			list.add(strRow);
		}
		return list;
	}

	public static <T extends RowBean> List<T> select(Connection conn, String sql, Class<T> clazz, Object... params)
			throws SQLException, ReflectiveOperationException {
		List<T> list = new ArrayList<>();
		for (Map<String, String> row : selectStrMapList(conn, sql, params)) {
			T bean = clazz.newInstance();
			for (Map.Entry<String, String> e : row.entrySet()) {
				bean.setValue(e.getKey(), e.getValue());
			}
			list.add(bean);
		}
		return list;
	}

	public static Map<String, Object> selectOne(Connection conn, String sql, Object... params) throws SQLException {
		List<Map<String, Object>> list = select(conn, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... params) throws SQLException {
		List<Map<String, String>> list = selectStrMapList(conn, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public static <T extends RowBean> T selectOne(Connection conn, String sql, Class<T> clazz, Object... params)
			throws SQLException, ReflectiveOperationException {
		List<T> list = select(conn, sql, clazz, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public static int getCountSql(Connection conn, String sql, Object... params) throws SQLException {
		Map<String, Object> row = selectOne(conn, "select count(*) from ( " + sql + " ) _c_", params);
		return ((Number) row.values().iterator().next()).intValue();
	}
}
