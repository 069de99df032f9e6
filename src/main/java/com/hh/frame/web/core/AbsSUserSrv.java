/*
 * Base for services that need the logged-in session user, held for subclasses.
 */
package com.hh.frame.web.core;

public class AbsSUserSrv extends AbsService {

	protected SessionUsr sUser;
	public AbsSUserSrv(SessionUsr sUser) {
		this.sUser = sUser;
	}
}
