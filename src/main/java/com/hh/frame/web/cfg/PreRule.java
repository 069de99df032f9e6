/*
 * Holds a rule id with its URI list and except list, stored and returned as the same list
 * references that were given.
 */
package com.hh.frame.web.cfg;

import java.util.List;

public class PreRule {

	private String id;
	private List<String> uriList;
	private List<String> exceptList;

	PreRule(String id, List<String> uriList, List<String> exceptList) {
		this.id = id;
		this.uriList = uriList;
		this.exceptList = exceptList;
	}

	public String getId() {
		return id;
	}

	List<String> getUriList() {
		return uriList;
	}

	List<String> getExceptList() {
		return exceptList;
	}

}
