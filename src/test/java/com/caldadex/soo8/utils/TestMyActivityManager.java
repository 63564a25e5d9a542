package com.caldadex.soo8.utils;

/**
 * The app's Application as Robolectric runs it in tests (it picks "Test" + the manifest's class). As on a device,
 * it is never terminated: Robolectric's call to onTerminate after each test would empty the static lists that the
 * next test's onCreate reads, where a device starts a new process.
 */
public class TestMyActivityManager extends MyActivityManager {
	/**
	 * Does not call super; that is what keeps the static lists alive between tests.
	 */
	@Override
	public void onTerminate() {
	}
}
