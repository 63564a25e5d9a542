/*
 * A loading dialog that shows the loading string over a transparent window; the setMessage
 * overloads replace that text.
 */
package com.caldadex.soo8.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.caldadex.soo8.R;

public class ProgressiveDialog extends Dialog {
	
	private TextView mShowtext;

	public ProgressiveDialog(Context context) {
		super(context, R.style.loading_style);
		setContentView(R.layout.progress_view);
		mShowtext = (TextView) findViewById(R.id.show_text);
		mShowtext.setText(R.string.loading);
		// Clears the window background so only the progress layout shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public ProgressiveDialog(Context context, boolean cancel) {
		super(context, R.style.loading_style);
		setContentView(R.layout.progress_view);
		mShowtext = (TextView) findViewById(R.id.show_text);
		mShowtext.setText(R.string.loading);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Only this constructor sets whether touching outside cancels the dialog.
		setCanceledOnTouchOutside(cancel);
	}
	

	public void setMessage(int resId) {
		mShowtext.setText(resId);
	}
	
	public void setMessage(String msg) {
		mShowtext.setText(msg);
	}
}
