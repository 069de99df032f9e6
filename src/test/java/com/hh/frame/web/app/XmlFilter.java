package com.hh.frame.web.app;

import com.hh.frame.web.HHFilter;

/** Declared in web.xml: the container calls init(FilterConfig), which runs init(). */
public class XmlFilter extends HHFilter {

	static int inits;

	@Override
	public void init() {
		inits++;
	}
}
