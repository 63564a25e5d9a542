package com.caldadex.soo8.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.caldadex.soo8.R;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;

/**
 * QR scan screen. Stand-in for the camera: onResume takes the frame the camera sees from the image
 * file named by the system property soo8.camera.frame (unset: nothing is seen); zxing decodes it
 * for real. A friend's card (extra isFriends, the code is the uid MyCodeActivity encodes) opens his
 * profile; any other code goes to CatureActivityNew to activate the device. No code in the frame:
 * the screen keeps waiting.
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_capture);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String frame = System.getProperty("soo8.camera.frame");
		Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		String result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (NotFoundException e) {
			return;
		}
		if (getIntent().getBooleanExtra("isFriends", false)) {
			MyFriendInformation.startActivity(this, result, null, null);
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// a thumbnail of the frame: a full camera frame would overflow the intent's transaction limit
			float scale = Math.min(1f, 256f / Math.max(width, height));
			Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			Intent intent = new Intent(this, CatureActivityNew.class);
			intent.putExtra("bitmap", out.toByteArray());
			intent.putExtra("result", result);
			startActivity(intent);
		}
		finish();
	}
}
