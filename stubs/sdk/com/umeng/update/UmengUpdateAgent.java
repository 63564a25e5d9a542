// Stand-in for Umeng Update, whose service can't be had: an update check answers, asynchronously on the main looper,
// the listener set at that time. The latest version code is the system property soo8.update.version; greater than the
// app's own version code (from the package manager) answers UpdateStatus.Yes with an UpdateResponse holding it, unset
// or not greater answers UpdateStatus.No. showUpdateDialog shows a plain dialog naming the new version. Options are
// ignored.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String latest = System.getProperty("soo8.update.version");
				int current;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					throw new IllegalStateException(e);
				}
				if (listener != null) {
					if (latest != null && Integer.parseInt(latest) > current) {
						listener.onUpdateReturned(UpdateStatus.Yes, new UpdateResponse(latest));
					} else {
						listener.onUpdateReturned(UpdateStatus.No, null);
					}
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("新版本：" + updateInfo.version)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
