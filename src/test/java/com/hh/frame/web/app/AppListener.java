/*
 * Counts its framework initialisations and each session created; DemoAction.state reads both
 * static counters.
 */
package com.hh.frame.web.app;

import com.hh.frame.web.core.HHListener;

import javax.servlet.http.HttpSessionEvent;

public class AppListener extends HHListener {

	static int inits;
	static int created;

	@Override
	public void hhWebInit() {
		inits++;
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		created++;
	}
}
