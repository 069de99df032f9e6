/*
 * Registers a servlet instance with the ServletContext at runtime, with the id, comma-separated
 * URL mappings and load-on-startup order from a component description. Subclasses supply the
 * request handling, and hhWebInit logs by default.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServlet;

public abstract class HHServlet extends HttpServlet implements HHLoadWeb {

	@Override
	public final HHLoadWeb loadWebComponent(ServletContext sc, HHComponent hc) throws BaseException {

		ServletRegistration.Dynamic addServlet = sc.addServlet(hc.getId(), this);

		String mapping = hc.getMapping();
		// Without a mapping, every URL goes to this servlet.
		if (mapping == null)
			mapping = "/*";
		String[] mappings = mapping.split("\\s*,\\s*");

		addServlet.addMapping(mappings);

		// Only a positive value is applied; zero or a negative value leaves the container's
		// default.
		if (hc.getLoadOnStartup() > 0) {
			addServlet.setLoadOnStartup(hc.getLoadOnStartup());
		}
		
		HHLogger.info("servlet(%s)动态加载成功>>mapping(%s)",
			this.getClass().getName(), mapping);
		return this;
	}

	/**
	 * Final and empty, so subclasses cannot use the no-argument servlet init; hhWebInit is their
	 * hook.
	 */
	public final void init() throws ServletException {
	}

	@Override
	public void hhWebInit() {
		HHLogger.info("servlet(%s)动态初始化", this.getClass().getName());
	}
}
