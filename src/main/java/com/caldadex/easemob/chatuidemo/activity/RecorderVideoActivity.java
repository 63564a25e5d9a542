package com.caldadex.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Video recorder (started for result with extra type). The whole screen is a stand-in for the
 * camera and microphone: the recorded video is the file named by the system property
 * soo8.camera.video; when it exists the answer is RESULT_OK with that path as the extra "uri" (as
 * BaseActivity reads it), otherwise RESULT_CANCELED with no data.
 */
public class RecorderVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = System.getProperty("soo8.camera.video");
		// A missing path, a missing file or a directory all count as no recording.
		if (path != null && new File(path).isFile()) {
			setResult(RESULT_OK, new Intent().putExtra("uri", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		// The screen finishes at once without showing anything; the result set above is what the
		// caller receives.
		finish();
	}
}
