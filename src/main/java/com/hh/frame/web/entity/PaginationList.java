/*
 * One page of rows plus total, the row count before paging. For example, a total of 45 at 20 rows
 * per page is 3 pages.
 */
package com.hh.frame.web.entity;

import java.util.List;

/**
 * 一页数据和未分页时的总条数
 */
public class PaginationList<T> {

	private int total;
	private List<T> list;

	public PaginationList(int total, List<T> list) {
		this.total = total;
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	public List<T> getList() {
		return list;
	}
}
