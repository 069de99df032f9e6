/*
 * Contract for request handlers: doAction processes the request and returns a string, and
 * doWriteBack writes the response.
 */
package com.hh.frame.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseAction {

	public abstract String doAction(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	public abstract void doWriteBack(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
}
