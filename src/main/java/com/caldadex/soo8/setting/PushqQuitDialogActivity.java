/*
 * Shows a screen telling the user their session ended elsewhere, and clears the stored token and
 * stops the socket service as soon as it opens. Its quit button closes the tracked activities,
 * sets the logout flag and opens WXEntryActivity. Back is swallowed, so the quit button is the
 * only way out.
 */
package com.caldadex.soo8.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.wxapi.WXEntryActivity;

public class PushqQuitDialogActivity extends Activity {
	
	private TextView textView_message;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushquitdialog);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		
		// This runs in onCreate, before any tap, so the session is dropped even if the user never
		// presses quit.
		sharedPreferencesUtils.putData("token", "");
		SocketService.stop(this, true);
		
		textView_message = (TextView) findViewById(R.id.textView_message);

		// A default warning is used when no message is stored, and it is written back into the
		// shared Constants field.
		if (TextUtils.isEmpty(Constants.quit_message)) Constants.quit_message = "你的SOO8账号在其它地方登陆，请注意账号安全";
		textView_message.setText(Constants.quit_message);
		
		findViewById(R.id.textView_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().exit();
				MyActivityManager.flag_logout = true;
				sharedPreferencesUtils.putData("token", "");
				MyActivityManager.getInstance().logout(null);
				getSharedPreferences("setting", MODE_PRIVATE).edit().putString("type", "login").commit(); // keeps the login screen open, as Welcome does
				Intent intent_login = new Intent(PushqQuitDialogActivity.this, WXEntryActivity.class);
                startActivity(intent_login);
                PushqQuitDialogActivity.this.finish();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {        
	    // Returning true consumes Back, so the screen cannot be dismissed without pressing quit.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    }		
	    return super.onKeyDown(keyCode, event);
	}

}
