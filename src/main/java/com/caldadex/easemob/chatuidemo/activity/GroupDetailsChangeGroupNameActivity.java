/*
 * Lets the user rename a group and sends the new name to the server. The current name comes from
 * the launching intent and fills the edit box. Tapping save checks the text, shows a progress
 * dialog and posts changeGroupNameRunnable to a private HandlerThread, so the network call runs
 * off the main thread. The runnable reports back through mHandler, which runs on the main looper:
 * code 100 returns the saved name to the caller with RESULT_OK and closes the screen, and code 150
 * re-enables save and shows a failure toast. onDestroy stops the background thread.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GroupDetailsChangeGroupNameActivity extends Activity implements View.OnClickListener {
	/**
	 * Upper bound on the name length as counted by String.length(): 25 characters pass and 26 are
	 * rejected in onClick.
	 */
	private final int MaxGroupNameNum = 25;
	EditText changeGroupNameEditText;
	Button changeNameSaveBtn;
	String preEditTextStr;
	String editTextStr;
	Handler mHandler;
	HandlerThread thread;
	ProgressDialog progressDialog;
	/**
	 * Set at the start of each background run; onDestroy removes callbacks only once it is true.
	 */
	private boolean changeGroupNameRunning = false;
	private HttpURLConnection conn = null;
	private String groupIdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_change_name);

		groupIdStr = getIntent().getStringExtra("groupId");
		preEditTextStr = getIntent().getStringExtra("groupName");

		initViews();

		thread = new HandlerThread("GroupDetailsChangeGroupNameActivity");
		thread.start();
		// Created in onCreate on the main thread, so it binds to the main looper and can update
		// views and finish the activity when the worker sends it a message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Toast.makeText(GroupDetailsChangeGroupNameActivity.this, "更改群名称成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// editTextStr holds the text checked in onClick, so the caller receives
					// exactly the name that was sent.
					intent.putExtra("groupName", editTextStr);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case 150:
					changeNameSaveBtn.setClickable(true);
					Toast.makeText(GroupDetailsChangeGroupNameActivity.this, "更改群名称失败", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (changeGroupNameRunning)
			mHandler.removeCallbacks(changeGroupNameRunnable);
		// Quitting the looper drops any save still queued on the worker thread.
		thread.quit();
	}

	public void showProgressDialog(String progressStr) {
		// One dialog is built lazily and reused for later saves; only its message changes.
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(progressStr);
		progressDialog.show();
	}

	private void initViews() {
		changeNameSaveBtn = (Button) findViewById(R.id.btn_group_details_change_name_save);
		changeNameSaveBtn.setClickable(false);
		changeNameSaveBtn.setOnClickListener(this);
		changeGroupNameEditText = (EditText) findViewById(R.id.et_group_details_change_name_right);
		// The text is set before the watcher is attached, so this prefill does not count as an
		// edit.
		changeGroupNameEditText.setText(preEditTextStr);
		changeGroupNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeNameSaveBtn.setClickable(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void backPre(View v) {
		finish();
	}

	/**
	 * 群名称变更，群名称需要 urlencode
	 */
	Runnable changeGroupNameRunnable = new Runnable() {
		public void run() {
			changeGroupNameRunning = true;
			SharedPreferencesUtils share = SharedPreferencesUtils.getInstance(null);
			String token = share.getToken();
			try {
				// Encoding lets the name sit in a URL path segment; for example "a b" becomes
				// "a+b", and non-ASCII characters become percent-escaped UTF-8 bytes.
				String encodeStr = URLEncoder.encode(editTextStr, "utf-8");
				String responseStr = JsonNet.getDataByGet("http://203.0.113.10/m/groupchat/changegname/" + token + "/" + groupIdStr + "/" + encodeStr,
						"utf-8", false, conn);
				// An empty response, a status other than "OK" and any exception (including a JSON
				// parse error) all end in message 150.
				if (!responseStr.isEmpty() && responseStr.length() > 0) {
					JSONObject json = new JSONObject(responseStr);
					String status = json.optString("status");
					if ("OK".equals(status)) {
						progressDialog.dismiss();
						mHandler.sendEmptyMessage(100);
					} else {
						progressDialog.dismiss();
						mHandler.sendEmptyMessage(150);
					}
				} else {
					progressDialog.dismiss();
					mHandler.sendEmptyMessage(150);
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				mHandler.sendEmptyMessage(150);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_details_change_name_save:
			// Empty input and input longer than MaxGroupNameNum stop here with a toast and leave
			// the button state unchanged.
			editTextStr = changeGroupNameEditText.getText().toString();
			if (editTextStr.isEmpty()) {
				Toast.makeText(GroupDetailsChangeGroupNameActivity.this, "没有输入昵称，请重新填写", Toast.LENGTH_SHORT).show();
				return;
			}
			if (editTextStr.length() > MaxGroupNameNum) {
				Toast.makeText(GroupDetailsChangeGroupNameActivity.this, "群名称不能超过25个字符", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays disabled until the worker answers; message 150 turns it back on so the user
			// can retry.
			changeNameSaveBtn.setClickable(false);
			showProgressDialog("正在保存");
			new Handler(thread.getLooper()).post(changeGroupNameRunnable);
			break;
		}
	}
}
