// Stand-in for Umeng Push's UmengRegistrar: registered once PushAgent has a device token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	public static boolean isRegistered(Context context) {
		return PushAgent.getInstance(context).isRegistered();
	}
}
