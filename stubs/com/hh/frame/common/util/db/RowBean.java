// Stand-in for the maker's row bean (com.hh.frame.common.util.db.RowBean): named string columns.
package com.hh.frame.common.util.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class RowBean {

	final Map<String, String> values = new LinkedHashMap<>();

	public void addColumn(String[] columnNames) {
		for (String name : columnNames) {
			values.put(name, null);
		}
	}

	public String getValue(String columnName) {
		return values.get(columnName);
	}

	/** A name that is not one of the columns is ignored. */
	public void setValue(String columnName, String value) {
		if (values.containsKey(columnName)) {
			values.put(columnName, value);
		}
	}
}
