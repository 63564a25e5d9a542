/*
 * Shows a full-screen prompt layout and closes itself when the user taps anywhere on the
 * showpromptpicture frame.
 */
package com.caldadex.soo8.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

public class ShowpromptActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showprompt_layout);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.showpromptpicture);
		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
