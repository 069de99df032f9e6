/*
 * Pre-action returning "login" when the session holds no user info and "pass" otherwise. It writes
 * nothing back itself.
 */
package com.hh.example.action;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * pre_action：没有登录用户时转到登录页面
 */
public class LoginCheckAction extends BaseAction {

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) {
		return WebUtil.getUserInfo(request) == null ? "login" : "pass";
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) {
	}
}
