package com.caldadex.soo8.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The OK/cancel dialog of DeleteShareDialog, asking whether to share the trace with one friend: the
 * title shows the friend's name with the portrait above it.
 */
public class TrajectoryShareDialog extends DeleteShareDialog {

	public TrajectoryShareDialog(Context context) {
		super(context);
	}

	public void setName(String name) {
		setTitle(name);
	}

	public void setImage(Bitmap bitmap) {
		BitmapDrawable portrait = new BitmapDrawable(getContext().getResources(), bitmap);
		// 60dp converted to pixels. At density 2.0 this is a 120-pixel square.
		int size = (int) (60 * getContext().getResources().getDisplayMetrics().density);
		portrait.setBounds(0, 0, size, size);
		// setCompoundDrawables draws with the bounds already set on the drawable, which is why
		// setBounds must come first.
		mTitle.setCompoundDrawables(null, portrait, null, null);
	}
}
