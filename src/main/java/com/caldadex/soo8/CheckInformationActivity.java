/*
 * Shows a friend's profile fetched from the server and lets the user open the WeChat app from it.
 * onCreate takes the title name and fid from the intent, creates the WXAPI handle, binds the views
 * in init, then initData calls getMyInformation. That method GETs the profile with the stored
 * token and fid on a worker thread and posts the result to the handler. The handler turns the JSON
 * into a string map and, on status "OK", fills nickname, gender, region, signature, portrait and
 * note, and stores account. onClick reads that stored account to decide whether the WeChat button
 * opens the app or shows a toast.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;

public class CheckInformationActivity extends BaseActivity implements View.OnClickListener {

	// 定义各键变量
	private TextView textView_phoneNum;
	private TextView textView_nickname_;// 昵称
	private TextView textView_gender, textView_signature;// 签名
	private TextView textView_address;// 地址
	private RelativeLayout relativeLayout2, relativeLayout_weixin;
	private TextView textView_title, textView_comment, textView_weixin;// 备注
	// 定义各键
	private ImageView headerImage;
	private Button button_login;
	private String name, fid,friendsNote;
	private String account;// 账号
	private String portraitUrl;// 图像地址
	private IWXAPI api;// 微信用的
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);

	/**
	 * Runs on the main thread; what 100 holds the raw JSON text and what 200 means the fetch
	 * threw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				try {
					HashMap<String, String> map = JsonUtils
							.parseJSON2Map(data);
					// Missing fields arrive in the map as the text "null", which is why the checks
					// below compare with that string rather than with a Java null.
					if (map.get("status").equals("OK")) {
						String nickname = map.get("nickname");
						String phone = map.get("phone");
						String gender = map.get("gender");
						String region = map.get("region");
						String signature = map.get("signature");
						portraitUrl = map.get("portraitUrl");
						String thirdPartyNickName = map.get("thirdPartyNickName");
						friendsNote = map.get("friendsNote");
						Log.i("20141208", "friendsNote = " + friendsNote);
						if(!friendsNote.equals("null")){
							textView_nickname_.setText(friendsNote);
						}
						
						// 刷新界面
						textView_nickname_.setText(nickname);
						// The server codes MAN and GIRL become the Chinese labels for male and
						// female; any other code is left unchanged and shown as-is by the setText
						// after the portrait block.
						if (gender.equals("MAN")) {
							textView_gender.setText("男");
							gender = "男";
						} else if (gender.equals("GIRL")) {
							textView_gender.setText("女");
							gender = "女";
						}
						// The portrait is loaded only when a URL is present; otherwise the header
						// keeps whatever image the layout gives it.
						if (!TextUtils.isEmpty(portraitUrl)) {
							ImageLoader.getInstance().displayImage(portraitUrl,
									headerImage, MyActivityManager.getInstance()
											.getDefaultDisplayOptions());
						}
						textView_gender.setText(gender);
						textView_address.setText(region);
						textView_signature.setText(signature);
						// A note of "null" shows the fixed "no note name" text; any other value is
						// shown as the note.
						if(friendsNote.equals("null")){
							textView_comment.setText("没有备注名称");
						}else{
							Log.i("20141208", "进入界面,请求服务器获取friendsNote = " + friendsNote + "显示");
							textView_comment.setText(friendsNote);
						}
						
						
						
	
						Log.i("data___>", map.get("account"));
						account = map.get("account");
						// With no bound account the button is only greyed out and the WeChat row
						// keeps its layout visibility; with one, the row is shown with the
						// third-party nickname.
						if (map.get("account").equals("null")) {
							button_login.setTextColor(getResources().getColor(
									R.color.gray_text));
						} else {
							relativeLayout_weixin.setVisibility(View.VISIBLE);
							textView_weixin.setText(thirdPartyNickName);
						}
					} else {// 失败
						ToastUtil.toast(CheckInformationActivity.this,
								map.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				Log.i("error200","CheckInformationActivity");
				ToastUtil.toast(CheckInformationActivity.this, "请检查网络");
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinformation);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		fid = intent.getStringExtra("fid");
		api = WXAPIFactory.createWXAPI(this,  "YOUR_WEIXIN_APP_ID", true);
		init();
		initData();
	}
	
	

	private void init() {
		headerImage = (ImageView) findViewById(R.id.imageView_picture);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		textView_nickname_ = (TextView) findViewById(R.id.textView_nickname_);
		textView_comment = (TextView) findViewById(R.id.textView_comment);
		textView_phoneNum = (TextView) findViewById(R.id.textView_phoneNum);
		textView_gender = (TextView) findViewById(R.id.textView_gender);
		textView_address = (TextView) findViewById(R.id.textView_address);
		textView_signature = (TextView) findViewById(R.id.textView_signature);
		textView_weixin = (TextView) findViewById(R.id.textView_weixin);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);

		relativeLayout_weixin = (RelativeLayout) findViewById(R.id.relativeLayout_weixin);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText(name);
		
		
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	// 初始化网络数据
	private void initData() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		getMyInformation();
	}

	// 获取用户信息
	private void getMyInformation() {
		showProgressDialog(null);
		new Thread() {

			public void run() {
				Message message;
				try {
					// The path is the token from shared preferences followed by the friend's fid,
					// both read on the worker thread.
					String result = JsonNet.getDataByGet("http://203.0.113.10/m/user/showPersonal/" + sharedPreferencesUtils.getValue("token") 
							+ "/" + fid, "utf-8", false,conn);
					Log.i("wangkai1111", result);
					message = handler.obtainMessage(
							100, result);
					dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
					dismissProgressDialog();
				}

				// Exactly one message is posted per fetch, 100 with the reply or 200 after an
				// exception.
				handler.sendMessage(message);
			}
		}.start();
	}


	public void onClick(View v) {
		switch (v.getId()) {
		// 打开微信
		case R.id.button_login:
			// account holds the text the handler stored from the reply; "null" means no bound
			// WeChat account, so a toast replaces opening the app.
			if (account.equals("null")) {
				ToastUtil.toast(this, "您的好友未绑定微信号码!");

			} else {
				api.openWXApp();
			}
			break;
		}
	}
}
