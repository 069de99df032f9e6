/*
 * Counts its framework initialisations in a static counter that DemoAction.state reads, and
 * answers each GET by writing the text "app servlet".
 */
package com.hh.frame.web.app;

import com.hh.frame.web.core.HHServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServlet extends HHServlet {

	private static final long serialVersionUID = 1L;

	static int inits;

	@Override
	public void hhWebInit() {
		inits++;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.getWriter().write("app servlet");
	}
}
