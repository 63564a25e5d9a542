// Stand-in for Umeng Update's listener: told the result of an update check (an UpdateStatus value).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
