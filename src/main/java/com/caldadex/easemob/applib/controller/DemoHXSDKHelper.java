package com.caldadex.easemob.applib.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.caldadex.easemob.chatuidemo.domain.User;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.Map;

/**
 * Sets up the chat SDK for the app (MyActivityManager.onInit) and holds the chat account.
 * The chat user id is the app's uid (conversations are keyed by uid), so whenever a screen is
 * created or resumed while the app holds a session (uid and token), the chat is logged in as
 * that uid if it is not already.
 */
public class DemoHXSDKHelper {
	private Map<String, User> contactList;
	private String hxId;
	private String password;

	public void onInit(final Context context) {
		// The SDK is set up before the callbacks are registered, so no callback can reach
		// EMChatManager before the SDK is ready.
		EMChat.getInstance().init(context);
		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				loginAsAppUser(context);
			}

			public void onActivityResumed(Activity activity) {
				loginAsAppUser(context);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	private void loginAsAppUser(Context context) {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
		String uid = prefs.getUid();
		// Without a session (an empty uid or an empty token), nothing happens and the chat is left
		// as it is.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(prefs.getToken())) {
			return;
		}
		// A login is asked for only when the chat is disconnected or the uid has changed, so
		// resuming screens under the same account does not log in again.
		if (!EMChatManager.getInstance().isConnected() || !uid.equals(hxId)) {
			EMChatManager.getInstance().login(uid, password, null);
			// hxId records the account that was asked for; with no callback, a failed login is not
			// seen here.
			hxId = uid;
		}
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Logs the chat out and forgets the password and contacts. */
	public void logout(EMCallBack callback) {
		// hxId is kept, so a later screen with a session logs in again only because the chat is
		// then disconnected.
		password = null;
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}
}
