/*
 * Registers a filter instance with the ServletContext at runtime, using the id and URL mappings
 * from a component description. Subclasses supply doFilter; the servlet init hook is sealed off,
 * and hhWebInit is the overridable no-op hook.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public abstract class HHFilter implements HHLoadWeb, Filter {

	@Override
	public final HHLoadWeb loadWebComponent(ServletContext servletContext, HHComponent hc) throws BaseException {
		FilterRegistration.Dynamic addFilter = servletContext.addFilter(hc.getId(), this);

		String mapping = hc.getMapping();
		// With no mapping configured, the filter covers every URL.
		if (mapping == null) {
			mapping = "/*";
		}
		// Commas and the whitespace around them separate patterns: "/a , /b,/c" gives ["/a", "/b",
		// "/c"]. Whitespace before the first or after the last pattern is kept.
		String[] mappings = mapping.split("\\s*,\\s*");

		// The filter runs only for direct requests, not forwards or includes, and is matched after
		// filters declared in the descriptor.
		addFilter.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true, mappings);
		
		HHLogger.info("Filter(%s)动态加载成功>>mapping(%s)",
			this.getClass().getName(), mapping);
		return this;
	}
	
	@Override
	public final void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void hhWebInit() {

	}
}
