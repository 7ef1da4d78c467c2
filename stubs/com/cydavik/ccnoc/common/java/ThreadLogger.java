/*
 * Stand-in for the host's logging class (the host's API library is not in this repository).
 * Hands each line on to java.util.logging, led by the thread's top prefix.
 */
package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadLogger {
	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);

	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public static ThreadLogger getLogger(Class<?> cls) {
		return new ThreadLogger(Logger.getLogger(cls.getName()));
	}

	public boolean isTraceEnabled() {
		return m_logger.isLoggable(Level.FINEST);
	}

	public boolean isDebugEnabled() {
		return m_logger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return m_logger.isLoggable(Level.INFO);
	}

	public void trace(String message) { log(Level.FINEST, message, null); }
	public void trace(String message, Throwable t) { log(Level.FINEST, message, t); }
	public void trace(String pattern, Object... args) { format(Level.FINEST, pattern, args); }
	public void debug(String message) { log(Level.FINE, message, null); }
	public void debug(String message, Throwable t) { log(Level.FINE, message, t); }
	public void debug(String pattern, Object... args) { format(Level.FINE, pattern, args); }
	public void info(String message) { log(Level.INFO, message, null); }
	public void info(String message, Throwable t) { log(Level.INFO, message, t); }
	public void info(String pattern, Object... args) { format(Level.INFO, pattern, args); }
	public void warn(String message) { log(Level.WARNING, message, null); }
	public void warn(String message, Throwable t) { log(Level.WARNING, message, t); }
	public void warn(String pattern, Object... args) { format(Level.WARNING, pattern, args); }
	public void error(String message) { log(Level.SEVERE, message, null); }
	public void error(String message, Throwable t) { log(Level.SEVERE, message, t); }
	public void error(String pattern, Object... args) { format(Level.SEVERE, pattern, args); }
	public void fatal(String message) { log(Level.SEVERE, message, null); }
	public void fatal(String message, Throwable t) { log(Level.SEVERE, message, t); }
	public void fatal(String pattern, Object... args) { format(Level.SEVERE, pattern, args); }

	private void format(Level level, String pattern, Object[] args) {
		if (m_logger.isLoggable(level))
			log(level, MessageFormat.format(pattern, args), null);
	}

	private void log(Level level, String message, Throwable t) {
		if (!m_logger.isLoggable(level))
			return;
		String prefix = s_prefixes.get().peek();
		m_logger.log(level, prefix == null ? message : "[" + prefix + "] " + message, t);
	}
}
