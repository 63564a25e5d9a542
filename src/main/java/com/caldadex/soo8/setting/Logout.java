/*
 * Login screen for a returning user. It shows the stored phone number and portrait, takes a
 * password, and posts the phone, the uppercase MD5 of the password and the push device token to
 * the login endpoint. It can also start the WeChat, QQ, Weibo, register, forgot-password or
 * change-account flows. Network calls run on plain threads that post their results to the
 * `handler` field, keyed by message codes, so every reply is processed on the main thread. The
 * WeChat path chains code, access_token, user info and third-party login through codes 103, 104
 * and 105, while initData keeps the stored deviceToken that both login requests send up to date.
 */
package com.caldadex.soo8.setting;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ndktools.javamd5.Mademd5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.login.ForgetPassword;
import com.caldadex.soo8.register.Register;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.wxapi.EntryActivity;
import com.caldadex.soo8.wxapi.QQLoginActivity;
import com.caldadex.soo8.wxapi.WBAuthActivity;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Logout extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler{

	private TextView textText_phoneNumber, textView_changeAccount,
			textView_findPassword;
	private EditText editText_password;
	private Button button_login, button_register;
	private ImageView imageView_weichat, imageView_qq, imageView_weibo,imageView1;
	private String phoneNumber, password;
	private IWXAPI api;
	private DeleteShareDialog shareDialog;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private PushAgent mPushAgent;
	/**
	 * Counts failure messages (what 200). The first failure raises it from 0 to 2, and each later
	 * one raises it by 1.
	 */
	private int toast_200 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before init() and initData(), because both read stored values through
		// it.
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.logout);
		init();
		initData();
		// The WeChat API object is created and registered here, inside onCreate. Click events
		// arrive only after onCreate returns, so it exists before the WeChat button can use it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initData() {
		mPushAgent = PushAgent.getInstance(this);
		// enable is always called once. The second call runs only if the agent is still neither
		// enabled nor registered. In both cases the registration result arrives through
		// mRegisterCallback.
		mPushAgent.enable(mRegisterCallback);
		if (!mPushAgent.isEnabled()
				&& !UmengRegistrar.isRegistered(Logout.this)) {
			mPushAgent.enable(mRegisterCallback);
		}
		// With no stored token, this saves whatever registration id the agent has at this moment.
		// The callback overwrites it once registration completes.
		if ("".equals(sharedPreferencesUtils.getValue("deviceToken"))) {
			updateStatus();
		}

	}

	public Handler handler_um = new Handler();

	/**
	 * The push callbacks may arrive off the main thread. Posting to handler_um, which is created
	 * on the main thread during field initialisation, makes updateStatus run there.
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
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		@Override
		public void onUnregistered(String registrationID) {
			handler_um.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag that case 105 sets before opening the binding screen, so coming back
		// here starts from a reset state.
		Constants.flag_login = false;
	}

	private void init() {
		textText_phoneNumber = (TextView) this.findViewById(R.id.textText_phoneNumber);
		editText_password = (EditText) this.findViewById(R.id.editText_password);
		button_login = (Button) this.findViewById(R.id.button_login);
		button_register = (Button) this.findViewById(R.id.button_register);
		button_login.setOnClickListener(this);
		button_register.setOnClickListener(this);
		textView_findPassword = (TextView) this.findViewById(R.id.textView_findPassword);
		textView_findPassword.setOnClickListener(this);
		textView_changeAccount = (TextView) this.findViewById(R.id.textView_changeAccount);
		textView_changeAccount.setOnClickListener(this);
		imageView_weichat = (ImageView) this.findViewById(R.id.imageView_weichat);
		imageView_weichat.setOnClickListener(this);
		imageView_qq = (ImageView) this.findViewById(R.id.imageView_qq);
		imageView_qq.setOnClickListener(this);
		imageView_weibo = (ImageView) this.findViewById(R.id.imageView_weibo);
		imageView_weibo.setOnClickListener(this);
		imageView1 = (ImageView)this.findViewById(R.id.imageView1);
		String url = sharedPreferencesUtils.getData("portraitUrl", null);
		ImageLoader.getInstance().displayImage(url, imageView1, MyActivityManager.getInstance().getDefaultDisplayOptions());
		// The phone is shown only when the stored value is non-null and does not contain the text
		// "null". Otherwise the field stays blank, and a later login press then fails the 11-digit
		// check.
		if (sharedPreferencesUtils.getValue("phone") != null
				&& !sharedPreferencesUtils.getValue("phone").contains("null")) {
			textText_phoneNumber.setText(sharedPreferencesUtils.getValue("phone"));
		} else {
			textText_phoneNumber.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			// The button stays disabled until handleMessage receives any message. The
			// validation-failure branches below re-enable it immediately.
			button_login.setClickable(false);
			phoneNumber = textText_phoneNumber.getText().toString();
			password = editText_password.getText().toString();
			// The number must pass isMobileNum and also be exactly 11 characters long.
			if (phoneNumber != null
					&& PublicMethodUtils.isMobileNum(phoneNumber)
					&& phoneNumber.length() == 11) {
				if (!TextUtils.isEmpty(password)) {
					showProgressDialog(null);
					Map<String, String> params = new HashMap<String, String>();
					// 封装参数--Map集合
					Mademd5 md5 = new Mademd5();
					params.put("phone", phoneNumber);
					// 密码加密
					params.put("password", md5.toMd5(password).toUpperCase());
					params.put("deviceToken", sharedPreferencesUtils.getData(
							"deviceToken", ""));
					// The worker thread posts code 100 with the response body, or code 200 with no
					// body if anything throws.
					new Thread() {
						public void run() {
							Message message;
							try {
								Log.i("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.10/m/login/login");
								String dataByPost = JsonNet.getDataByPost(
										"http://203.0.113.10/m/login/login", params, "utf-8",
										false, conn);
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
					button_login.setClickable(true);
					ToastUtil.toast(this, "密码不能为空");
				}
			} else {
				button_login.setClickable(true);
				ToastUtil.toast(this, "请输入正确的手机号码");
			}
			break;
		case R.id.button_register:// 注册
			Intent intent_register = new Intent(this, Register.class);
			intent_register.putExtra("deviceToken",
					sharedPreferencesUtils.getValue("deviceToken"));
			intent_register.putExtra("type", "login");
			startActivityForResult(intent_register, 200);
			break;
		case R.id.textView_findPassword:// 忘记密码
			Intent intent_findPassword = new Intent(this, ForgetPassword.class);
			startActivity(intent_findPassword);
			break;
		case R.id.imageView_weichat:// 微信
			//第三方登录
			if(!"".equals(sharedPreferencesUtils.getValue("openid"))){
				showProgressDialog(null);
				thirdPartyLogin();
			}else{
				// 原生微信
				if (api.isWXAppInstalled()) {
					WXLogin();
				} else {
					// The dialog is built once and reused, while its title and listener are set
					// again on every show.
					if (shareDialog == null) {
						shareDialog = new DeleteShareDialog(this);
					}
					shareDialog.setTitle("您尚未安装微信");
					shareDialog.setTitleOk("下载微信");
					shareDialog
							.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {
								@Override
								public void onDeleteShareOk() {
									Uri uri = Uri.parse("http://weixin.qq.com/");
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
								}

								@Override
								public void onDeleteShareCancel() {
									if (shareDialog != null) {
										shareDialog.dismiss();
									}
								}
							});
					shareDialog.show();
				}
			}
			break;
		case R.id.imageView_qq: // qq登陆接口
			Intent QQLoginIntent = new Intent(this, QQLoginActivity.class);
			startActivity(QQLoginIntent);
			break;

		case R.id.imageView_weibo: // 微博登陆接口
			Intent WeiboLoginIntent = new Intent(this, WBAuthActivity.class);
			startActivity(WeiboLoginIntent);
			break;
		case R.id.textView_changeAccount:// 更换账号
			Intent intent_changeAccount = new Intent(this,ChangeAccountLogin.class);
			intent_changeAccount.putExtra("deviceToken",sharedPreferencesUtils.getValue("deviceToken"));
			startActivityForResult(intent_changeAccount, 200);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only for request code 100 with RESULT_OK. Every other result is left
		// to the superclass call.
		if(resultCode ==RESULT_OK && requestCode == 100){
			finish();
		}
	}
	/************** 微信登陆 ********************/

	// 微信登陆接口
	private void WXLogin() {
		// The snsapi_userinfo scope asks for the permission that the later userinfo request needs.
		// The state value is echoed back in the response.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "1";
		api.sendReq(req);
		// Finishes right after sending the request, so this instance no longer waits for the
		// reply.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// handleIntent parses the intent and dispatches to onReq or onResp on this object.
		api.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq req) {

		switch (req.getType()) {
		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {

		// SendAuth.Resp代表授权信息SendMessageToWX.Resp 分享信息
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 授权 --SendAuth.Resp resp 分享 --SendMessageToWX.Resp
			// 授权成功，
			getSendAuthRespMsg((SendAuth.Resp) resp);
			Log.i("授权成功---", "授权成功...");
			break;
		// Java matches case labels before default, so this branch handles only codes other than
		// ERR_OK, ERR_AUTH_DENIED and ERR_USER_CANCEL. Each branch ends with break.
		default:
			// 其他错误码按未安装微信处理
			Toast.makeText(this, "-----没有安装微信", Toast.LENGTH_LONG).show();
			System.out.println("-----没有安装微信");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 需要授权 --SendAuth.Resp -分享 --SendMessageToWX.Resp
			// 授权或者分享失败
			Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 授权 --SendAuth.Resp -分享 --SendMessageToWX.Resp
			// 授权或者分享被取消
			Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void getSendAuthRespMsg(SendAuth.Resp resp) {
		// The one-time authorization code is exchanged below for an access_token and openid.
		String code = resp.code;
		Log.i("code------", "received");
		// 微信登陆返回code
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET"
				+ "&code=" + code + "&grant_type=authorization_code";
		getAcceseeToken(url);

	}
	// 通过code获取access_token
	private void getAcceseeToken(final String url) {
		new Thread() {
			public void run() {
				Message message;
				try {
					// The reply comes back as code 103. Only its length is logged, not its
					// content.
					String dataByPost = JsonNet.getDataByGet(url,"utf-8");
					Log.i("code通过code获取access_token-->>>", "received " + dataByPost.length() + " chars");
					message = handler.obtainMessage(103, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	// 获取用户信息
	private void getUserInformation(final String url) {
		new Thread() {
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByGet(url,"utf-8");
					Log.i("code微信登陆获取用户信息-->>>", dataByPost);
					// The user-info reply comes back as code 104, or code 200 on any exception.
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
	 * Sends the stored openid as the account, together with the fixed secret and platform values.
	 * The reply comes back as code 105. This is called both from a click with a stored openid and
	 * from case 104.
	 */
	private void thirdPartyLogin(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", sharedPreferencesUtils.getValue("openid"));
		params.put("secret","11");
		params.put("platform", "微信");
		params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
		Log.i("dataByPost进行第三方登录--->>>", "----");
		new Thread() {
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartylogin",params, "utf-8", false, conn);
					Log.i("dataByPost进行第三方登录--->>>", dataByPost);
					message = handler.obtainMessage(105, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply re-enables the login button, including replies from the WeChat chain.
			button_login.setClickable(true);
			switch (msg.what) {
			// On status OK this repeats the password login with the phoneNumber and password
			// fields from the last button press.
			case 300:
				String data = (String) msg.obj;
				HashMap<String, String> hashMap = JsonUtils.getSMS(data);
				if (hashMap.get("status").equals("OK")) {
					login(phoneNumber,password);
				} else {
					ToastUtil.toast(Logout.this, hashMap.get("message"));
				}
				break;
			case 100: // 登陆返回
				// The dialog is dismissed before parsing, so a JSONException leaves the screen
				// usable and only prints a trace.
				dismissProgressDialog();
				data = (String) msg.obj;
				try {
					hashMap = JsonUtils.parseJSON2MapForLogin(data);
					if (hashMap.get("status").equals("OK")) {
						if(Constants.flag_login){
							Constants.flag_login = false;
						}
						Intent intent_login = new Intent(Logout.this,SoueightActivity.class);
						startActivity(intent_login);
						Log.i("code微信登陆>>>", "登陆返回");
						finish();
					} else {
						ToastUtil.toast(Logout.this, hashMap.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 103://获取到access_token
				data = (String)msg.obj;
				try {
					hashMap = JsonUtils.jSON2Map(data);
					String access_token = hashMap.get("access_token");
					String openid = hashMap.get("openid");
					// The openid is saved before the userinfo request. Later clicks can then take
					// the stored-openid shortcut, and case 105 can pass it on to EntryActivity.
					sharedPreferencesUtils.putData("openid", openid);
					String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ access_token
							+ "&openid="
							+ openid;
					getUserInformation(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 104://获取到微信登陆的基本信息
				data = (String)msg.obj;
				try {
					hashMap = JsonUtils.jSON2Map(data);
					// The nickname is only logged. The thirdPartyLogin call is what continues the
					// flow.
					String nickname = hashMap.get("nickname");
					thirdPartyLogin();
					
					Log.i("code微信登陆nickname-->>>", nickname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 105://第三方登录
				data = (String)msg.obj;
				try {
					hashMap = JsonUtils.parseJSON2MapForLogin(data);
					// OK opens the main activity. Otherwise the server message is shown unless it
					// is "UNREGISTERED". In both non-OK cases EntryActivity opens with the same
					// account, secret and platform that were sent, and flag_login is set.
					if(hashMap.get("status").equals("OK")){
						Log.i("code微信登陆>>>", "微信登陆");
						Intent intent_login = new Intent(Logout.this,SoueightActivity.class);
						startActivity(intent_login);
						finish();
					}else{
						if(!hashMap.get("message").equals("UNREGISTERED")){//未注册，去绑定页面
							ToastUtil.toast(Logout.this, hashMap.get("message"));
						}
						Constants.flag_login = true;
						Intent intent_MainActivity = new Intent(Logout.this,EntryActivity.class);
						intent_MainActivity.putExtra("account", sharedPreferencesUtils.getValue("openid"));
						intent_MainActivity.putExtra("secret", "11");
						intent_MainActivity.putExtra("platform", "微信");
						startActivity(intent_MainActivity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				// On a failure the progress dialog is dismissed and the failure counter is
				// incremented.
				dismissProgressDialog();
				Log.i("error200","Logout");
				toast_200++;
				if(toast_200 ==1 )
					toast_200++;
				break;
			}
		}
	};

	/**
	 * Runs the same validation and request as the login button but leaves the button's
	 * clickability alone. Its reply arrives as code 100.
	 */
	private void login(String phoneNumber,String password) {
		if (phoneNumber != null
				&& PublicMethodUtils.isMobileNum(phoneNumber)
				&& phoneNumber.length() == 11) {
			if (!TextUtils.isEmpty(password)) {
				Map<String, String> params = new HashMap<String, String>();
				// 封装参数--Map集合
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber);
				// 密码加密
				params.put("password", md5.toMd5(password).toUpperCase());
				params.put("deviceToken", sharedPreferencesUtils.getData(
						"deviceToken", ""));
				new Thread() {
					public void run() {
						Message message;
						try {
							Log.i("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.10/m/login/login");
							String dataByPost = JsonNet.getDataByPost(
									"http://203.0.113.10/m/login/login", params, "utf-8",
									false, conn);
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
	 * Saves the agent's current registration id under "deviceToken". Both login requests read that
	 * value, and the register and change-account screens receive it.
	 */
	private void updateStatus() {
		final String pkgName = getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		sharedPreferencesUtils.putData("deviceToken",
				mPushAgent.getRegistrationId());
	}
	
}
