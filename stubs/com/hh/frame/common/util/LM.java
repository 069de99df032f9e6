// Stand-in for the maker's log manager (com.hh.frame.common.util.LM): log4j loggers registered per model name.
package com.hh.frame.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LM {

	public enum Model {
		WEB, DB_POOL, SQL_UTIL
	}

	private static final Map<String, Logger> loggers = new ConcurrentHashMap<>();

	public static Logger newLogger(String name) {
		return LogManager.getLogger(name);
	}

	public static void setLogger(String model, Logger logger) {
		loggers.put(model, logger);
	}

	public static void trace(String model, String format, Object... args) {
		log(model, Level.TRACE, null, format, args);
	}

	public static void debug(String model, String format, Object... args) {
		log(model, Level.DEBUG, null, format, args);
	}

	public static void info(String model, String format, Object... args) {
		log(model, Level.INFO, null, format, args);
	}

	public static void warn(String model, String format, Object... args) {
		log(model, Level.WARN, null, format, args);
	}

	public static void error(String model, String format, Object... args) {
		log(model, Level.ERROR, null, format, args);
	}

	public static void error(String model, Throwable e) {
		log(model, Level.ERROR, e, String.valueOf(e), new Object[0]);
	}

	public static void error(String model, Throwable e, String format, Object... args) {
		log(model, Level.ERROR, e, format, args);
	}

	private static void log(String model, Level level, Throwable e, String format, Object[] args) {
		Logger logger = loggers.get(model);
		if (logger == null) {
			logger = newLogger(model);
		}
		if (logger.isEnabled(level)) {
			String msg = format;
			if (args != null && args.length > 0) {
				try {
					msg = String.format(format, args);
				} catch (java.util.IllegalFormatException ex) {
					// the text itself holds a '%' (an SQL like pattern): log it as it is
				}
			}
			logger.log(level, msg, e);
		}
	}
}
