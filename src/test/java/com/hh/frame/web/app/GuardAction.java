package com.hh.frame.web.app;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A pre_action: the parameter "guard" names its result, none lets the request pass. */
public class GuardAction extends BaseAction {

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) {
		String guard = request.getParameter("guard");
		return guard == null ? "pass" : guard;
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtil.writeErrorResult(response, "拒绝");
	}
}
