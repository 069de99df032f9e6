/*
 * Returns the parameter "to" as the result id. When doWriteBack is called, it writes the success
 * result "written".
 */
package com.hh.frame.web.app;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Answers the result id given in the parameter "to". */
public class ResultAction extends BaseAction {

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) {
		// Null when the request has no parameter "to".
		return request.getParameter("to");
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtil.writeSuccResult(response, "written");
	}
}
