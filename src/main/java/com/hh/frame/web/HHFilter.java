/*
 * Base filter whose container init calls the subclass's no-argument init, wrapping any exception
 * in ServletException. doFilter does nothing, so requests go no further down the chain unless a
 * subclass overrides it.
 */
package com.hh.frame.web;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 过滤器
 * 
 */
public abstract class HHFilter implements Filter {
	
	/**
	 * <pre>
	 * 方法说明： 初始化
	 * </pre>
	 * 
	 */
	public abstract void init() throws Exception;

	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			init();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * 处理请求，这里实现为空处理
	 */
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain filterChain) {
	}
}
