/*
 * Contract for setup code: jspConfig checks a request and response and returns a boolean, and
 * doInit runs initialization that needs no request.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.exception.BaseException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface InitConfig {

	public boolean jspConfig(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, BaseException;

	public void doInit() throws ServletException, IOException, BaseException;
}
