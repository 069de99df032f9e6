/*
 * Initialization callback with one step that may fail with BaseException.
 */
package com.hh.frame.web.core;

import com.hh.frame.web.exception.BaseException;

public interface InitAction {

	public void init() throws BaseException;
	
}
