package com.zalvilor.news.util;

/**
 * Logging helper. All logging methods in this class are no-ops and
 * do not output anything.
 *
 */
public class Logger {

	/**
	 * The tag name kept by instances, "News" unless another one is given.
	 */
	private String tag = "News";

	public Logger(String tag) {
		if (null != tag) {
			this.tag = tag;
		}
	}

	public static Logger withTag(String tag) {
		return new Logger(tag);
	}

	/**
	 * Every method, static or instance, discards its message. Callers still pay for building the
	 * string, such as String.format.
	 */
	public static void debug(String msg) {
	}

	public static void error(String msg) {
	}

	public void verbose(String msg) {
	}

	public void info(String msg) {
	} 
}
