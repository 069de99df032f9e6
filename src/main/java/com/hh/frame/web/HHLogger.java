package com.hh.frame.web;

import com.hh.frame.common.util.LM;

import org.apache.logging.log4j.Logger;

/**
 * HEHE默认日志
 * 
 *
 */
public class HHLogger {
	
	/** 前缀填充内容 */
	private static final String REQID = "RequestID:%s--";
	
	/** 日志对象 */
	private static Logger logger = LM.newLogger("hhlog");
	
	static {
		// The same "hhlog" logger is registered under both WEB and DB_POOL, so messages from both
		// modules end up in one log.
		LM.setLogger(LM.Model.WEB.name(), logger);
		LM.setLogger(LM.Model.DB_POOL.name(), logger);
	}
	
	/**
	 * <pre>
	 * 方法说明： 获取日志实例
	 * </pre>
	 *
	 * @return 日志实例
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * <pre>
	 * 方法说明：info日志
	 * </pre>
	 * 
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void info(String format, Object... args) {
		LM.info(LM.Model.WEB.name(), format, args);
	}

	/**
	 * <pre>
	 * 方法说明：debug日志
	 * </pre>
	 *
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void debug(String format, Object... args) {
		LM.debug(LM.Model.WEB.name(), format, args);
	}

	/**
	 * <pre>
	 * 方法说明：trace日志
	 * </pre>
	 *
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void trace(String format, Object... args) {
		LM.trace(LM.Model.WEB.name(), format, args);
	}
	
	/**
	 * Plain error message without a request ID prefix.
	 */
	public static void error(String format, Object... args) {
		LM.error(LM.Model.WEB.name(), format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：error日志
	 * </pre>
	 *
	 * @param e 异常
	 */
	public static void error(Throwable e) {
		LM.error(LM.Model.WEB.name(), e);
	}
	
	/**
	 * <pre>
	 * 方法说明：info日志，消息头为requestID
	 * </pre>
	 * 
	 * @param reqId 请求ID
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqInfo(String reqId, String format, Object... args) {
		// The prefix is formatted first and the format is then appended, so args fill only the
		// placeholders in format. For example, reqId "42" gives "RequestID:42--" followed by the
		// message.
		LM.info(LM.Model.WEB.name(), String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：warn日志，消息头为requestID
	 * </pre>
	 *
	 * @param reqId 请求ID
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqWarn(String reqId, String format, Object... args) {
		LM.warn(LM.Model.WEB.name(), String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：trace日志，消息头为requestID
	 * </pre>
	 *
	 * @param reqId 请求ID
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqTrace(String reqId, String format, Object... args) {
		LM.trace(LM.Model.WEB.name(), String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：debug日志，消息头为requestID
	 * </pre>
	 *
	 * @param reqId 请求ID
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqDebug(String reqId, String format, Object... args) {
		LM.debug(LM.Model.WEB.name(), String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：error日志，消息头为requestID
	 * </pre>
	 * 
	 * @param reqId 请求ID
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqError(String reqId, String format, Object... args) {
		LM.error(LM.Model.WEB.name(), String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：error日志，消息头为requestID
	 * </pre>
	 * 
	 * @param reqId 请求ID
	 * @param e 异常
	 * @param format 消息
	 * @param args 填充参数
	 */
	public static void reqError(String reqId, Throwable e, String format, Object... args) {
		LM.error(LM.Model.WEB.name(), e, String.format(REQID,reqId) + format, args);
	}
	
	/**
	 * <pre>
	 * 方法说明：error日志，消息头为requestID
	 * </pre>
	 * 
	 * @param reqId 请求ID
	 * @param e 异常
	 */
	public static void reqError(String reqId, Throwable e) {
		// The empty args array makes the prefix alone the message logged with the exception.
		LM.error(LM.Model.WEB.name(), e, String.format(REQID,reqId), new Object[0]);
	}
}
