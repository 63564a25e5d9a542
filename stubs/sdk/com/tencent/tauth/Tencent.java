// Stand-in for the QQ SDK's Tencent entry point: shares go nowhere.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * The listener is never called.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
	}
}
