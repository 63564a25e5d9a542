/*
 * Confirmation dialog with the same title, OK and cancel behaviour as the delete-share dialog,
 * built on its own layout. Here the OK control is a TextView.
 */
package com.caldadex.soo8.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldadex.soo8.R;

public class DeleteShareDialogForAddress extends Dialog implements android.view.View.OnClickListener{

	/**
	 * A TextView, matching the control type in this layout; setTitleOk and setTitleOK relabel it.
	 */
	private TextView button_ok;

	public DeleteShareDialogForAddress(Context context) {
		super(context, R.style.ShareDialogStyle);
		setContentView(R.layout.dialog_delete_share_address);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		button_ok = (TextView) findViewById(R.id.ok);

		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	/**
	 * String overload that writes to the layout's title view instead of the window title.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}
	
	public void setTitleOk(String title) {
		button_ok.setText(title);
	}
	public void setTitleOK(int resid) {
		button_ok.setText(resid);
	}
	
	/**
	 * 点击确定后回调，
	 * @param listener
	 */
	public void setOnClickListener(OnDeleteBtnClickListener listener){
		// Holds one listener, replaced on each call; null leaves the buttons only closing the
		// dialog.
		this.listener = listener;
	}
	
	private OnDeleteBtnClickListener listener ;
	public TextView mTitle;


	
	public interface OnDeleteBtnClickListener{
		void onDeleteShareOk();
		void onDeleteShareCancel();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, then the matching callback runs if a listener is set.
		this.dismiss();
		switch (v.getId()) {
		case R.id.ok:
			if(listener!=null){
				listener.onDeleteShareOk();
			}
			break;
		case R.id.cancel:
			if(listener!=null){
				listener.onDeleteShareCancel();
			}
			break;

		default:
			break;
		}
	}	
}
