/*
 * Counts its framework initialisations in a static counter that DemoAction.state reports, and sets
 * the header X-App-Filter to on for every request it filters before passing it down the chain.
 */
package com.hh.frame.web.app;

import com.hh.frame.web.core.HHFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class AppFilter extends HHFilter {

	static int inits;

	@Override
	public void hhWebInit() {
		inits++;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		((HttpServletResponse) response).setHeader("X-App-Filter", "on");
		chain.doFilter(request, response);
	}
}
