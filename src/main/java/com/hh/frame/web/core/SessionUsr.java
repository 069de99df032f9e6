/*
 * Empty serializable base class for a session user, meant for applications to extend.
 */
package com.hh.frame.web.core;

import java.io.Serializable;

/**
 * session中保存的用户，由应用继承并加入自己的字段
 */
public class SessionUsr implements Serializable {

	private static final long serialVersionUID = 1L;

}
