/*
 * Wraps an SLF4J logger and indents debug lines per thread, so start and end calls nest the
 * output. The indent lives in a ThreadLocal, while the padding string and the arrows switch are
 * static and shared by every instance. info and error pass text through without indent.
 */
package com.rennerix.idt.commons.logging;

import org.slf4j.LoggerFactory;

/**
 * Logger o.a. gebaseerd op SLF4J.
 */
public class Logger {
	private static final Logger myLogger = new Logger(Logger.class);

	/**
	 * Shared padding; debug takes its first indent characters.
	 */
	static String			spaces			= "";
	protected final static ThreadLocal<Indent> indent = new ThreadLocal<Indent>(){
        @Override
        protected Indent initialValue(){
            return new Indent();
        }
	};

	static boolean			arrows			= true;

	protected org.slf4j.Logger logger;

	public Logger(String logger) {
		this.logger = LoggerFactory.getLogger(logger);
	}

	public Logger(Class<?> logger) {
		this(logger.getName());
	}

	public void start(String rest) {
		if (arrows) {
			debug("--> " + rest);
		} else {
			debug(rest);
		}
		int indentorig = indent.get().get();
		int indentnew = indentorig + 4;
		// debug takes the first indent characters of this shared buffer, so it must never be
		// shorter than the indent. Adding 64 covers each step of 4; threads grow it one at a time.
		synchronized (Logger.class) {
			if (spaces.length() < indentnew) {
				spaces = spaces + "                                                                ";
			}
		}
		indent.get().set(indentnew);
	}

	/**
	 * Unindents before logging, so the <-- line lines up with its start line; the indent stops at
	 * 0.
	 */
	public void end() {
		int indentorig = indent.get().get();
		int indentnew = indentorig - 4;
		if (indentnew < 0) {
			indentnew = 0;
		}
		indent.get().set(indentnew);
		if (arrows) {
			debug("<--");
		}
	}

	public void end(String rest) {
		int indentorig = indent.get().get();
		int indentnew = indentorig - 4;
		if (indentnew < 0) {
			indentnew = 0;
		}
		indent.get().set(indentnew);
		if (arrows) {
			debug("<-- " + rest);
		} else {
			debug(rest);
		}
	}

	public void debug(String rest) {
		int indentorig = indent.get().get();
		logger.debug(spaces.substring(0, indentorig) + rest);
	}

	/**
	 * Resets only the calling thread's indent.
	 */
	public static void reset() {
		myLogger.debug("reset");
		indent.get().set(0);
	}

	public void info(String text) {
		logger.info(text);
	}

	public void error(String text, Throwable e) {
		logger.error(text, e);
	}

	public static void setArrows(boolean arrows) {
		Logger.arrows = arrows;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
}
