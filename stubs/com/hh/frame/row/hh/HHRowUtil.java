// Stand-in for the maker's row helper (com.hh.frame.row.hh.HHRowUtil): parameterised SQL built from BaseRow values.
package com.hh.frame.row.hh;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.row.base.BaseRow;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HHRowUtil {

	public static <T extends BaseRow> List<T> select(Connection conn, Class<T> clazz, String sql, Object... params)
			throws SQLException, ReflectiveOperationException {
		List<T> list = new ArrayList<>();
		for (Map<String, Object> row : SqlQueryUtil.select(conn, sql, params)) {
			T bean = clazz.newInstance();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				bean.setValue(e.getKey(), e.getValue());
			}
			list.add(bean);
		}
		return list;
	}

	public static <T extends BaseRow> T selectOne(Connection conn, Class<T> clazz, String sql, Object... params)
			throws SQLException, ReflectiveOperationException {
		List<T> list = select(conn, clazz, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public static int insert(Connection conn, BaseRow row, String tabName) throws SQLException {
		return SqlExeUtil.executeUpdate(conn, insertSql(row, tabName), row.getValues().values().toArray());
	}

	public static int insertRetIntKey(Connection conn, BaseRow row, String tabName) throws SQLException {
		return SqlExeUtil.intsertRetIntKey(conn, insertSql(row, tabName), row.getValues().values().toArray());
	}

	public static int insert(Connection conn, List<BaseRow> rows, String tabName) throws SQLException {
		int count = 0;
		for (BaseRow row : rows) {
			count += insert(conn, row, tabName);
		}
		return count;
	}

	/** Sets every column but whereCols, where whereCols equal the row's values. */
	public static int update(Connection conn, BaseRow row, String tabName, String[] whereCols) throws SQLException {
		List<String> where = Arrays.asList(whereCols);
		List<Object> params = new ArrayList<>();
		StringBuilder sets = new StringBuilder();
		for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
			if (!where.contains(e.getKey())) {
				sets.append(sets.length() == 0 ? "" : ",").append(e.getKey()).append("=?");
				params.add(e.getValue());
			}
		}
		for (String col : whereCols) {
			params.add(row.getValue(col));
		}
		String sql = "update " + tabName + " set " + sets + " where " + String.join("=? and ", whereCols) + "=?";
		return SqlExeUtil.executeUpdate(conn, sql, params.toArray());
	}

	/** Deletes the rows equal to this row in every column it has set. */
	public static int delete(Connection conn, BaseRow row, String tabName) throws SQLException {
		String where = String.join("=? and ", row.getValues().keySet());
		return SqlExeUtil.executeUpdate(conn, "delete from " + tabName + " where " + where + "=?",
				row.getValues().values().toArray());
	}

	private static String insertSql(BaseRow row, String tabName) {
		String cols = String.join(",", row.getValues().keySet());
		String marks = String.join(",", java.util.Collections.nCopies(row.getValues().size(), "?"));
		return "insert into " + tabName + " (" + cols + ") values (" + marks + ")";
	}
}
