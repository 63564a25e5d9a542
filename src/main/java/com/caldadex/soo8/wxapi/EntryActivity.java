/*
 * Screen for signing in by phone and password, by WeChat, or by a trial login, which also records
 * the Umeng push registration id. Each network call runs on its own worker thread and reports back
 * by sending a Message with a fixed code to the handler field, which runs on the main thread and
 * moves to the next step. The WeChat path runs access token (103), then user info (104), then
 * third-party login (105); when that login fails, Constants.flag_login is set and this screen is
 * opened again. With the flag set, the login button first registers the phone against the stored
 * openid (300) and then does a normal phone login (100). Shared preferences carry the openid,
 * device token and session fields between these steps.
 */
package com.caldadex.soo8.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ndktools.javamd5.Mademd5;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.login.ForgetPassword;
import com.caldadex.soo8.register.Register;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class EntryActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{

	private SharedPreferencesUtils sharedPreferencesUtils;
	private IWXAPI api;
	private Button button_login;
	private Button button_register;
	private String phoneNumber;
	private String password;
	private EditText editText_phoneNumber;
	private EditText editText_password;
	private TextView textView_findPassword;
	private TextView textView_findPassword_;
	private PushAgent mPushAgent;
	private DeleteShareDialog shareDialog;
	/**
	 * Nickname taken from the WeChat user-info reply in case 104; starts empty so the register
	 * request has a non-null fallback.
	 */
	private String WXnickname = "";

	/**
	 * Push callbacks arrive off the UI thread, so both callbacks post updateStatus here to run it
	 * on the thread that created the activity.
	 */
	public Handler handler_um = new Handler();

	/**
	 * Fires once the push service assigns a registration id, so the stored device token gets
	 * refreshed with the new value.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			handler_um.post(new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			});

		}
	};
		/**
		 * Also refreshes the stored token on unregistration, so the saved value follows the push
		 * agent's current registration id.
		 */
		public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.login_authorize);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(mRegisterCallback);
		// Asks for push a second time only when the agent is still off and no registration exists
		// yet.
		if (!mPushAgent.isEnabled() && !UmengRegistrar.isRegistered(this)){
			mPushAgent.enable(mRegisterCallback);
		}
		// With no token saved yet, copy whatever id the agent already has, so the login requests
		// below are not sent with an empty deviceToken.
		if("".equals(sharedPreferencesUtils.getValue("deviceToken"))){
			updateStatus();
		}
		init();
		initData();
	}

	/**
	 * Stores the push registration id under "deviceToken", which login, thirdPartyLogin and the
	 * register intent all read back.
	 */
	private void updateStatus() {
		String logInfo = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(),
				mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		sharedPreferencesUtils.putData("deviceToken",mPushAgent.getRegistrationId());
		Log.i("TAG", "updateStatus:" + String.format("enabled:%s  isRegistered:%s",
				mPushAgent.isEnabled(),
				mPushAgent.isRegistered()));
	}

	private void initData() {
	}

	/**
	 * 初始化UI
	 */
	private void init() {
		editText_phoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
		editText_password = (EditText) findViewById(R.id.editText_password);
		button_login = (Button) findViewById(R.id.button_login);
		button_register = (Button) findViewById(R.id.button_register);
		button_login.setOnClickListener(this);
		button_login.setOnLongClickListener(this);
		button_register.setOnClickListener(this);
		//忘记密码
		textView_findPassword = (TextView) findViewById(R.id.textView_findPassword);
		textView_findPassword.setOnClickListener(this);
		//体验登录
		textView_findPassword_ = (TextView) findViewById(R.id.textView_findPassword_);
		textView_findPassword_.setOnClickListener(this);

	}


	/**
	 * Login does one of two things depending on Constants.flag_login; the other views only start
	 * activities, a trial login or the WeChat install prompt.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			phoneNumber = editText_phoneNumber.getText().toString();
			password = editText_password.getText().toString();
			//微信账号绑定手机号注册
			if(Constants.flag_login == true && PublicMethodUtils.isMobileNum(phoneNumber) && phoneNumber.length() == 11 && !TextUtils.isEmpty(password)){
				showProgressDialog(null);
				// 一次post请求
				Map<String, String> params = new HashMap<>();
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber);
				// The server gets the uppercase hex MD5 of the password, never the plain text;
				// login() encodes it the same way, so both requests match.
				params.put("password",md5.toMd5(password).toUpperCase());
				// The openid saved in case 103 ties the new phone account to the WeChat identity.
				params.put("account",sharedPreferencesUtils.getValue("openid"));
				params.put("secret","YOUR_PLATFORM_SECRET");
				params.put("platform","WX");
				// Reads a stored "WXnickname" value and falls back to this instance's field when
				// none is saved.
				params.put("nickName",sharedPreferencesUtils.getData("WXnickname",WXnickname));
				Log.i("dataByPost微信登陆请求参数--->>>" , params.keySet().toString());
				// Reply code 300 leads on success to login() with the same phone and password
				// fields, which are still set from this click.
				new Thread() {
					public void run() {
						Message message;
						String dataByPost;
						try {
							dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/user/thirdPartyRegistered", params, "utf-8", false,conn);
							Log.i("dataByPost微信登陆注册--->>>", dataByPost);
							message = handler.obtainMessage(300,dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();
			}else{
				//手机号密码登陆
				login(phoneNumber,password);
			}
			break;
		case R.id.button_register:
			// Sets a shared flag before opening registration; the register screen also gets
			// "login" as its type and the current device token.
			Constants.WX_LOGIN_FIRST = true;
			Intent intent_register = new Intent(this, Register.class);
			intent_register.putExtra("type", "login");
			intent_register.putExtra("deviceToken",sharedPreferencesUtils.getValue("deviceToken"));
			startActivity(intent_register);
			break;
		case R.id.textView_findPassword_:
			//体验登陆
			experienceLogin();
			break;
		case R.id.textView_findPassword:
			//点击跳转到忘记密码页面
			Intent intent_findPassword = new Intent(this,
					ForgetPassword.class);
			startActivity(intent_findPassword);
			break;
		//打开微信的布局
		case R.id.imageView_weichat:
			// Only handles the case where WeChat is missing: a reused dialog offers a download
			// page in the browser or dismisses itself.
			if(!api.isWXAppInstalled()){
				if(shareDialog == null){
					shareDialog = new DeleteShareDialog(EntryActivity.this);
				}
				shareDialog.setTitle("您尚未安装微信");
				shareDialog.setTitleOk("下载微信");
				shareDialog.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {
					@Override
					public void onDeleteShareOk() {
						Uri uri = Uri.parse("http://weixin.qq.com/");
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
					}

					@Override
					public void onDeleteShareCancel() {
						if(shareDialog != null){
							shareDialog.dismiss();
						}

					}
				});
				shareDialog.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 登录
	 * @param phoneNumber2
	 * @param password2
	 */
	private void login(String phoneNumber2, String password2) {
		// Phone must pass isMobileNum and be exactly 11 characters, e.g. "13800000000"; the
		// password is checked only after that.
		if (phoneNumber2 != null && PublicMethodUtils.isMobileNum(phoneNumber2) == true && phoneNumber2.length() == 11) {
			if (!TextUtils.isEmpty(password2)) {
				showProgressDialog(null);
				// Blocks repeat taps while the request runs; every message reaching the handler
				// turns it back on.
				button_login.setClickable(false);
				// 一次post请求
				Map<String, String> params = new HashMap<>();
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber2);
				params.put("password",md5.toMd5(password2).toUpperCase());
				// Sends the push registration id so the server can link the session to this
				// device.
				params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
				new Thread() {
					public void run() {
						Message message;
						String dataByPost;
						try {
							Log.i("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.10/m/login/login");
							dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params, "utf-8", false,conn);
							Log.i("dataByPost登陆--->>>", dataByPost);
							message = handler.obtainMessage(100, dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();
			} else {
				ToastUtil.toast(this, "密码不能为空");

			}
		} else {
			ToastUtil.toast(this, "请输入正确的手机号码");
		}
	}

	/**
	 * Turns the authorization code from a WeChat SendAuth response into the token request; the
	 * reply comes back as code 103.
	 */
	private void getSendAuthRespMsg(SendAuth.Resp resp) {
		String code = resp.code;
		Log.i("code------", code);
		// The code is concatenated as is, so the request is only as valid as the code WeChat
		// returned.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
		getAcceseeToken(url);

	}

	/**
	 * 通过code获取access_token
	 * @param url
	 */
	private void getAcceseeToken(final String url) {
		// GET on a worker thread; the raw JSON goes to case 103, and any exception becomes code
		// 200.
		new Thread() {
			public void run() {
				Message message;
				String dataByPost;
				try {
					dataByPost = JsonNet.getDataByGet(url, "utf-8");
					Log.i("code通过code获取access_token-->>>","length=" + dataByPost.length());
					message = handler.obtainMessage(103, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * 获取昵称
	 * @param url
	 */
	private void getUserInformation(final String url) {
		// Fetches the WeChat profile; the reply is handled in case 104, which starts the
		// third-party login.
		new Thread() {
			public void run() {
				Message message;
				String dataByPost;
				try {
					dataByPost = JsonNet.getDataByGet(url, "utf-8");
					Log.i("code微信登陆获取用户信息-->>>",dataByPost);
					message = handler.obtainMessage(104, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();

	}


	/**
	 * Created on the main thread while the activity is built, so every worker-thread result is
	 * handled on the UI thread and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Runs before the switch, so the button is clickable again after any reply, failure
			// included.
			button_login.setClickable(true);
			switch (msg.what) {
			//登陆
			case 100:
				// Phone login result; on "OK" clears flag_login so later taps return to plain
				// login, then opens the main screen and closes this one.
				dismissProgressDialog();
				String data = (String) msg.obj;
				try {
					HashMap<String, String> hashMap = JsonUtils.parseJSON2MapForLogin(data);
					if (hashMap.get("status").equals("OK")) {
						if(Constants.flag_login){
							Constants.flag_login = false;
						}
						Intent intent_login = new Intent(EntryActivity.this,SoueightActivity.class);
						startActivity(intent_login);
						finish();
					} else {
						ToastUtil.toast(EntryActivity.this,
								hashMap.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
				// Token reply: saves openid for later requests, then chains straight into the
				// user-info request with the access token.
				case 103:
					String data_code = (String) msg.obj;
					try {
						HashMap<String, String> hashMap = JsonUtils.jSON2Map(data_code);
						String access_token = hashMap.get("access_token");
						String openid = hashMap.get("openid");
						sharedPreferencesUtils.putData("openid", openid);
						 String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
						getUserInformation(url);
					} catch (JSONException e) {
						e.printStackTrace();

					}
					break;
				case 104:
					String data_access = (String) msg
					.obj;
					try {
						HashMap<String, String> hashMap = JsonUtils.jSON2Map(data_access);
						// Calls thirdPartyLogin, which reads openid and deviceToken from
						// preferences, not the nickname.
						WXnickname = hashMap.get("nickname");
						thirdPartyLogin();
						Log.i("code微信登陆nickname-->>>",WXnickname);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				//微信登陆登陆
				case 105:
					// Third-party login result; success opens the main screen.
					String data_ = (String) msg.obj;
					try {
						HashMap<String, String> hashMap = JsonUtils.parseJSON2MapForLogin(data_);
						if (hashMap.get("status").equals("OK")) {
							Log.i("code微信登陆>>>", "微信登陆");
							Intent intent_login = new Intent(EntryActivity.this,
									SoueightActivity.class);
							startActivity(intent_login);
							 finish();
						} else {
							// The "UNREGISTERED" reply gets no toast, since reopening this screen
							// for phone binding already responds to that case.
							if(!hashMap.get("message").equals("UNREGISTERED")){
								ToastUtil.toast(EntryActivity.this,hashMap.get("message"));
							}
							 // Setting this before reopening the screen makes its login button
							 // register and bind instead of logging in.
							 Constants.flag_login = true;
							 // 有三方账号，去绑定手机号，但是点击后先注册
							Intent intent_MainActivity = new Intent(EntryActivity.this, EntryActivity.class);
							intent_MainActivity.putExtra("account",sharedPreferencesUtils.getValue("openid"));
							intent_MainActivity.putExtra("secret","11");
							intent_MainActivity.putExtra("platform","微信");
							startActivity(intent_MainActivity);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					break;
				// Bind-and-register reply; only a non-null parse result is acted on, and "OK"
				// chains into the phone login (case 100).
				case 300:
					String data_jSON = (String) msg.obj;
					HashMap<String, String> hashMap = JsonUtils.getSMS(data_jSON);

					if (hashMap != null) {
						if (hashMap.get("status").equals("OK")) {
							 login(phoneNumber,password);
						} else {
							dismissProgressDialog();
							ToastUtil.toast(EntryActivity.this,
									hashMap.get("message"));
						}
					}
					break;
				case 200:
					Log.i("error200", "EntryActivity");
					dismissProgressDialog();
					// Shows the network toast only on the first failure per instance: 0 becomes 1
					// (toast shown) and then 2, so the next failure gives 3 and no toast.
					toast_200++;
					if (toast_200 == 1) {
						ToastUtil.toast(EntryActivity.this, "请检查网络");
						toast_200++;
					}
					break;
				// Trial login reply; on "OK" saves the session fields returned by the server, then
				// opens the main screen.
				case 1010:
					String data_ext= (String)msg.obj;
					try {
						HashMap<String, String> hashMap_props = JsonUtils.parseJSON2MapForLogin(data_ext);
						if(hashMap_props.get("status").equals("OK")){
							sharedPreferencesUtils.putData("uid",
									hashMap_props.get("uid"));
							sharedPreferencesUtils.putData("username",
									hashMap_props.get("username"));
							sharedPreferencesUtils.putData("token",
									hashMap_props.get("token"));
							sharedPreferencesUtils.putData("phone",
									hashMap_props.get("phone"));
							sharedPreferencesUtils.putData("nickname",
									hashMap_props.get("nickname"));
							if(Constants.flag_login){
								Constants.flag_login = false;
							}
							// Saves the server's password field alongside the other session values
							// for later screens.
							sharedPreferencesUtils.putData("password", hashMap_props.get("password"));
							Intent intent_login = new Intent(EntryActivity.this,SoueightActivity.class);
							startActivity(intent_login);
							finish();
						}else{
							ToastUtil.toast(EntryActivity.this,hashMap_props.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Failure counter read only by case 200.
	 */
	private int toast_200 = 0;

	/**
	 * Passed into each JsonNet request; onDestroy disconnects it if it is non-null.
	 */
	private HttpURLConnection conn = null;
	/**
	 * Returns false, so the long press on the login button is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	/**
	 * 三方账号登陆
	 */

	private void thirdPartyLogin() {
		// 一次post请求
		Map<String, String> params = new HashMap<>();
		// Uses the openid stored by case 103, so this call only works after the token step.
		params.put("account",sharedPreferencesUtils.getValue("openid"));
		params.put("secret","YOUR_PLATFORM_SECRET");
		params.put("platform","WX");
		params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
		Log.i("dataByPost进行第三方登录--->>>", "----");
		// Posts on a worker thread and answers with code 105, or 200 on any exception.
		new Thread() {
			public void run() {
				Message message;
				String dataByPost;
				try {
					dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartylogin", params, "utf-8", false,conn);
					Log.i("dataByPost进行第三方登录--->>>", dataByPost);
					message = handler.obtainMessage(105,dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * 体验登陆
	 */
	private void experienceLogin() {
		// GET on a worker thread with no parameters; the reply is code 1010, or 200 on failure.
		new Thread() {
			public void run() {
				Message message;
				String dataByPost;
				try {
					dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/login/experienceLogin/" , "utf-8",false,conn);
					Log.i("dataByPost体验登录--->>>","length=" + dataByPost.length());
					message = handler.obtainMessage(1010,dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止活动，断开网络连接
		if(conn != null){
			conn.disconnect();
		}
	}


}
