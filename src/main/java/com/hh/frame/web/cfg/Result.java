/*
 * Holds one result's type and url. toString prints "type:url", or only the type when url is null,
 * e.g. "FW:/a.jsp" or "WB".
 */
package com.hh.frame.web.cfg;

/**
 * action的一个result节点：处理方式(FW, WB, RD, PC)和地址
 */
public class Result {

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return type + (url == null ? "" : ":" + url);
	}
}
