/*
 * Lets the user edit their nickname and submit it to the server. onCreate reads the current name
 * from the launching intent, and init puts it in the edit field and routes the back image and the
 * right-hand button to onClick. Saving checks the text on the UI thread, then posts the token and
 * nickname from a worker thread and passes the raw reply to handler as message 100, or as 200 on
 * any exception. When the reply's status is "OK", the handler stores the name in Constants and in
 * two preference keys, returns it to the caller with RESULT_OK, and closes.
 */
package com.caldadex.soo8.myinformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MyInformationChangeName extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Preference wrapper that supplies the login token for the request and receives the saved
	 * nickname.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private String string_name, status;
	private EditText editText_change;
	private TextView textView_title;
	/**
	 * The launching intent is kept so the handler can send it back as the result, which returns
	 * its original extras along with the new name.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformationchangename);
		intent = getIntent();
		string_name = intent.getStringExtra("textView_name");

		init();
	}

	private void init() {
		editText_change = (EditText) findViewById(R.id.editText_change);
		editText_change.setOnClickListener(this);
		// When the "textView_name" extra is absent, the field starts empty.
		editText_change.setText(string_name);
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		TextView mTextView = (TextView) findViewById(R.id.textView_title);
		// The title comes from its own "textView_name_" extra, separate from the value being
		// edited.
		mTextView.setText(intent.getStringExtra("textView_name_"));
		mImageView.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		// A resource id of 0 removes the button's background drawable.
		rightBtn.setBackgroundResource(0);
	}
	
	/**
	 * The progress dialog appears before validation, so each rejecting branch dismisses it itself.
	 * Text longer than six chars is rejected, so a seven-character name fails and a six-character
	 * name is sent.
	 */
	private void saveMyInformation() {
		showProgressDialog(null);
		if(TextUtils.isEmpty(editText_change.getText().toString())){
			dismissProgressDialog();
			ToastUtil.toast(this, "名字不能为空");
		}else if(editText_change.getText().toString().length() > 6){
			dismissProgressDialog();
			ToastUtil.toast(this, "请输入名称不能超过6位");
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", sharedPreferencesUtils.getValue("token"));
			params.put("nickname", editText_change.getText().toString());
			// The blocking POST runs off the UI thread, and its outcome reaches the UI only
			// through handler.
			new Thread() {
				@Override
				public void run() {
					// Exactly one of the try or catch branches assigns this before it is sent.
					Message message = null;
					try {
						String result = JsonNet.getDataByPost(
								"http://203.0.113.10/m/user/savePersonal", params, "utf-8",
								false, conn);
						Log.i("20141127", result);
						message = handler.obtainMessage(
								100, result);
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
						dismissProgressDialog();
					}
					handler.sendMessage(message);
				}

			}.start();
		}
		
	}

	/**
	 * Created during activity construction, so it is bound to the main looper and handleMessage
	 * can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String result = (String) msg.obj;
				status = JsonUtils.SaveMyMessage(result);
				if (status.equals("OK")) {
					ToastUtil.toast(MyInformationChangeName.this, "修改名字成功");
					// The new value is read from the field when the reply arrives, not captured at
					// send time.
					Constants.setMyNickname(editText_change.getText()
							.toString());
					sharedPreferencesUtils.putData("myinfor_nickname",
							editText_change.getText().toString());
					sharedPreferencesUtils.putData("nickname",
							editText_change.getText().toString());
					// The caller reads the new name from the "intent" extra.
					intent.putExtra("intent", editText_change.getText()
							.toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.toast(getApplicationContext(), "修改名字失败");
				}
				break;
			case 200:
				Log.i("error200", "MyInformationChangeName");
				ToastUtil.toast(MyInformationChangeName.this, "请检查网络");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.right_btn:
			saveMyInformation();
			break;
		default:
			break;
		}
	}

}
