package com.caldadex.soo8.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * The app's own preference store (one file, one instance). Values are kept as strings unless a
 * typed put/get is used; a missing string reads as "".
 */
public class SharedPreferencesUtils {

	private static final String SP_NAME = "soo8";
	private static SharedPreferencesUtils instance;
	private Context appContext;
	private SharedPreferences sp;

	/**
	 * Returns the one instance. Callers hand in null or an activity that is not attached yet
	 * (field initialisers), or a context kept in a static field from an earlier Application; the
	 * current Application is used whenever there is one. The instance stays the same (JsonUtils
	 * keeps it in a static field); a new Application (a new process in the host) moves it to
	 * that Application's preferences.
	 */
	public static synchronized SharedPreferencesUtils getInstance(Context context) {
		// A wrapper with no base context is an activity not yet attached, and asking it for
		// preferences would fail.
		if (MyActivityManager.getInstance() != null || context == null || (context instanceof ContextWrapper
				&& ((ContextWrapper) context).getBaseContext() == null)) {
			context = MyActivityManager.getInstance();
		}
		if (instance == null) {
			instance = new SharedPreferencesUtils();
		}
		// Compares application contexts, so another Activity of the same app does not reopen the
		// file. Only a new Application swaps sp.
		if (context != null && context.getApplicationContext() != instance.appContext) {
			instance.appContext = context.getApplicationContext();
			// Until some usable context has reached this line, sp stays null and every getter
			// throws NullPointerException.
			instance.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return instance;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public String getValue(String key) {
		return sp.getString(key, "");
	}

	public String getData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putData(String key, String value) {
		// commit writes synchronously: the value is on disk on return, and the calling thread
		// waits for it.
		sp.edit().putString(key, value).commit();
	}

	public void putData_bol(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getIntValue(String key) {
		// A missing key reads as 0.
		return sp.getInt(key, 0);
	}

	public String getUid() {
		return getValue("uid");
	}

	public String getToken() {
		return getValue("token");
	}
}
