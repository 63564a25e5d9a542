// Stand-in for Umeng Push's PushAgent: enable() registers the device and answers the callback on the main looper
// with a device token (the package name and a random UUID, kept for the process). The message handler is kept for a
// push to be handed to; nothing is ever pushed.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private static String deviceToken;
	private final String packageName;
	private boolean enabled;
	private UmengMessageHandler messageHandler;

	private PushAgent(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enable(null);
	}

	public synchronized void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		if (deviceToken == null) {
			deviceToken = packageName + "-" + UUID.randomUUID();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(deviceToken);
				}
			});
		}
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return deviceToken != null;
	}

	public String getRegistrationId() {
		return deviceToken == null ? "" : deviceToken;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/**
	 * The handler is dropped, unlike the SDK, which keeps it.
	 */
	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}
}
