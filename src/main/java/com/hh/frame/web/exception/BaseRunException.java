/*
 * Unchecked counterpart of BaseException; the varargs constructor formats its message, e.g.
 * ("failed %s", "x") gives "failed x".
 */
package com.hh.frame.web.exception;

/**
 * 框架的运行时异常，消息可以是String.format格式串
 */
public class BaseRunException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseRunException(String message) {
		super(message);
	}

	public BaseRunException(Throwable cause) {
		super(cause);
	}

	public BaseRunException(String format, Object... args) {
		super(String.format(format, args));
	}
}
