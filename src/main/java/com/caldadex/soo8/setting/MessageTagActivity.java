/*
 * Binds each check box to one boolean key of the private "message_status" file. Each box shows the
 * stored value and writes every change back immediately. A key that was never written reads as
 * true, so both reminders start switched on.
 */
package com.caldadex.soo8.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

/**
 * Message reminders, opened from Setting: sound and vibration of notifications, kept in the
 * "message_status" preferences that MyActivityManager reads when it notifies.
 */
public class MessageTagActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_message_tag);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final SharedPreferences sp = getSharedPreferences("message_status", MODE_PRIVATE);
		bind((CheckBox) findViewById(R.id.main_sound), sp, "sound_status");
		bind((CheckBox) findViewById(R.id.main_vibration), sp, "vibration_status");
	}

	private void bind(CheckBox checkBox, final SharedPreferences sp, final String key) {
		// The stored state is set before the listener is attached, so loading it does not write it
		// back.
		checkBox.setChecked(sp.getBoolean(key, true));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is saved before the listener returns.
				sp.edit().putBoolean(key, isChecked).commit();
			}
		});
	}
}
