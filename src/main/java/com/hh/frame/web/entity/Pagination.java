/*
 * Paging request that defaults to 20 rows on page 1, e.g. new Pagination(3) asks for page 3 at 20
 * rows. Values are stored as given, without checks.
 */
package com.hh.frame.web.entity;

/**
 * 分页参数，默认每页20条、第1页
 */
public class Pagination {

	private int pageSize = 20;
	private int pageNum = 1;

	public Pagination() {
	}

	public Pagination(int pageNum) {
		this.pageNum = pageNum;
	}

	public Pagination(int pageSize, int pageNum) {
		this.pageSize = pageSize;
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}
}
