package com.caldadex.soo8.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldadex.soo8.SoueightActivity;

/**
 * Prompt shown when an action needs an account with a phone number (friends): offers to bind one.
 */
public class DiaLogUtils {

	public static void ShowDialog(final Context context) {
		// The context must be an Activity; a dialog needs a window token to show.
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("该功能需要绑定手机号，是否现在绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button has no listener and only dismisses the dialog.
						SoueightActivity.showBindPhoneActivity(context);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
