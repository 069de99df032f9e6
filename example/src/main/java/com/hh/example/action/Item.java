/*
 * Row object for the item table: it registers three column names with RowBean and reads each
 * column back as a string by name.
 */
package com.hh.example.action;

import com.hh.frame.common.util.db.RowBean;

/**
 * item表的一行
 */
public class Item extends RowBean {
	/**
	 * Getters index this array, so its order fixes which getter reads which column.
	 */
	private String[] columnNames = { "id", "name", "created" };

	public Item() {
		super.addColumn(columnNames);
	}

	public String getId() {
		return super.getValue(columnNames[0]);
	}

	public String getName() {
		return super.getValue(columnNames[1]);
	}

	public String getCreated() {
		return super.getValue(columnNames[2]);
	}
}
