/*
 * Loads one page of items, chosen from the request's paging parameters, into the request attribute
 * "items". doAction returns "json" for ajax requests and "page" otherwise, and doWriteBack writes
 * that same attribute as a success result.
 */
package com.hh.example.action;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.BaseAction;
import com.hh.frame.web.entity.PaginationList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 物品列表：普通请求转到列表页面，ajax请求写回JSON
 */
public class ItemListAction extends BaseAction {

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setAttribute("items", new ItemService().page(WebUtil.getPagination(request)));
		return WebUtil.isAJAXRequest(request) ? "json" : "page";
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reads the attribute set by doAction, so it only works after doAction has run on the same
		// request.
		WebUtil.writeSuccResult(response, (PaginationList<?>) request.getAttribute("items"));
	}
}
