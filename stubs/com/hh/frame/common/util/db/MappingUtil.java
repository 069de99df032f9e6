// Stand-in for the maker's SQL mapping helper (com.hh.frame.common.util.db.MappingUtil): writes a RowBean's
// values, quoted, into insert and update statements.
package com.hh.frame.common.util.db;

import java.util.Map;

public class MappingUtil {

	/** Columns whose value is null are left out, so the table's defaults apply. */
	public static String insertMapping(RowBean rowBean, String tableName) {
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		for (Map.Entry<String, String> e : rowBean.values.entrySet()) {
			if (e.getValue() != null) {
				cols.append(cols.length() == 0 ? "" : ",").append(e.getKey());
				vals.append(vals.length() == 0 ? "" : ",").append(quote(e.getValue()));
			}
		}
		return "insert into " + tableName + " (" + cols + ") values (" + vals + ")";
	}

	public static String updateMapping(RowBean rowBean, String tableName, String whereColumnName) {
		StringBuilder sets = new StringBuilder();
		for (Map.Entry<String, String> e : rowBean.values.entrySet()) {
			if (e.getValue() != null && !e.getKey().equals(whereColumnName)) {
				sets.append(sets.length() == 0 ? "" : ",").append(e.getKey()).append("=").append(quote(e.getValue()));
			}
		}
		return "update " + tableName + " set " + sets + " where " + whereColumnName + "=" + quote(rowBean.getValue(whereColumnName));
	}

	private static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
}
