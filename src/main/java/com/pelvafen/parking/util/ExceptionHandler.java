/*
 * Installs one shared handler for uncaught exceptions that logs the thread name and stack trace,
 * then passes the exception on to the default handler that was set before init.
 */
package com.pelvafen.parking.util;

import android.util.Log;

/**
 * 全局未捕获异常处理：记录日志后交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final ExceptionHandler INSTANCE = new ExceptionHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private boolean mInstalled;

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * A second install would save this handler as its own predecessor and recurse forever;
	 * mInstalled and synchronized prevent that.
	 */
	public synchronized void init() {
		if (!mInstalled) {
			mInstalled = true;
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, only the log line happens.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
