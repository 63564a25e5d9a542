/*
 * Plays one video full-screen in a VideoView. onCreate works out a local file path from remotepath
 * and either plays that file at once or starts a thread that downloads it first. The download
 * callback posts play() back to the UI thread, and on error it deletes the file. localFilePath is
 * shared between these paths.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.PathUtil;

import java.io.File;

/**
 * Plays a video (extra remotepath). A video not yet on the device is first downloaded to
 * the chat's video directory as "<last part of remotepath>.mp4", where VideoShareToFriend looks for it.
 */
public class ShowVideoActivity extends Activity {

	private VideoView videoView;
	private String localFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		final String remotepath = getIntent().getStringExtra("remotepath");
		// Example: remotepath ".../files/abc" gives "<video dir>/abc.mp4"; a path with no slash
		// uses the whole string as the name.
		localFilePath = PathUtil.getInstance().getVideoPath() + "/" + remotepath.substring(remotepath.lastIndexOf("/") + 1) + ".mp4";
		if (new File(localFilePath).exists()) {
			play();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				new HttpFileManager(ShowVideoActivity.this, EMChatConfig.getInstance().getStorageUrl()).downloadFile(remotepath,
						localFilePath, null, new CloudOperationCallback() {
							public void onSuccess(String result) {
								// VideoView must be driven from the UI thread, so playback is
								// posted there from the download callback.
								runOnUiThread(new Runnable() {
									public void run() {
										play();
									}
								});
							}

							public void onError(String message) {
								// Removing the partial file keeps the exists() check from playing
								// a broken file next time, so the download is tried again.
								new File(localFilePath).delete();
							}

							public void onProgress(int progress) {
							}
						});
			}
		}).start();
	}

	private void play() {
		videoView.setVideoPath(localFilePath);
		videoView.start();
	}
}
