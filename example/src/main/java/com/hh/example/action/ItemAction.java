/*
 * Adds an item named by the request's "name" parameter through ItemService, then sends the top
 * window to the item list under the current context path.
 */
package com.hh.example.action;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.SuperAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ItemAction extends SuperAction {

	public void add(HttpServletRequest request, HttpServletResponse response) throws Exception {
		new ItemService().add(WebUtil.getParam(request, "name"));
		WebUtil.topGoPage(response, request.getContextPath() + "/item/list");
	}
}
