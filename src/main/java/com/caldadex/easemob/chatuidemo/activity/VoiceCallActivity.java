package com.caldadex.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

/**
 * Voice call screen (extras username, isComingCall). The call itself is a stand-in for the phone's
 * audio device and the call service: nothing is dialled or heard; the screen shows whom it calls,
 * and hanging up finishes it.
 */
public class VoiceCallActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_voice_call);
		((TextView) findViewById(R.id.chat_call_name)).setText(getString(R.string.chat_calling, getIntent().getStringExtra("username")));
		// Only the username extra is read here; isComingCall makes no difference to this screen.
		findViewById(R.id.chat_call_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hanging up only finishes the screen; nothing else is held that would need
				// releasing.
				finish();
			}
		});
	}
}
