/*
 * Same edit-and-save flow as the nickname screen, applied to the personal signature. It reuses the
 * nickname layout, so the view ids are identical. Input is capped by a length filter, not by a
 * pre-send check, and an empty value is still submitted. The reply is parsed into a map with
 * "status" and "message" keys. On failure, the server's message is shown instead of a fixed one.
 */
package com.caldadex.soo8.myinformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MyInformationChangeSignature extends BaseActivity implements
		View.OnClickListener {
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private String textView_signature;
	private EditText editText_change;
	private TextView textView_title;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformationchangename);
		intent = getIntent();
		// Absent extra leaves the field empty.
		textView_signature = intent.getStringExtra("textView_signature");

		init();
	}

	private void init() {
		editText_change = (EditText) findViewById(R.id.editText_change);
		editText_change.setHint("设置个性签名,40字以内哦");
		editText_change.setOnClickListener(this);
		// The filter is installed before setText, so an incoming signature longer than 40 chars is
		// cut to 40, just like typed or pasted input.
		editText_change.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		editText_change.setText(textView_signature);
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		TextView mTextView = (TextView) findViewById(R.id.textView_title);
		// The title comes from the same "textView_name_" extra key as on the nickname screen.
		mTextView.setText(intent.getStringExtra("textView_name_"));
		mImageView.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(0);
	}

	/**
	 * Only the length above 50 is checked here, so an empty field is posted as an empty signature.
	 */
	private void saveMyInformation() {
		showProgressDialog(null);
		if(editText_change.getText().toString().length()>50 ){
			ToastUtil.toast(this, "个性签名长度不能超过50字");
			dismissProgressDialog();
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", sharedPreferencesUtils.getValue("token"));
			params.put("signature", editText_change.getText().toString());
			// Network work runs on a worker thread, and the result or error goes to handler as
			// what 100 or 200.
			new Thread() {
				@Override
				public void run() {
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String result = (String) msg.obj;
				// getSMS supplies the "status" and "message" entries read below.
				HashMap<String, String> map = JsonUtils.getSMS(result);

				if (map.get("status").equals("OK")) {
					ToastUtil.toast(MyInformationChangeSignature.this, "修改个性签名成功");
					// Only the "signature" preference key is updated, and Constants is not touched
					// here.
					sharedPreferencesUtils.putData("signature", editText_change.getText()
							.toString());
					// The caller reads the saved signature from the "intent" extra.
					intent.putExtra("intent", editText_change.getText()
							.toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// On failure the toast shows the server's own message text.
					ToastUtil.toast(MyInformationChangeSignature.this, map.get("message"));
				}
				break;
			case 200:
				Log.i("error200", "MyInformationChangeSignature");
				ToastUtil.toast(MyInformationChangeSignature.this, "请检查网络");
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
