/*
 * Dialog showing a picture, a name, a title and either an online or an offline label, with OK,
 * cancel and close controls. OK reports onDeleteShareOk, while cancel and the close icon both
 * report onDeleteShareCancel. Every control dismisses the dialog before reporting.
 */
package com.caldadex.soo8.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;

public class SAddressOffDialog extends Dialog implements android.view.View.OnClickListener{

	public SAddressOffDialog(Context context) {
		super(context, R.style.ShareDialogStyle);
		setContentView(R.layout.saddressoffdialog);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		name = (TextView) findViewById(R.id.name);
		mTitle = (TextView) findViewById(R.id.tv_titile);
		friendpicture = (ImageView) findViewById(R.id.friendpicture);
		tv_online = (TextView) findViewById(R.id.tv_online);
		tv_offline = (TextView) findViewById(R.id.tv_offline);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		

		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
	}
	

	/**
	 * Callers supply the bitmap; the dialog shows it as given without scaling.
	 */
	public void setImage(Bitmap bm) {
		friendpicture.setImageBitmap(bm);
	}

	public void setName(String title) {
		name.setText(title);
	}
	
	public void setTitleOk(String title) {
		tv_ok.setText(title);
	}
	public void setTitleOK(int resid) {
		tv_ok.setText(resid);
	}
	
	/**
	 * 点击确定后回调，
	 * @param listener
	 */
	public void setOnClickListener(OnDeleteBtnClickListener listener){
		// One listener only; a later call replaces it, and null leaves the controls just closing
		// the dialog.
		this.listener = listener;
	}
	
	private OnDeleteBtnClickListener listener ;
	public TextView mTitle;
	private TextView tv_ok;
	private TextView name ;
	private String title ;
	
	private ImageView friendpicture; 
	public TextView tv_online;
	public TextView tv_offline;
	private ImageView iv_close;

	/**
	 * Shows the offline label and hides the online one; setVisible2 does the reverse, so after
	 * either call exactly one label is visible.
	 */
	public void setVisible1(){
		tv_offline.setVisibility(View.VISIBLE);
		tv_online.setVisibility(View.GONE);
	}

	public void setVisible2(){
		tv_offline.setVisibility(View.GONE);
		tv_online.setVisibility(View.VISIBLE);
	}
	
	public interface OnDeleteBtnClickListener{
		void onDeleteShareOk();
		void onDeleteShareCancel();
	}

	@Override
	public void onClick(View v) {
		// Runs before the callback for all three controls, so the dialog is already closing when
		// the listener runs.
		this.dismiss();
		switch (v.getId()) {
		// The close icon is treated exactly like cancel.
		case R.id.iv_close:
			if(listener!=null){
				listener.onDeleteShareCancel();
			}
			break;
		case R.id.tv_cancel:
			if(listener!=null){
				listener.onDeleteShareCancel();
			}
			break;
			
		case R.id.tv_ok:
			if(listener!=null){
				listener.onDeleteShareOk();
			}

			break;
		default:
			break;
		}
	}	
	/**
	 * Writes the layout's title view; Dialog's own setTitle is not overridden here and would set
	 * the window title instead.
	 */
	public void setmTile(String title){
		mTitle.setText(title) ;
	}
}
