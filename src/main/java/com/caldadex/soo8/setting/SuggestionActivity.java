/*
 * Feedback form where the title bar's send button checks the typed text and posts it, with the
 * stored token, to the feedback endpoint on a background thread. The reply comes back to the UI
 * through a Handler. A reply whose status is OK closes the screen, any other reply toasts its
 * message, and an exception toasts a generic error.
 */
package com.caldadex.soo8.setting;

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
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
	private Button button_confirm;
	private EditText editText;
	private TextView textView_title;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestionactivity);
		init();
	}

    private void init() {
    	button_confirm = (Button) findViewById(R.id.button_confirm);
		button_confirm.setOnClickListener(this);	
		editText = (EditText) findViewById(R.id.editText);
		
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		((TextView) findViewById(R.id.textView_title)).setText("意见反馈");
		mImageView.setOnClickListener(this);	
		
		Button rightBtn = (Button) findViewById(R.id.right_btn); 
		rightBtn.setOnClickListener(this);	
		rightBtn.setText("发送"); 
		rightBtn.setVisibility(View.VISIBLE);
		// Removing the background makes the send action show as plain text in the title bar.
		rightBtn.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back:
				finish();
				break;
			case R.id.right_btn: 
				String string = editText.getText().toString();
				// Length is checked before emptiness, so 101 characters is rejected with the limit
				// toast, while exactly 100 characters is sent.
				if(string.length() > 100) {
					ToastUtil.toast(SuggestionActivity.this, "意见反馈请不要超过100字");
					return;
				}
				if (!TextUtils.isEmpty(string)) {
					
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", sharedPreferencesUtils.getValue("token"));	
					params.put("content", string);
					
					// Each tap with valid text starts its own thread, so repeated taps send
					// repeated posts. Results reach the UI only as handler messages: what 100
					// carries the raw JSON string, and what 200 signals an exception.
					new Thread() {
						@Override
						public void run() {
							try {
								String jsondata = JsonNet.getDataByPost("http://203.0.113.10/m/feedback/add", params, "utf-8", false, conn);
								Log.i("提交反馈返回信息--->>>", jsondata);
								Message message = handler.obtainMessage(100, jsondata);
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								Message message = handler.obtainMessage(200);
								handler.sendMessage(message);
							} 
						}
					}.start();	
				}else{
					ToastUtil.toast(SuggestionActivity.this, "请您输入反馈内容");
				}	
				break;
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The Handler is created in a field initializer while the activity is built on the
			// main thread, so this runs on the main looper and may show toasts and call finish.
			switch (msg.what) {
				case 100:
					String data = (String) msg.obj;
					HashMap<String, String> hashMap = JsonUtils.getSMS(data);
					if (hashMap.get("status").equals("OK")) {
						finish();
					} else {
						ToastUtil.toast(SuggestionActivity.this, hashMap.get("message"));
					}
					break;
				case 200:
					ToastUtil.toast(SuggestionActivity.this, "error");
					break;

				default:
					break;
			}
		};

	}; 

}
