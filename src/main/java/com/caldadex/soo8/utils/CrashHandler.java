/*
 * One shared instance installs itself as the process-wide uncaught exception handler. It logs each
 * crash and then passes it to whichever handler was installed before, so the usual crash handling
 * still runs.
 */
package com.caldadex.soo8.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception before handing it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Without this check, a second init would store this instance as its own predecessor, and
		// uncaughtException would call itself over and over.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
