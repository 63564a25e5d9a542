// Stand-in for Umeng Push's notification click handler base class; the app overrides it.
package com.umeng.message;

import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	/**
	 * Empty here; the SDK's default opens the app.
	 */
	public void launchApp(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}
}
