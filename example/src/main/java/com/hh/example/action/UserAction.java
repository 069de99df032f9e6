/*
 * Logs a user in by name alone. A blank name sends the top window back to the login page;
 * otherwise a UserInfo holding the name is stored through WebUtil.setUserInfo and the browser goes
 * to the item list.
 */
package com.hh.example.action;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.entity.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class UserAction extends SuperAction {

	public void login(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String name = WebUtil.getParam(request, "name");
		if (StringUtils.isBlank(name)) {
			WebUtil.topGoPage(response, request.getContextPath() + "/login");
			// Returning here keeps a user from being stored after the redirect to login has been
			// written.
			return;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(name);
		WebUtil.setUserInfo(request, userInfo);
		WebUtil.topGoPage(response, request.getContextPath() + "/item/list");
	}
}
