/*
 * A dialog offering four share targets: friend, QQ, Weibo and timeline. Each button closes the
 * dialog and then calls the matching method of the single OnBtnClickListener set by the caller;
 * with no listener set, a tap only closes it.
 */
package com.caldadex.soo8.album;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.caldadex.soo8.R;

public class WXShareDialog extends Dialog implements OnClickListener {

	private TextView mTitle;
	private OnBtnClickListener listener;

	public interface OnBtnClickListener {
		void onShareWeibo();
		void onShareTimeline();
		void onShareQQ();
		void onShareFriend();
	}

	public WXShareDialog(Context context) {
		super(context, R.style.ShareDialogStyle);
		setContentView(R.layout.dialog_share);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		findViewById(R.id.share_friend).setOnClickListener(this);
		findViewById(R.id.rl_qqshare).setOnClickListener(this);
		findViewById(R.id.rl_weiboshare).setOnClickListener(this);
		findViewById(R.id.share_timeline).setOnClickListener(this);
	}

	/**
	 * Writes to the dialog's own title view from the layout, not the standard Dialog title.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	public void setOnClickListener(OnBtnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the dialog is already closed when a listener starts
		// other work.
		dismiss();
		switch (v.getId()) {
		case R.id.share_friend:
			if (listener != null)
				listener.onShareFriend();
			break;
		case R.id.rl_qqshare:
			if (listener != null)
				listener.onShareQQ();
			break;
		case R.id.share_timeline:
			if (listener != null)
				listener.onShareTimeline();
			break;
		case R.id.rl_weiboshare:
			if (listener != null)
				listener.onShareWeibo();
			break;
		default:
			break;
		}
	}
}
