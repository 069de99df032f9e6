/*
 * Contract for servlets, filters and listeners that register themselves into a ServletContext from
 * a component description, with a separate initialization hook.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;

import javax.servlet.ServletContext;

public interface HHLoadWeb {

	/**
	 * 动态加载Web组件(servlet, listener, filter)
	 */
	public HHLoadWeb loadWebComponent(ServletContext sc, HHComponent hc) throws BaseException;
	
	/**
	 * Web组件初始化
	 */
	public void hhWebInit();
	
}
