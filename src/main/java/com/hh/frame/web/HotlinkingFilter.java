/*
 * Filter that redirects requests with no Referer header to the login page. Resource requests, and
 * visits that WebUtil.isWechatVisit recognises, are exempt. A request counts as a resource request
 * when its path info matches a pattern action handled by ResourceAction.
 */
package com.hh.frame.web;

import com.hh.frame.web.action.ResourceAction;
import com.hh.frame.web.cfg.ActionHandler;
import com.hh.frame.web.cfg.HHWebContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 防盗链资源过滤器
 * 
 *
 */
public class HotlinkingFilter implements Filter {
	
	/**
	 * This is the redirect target below the context path and the one path exempt from the check.
	 * Being protected static, a subclass can change it for all instances.
	 */
	protected static String loginPage = "/";

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public final void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		if (!WebUtil.isWechatVisit(request)) {
			String pathInfo = request.getPathInfo();
			// Null path info skips the check entirely, so only requests with path info beyond the
			// servlet mapping are examined.
			if (pathInfo != null && !checkResourceRequest(request, pathInfo)) {
				HttpServletResponse response = (HttpServletResponse)servletResponse;
	
				String referer = request.getHeader("Referer");
				if (StringUtils.isBlank(referer) && !loginPage.equals(pathInfo)) {
					HHLogger.error("非法请求：%s", request.getRequestURL());
					response.sendRedirect(request.getContextPath() + loginPage);
					return;
				}
			}
		}

		filterChain.doFilter(servletRequest, servletResponse);
	}

	public final void destroy() {
	}

	private boolean checkResourceRequest(HttpServletRequest request, String pathInfo) {
		ActionHandler patternAction = HHWebContext.getPatternAction(pathInfo);
		if (patternAction != null && ResourceAction.class.getName().equals(patternAction.getClassName())) {
			return true;
		}
		return false;
	}
}
