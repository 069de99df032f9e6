/*
 * Serializable session user holding only a user name, so it can be stored in the HTTP session and
 * restored from it.
 */
package com.hh.frame.web.entity;

import java.io.Serializable;

/**
 * session中保存的登录用户
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
