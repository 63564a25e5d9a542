package com.caldadex.soo8.offlinemap;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldadex.soo8.R;

/**
 * Offline maps: hosts DownLoadFragment (maps being downloaded and downloaded).
 * refresh() reloads its list when the map manager reports progress.
 */
public class DownLooadActivity extends FragmentActivity {

	private static DownLoadFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_download);
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragment = new DownLoadFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.main_download_content, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		fragment = null;
		super.onDestroy();
	}

	/** Called by MyActivityManager on download progress; does nothing while the screen is not shown. */
	public static void refresh() {
		if (fragment != null && fragment.mLoadedAdapter != null) {
			fragment.initDate();
			fragment.mLoadedAdapter.notifyDataSetChanged();
		}
	}
}
