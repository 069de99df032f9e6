/*
 * Registers a session listener with the ServletContext at runtime, by class name from a component
 * description, and logs the registration.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionListener;

public abstract class HHListener implements HttpSessionListener, HHLoadWeb {

	@Override
	public final HHLoadWeb loadWebComponent(ServletContext servletContext, HHComponent hc) throws BaseException {
		// Registering by class name makes the container create its own instance, so it is not this
		// object that receives session events.
		servletContext.addListener(hc.getClassName());
		
		HHLogger.info("Listener(%s)动态加载成功", this.getClass().getName());
		return this;
	}

	@Override
	public void hhWebInit() {
	}

}
