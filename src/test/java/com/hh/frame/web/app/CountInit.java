/*
 * Init action that counts its runs for DemoAction.state.
 */
package com.hh.frame.web.app;

import com.hh.frame.web.core.InitAction;

public class CountInit implements InitAction {

	static int runs;

	@Override
	public void init() {
		runs++;
	}
}
