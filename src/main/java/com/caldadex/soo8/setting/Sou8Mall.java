/*
 * Only shows the main_mall layout; the back arrow calls finish, which returns to whatever screen
 * opened it.
 */
package com.caldadex.soo8.setting;

import android.os.Bundle;
import android.view.View;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

/** Mall screen, opened from "me" (SouMeActivity). */
public class Sou8Mall extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mall);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
