/* Stand-in for the host platform: not the real host. Logger over slf4j; verbose and timers log at trace. */
package com.yantra.yfc.log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCLogCategory {
	private static final ThreadLocal<Map<String, Long>> TIMERS = new ThreadLocal<Map<String, Long>>() {
		@Override
		protected Map<String, Long> initialValue() {
			return new HashMap<String, Long>();
		}
	};

	private final Logger logger;

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(LoggerFactory.getLogger(c));
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(LoggerFactory.getLogger(name));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isEnabledFor(YFCLogLevel level) {
		if (level == YFCLogLevel.ERROR) {
			return logger.isErrorEnabled();
		}
		return level == YFCLogLevel.DEBUG ? logger.isDebugEnabled() : logger.isTraceEnabled();
	}

	public boolean isTimerEnabled() {
		return logger.isTraceEnabled();
	}

	public void debug(Object msg) {
		if (msg instanceof Throwable) {
			logger.debug(String.valueOf(msg), (Throwable) msg);
		} else {
			logger.debug(String.valueOf(msg));
		}
	}

	public void verbose(Object msg) {
		if (msg instanceof Throwable) {
			logger.trace(String.valueOf(msg), (Throwable) msg);
		} else {
			logger.trace(String.valueOf(msg));
		}
	}

	/** Logs the message; a Throwable is logged with its stack trace. */
	public void error(Object msg) {
		if (msg instanceof Throwable) {
			logger.error(String.valueOf(msg), (Throwable) msg);
		} else {
			logger.error(String.valueOf(msg));
		}
	}

	public void error(Object msg, Throwable t) {
		logger.error(String.valueOf(msg), t);
	}

	public void beginTimer(String name) {
		if (logger.isTraceEnabled()) {
			TIMERS.get().put(name, System.nanoTime());
			logger.trace("Timer begin: {}", name);
		}
	}

	public void endTimer(String name) {
		if (logger.isTraceEnabled()) {
			Long start = TIMERS.get().remove(name);
			if (start == null) {
				logger.trace("Timer end: {} (not started)", name);
			} else {
				logger.trace("Timer end: {} after {} ms", name, (System.nanoTime() - start) / 1000000L);
			}
		}
	}
}
