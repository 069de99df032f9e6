/*
 * Handles an action by calling one reflected method on a SuperAction instance with the request and
 * response. Any failure, including one thrown by the method, is printed and rethrown as a
 * BaseException. Its pre-action hook always returns false.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.exception.BaseException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

class MethodActionHandler extends ActionHandler {

	private SuperAction superAction;
	private Method method;
	/**
	 * Kept apart from method so that HHWebContext can build its "Class!method" keys through
	 * getMethodName.
	 */
	private String methodName;

	MethodActionHandler() {}

	@Override
	void handle(HttpServletRequest request, HttpServletResponse response) throws BaseException {
		String reqId = ReqBeanManager.getReqId();
		if (print) HHLogger.reqDebug(reqId, "Action: %s, Method: %s", className, method.getName());
		try {
			// The method must accept exactly (HttpServletRequest, HttpServletResponse). Any return
			// value is ignored, so the method itself has to write or forward the response.
			method.invoke(superAction, request, response);
		}
		catch (Exception e) {
			e.printStackTrace();
			// An exception thrown by the action method arrives wrapped in
			// InvocationTargetException, and getCause unwraps it. Reflection failures such as
			// IllegalAccessException have no cause and are passed on themselves.
			throw new BaseException(e.getCause() != null ? e.getCause() : e);
		}
	}

	void setSuperAction(SuperAction superAction) {
		this.superAction = superAction;
	}

	void setMethod(Method method) {
		this.method = method;
	}

	@Override
	boolean doPreAction(HttpServletRequest request, HttpServletResponse response) {
		return false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Action{");
		if (superAction != null) sb.append("class=").append(superAction.getClass().getName()).append(", ");
		if (method != null) sb.append("method=").append(method.getName()).append(", ");
		if (StringUtils.isNotBlank(module.getJdbcId())) sb.append("poolId=").append(module.getJdbcId()).append(", ");
		// Cuts the trailing ", ", so a handler with a class and a method prints like
		// "Action{class=X, method=list}".
		sb.setLength(sb.length() - 2);
		sb.append("}");
		if (preActionIdList != null) sb.append(" ==> pre_action").append(preActionIdList);
		return sb.toString();
	}

	public String getMethodName() {
		return methodName;
	}

	void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
}
