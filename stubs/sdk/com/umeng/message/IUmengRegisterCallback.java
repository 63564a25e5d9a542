// Stand-in for Umeng Push's registration callback: receives the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
