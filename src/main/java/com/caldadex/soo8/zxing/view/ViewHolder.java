package com.caldadex.soo8.zxing.view;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one row of ImageAdapter (layout careobjectdialogitem).
 */
class ViewHolder {
	/**
	 * Package-private, so only classes of this package can build or read it.
	 */
	ImageView imageView_mypicture;
	TextView textView_me;
	RelativeLayout rl_iv_mypicture;
	RatingBar rb_show;
}
