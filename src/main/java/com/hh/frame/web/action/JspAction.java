/*
 * Gates JSP pages: doAction returns "not_pass" unless ActionTool.getLastRequestFlag finds a flag
 * for the request, otherwise it sets basePath and returns "pass"; doWriteBack forwards to the
 * container's servlet named "jsp".
 */
package com.hh.frame.web.action;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.cfg.ActionTool;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspAction extends BaseAction{

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) {
		Object obj = ActionTool.getLastRequestFlag(request);
		if(obj==null) {
			return "not_pass";
		}
		// Joins scheme, host, port and context path with a trailing slash; the port is included
		// even when it is the scheme's default.
		String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
		request.setAttribute("basePath", basePath);
		return "pass";
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) {
		//tomcat jsp servlet name, may be different in other web containers
		try {
			request.getServletContext().getNamedDispatcher("jsp").forward(request, response);
		}catch (Exception e) {			
			// Forward errors are logged with the request id and not rethrown.
			HHLogger.reqError(ReqBeanManager.getReqId(), e, "忽略的异常, 处理jsp请求出错");
		}		
	}

}
