/*
 * The host activity starts the flow with doPickPhotoFromGallery and forwards onActivityResult for
 * each request code that catchRequestCode accepts. It also forwards its save and restore calls, so
 * the copied path and crop flag survive a recreated activity. copyToNewFile first copies the
 * picked image into a timestamped file in the folder. That path is then reported at once, or
 * handed to a crop activity that writes over the same file before the callback receives it.
 */
package com.caldadex.soo8.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the gallery (optionally cropped) into a new file under the given folder and
 * reports the file to a callback.
 */
public class FetchImageUtils {

	public interface OnPickFinishedCallback {
		void onPickSuccessed(Intent data, String file);

		void onPickFailed();
	}

	private static final int REQUEST_CODE_PICK = 0x2001;
	private static final int REQUEST_CODE_CROP = 0x2002;
	private static final String KEY_PATH = "fetch_image_path";
	private static final String KEY_CROP = "fetch_image_crop";

	private final Activity activity;
	private final String folder;
	private OnPickFinishedCallback callback;
	private String currentPath;
	private int cropWidth, cropHeight;
	private boolean crop, scale;

	public FetchImageUtils(Activity activity, String folder) {
		this.activity = activity;
		this.folder = folder;
	}

	public void setCallback(OnPickFinishedCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only the path and the crop flag are kept. After recreation, the host must call setCallback
	 * again before forwarding results, because onActivityResult uses the callback without a null
	 * check.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_PATH, currentPath);
		outState.putBoolean(KEY_CROP, crop);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString(KEY_PATH);
			crop = savedInstanceState.getBoolean(KEY_CROP);
		}
	}

	/** Whether the request code is one of this helper's. */
	public boolean catchRequestCode(int requestCode) {
		return requestCode == REQUEST_CODE_PICK || requestCode == REQUEST_CODE_CROP;
	}

	/** Opens the gallery; with crop, the picture is then cropped to width x height. */
	public void doPickPhotoFromGallery(OnPickFinishedCallback callback, int width, int height,
			boolean crop, boolean scale) {
		this.callback = callback;
		this.cropWidth = width;
		this.cropHeight = height;
		this.crop = crop;
		this.scale = scale;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_CODE_PICK);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result that is not OK reports failure, and that includes a crop the user
		// cancelled.
		if (resultCode != Activity.RESULT_OK) {
			callback.onPickFailed();
		} else if (requestCode == REQUEST_CODE_CROP) {
			// The crop writes into currentPath through EXTRA_OUTPUT, so the path from the earlier
			// copy is what gets reported.
			callback.onPickSuccessed(data, currentPath);
		} else if (data == null || data.getData() == null || !copyToNewFile(data.getData())) {
			callback.onPickFailed();
		} else if (crop) {
			Uri file = Uri.fromFile(new File(currentPath));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(file, "image/*");
			intent.putExtra("crop", "true");
			// Aspect and output both take the requested size. For example, 200 x 200 gives a
			// square crop 200 pixels on each side.
			intent.putExtra("aspectX", cropWidth);
			intent.putExtra("aspectY", cropHeight);
			intent.putExtra("outputX", cropWidth);
			intent.putExtra("outputY", cropHeight);
			intent.putExtra("scale", scale);
			// With return-data false, the cropped picture is not carried in the result intent and
			// goes only to the EXTRA_OUTPUT file.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			activity.startActivityForResult(intent, REQUEST_CODE_CROP);
		} else {
			callback.onPickSuccessed(data, currentPath);
		}
	}

	/** Copies the picked picture into a new file in the folder; sets currentPath. */
	private boolean copyToNewFile(Uri uri) {
		File dir = new File(folder);
		// If the folder cannot be made, opening the file throws FileNotFoundException, which is an
		// IOException, so the method returns false.
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// currentPath is set only after a complete copy, so a failed copy leaves the earlier value
		// in place.
		currentPath = file.getPath();
		return true;
	}
}
