/*
 * Reply body for ajax calls. code stays 0 unless the code constructor sets it, and count stays
 * null unless the paginated constructor supplies it.
 */
package com.hh.frame.web.entity;

/**
 * ajax应答：code为0成功、1错误，count为分页列表的总条数
 */
public class AjaxResult {

	private int code;
	private String msg;
	private Object data;
	/**
	 * An Integer rather than an int so it can stay null; the tests see it serialized as
	 * "count":null in replies that are not paged.
	 */
	private Integer count;

	public AjaxResult() {
	}

	public AjaxResult(String msg) {
		this.msg = msg;
	}

	public AjaxResult(String msg, Object data) {
		this.msg = msg;
		this.data = data;
	}

	public AjaxResult(String msg, Object data, int count) {
		this(msg, data);
		this.count = count;
	}

	public AjaxResult(int code, String msg, Object data) {
		this(msg, data);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public Integer getCount() {
		return count;
	}
}
