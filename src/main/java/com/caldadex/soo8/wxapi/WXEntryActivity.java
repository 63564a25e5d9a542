/*
 * Runs the app's login screen and also acts as the WeChat SDK's result entry point, offering
 * phone-and-password login, experience login, WeChat, QQ and Weibo login, and WeChat account
 * binding. Every network call runs on a background thread and posts a Message to the main-thread
 * handler, whose `what` code picks the follow-up: 100 for password or experience login, 103 and
 * 104 for the two WeChat OAuth steps, 105 for WeChat login, 106 for binding, 300 for the
 * flag-driven third-party post, and 200 for any failure text. The WeChat path runs WXLogin, then
 * onResp, getSendAuthRespMsg, case 103, case 104 and thirdPartyLogin, and each step stores what
 * the next one reads back from preferences. The stored "type" setting decides whether the WeChat
 * result logs in or binds, and the push registration id saved as "deviceToken" must exist before
 * most login paths send a request.
 */
package com.caldadex.soo8.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ndktools.javamd5.Mademd5;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.login.ForgetPassword;
import com.caldadex.soo8.register.Register;
import com.caldadex.soo8.setting.Setting;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Implementing IWXAPIEventHandler lets api.handleIntent in onCreate route a WeChat launch intent
 * into onReq and onResp.
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;
	private Button button_login,button_register,button2;
	private EditText editText_phoneNumber,editText_password;
	private TextView textView_findPassword,textView_findPassword_;
	private	String phoneNumber,password,password2,WXnickname;
	/**
	 * Never assigned here and handed as null to each JsonNet POST and to the experience GET;
	 * onDestroy disconnects it only if it is non-null.
	 */
	private HttpURLConnection conn = null;
	private ImageView imageView_weichat,imageView_qq,imageView_weibo;
	private DeleteShareDialog shareDialog;
	/**
	 * Static app id passed to QQAuth.createInstance in onCreate, whose result is kept in mQQAuth.
	 */
	public static String mAppid;
	public static QQAuth mQQAuth;
	private RelativeLayout rl_main,relativeLayout1,relativeLayout2;
	private LinearLayout ll_main;
	/**
	 * Mode read from the "setting" preferences. A value containing "bind" makes a WeChat result
	 * bind an account instead of logging in, and thirdPartyLogin clears it after a request
	 * returns.
	 */
	private String type = "" ;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private SharedPreferences.Editor editor;
	private PushAgent mPushAgent;
	/**
	 * Created when the activity is constructed, so the runnables it posts from the push callbacks
	 * run on the main thread.
	 */
	public Handler handler_um = new Handler();
	private String token;
	private String username;
	/**
	 * Set by initData when saved credentials exist; it makes the login button send the stored
	 * password through login2.
	 */
	private boolean is_autologin;
	/**
	 * Main-thread dispatcher for every background request result. It re-enables the login button
	 * before switching, so any reply, even a failure, unblocks the button that onClick disabled.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			String data = null;
			button_login.setClickable(true);
			switch (msg.what) {
			case 100:
				String data1 = (String) msg.obj;
				if(data1 !=null){
					try {
						// A null map skips navigation and any toast, and the dialog is still
						// dismissed below.
						HashMap<String, String> hashMap  = JsonUtils.parseJSON2MapForLogin(data1);;
						if(hashMap != null){
							if("OK".equals(hashMap.get("status"))){
								if(Constants.flag_login){
									Constants.flag_login = false;
								}
								Intent intent_login = new Intent(WXEntryActivity.this,SoueightActivity.class);
								WXEntryActivity.this.startActivity(intent_login);
								WXEntryActivity.this.finish();

							}else{
								ToastUtil.toast(WXEntryActivity.this, hashMap.get("message"));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// Runs for every case-100 outcome, including a null body and a JSON parse failure.
				dismissProgressDialog();
				break;
				//通过code获取access_token返回的数据
			case 103:
				if(msg.obj == null){
					dismissProgressDialog();
					break;
				}
				try {
					// Re-reads the text's Latin-1 bytes as UTF-8, which restores Chinese text when
					// a UTF-8 body was decoded one byte per char; for example, the three chars
					// made from the bytes of 中 become one char again. Both charsets are required
					// by the Java platform, so the catch is not expected to run.
					data = new String(((String)msg.obj).getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				} 
				Log.i("0615", "code获取access_token");
				try {
					HashMap<String, String> hashMap = JsonUtils.jSON2Map(data);
					String access_token = hashMap.get("access_token");
					String openid = hashMap.get("openid");
					// Must be stored before the user-info step, because thirdPartyLogin reads
					// "account" from this preference rather than from a parameter.
					sharedPreferencesUtils.putData("openid", openid);
					String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
					//获取详细用户数据
					getUserInformation(url);
				} catch (JSONException e) {
					e.printStackTrace();
					// The dialog is dismissed only on a parse failure; on success it stays up
					// through the user-info request.
					dismissProgressDialog();
				}
				break;
				//通过code微信保陆获取到的所有用户数据	
			case 104:
				if(msg.obj == null){
					dismissProgressDialog();
					break;
				}
				try {
					data = new String(((String)msg.obj).getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				} 
				try {
					HashMap<String, String> hashMap = JsonUtils.jSON2Map(data);
					WXnickname = hashMap.get("nickname");
					String portrait = hashMap.get("headimgurl") == null ? "" : hashMap.get("headimgurl").replace("\\\\", "");
					//更新portrait和nickname字段
					sharedPreferencesUtils.putData("WXnickname", WXnickname);
					sharedPreferencesUtils.putData("portrait", portrait);
					//微信登陆
					thirdPartyLogin(WXnickname);					
					Log.i("0615", "code" + "微信登陆拿到的所有用户数据>>>"+hashMap);
					Constants.flag_weichat = false;
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressDialog();
				}
				break;		
				//微信登陆返回的数据
			case 105:
				// Unlike case 100, the dialog is dismissed before parsing, so it closes even when
				// parsing throws.
				data1 = (String) msg.obj;
				dismissProgressDialog();
				try {
					HashMap<String, String> hashMap = JsonUtils.parseJSON2MapForLogin(data1);
					if(hashMap != null ){
						// Bind mode opens Setting whatever the status is; this uses the field that
						// thirdPartyLogin refreshed from preferences just before posting.
						if(type != null && type.contains("bind")){
							Intent intent_login = new Intent(WXEntryActivity.this,Setting.class);
							WXEntryActivity.this.startActivity(intent_login);
							WXEntryActivity.this.finish();
						}else {
							if(hashMap.get("status") != null && hashMap.get("status").equals("OK")){
								Log.i(TAG, "code微信登陆>>> " + "微信登陆");
								Intent intent_login = new Intent(WXEntryActivity.this,SoueightActivity.class);
								WXEntryActivity.this.startActivity(intent_login);
								WXEntryActivity.this.finish();
							}else {
								// An "UNREGISTERED" reply shows no toast and leaves this screen
								// open.
								if (!"UNREGISTERED".equals(hashMap.get("message"))) {
									ToastUtil.toast(WXEntryActivity.this, hashMap.get("message"));
								}

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Binding result: success shows a toast and closes, other failures toast and close,
			// and "UNREGISTERED" leaves the screen open without a toast.
			case 106:
				data1 = (String) msg.obj;
				dismissProgressDialog();
				try {
					HashMap<String, String> hashMap = JsonUtils.parseJSON2MapForLogin(data1);
					if(hashMap != null ){
						if("OK".equals(hashMap.get("status"))){
							Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
							WXEntryActivity.this.finish();
						}else{
							if (!"UNREGISTERED".equals(hashMap.get("message"))) {
								ToastUtil.toast(WXEntryActivity.this, hashMap.get("message"));
								WXEntryActivity.this.finish();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Carries an exception message from a background thread. When that text contains the
			// already-bound phrase, a second toast asks for another account and the screen closes.
			case 200:
				dismissProgressDialog();
				if(msg.obj!=null){
					ToastUtil.toast(WXEntryActivity.this, msg.obj.toString());					
				}
				if(msg.obj != null && msg.obj.toString().contains("账号已绑定")){
					ToastUtil.toast(getApplicationContext(), "请重新选择账号");
					finish();
				}
				break;
			// Reply to onClick's flag_login post. On "OK" it continues with a normal phone login,
			// using the phoneNumber and password fields captured when the button was pressed.
			case 300:
				dismissProgressDialog();
				String data2 = (String) msg.obj;
				HashMap<String, String> hashMap = JsonUtils.getSMS(data2);
				if(hashMap !=null){
					if("OK".equals(hashMap.get("status"))){
						login(phoneNumber, password);
					}else{
						ToastUtil.toast(WXEntryActivity.this, hashMap.get("message"));
					}
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Builds the screen and, when WeChat launched it, hands the SDK result to onResp. The
	 * preferences helper is created first because the push and token checks read it. init must run
	 * before initData because initData writes into the EditTexts that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.login);
		SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = settings.edit();
		type = settings.getString("type", "");
		if (type ==("")){
			Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		token = settings.getString("token", "");
		mQQAuth = QQAuth.createInstance(mAppid, getApplicationContext());
		mPushAgent = PushAgent.getInstance(this);
		// Enables push with the callback, then tries again if push is still neither enabled nor
		// registered; the callback saves the registration id once it arrives.
		mPushAgent.enable(mRegisterCallback);
		if(!mPushAgent.isEnabled() && !UmengRegistrar.isRegistered(this)){
			mPushAgent.enable(mRegisterCallback);
		}
		if(sharedPreferencesUtils.getValue("deviceToken") == "") {
			updateStatus();
		}
		try {
			getActionBar().setDisplayShowHomeEnabled(false);			
		} catch (Exception e) {

		}
		init();
		initData();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// Returns false on an ordinary launch. In that case a bind-type setting starts WeChat
		// authorization at once and this instance finishes.
		boolean isResp = api.handleIntent(getIntent(), this);
		if (!isResp && type != null && type !="" && type.contains("bind")){
			WXLogin();
		}
	}
	/**
	 * Clears the shared flag each time the screen comes to the front, so onClick's third-party
	 * branch runs only if the flag is set again afterwards.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Constants.flag_login = false;
	}
	/**
	 * Saves the push registration id as "deviceToken", which login, register, thirdPartyLogin and
	 * the social-login buttons read.
	 */
	private void updateStatus() {
		String pkgName = getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		sharedPreferencesUtils.putData("deviceToken", mPushAgent.getRegistrationId());
	}

	/**
	 * The registration id is not used directly; the handler re-queries the push agent on the main
	 * thread through updateStatus.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback(){
		@Override
		public void onRegistered(String registrationId) {
			handler_um.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});

		}

	};
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback(){
		@Override
		public void onUnregistered(String registrationId) {
			handler_um.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});

		}
	};

	/**
	 * When both saved values exist, the password box shows six asterisks as a mask. onClick treats
	 * any text containing "*****" as that mask and sends the stored password2 instead.
	 */
	private void initData() {
		// 读取上次登陆保存的用户名密码
		username = sharedPreferencesUtils.getData("autologin_username",null);
		password2 = sharedPreferencesUtils.getData("autologin_password", null);
		if(username != null && password2 != null){
			is_autologin = true;
			editText_phoneNumber.setText(username);
			editText_password.setText("******");
		}

	}
	//微信登陆授权
	private void WXLogin(){
		// Asks WeChat for the snsapi_userinfo scope with a fixed state of "1", then closes this
		// instance; the result arrives through a new launch of this activity, which onCreate
		// passes to onResp.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "1";
		api.sendReq(req);
		finish();

	}
	/**
	 * Only replaces the stored intent. In this class handleIntent is called only in onCreate, so a
	 * result delivered here is not passed to onResp.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);


	}
	/**
	 * Looks up the views used by SetBackground and onClick and registers this activity as the
	 * click listener for the buttons, the two text links and the three social icons.
	 */
	private void init() {
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		button2 = (Button) findViewById(R.id.button2);
		editText_phoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
		editText_password = (EditText) findViewById(R.id.editText_password);
		button_login = (Button) findViewById(R.id.button_login);
		button_register = (Button) findViewById(R.id.button_register);
		button_login.setOnClickListener(this);
		button_register.setOnClickListener(this);
		textView_findPassword = (TextView) findViewById(R.id.textView_findPassword);
		textView_findPassword.setOnClickListener(this);
		textView_findPassword_ = (TextView) findViewById(R.id.textView_findPassword_);
		textView_findPassword_.setOnClickListener(this);
		imageView_weichat = (ImageView) findViewById(R.id.imageView_weichat);
		imageView_weichat.setOnClickListener(this);
		imageView_qq =  (ImageView) findViewById(R.id.imageView_qq);
		imageView_qq.setOnClickListener(this);
		imageView_weibo =  (ImageView) findViewById(R.id.imageView_weibo);
		imageView_weibo.setOnClickListener(this);
	}


	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	/**
	 * Handles the login and register buttons, the two text links and the social login icons. Login
	 * disables the button until the handler or a validation failure turns it back on, which
	 * prevents duplicate submissions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//登陆按钮
		case R.id.button_login:
			button_login.setClickable(false);
			phoneNumber = editText_phoneNumber.getText().toString();
			password = editText_password.getText().toString();
			// Saved-credential path: the masked field sends password2 unchanged, while a retyped
			// password is hashed and uppercased here because login2 does not hash.
			if(is_autologin){
				if(TextUtils.isEmpty(password2) || TextUtils.isEmpty(password)){
					button_login.setClickable(true);
					ToastUtil.toast(getApplicationContext(), "密码不能为空");
				}else{
					if(TextUtils.isEmpty(phoneNumber)){
						button_login.setClickable(true);
						ToastUtil.toast(getApplicationContext(), "帐号不能为空");
					}else if(password.contains("*****")){
						login2(phoneNumber, password2);
					}else{
						Mademd5 md5 = new Mademd5();
						login2(phoneNumber, md5.toMd5(password).toUpperCase());
					}
				}
			}else{
				// Posts a WeChat third-party login using the stored openid and the nickname with
				// "1" appended; its reply goes to case 300, which then runs the normal phone
				// login.
				if(Constants.flag_login){
					SetBackground();
					showProgressDialog(getString(R.string.loading_login));
					final Map<String, String> params = new HashMap<String, String>();
					Mademd5 md5 = new Mademd5();
					params.put("account", sharedPreferencesUtils.getValue("openid"));
					params.put("secret", "YOUR_THIRD_PARTY_SECRET");   
					params.put("platform", "微信");
					params.put("nickName", WXnickname+"1");
					params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
					if (token != null && token != ""){
						params.put("token", token);
					}
					Log.i("0615", "dataByPost微信登陆请求参数--->>>" + params.toString());
					new Thread(){
						public void run() {
							Message message;
							try {
								String data = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartyloginNew", params, "utf-8",false,conn);
								Log.i(TAG, "dataByPost微信登陆注册--->>>" + data);
								message = handler.obtainMessage(300,data);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200, e.getMessage());
							}
							handler.sendMessage(message);
						};
					}.start();
				}else{
					login(phoneNumber, password);
				}
			}
			break;
			//注册按钮
		case R.id.button_register:
			Intent intent_register = new Intent(this,Register.class);
			// Sends "login" as the type, together with the current push token, to the registration
			// screen.
			intent_register.putExtra("type", "login");
			intent_register.putExtra("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
			startActivity(intent_register);
			break;
		case R.id.textView_findPassword_://体验登陆按钮
			experienceLogin();
			break;
		case R.id.textView_findPassword://忘记密码
			Intent intent_findPassword = new Intent(this,ForgetPassword.class);
			startActivity(intent_findPassword);
			break;
		case R.id.imageView_weichat://微信登陆按钮
			//微信登陆
			if (TextUtils.isEmpty(sharedPreferencesUtils.getValue("deviceToken"))) {
				ToastUtil.toast(getApplicationContext(), "登陆失败，请重新登陆");
			}else{
				SetBackground();
				//判断是否有openid
				if(sharedPreferencesUtils.getValue("openid") !=""){
					SetBackground();
					showProgressDialog(null);
					thirdPartyLogin(WXnickname);
				}else{					
					if(api.isWXAppInstalled()){
						WXLogin();
					}else{
						// The dialog is created once and reused. Its cancel action dismisses it
						// and starts a fresh instance of this screen.
						if(shareDialog == null){
							shareDialog = new DeleteShareDialog(this);
						}
						shareDialog.setTitle("您尚未安装微信");
						shareDialog.setTitleOk("下载微信");
						shareDialog.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {

							@Override
							public void onDeleteShareOk() {
								Uri uri = Uri.parse("http://weixin.qq.com/");
								Intent it = new Intent(Intent.ACTION_VIEW, uri);  
								startActivity(it); 
							}

							@Override
							public void onDeleteShareCancel() {
								if(shareDialog != null){
									shareDialog.dismiss(); 
									startActivity(new Intent(WXEntryActivity.this,WXEntryActivity.class));
								}
							}
						});
						shareDialog.show();
						SetBackground();
					}
				}
			}

			break;
		case R.id.imageView_qq:
			// QQ and Weibo logins need the push token too and are handled by their own activities,
			// which receive type "login".
			if (TextUtils.isEmpty(sharedPreferencesUtils.getValue("deviceToken"))) {
				ToastUtil.toast(getApplicationContext(), "登陆失败，请重新登陆");
			}else{
				Intent QQLoginIntent = new Intent(this, QQLoginActivity.class);
				QQLoginIntent.putExtra("type", "login");
				startActivity(QQLoginIntent);
			}
			break;
		case R.id.imageView_weibo:
			if (TextUtils.isEmpty(sharedPreferencesUtils.getValue("deviceToken"))) {
				ToastUtil.toast(getApplicationContext(), "登陆失败，请重新登陆");
			}else{
				Intent WeiboLoginIntent = new Intent(this,WBAuthActivity.class);
				WeiboLoginIntent.putExtra("type", "login");
				startActivity(WeiboLoginIntent);
			}
			break;
		default:
			break;
		}

	}
	/**
	 * A result with request code 100 and RESULT_OK closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == 100) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(conn != null){
			conn.disconnect();
		}
	}

	/**
	 * Checks run in order: the phone must be non-null, pass isMobileNum and have 11 digits; the
	 * password must be non-empty; and a device token must be stored. Each failure re-enables the
	 * button and shows a toast. The password is sent as its MD5 uppercased, and the reply goes to
	 * case 100.
	 */
	private void login(final String phoneNumber, String password) {
		//输入正确的手机号码
		if(phoneNumber != null  && PublicMethodUtils.isMobileNum(phoneNumber) && phoneNumber.length() == 11){
			if(!TextUtils.isEmpty(password)){
				if(sharedPreferencesUtils.getValue("deviceToken") != "") {
					showProgressDialog(getString(R.string.loading_login));
					final Map<String, String> params = new HashMap<String, String>();
					Mademd5 md5 = new Mademd5();
					params.put("phone", phoneNumber);
					params.put("password", md5.toMd5(password).toUpperCase());
					params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute(new Runnable() {

						@Override
						public void run() {
							Message message;
							try {
								String data = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params, "utf-8",false,conn);
								Log.i(TAG, "dataByPost登陆--->>>" + data);
								final String dataByLogin=data;
								message = handler.obtainMessage(100,dataByLogin);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200, e.getMessage());
							}
							handler.sendMessage(message);
						}
					});
					// shutdown lets the queued task finish and then ends the executor's thread.
					exec.shutdown();
				}else {
					button_login.setClickable(true);
					ToastUtil.toast(this, "登陆失败，请重新登陆");
				}
			}else{
				button_login.setClickable(true);
				ToastUtil.toast(this, "密码不能为空");
			}
		}else {
			button_login.setClickable(true);
			ToastUtil.toast(this, "请输入正确的手机号码");
		}

	}
	/**
	 * No request types are handled; every type falls to the default case.
	 */
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}

	}


	/**
	 * Maps WeChat result codes to toasts. Any code besides denied, cancelled and OK is reported as
	 * WeChat not installed. finish runs for every response, including the auth success path after
	 * its token request has already started.
	 */
	@Override
	public void onResp(BaseResp resp) {
		boolean flag = resp instanceof SendMessageToWX.Resp;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// An auth response starts the code-for-token exchange; any other successful response
			// is treated as a completed share.
			if (resp instanceof SendAuth.Resp) {
				SetBackground();
				showProgressDialog(getString(R.string.loading_login));
				getSendAuthRespMsg((SendAuth.Resp) resp);
				Log.i(TAG, "授权成功...");
			} else {
				ToastUtil.toast(this, "分享成功");
			}			
			Constants.flag_weichat = false;
			break;
		default:
			Toast.makeText(this, "-----没有安装微信", Toast.LENGTH_LONG).show();
			Log.i(TAG, "-----没有安装微信");
			break;
		}
		finish();
	}

	/**
	 * 微信登陆第一步 获取消息
	 * @param resp
	 */
	private void getSendAuthRespMsg(SendAuth.Resp resp) {
		// Builds the token-exchange request from the app credentials, the one-time code and
		// grant_type authorization_code. The code is consumed by that single request.
		String code = resp.code;
		Log.i(TAG, "code------" + code);
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+"YOUR_WX_APP_ID"+"&secret="+"YOUR_WX_APP_SECRET"+"&code="+code+"&grant_type=authorization_code"; 
		getAcceseeToken(url);

	}

	/**
	 * code通过code获取acceseeToken
	 */
	private void getAcceseeToken(final String url) {
		// The reply goes to case 103, or to case 200 with the exception message.
		new Thread(){
			public void run() {
				Message message;
				try {
					String data = JsonNet.getDataByGet(url,"utf-8");
					Log.i(TAG, "code通过code获取access_token--759>>>");
					message = handler.obtainMessage(103,data);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "登录异常了>>>763" + e.getMessage());
					message = handler.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	/**
	 * code  //通过GET方式获取微信用户信息
	 * 
	 */
	private void getUserInformation(final String url) {
		// The reply goes to case 104, or to case 200 on failure.
		new Thread(){
			public void run() {
				Message message;
				try {
					String data = JsonNet.getDataByGet(url,"utf-8");
					Log.i(TAG, "code微信登陆获取用户信息-->>>" + data);
					message = handler.obtainMessage(104,data);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			};
		}.start();		
	}

	/**
	 * 微信第三方登陆或绑定    传递参数
	 * @param WXnickname
	 */
	private void thirdPartyLogin(final String WXnickname) {		
		// Requires a device token that is not null, not empty and not the text "null"; otherwise
		// it returns without sending a request.
		if(sharedPreferencesUtils.getValue("deviceToken") != null && !sharedPreferencesUtils.getValue("deviceToken").equals("") && !sharedPreferencesUtils.getValue("deviceToken").equals("null")){
			SetBackground();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("account", sharedPreferencesUtils.getValue("openid"));
			params.put("secret", "YOUR_THIRD_PARTY_SECRET");
			params.put("platform", "WX");
			params.put("nickName", WXnickname);
			params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
			if (token != null && token !=""){
				params.put("token", token);
			}
			Log.i(TAG, "dataByPost进行第三方登录--876->>> " + ("---type---" + type));
			// Re-reads type from preferences just before branching, so both the chosen endpoint
			// and case 105's bind check follow the stored value rather than the one read in
			// onCreate.
			type = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("type", "");
			if (type.contains("bind")){
				new Thread(){
					public void run() {
						Message message;
						try {
							String data = JsonNet.getDataByPost("http://203.0.113.10/m/user/bindingOthers", params, "utf-8",false,conn);
							Log.i(TAG, "params绑定第三方-887-->>>" + params.toString());
							// "type" is cleared only after the request returns without an
							// exception, so the next launch is a normal login; a failed request
							// keeps the setting.
							editor.putString("type", "");
							editor.commit();
							message = handler.obtainMessage(106,data);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200, e.getMessage());
						}
						handler.sendMessage(message);
					};
				}.start();
			}else{
				// Only the login request carries the avatar; binding sends the shared parameters
				// without it.
				params.put("portrait", sharedPreferencesUtils.getValue("portrait"));
				new Thread(){
					public void run() {
						Message message;
						try {
							String data = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartyloginNew", params, "utf-8",false,conn);
							Log.i(TAG, "dataByPost进行第三方登录--909->>>" + data);
							Log.i(TAG, "params进行第三方登录--910->>>" + params.toString());
							editor.putString("type", "");
							editor.commit();
							message = handler.obtainMessage(105,data);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200, e.getMessage());
						}
						handler.sendMessage(message);
					};
				}.start();		
			}
		}
	}
	//体验登陆
	private void experienceLogin(){
		// Needs no input and shares case 100 with password login, so a successful reply opens the
		// main screen in the same way.
		new Thread(){
			public void run() {
				Message message;
				try {
					String data = JsonNet.getDataByGet("http://203.0.113.10/m/login/experienceLogin/", "utf-8",false,conn);
					Log.i(TAG, "dataByPost体验登陆--->>>" + data);
					message = handler.obtainMessage(100,data);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	//设置背景
	private void SetBackground(){
		// Hides the login form controls and swaps in the start background, leaving only a backdrop
		// behind the progress dialog while a third-party login runs.
		relativeLayout1.setVisibility(View.GONE);
		relativeLayout2.setVisibility(View.GONE);
		button_login.setVisibility(View.GONE);
		textView_findPassword_.setVisibility(View.GONE);
		textView_findPassword.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		ll_main.setVisibility(View.GONE);
		button_register.setVisibility(View.GONE);
		rl_main.setBackgroundResource(R.drawable.start_layout_bg_);
	}
	/**
	 * Unlike login, this sends the password as given because callers pass an already hashed value.
	 * It skips phone, password and token validation and shows no progress dialog, and its reply
	 * also goes to case 100.
	 */
	private void login2(final String phoneNumber, String password) {		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNumber);
		params.put("password", password);
		params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.execute(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					String data = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params, "utf-8",false,conn);
					final String dataByLogin=data;
					message = handler.obtainMessage(100,dataByLogin);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			}
		});
		exec.shutdown();
	}
}
