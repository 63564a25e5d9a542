// Stand-in for Umeng Push's unregistration callback.
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
