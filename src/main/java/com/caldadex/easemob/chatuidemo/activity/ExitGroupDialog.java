package com.caldadex.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;

/**
 * Asks to confirm leaving (or, with extra deleteToast, dissolving) a group. OK returns
 * RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class ExitGroupDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_exit_group_dialog);
		String deleteToast = getIntent().getStringExtra("deleteToast");
		// Without deleteToast, the layout's own text stays.
		if (deleteToast != null) {
			((TextView) findViewById(R.id.chat_exit_text)).setText(deleteToast);
		}
	}

	public void exit(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		// No result is set here, so the caller gets RESULT_CANCELED, just as it does on Back.
		finish();
	}
}
