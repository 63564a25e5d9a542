/*
 * Blocking screen shown when an update is mandatory. On creation it clears the stored token and
 * stops the socket service, which logs the user out. It then shows an outdated-version message
 * whose button opens the Umeng update dialog with the static updateInfo, and it swallows the back
 * key so the screen cannot be left that way.
 */
package com.caldadex.soo8.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

public class PushForceUpdateActivity extends Activity {
	/**
	 * Must be set by whoever starts this screen before the button is pressed. It is handed as-is
	 * to showUpdateDialog.
	 */
	public static UpdateResponse updateInfo;
	private TextView textView_message;
	
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushquitdialog);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		//退出登陆，停掉Socket服务
		sharedPreferencesUtils.putData("token", "");
		SocketService.stop(this, true);
		
		textView_message = (TextView) findViewById(R.id.textView_message);
		textView_message.setText("您的版本太旧，请更新后继续使用");
		findViewById(R.id.textView_quit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UmengUpdateAgent.showUpdateDialog(
								PushForceUpdateActivity.this
										.getApplicationContext(), updateInfo);
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back press, so the activity is not finished by it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
