// Stand-in for the iFlytek speech SDK's set-up call (app id); nothing to set up here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
