/*
 * Routes each request to its configured ActionHandler. A failure becomes an error result for AJAX
 * calls, or else a forward to the /404 or /500 page. mappingAction tries lookups in a fixed order:
 * the exact uri, then the uri prefixed with a module guessed from the Referer header, then the uri
 * prefixed with the module remembered in the session, then pattern matching. Messages for the
 * error pages travel in a request attribute.
 */
package com.hh.frame.web;

import com.hh.frame.web.cfg.ActionHandler;
import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.exception.BaseException;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Engine功能方法
 * 
 */
class EngineFunc {
	
	/**
	 * Session attribute holding the module id that last resolved an action through the Referer
	 * header.
	 */
	private static final String HH_LAST_MODULE_KEY = "hh_last_module";
	
	/**
	 * Request attribute read by the error pages: the missing uri for 404, or the full stack trace
	 * for 500.
	 */
	private static final String HH_ERROR_MSG_KEY = "hh_error_msg";
	
	/**
	 * <pre>
	 * 方法说明：映射请求地址对应的方法
	 * </pre>
	 *
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param uri 请求地址
	 * @throws Exception 
	 */
	void mappingAction(HttpServletRequest request, HttpServletResponse response, String uri) throws Exception {
		// resetUri is the address handed to the action, so it tracks whichever module-prefixed
		// form matched.
		String resetUri = uri;
		
		ActionHandler action = HHWebContext.getAction(uri);
		
		if (action == null) {
			String module = guessModule(request);
			if (module != null) {
				resetUri = module + uri;
				action = HHWebContext.getAction(resetUri);
				if (action != null) {
					// Only a Referer guess that actually finds an action is remembered. The
					// session fallback below reuses it for requests without a usable Referer.
					setSessionModule(request, module);
				}
			}
		}

		if (action == null) {
			String module = getSessionModule(request);
			if (module != null) {
				resetUri = module + uri;
				action = HHWebContext.getAction(resetUri);
			}
		}

		if (action == null) {
			action = HHWebContext.getPatternAction(uri);
			if (action == null) {
				// The retry drops the first character and runs only when the rest still starts
				// with '/', so "//a/b" is retried as "/a/b". If the retry matches, resetUri keeps
				// whatever value the earlier steps left.
				uri = uri.substring(1);
				if (uri.startsWith("/")) {
					action = HHWebContext.getPatternAction(uri);
				}
				if (action == null) {
					HHLogger.reqDebug(ReqBeanManager.getReqId(), "Previous uri: %s, Reset uri: %s", uri, resetUri);
					handle404(request, response, resetUri);
				}
			} else {
				// A first-try pattern match passes the plain uri, dropping any module prefix from
				// the failed lookups above.
				resetUri = uri;
			}
		}
		if (action != null) {
			action.doAction(request, response, resetUri);
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：设置请求中文参数编码
	 * </pre>
	 * 
	 * @param request 请求对象
	 * @param response 响应对象
	 * @throws BaseException 不支持编码异常
	 */
	void setCharacterEncoding(HttpServletRequest request, HttpServletResponse response) throws BaseException {
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=utf-8");
			response.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new BaseException(e);
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：异常处理
	 * </pre>
	 *
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param uri 请求地址
	 * @param e 异常
	 */
	void handleException(HttpServletRequest request, HttpServletResponse response, String uri, Exception e) {
		String reqId = ReqBeanManager.getReqId();
		HHLogger.reqError(reqId, e);
		
		// getThrowables lists e first and then its causes. The message shown is the first
		// non-blank cause message, or e's own message if there is none. For example, a wrapper "x"
		// around a cause "db down" yields "db down".
		Throwable[] throwableArr = ExceptionUtils.getThrowables(e);
		String msg = throwableArr[0].getMessage();
		if (throwableArr.length > 1) {
			for (int i = 1; i < throwableArr.length; i++) {
				Throwable thr = throwableArr[i];
				if (StringUtils.isNotBlank(thr.getMessage())) {
					msg = thr.getMessage();
					break;
				}
			}
		}
		if (WebUtil.isAJAXRequest(request)) {
			try {
				WebUtil.writeErrorResult(response, msg);
			} catch (BaseException e1) {
				HHLogger.reqError(reqId, e1);
			}
		} else {
			// Non-AJAX requests get the whole stack trace, one frame per line, stored for the 500
			// page.
			String[] stackFrames = ExceptionUtils.getStackFrames(e);
			StringBuilder sb = new StringBuilder();
			for (String stackFrame : stackFrames) {
				sb.append(stackFrame).append("\n");
			}
			setErrorMsg(request, sb.toString());
			handle500(request, response, uri);
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：根据referer推测模块ID
	 * </pre>
	 * 
	 * @param request 请求对像
	 * @return 模块ID
	 */
	private String guessModule(HttpServletRequest request) {
		String referer = request.getHeader("referer");
		if (referer != null) {
			int paramIndex = referer.indexOf('?');
			if (paramIndex > -1) {
				referer = referer.substring(0, paramIndex);
			}
			String contextPath = request.getContextPath();
			int length = contextPath.length();
			int moduleStartIndex = 0;
			String module;
			if (length > 0) {
				// A referer without the context path gives "/", which is rejected below.
				moduleStartIndex = referer.indexOf(contextPath);
				module = moduleStartIndex > -1 ? subModuleId(referer, moduleStartIndex + length) : "/";
			} else {
				// With an empty context path, the module starts right after the Host header value
				// inside the referer. A missing Host header, or one not found in the referer,
				// gives "/".
				String host = request.getHeader("host");
				int hostStartIndex = host == null ? -1 : referer.indexOf(host);
				if (hostStartIndex > -1) {
					moduleStartIndex = hostStartIndex + host.length();
					module = subModuleId(referer, moduleStartIndex);
				} else {
					module = "/";
				}
			}

			// The result is returned only if it names a module known to HHWebContext.
			if (!"/".equals(module) && HHWebContext.containsModule(module)) {
				return module;
			}
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 方法说明：从请求地址中获取模块ID
	 * </pre>
	 * 
	 * @param referer 请求地址字符串
	 * @param moduleStartIndex 开始索引
	 * @return 模块ID
	 */
	private String subModuleId(String referer, int moduleStartIndex) {
		// Searching from one past the start keeps the module's leading '/' and stops at the next
		// '/'. With no later '/', the rest of the referer is taken.
		int moduleEndIndex = referer.indexOf('/', moduleStartIndex + 1);
		String subModule;
		if (moduleEndIndex > -1) {
			subModule = referer.substring(moduleStartIndex, moduleEndIndex);
		} else {
			subModule = referer.substring(moduleStartIndex);
		}
		return subModule;
	}
	
	/**
	 * <pre>
	 * 方法说明：跳转到404页面
	 * </pre>
	 * 
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param uri 请求地址
	 */
	private void handle404(HttpServletRequest request, HttpServletResponse response, String uri) {
		String reqId = ReqBeanManager.getReqId();
		HHLogger.reqError(reqId, "请求地址%s不存在", uri);
		if (WebUtil.isAJAXRequest(request)) {
			try {
				WebUtil.writeErrorResult(response, "请求地址不存在");
			} catch (BaseException e) {
				HHLogger.reqError(reqId, e);
			}
		} else {
			try {
				setErrorMsg(request, uri);
				// When the failing address is /404 itself, the forward is skipped and the
				// exception only reaches the log below.
				if ("/404".equals(uri)) {
					throw new BaseException("404页面不存在");
				}
				request.getRequestDispatcher("/404").forward(request, response);
			} catch (Exception e) {
				HHLogger.reqError(reqId, e, "忽略的异常, 跳转到404页面出错");
			}
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：跳转到500页面
	 * </pre>
	 *
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param uri 请求地址
	 */
	private void handle500(HttpServletRequest request, HttpServletResponse response, String uri) {
		String reqId = ReqBeanManager.getReqId();
		HHLogger.reqError(reqId, "请求地址%s出现内部错误", uri);
		try {
			// The same guard applies for the 500 page; forward failures here are logged and
			// otherwise ignored.
			if ("/500".equals(uri)) {
				throw new BaseException("500页面不存在");
			}
			request.getRequestDispatcher("/500").forward(request, response);
		} catch (Exception e) {
			HHLogger.reqError(reqId, e, "忽略的异常, 跳转到500页面出错");
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：保存session中的模块ID
	 * </pre>
	 * 
	 * @param request 请求对象
	 * @param moduleId 模块ID
	 */
	private void setSessionModule(HttpServletRequest request, String moduleId) {
		request.getSession().setAttribute(HH_LAST_MODULE_KEY, moduleId);
	}
	
	/**
	 * <pre>
	 * 方法说明：获取session中的模块ID
	 * </pre>
	 * 
	 * @param request 请求对象
	 * @return 模块ID
	 */
	private String getSessionModule(HttpServletRequest request) {
		Object sessionValue = request.getSession().getAttribute(HH_LAST_MODULE_KEY);
		if (sessionValue != null) {
			return (String)sessionValue;
		}
		return null;
	}
	
	/**
	 * <pre>
	 * 方法说明：保存错误信息
	 * </pre>
	 *
	 * @param request 请求对象
	 * @param msg 错误信息
	 */
	private void setErrorMsg(HttpServletRequest request, String msg) {
		request.setAttribute(HH_ERROR_MSG_KEY, msg);
	}
}
