/*
 * Shows a group notice and, for the group's creator, lets it be edited and saved to the server.
 * onCreate reads the group id and two flags from the intent, plus the poster bean, update time and
 * notice text when a notice exists. initViews binds the views and hides the submit button for
 * non-creators, then initData fills the header and the edit box. Saving checks the length, shows a
 * progress dialog and posts changeGroupNoticeRunnable to a private HandlerThread. That runnable
 * reports to the main-looper mHandler with 100, which returns the notice and its new update time
 * with RESULT_OK, or with 150, which re-enables submit.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupDetailsChangeNoticeActivity extends Activity {
	private EditText changeNoticeEditText;
	private Button btnSubmitNotice;
	private String groupNoticeStr;
	private Handler mHandler;
	private ProgressDialog progressDialog;
	private HandlerThread thread;
	private boolean changeGroupNoticeRunning;
	private HttpURLConnection conn = null;
	private String groupIdStr;

	/**
	 * Defaults to true when the intent lacks the extra; in that case no bean, time or notice text
	 * is read.
	 */
	private boolean groupNoticeIsNull;
	/**
	 * Defaults to false, which hides the submit button in initViews.
	 */
	private boolean groupIsCreate;
	AddChatGroupBean createGroupBean;
	private View changeNoticeTitleView;
	private ImageView changeNoticeImageView;
	private TextView changeNoticeTitleNameTextView;
	private TextView changeNoticeTimeNameTextView;

	/**
	 * Starts as the time passed in the intent. After a successful save it is replaced by the
	 * server's desUpdateTime and returned in the result.
	 */
	private String noticeUpdateTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details_change_notice);

		// 获取数据
		groupIdStr = getIntent().getStringExtra("groupId");
		groupNoticeIsNull = getIntent().getBooleanExtra("groupNoticeIsNull", true);
		groupIsCreate = getIntent().getBooleanExtra("groupIsCreate", false);
		if (!groupNoticeIsNull) {
			createGroupBean = getIntent().getParcelableExtra("createGroupGroupBean");
			noticeUpdateTime = getIntent().getStringExtra("noteUpdateTime");
			groupNoticeStr = getIntent().getStringExtra("groupNotice");
		}

		// initViews must run first because initData writes into the views it looks up.
		initViews();
		initData();

		thread = new HandlerThread("GroupDetailsChangeNoticeActivity");
		thread.start();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					Toast.makeText(GroupDetailsChangeNoticeActivity.this, "更改群公告成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("groupNotice", groupNoticeStr);
					intent.putExtra("groupNoticeUpdateTime", noticeUpdateTime);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case 150:
					Toast.makeText(GroupDetailsChangeNoticeActivity.this, "更改群公告失败", Toast.LENGTH_SHORT).show();
					btnSubmitNotice.setClickable(true);
					break;
				}
			};
		};

	}

	private void initData() {
		// At this point groupNoticeStr can be non-empty only when groupNoticeIsNull was false, so
		// createGroupBean was also read from the intent.
		if (!TextUtils.isEmpty(groupNoticeStr)) {
			changeNoticeTitleView.setVisibility(View.VISIBLE);
			// 获取头像
			Bitmap bitmap = ImageUtil.getImageFromLocalFirst(createGroupBean.getPortraitUrl(), this, false, changeNoticeImageView);
			changeNoticeImageView.setImageBitmap(bitmap);
			// 昵称
			String visibleName;
			String noteName = createGroupBean.getNote();
			// Shows the poster's note name when there is one, and falls back to the nickname
			// otherwise.
			if (!noteName.isEmpty() && noteName.length() > 0) {
				visibleName = noteName;
			} else {
				String nickName = createGroupBean.getNickname();
				visibleName = nickName;
			}
			changeNoticeTitleNameTextView.setText(visibleName);
			// 时间
			changeNoticeTimeNameTextView.setText(noticeUpdateTime);
			// 公告
			changeNoticeEditText.setText(groupNoticeStr);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (changeGroupNoticeRunning)
			mHandler.removeCallbacks(changeGroupNoticeRunnable);
		thread.quit();
	}

	private void initViews() {
		// 展示头像和名称
		changeNoticeTitleView = (View) findViewById(R.id.ll_change_notice_create);
		changeNoticeImageView = (ImageView) findViewById(R.id.iv_change_notice_create_image);
		changeNoticeTitleNameTextView = (TextView) findViewById(R.id.tv_change_notice_create_name);
		changeNoticeTimeNameTextView = (TextView) findViewById(R.id.tv_change_notice_create_time);

		changeNoticeEditText = (EditText) findViewById(R.id.et_group_details_change_notice);
		// Any edit makes the submit button clickable, including the setText call in initData.
		changeNoticeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				btnSubmitNotice.setClickable(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnSubmitNotice = (Button) findViewById(R.id.btn_change_notice_submit);
		// Users who did not create the group keep the edit box but have no visible submit control.
		if (!groupIsCreate) {
			btnSubmitNotice.setVisibility(View.GONE);
		}
	}

	public void changeNoticeEdit(View view) {
		groupNoticeStr = changeNoticeEditText.getText().toString();
		// The limit is counted by String.length(): 125 characters pass, while 126 show a toast and
		// nothing is sent. An empty notice passes and is saved as an empty description.
		if (groupNoticeStr.length() > 125) {
			Toast.makeText(this, "字数超出限制", Toast.LENGTH_SHORT).show();
			return;
		}
		btnSubmitNotice.setClickable(false);
		showProgressDialog("正在保存");
		new Handler(thread.getLooper()).post(changeGroupNoticeRunnable);
	}

	public void backPre(View v) {
		finish();
	}

	/**
	 * 变更群公告，公告内容需要 urlencode
	 */
	Runnable changeGroupNoticeRunnable = new Runnable() {
		public void run() {
			changeGroupNoticeRunning = true;
			SharedPreferencesUtils share = SharedPreferencesUtils.getInstance(null);
			String token = share.getToken();
			try {
				Map<String, String> postMaps = new LinkedHashMap<String, String>();
				postMaps.put("token", token);
				postMaps.put("gid", groupIdStr);
				// An empty notice is sent as an empty string rather than encoded; non-empty text
				// is URL-encoded as UTF-8.
				if (!TextUtils.isEmpty(groupNoticeStr)) {
					String encodeStr = URLEncoder.encode(groupNoticeStr, "utf-8");
					postMaps.put("descscription", encodeStr);
				} else {
					postMaps.put("descscription", "");
				}

				// The response must be JSON with status "OK". Empty bodies, other statuses and any
				// exception all send 150.
				String responseStr = JsonNet.getDataByPost("http://203.0.113.10/m/groupchat/changedec/", postMaps, "utf-8", false);
				if (!responseStr.isEmpty() && responseStr.length() > 0) {
					JSONObject json = new JSONObject(responseStr);
					String status = json.optString("status");
					if ("OK".equals(status)) {
						// On success the server's message object supplies the new update time,
						// which the 100 handler puts in the result intent next to the notice text.
						JSONObject messageJsonObject = json.optJSONObject("message");
						noticeUpdateTime = messageJsonObject.optString("desUpdateTime");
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

	public void showProgressDialog(String progressStr) {
		// One dialog is created lazily and reused; touching outside it does not dismiss it.
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(progressStr);
		progressDialog.show();
	}
}
