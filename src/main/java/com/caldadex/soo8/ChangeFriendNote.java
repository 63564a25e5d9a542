/*
 * Lets the user edit the note (remark name) kept for one friend and save it to the server.
 * onCreate reads the old note, the isnote flag, fid and friendid from the launching intent, and
 * initView either puts the old note into the edit box or shows it as a hint. Tapping save runs
 * saveMyInformation, which checks the text, posts it on a worker thread and hands the reply to the
 * handler. On an "OK" status the handler stores the note through PublicMethodUtils, patches the
 * cached care-list entry with the same fid, sets refresh flags on two other activities, returns
 * the new note as the "note_new" result and finishes.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangeFriendNote extends BaseActivity implements View.OnClickListener {

	private EditText editText_change_note;
	private String friendsNote_old;//以前的备注
	private String isnote;
	private String status;
	private String fid;
	private String friendid;
	private TextView textView_title;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	/**
	 * Created on the main thread, so handleMessage may touch views; what 100 carries the raw reply
	 * string and what 200 means the request threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				status = JsonUtils.UpdateFriendNote(data);
				// Only the exact string "OK" from JsonUtils.UpdateFriendNote counts as success;
				// anything else shows the failure toast and keeps the screen open.
				if (status.equals("OK")) {
					Log.i("20141208", "修改昵称成功，返回note_new = " + editText_change_note.getText().toString());
					Intent result_intent = new Intent();
					result_intent.putExtra("note_new", editText_change_note.getText().toString());
					
					PublicMethodUtils.ChangeNoteAndRefresh(fid, editText_change_note.getText().toString(), sharedPreferencesUtils);
					//--更新MyActivityManager.list_careInformation中fid相同的那条数据的备注-------------------===================
					for(int i = 0; i < MyActivityManager.list_careInformation.size();i ++){
						if(MyActivityManager.list_careInformation.get(i).getFid().equals(fid)){
							MyActivityManager.list_careInformation.get(i).setNote(editText_change_note.getText().toString());
							// The flag is raised only when a matching entry was found and changed.
							SoueightActivity.flag_deletefriend2 = true;
							Log.d("0202","--替换le --" + String.valueOf(MyActivityManager.list_careInformation.get(i)));
							break;//找到后即停止查找
						}
					}
					//--关闭该activity回到父activity------------------------------------------------
					ChangeFriendNote.this.setResult(RESULT_OK,result_intent);//-改变结果
					TracePatFriendsCircleNewActivity.flag_getData = true;
					ToastUtil.toast(getApplicationContext(), "修改成功");
					finish();
				}else{
					ToastUtil.toast(ChangeFriendNote.this, "修改备注失败");
				}
				break;
			case 200:
				Log.i("error200","ChangeFriendNote");
				ToastUtil.toast(ChangeFriendNote.this, "请检查网络");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_friendnote);
		Intent intent = getIntent();
		friendsNote_old = intent.getStringExtra("note");
		isnote = intent.getStringExtra("isnote");
		fid = intent.getStringExtra("fid");
		friendid = intent.getStringExtra("friendid");
		initView();

	}

	// 初始化view
	private void initView() {
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		((TextView) findViewById(R.id.textView_title)).setText("昵称");
		mImageView.setOnClickListener(this);
		
		findViewById(R.id.ic_delete).setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(0);
		editText_change_note = (EditText) findViewById(R.id.editText_change_note);
		editText_change_note.setOnClickListener(this);
		// Only the literal string "true" prefills editable text; any other value leaves the box
		// empty with the old note as a grey hint.
		if(isnote.equals("true")){
			editText_change_note.setText(friendsNote_old);
		}else{
			editText_change_note.setHint(friendsNote_old);
		}
		
	}

	// 保存好友备注
	@SuppressWarnings("deprecation")
	private void saveMyInformation() {
		// The dialog is shown before validation, so every branch below, including the worker
		// thread, dismisses it.
		showProgressDialog(null);
			// Text equal to the prompt string, case ignored, takes the "please enter a note"
			// branch at the bottom instead of being sent.
			if (!editText_change_note.getText().toString().equalsIgnoreCase("点击添加备注")) {
				// length() counts UTF-16 units, so eight Chinese characters pass and a ninth takes
				// the too-long branch.
				if(editText_change_note.getText().toString().length()<=8){
					final String url = "http://203.0.113.10/m/friends/updateFriendsNote";
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", sharedPreferencesUtils.getValue("token"));// token
					params.put("note", editText_change_note.getText().toString());// 备注
					params.put("friendid", friendid);// 好友id
					Log.i("20141208", "请求修改昵称 = " + editText_change_note.getText().toString());
					// The POST runs off the main thread; its outcome reaches the UI only through
					// the handler message.
					new Thread() {
						public void run() {
							Message message;
							try {
								String result = JsonNet.getDataByPost(url, params, "utf-8",
										false, conn);
								Log.i("20141127", result);
								message = handler.obtainMessage(100, result);

								dismissProgressDialog();
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
								dismissProgressDialog();
							}

							// Exactly one message is sent per attempt, either 100 with the reply
							// or 200 after an exception.
							handler.sendMessage(message);
						};
					}.start();
				}
				else{
					dismissProgressDialog();
					ToastUtil.toast(getApplicationContext(), "备注长度不能超过8");
				}
				
			
		} else {
			dismissProgressDialog();
			ToastUtil.toast(getApplicationContext(), "请输入备注");

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:// 返回
			finish();
			break;
		case R.id.right_btn:
			saveMyInformation();
			break;
		case R.id.ic_delete:
			// Clears the box; saving the empty text then sends an empty note.
			editText_change_note.setText("");
			break;
		}
	}

}
