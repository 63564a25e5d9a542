// Stand-in for Umeng Push's message handler base class; the app overrides it. No message is ever pushed, so the
// defaults do nothing (no notification).
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public int getNotificationDefaults(Context context, UMessage msg) {
		return 0;
	}

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
