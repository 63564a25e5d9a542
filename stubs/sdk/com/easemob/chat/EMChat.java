/*
 * Stand-in for the Easemob SDK's EMChat: init(Context) starts the in-memory chat service
 * (EMChatManager) with the application context it sends its broadcasts with, and sets up the
 * chat file directories (PathUtil).
 */
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.PathUtil;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Starts the chat service of a new app process: empty, nobody logged in. */
	public void init(Context context) {
		EMChatManager.instance = new EMChatManager();
		EMChatManager.instance.appContext = context.getApplicationContext();
		PathUtil.getInstance().initDirs(context);
	}
}
