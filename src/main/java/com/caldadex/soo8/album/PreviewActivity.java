/*
 * Shows one image file, named by the EXTRA_FILE_PATH extra, full screen and without a title bar.
 * It offers two buttons: one returns RESULT_CANCELED and the other returns RESULT_OK, and both
 * finish the activity. The bitmap is decoded once in onCreate and applied as the view background
 * in onResume.
 */
package com.caldadex.soo8.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldadex.soo8.R;

public class PreviewActivity extends Activity implements OnClickListener {
	public static final String EXTRA_FILE_PATH = "extra_file_path";
	private ImageView mPreIv;

	private Bitmap bitmap;

	private String filePath;

	Handler mHandler = new Handler();

	private ImageView mCancleIv;

	private ImageView mConfirmIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
		this.setContentView(R.layout.activity_preview_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPreIv = (ImageView) findViewById(R.id.preview_iv);
		
		mCancleIv = (ImageView) findViewById(R.id.pre_iv1);
		mCancleIv.setOnClickListener(this);
		
		mConfirmIv  = (ImageView) findViewById(R.id.pre_iv2);
		mConfirmIv.setOnClickListener(this);
		
		filePath = this.getIntent().getStringExtra(EXTRA_FILE_PATH);
		// The file is decoded scaled down toward the screen size; a missing or unreadable path leaves bitmap
		// null and the preview empty.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A first pass reads only the image's dimensions, so the sample size can be chosen before
		// any pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int screenMax = Math.max(dm.widthPixels, dm.heightPixels);
		int screenMin = Math.min(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// The sample doubles while halving both the long and short sides still covers the screen.
		// For example, a 4000x3000 image on a 1920x1080 screen gives 2 and decodes to 2000x1500. A
		// failed bounds decode reports -1 sizes, which leaves the sample at 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= screenMax
				&& Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= screenMin) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(filePath, opts);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(bitmap!=null){
			// The bitmap is set as the background rather than the image content, and this is
			// repeated on each resume.
			mPreIv.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_iv1:
			// Disabling the button before finishing keeps a second tap from setting the result
			// again.
			mCancleIv.setClickable(false);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.pre_iv2:
			mConfirmIv.setClickable(false);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		
	}
}
