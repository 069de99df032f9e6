// Stand-in for the maker's row base class (com.hh.frame.row.base.BaseRow): a row of named column values.
package com.hh.frame.row.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseRow {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public Object getValue(String columnName) {
		return values.get(columnName);
	}

	public void setValue(String columnName, Object value) {
		values.put(columnName, value);
	}

	/** The columns set so far, in the order they were first set. */
	public Map<String, Object> getValues() {
		return values;
	}
}
