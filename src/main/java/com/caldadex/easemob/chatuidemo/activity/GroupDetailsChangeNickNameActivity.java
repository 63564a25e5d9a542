/*
 * Lets a member change the nickname shown for them inside one group. The previous nickname from
 * the intent fills the edit box. The confirm handler either finishes at once when nothing changed,
 * or posts changeGroupNickNameRunnable to a private HandlerThread, which POSTs the token, group id
 * and encoded nickname to the server. Results come back to the main-looper mHandler as message
 * 100, which returns the nickname with RESULT_OK and closes the screen, or 150, which re-enables
 * confirm and shows a failure toast. onDestroy quits the worker thread.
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
import android.text.TextUtils;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更改群昵称
 *
 */
public class GroupDetailsChangeNickNameActivity extends Activity {
	private Button btnChangeNickNameQueRen;
	private String preGroupNoteNameStr;
	private String groupNoteNameStr;
	private ProgressDialog progressDialog;
	EditText changeNickNameEditText;
	private Handler mHandler;
	private HandlerThread thread;
	/**
	 * Marks that a save has started, so onDestroy removes pending callbacks only in that case.
	 */
	private boolean changeGroupNickNameRunning = false;
	private HttpURLConnection conn = null;

	private String groupIdStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_change_nick_name);

		groupIdStr = getIntent().getStringExtra("groupId");
		preGroupNoteNameStr = getIntent().getStringExtra("ingroupnickname");

		initViews();

		thread = new HandlerThread("GroupDetailsChangeNickNameActivity");
		thread.start();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Toast.makeText(GroupDetailsChangeNickNameActivity.this, "更改群昵称成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The extra is left out when the new text is empty, so a caller reading
					// groupNoteNameStr gets nothing for that case.
					if (!TextUtils.isEmpty(groupNoteNameStr)) {
						intent.putExtra("groupNoteNameStr", groupNoteNameStr);
					}
					setResult(Activity.RESULT_OK, intent);
					finish();

					break;
				case 150:
					btnChangeNickNameQueRen.setClickable(true);
					Toast.makeText(GroupDetailsChangeNickNameActivity.this, "更改群昵称失败", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (changeGroupNickNameRunning)
			mHandler.removeCallbacks(changeGroupNickNameRunnable);
		thread.quit();
	}

	public void showProgressDialog(String progressStr) {
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(progressStr);
		progressDialog.show();
	}

	private void initViews() {
		btnChangeNickNameQueRen = (Button) findViewById(R.id.btn_change_nick_name_queren);
		btnChangeNickNameQueRen.setClickable(false);

		changeNickNameEditText = (EditText) findViewById(R.id.et_group_details_change_nick_name_right);
		// The watcher is attached before the setText below, so filling in the old nickname fires
		// onTextChanged and makes the confirm button clickable right away.
		changeNickNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				btnChangeNickNameQueRen.setClickable(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		changeNickNameEditText.setText(preGroupNoteNameStr);
	}

	/**
	 * 变更群昵称
	 */
	Runnable changeGroupNickNameRunnable = new Runnable() {
		public void run() {
			changeGroupNickNameRunning = true;
			SharedPreferencesUtils share = SharedPreferencesUtils.getInstance(null);
			String token = share.getToken();
			try {
				// LinkedHashMap keeps the fields in insertion order: token, gid, note.
				Map<String, String> postMaps = new LinkedHashMap<String, String>();
				postMaps.put("token", token);
				postMaps.put("gid", groupIdStr);
				// The nickname is URL-encoded as UTF-8 here, before it is handed to getDataByPost.
				String encodeStr = URLEncoder.encode(groupNoteNameStr, "utf-8");
				postMaps.put("note", encodeStr);
				String responseStr = JsonNet.getDataByPost("http://203.0.113.10/m/groupchat/changemembernote", postMaps, "utf-8", false);
				// Anything other than a non-empty response with status "OK" reports failure
				// through 150, including parse errors thrown by the JSONObject constructor.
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

	public void changeGroupInNickName(View view) {
		// Disabled before any check; the 150 path turns it back on, while the 100 path closes the
		// screen.
		btnChangeNickNameQueRen.setClickable(false);
		groupNoteNameStr = changeNickNameEditText.getText().toString();
		// 不为空且有修改
		if (!TextUtils.isEmpty(groupNoteNameStr) && !preGroupNoteNameStr.equals(groupNoteNameStr)) {
			showProgressDialog("正在保存");
			new Handler(thread.getLooper()).post(changeGroupNickNameRunnable);
			return;
		} 
		// 为空或修改前后相同
		else {
			// Reuses the success path, so an empty or unchanged entry still shows the success
			// toast and returns RESULT_OK without contacting the server.
			mHandler.sendEmptyMessage(100);
		}
	}

	public void backPre(View view) {
		finish();
	}
}
