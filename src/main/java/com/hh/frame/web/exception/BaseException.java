/*
 * Checked exception whose format constructors build the message with String.format, e.g. ("file
 * %s", "a.xml") gives "file a.xml".
 */
package com.hh.frame.web.exception;

/**
 * 框架的受检异常，消息可以是String.format格式串
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(String format, Object... args) {
		super(String.format(format, args));
	}

	/**
	 * The cause goes before the format arguments. A two-argument call with a Throwable picks the
	 * (String, Throwable) constructor instead, so that message is not formatted.
	 */
	public BaseException(String format, Throwable cause, Object... args) {
		super(String.format(format, args), cause);
	}
}
