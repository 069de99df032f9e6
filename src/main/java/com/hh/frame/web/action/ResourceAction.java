/*
 * Serves static files: doAction returns an empty view name, and doWriteBack forwards to the
 * container's servlet named "default", logging a missing resource when the status after forwarding
 * is 404.
 */
package com.hh.frame.web.action;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**    
 * 分发静态资源
 *    
 */
public class ResourceAction extends BaseAction{

	@Override
	public String doAction(HttpServletRequest request, HttpServletResponse response) {
		return "";
	}

	@Override
	public void doWriteBack(HttpServletRequest request, HttpServletResponse response) {
		String uri = request.getRequestURI();
		String reqId = ReqBeanManager.getReqId();
		try {
			// 清除引擎统一设置的text/html类型，由default servlet设置静态资源自身的类型
			response.setContentType(null);
			request.getServletContext().getNamedDispatcher("default").forward(request, response);
			if(response.getStatus()==404) {
				HHLogger.reqError(reqId, "没有找到静态资源: %s", uri);
			}
		}catch (Exception e) {			
			// Forward failures are logged with the request id and URI and swallowed, so no
			// exception reaches the caller.
			HHLogger.reqError(reqId, e, "忽略的异常, 加载静态资源%s出错", uri);
		}		
	}

}
