package com.caldadex.soo8.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.caldadex.soo8.utils.BitmapUtils;

/**
 * Camera screen. Stand-in for the camera: onCreate takes the picture from the image file named by
 * the system property soo8.camera.frame (unset: no picture, the answer is RESULT_CANCELED). The
 * shot is saved to extra_file_path and shown in PreviewActivity, whose answer (RESULT_OK /
 * RESULT_CANCELED) is returned.
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String frame = System.getProperty("soo8.camera.frame");
		String path = getIntent().getStringExtra(PreviewActivity.EXTRA_FILE_PATH);
		// decodeFile gives null for a missing or unreadable file, which ends in RESULT_CANCELED
		// just like an unset property.
		Bitmap shot = frame == null ? null : BitmapFactory.decodeFile(frame);
		// Both a picture and a target path are needed, because without a path there is nowhere to
		// save.
		if (shot == null || path == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Saved before PreviewActivity starts, because the preview gets only the path.
		BitmapUtils.saveBitmap(path, shot);
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra(PreviewActivity.EXTRA_FILE_PATH, path);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. Only the result code is passed back, and data from the
		// preview is not forwarded.
		setResult(resultCode);
		finish();
	}
}
