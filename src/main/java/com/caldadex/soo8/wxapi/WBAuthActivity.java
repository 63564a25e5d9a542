/*
 * Runs Weibo single sign-on as soon as the activity opens, then sends the resulting account data
 * to the app's own server to either log in or bind an account, chosen by the "type" extra.
 * onCreate sets up push registration so a device token is saved in shared preferences, then starts
 * SsoHandler.authorize; onActivityResult must forward results to that same SsoHandler for
 * AuthListener to fire. AuthListener fills the shared params map and either posts it on a worker
 * thread or first fetches the screen name through the users/show API when the auth bundle has no
 * user name. Worker threads pass server replies to the main-thread handler by message code, which
 * opens SoueightActivity, shows the server message, or finishes.
 */
package com.caldadex.soo8.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 该类展示如何获取access token，以及获取用户信息
 */
public class WBAuthActivity extends BaseActivity {

	/**
	 * Holds the app key, redirect URL and permission scope; built in onCreate and needed by
	 * SsoHandler.
	 */
	private AuthInfo mAuthInfo;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	//构造请求，服务器后用于区分平台
	private HashMap<String, String> params;
	/**
	 * A null type or one containing "login" sends a login request; exactly "bind" sends a bind
	 * request.
	 */
	private String type;
	/**
	 * Passed through unchanged as the "token" request parameter.
	 */
	private String token;
	protected static final String API_SERVER = "https://api.weibo.com/2";
	private static final String API_BASE_URL = API_SERVER
			+ "/users";

	private static final String TAG = "weibosdk";

	/**
	 * Maps request ids to endpoint URLs; show only reads the READ_USER entry.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();
	private static final int READ_USER = 0;
	private static final int READ_USER_BY_DOMAIN = 1;
	private static final int READ_USER_COUNT = 2;
	private SharedPreferencesUtils sharedPreferencesUtils;

	static {
		// For example, READ_USER resolves to API_SERVER + "/users/show.json".
		sAPIList.put(READ_USER, API_BASE_URL + "/show.json");
		sAPIList.put(READ_USER_BY_DOMAIN, API_BASE_URL + "/domain_show.json");
		sAPIList.put(READ_USER_COUNT, API_BASE_URL + "/counts.json");
	}

	/**
	 * Stays null here and is handed to every JsonNet.getDataByPost call, by both the login and
	 * bind threads.
	 */
	private HttpURLConnection conn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before anything below reads or writes deviceToken.
		this.sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.activity_auth);

		// 创建授权认证信息
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Assigned before the isEnabled check and updateStatus, both of which dereference it.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(mRegisterCallback);

		//获取登录方式
		Intent getIntent = getIntent();
		this.type = getIntent.getStringExtra("type");
		this.token = getIntent.getStringExtra("token");
		// Created once per activity; AuthListener and mListener both write into it before it is
		// posted.
		this.params = new HashMap<String, String>();

		// Calls enable again only when push is still neither enabled nor registered.
		if (!mPushAgent.isEnabled() && !UmengRegistrar.isRegistered(WBAuthActivity.this)) {
			mPushAgent.enable(mRegisterCallback);
		}
		// When no device token is stored yet, writes the current registration id right away,
		// before authorization starts.
		if (sharedPreferencesUtils.getValue("deviceToken") == "") {
			updateStatus();
		}
		/**
		 * 推荐使用SSO
		 * 关于SSO：1.从微博客户端获取accesstoken;2.单点登录，只要一个帐号登录所有的应用都可以登录
		 * 保证微博客户端在运行中才能用sso登录；
		 */
		mSsoHandler = new SsoHandler(WBAuthActivity.this, mAuthInfo);
		// The result comes back to AuthListener, via onActivityResult when the Weibo client
		// handles the login.
		mSsoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 转发到 SsoHandler 进行授权处理
		if (mSsoHandler != null) {
			// Without this forwarding, an SSO result from the Weibo client never reaches
			// AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 第三方登录/注册
	 */

	private Handler handler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// In this class, thirdPartyLogin sends code 105, bind sends 106, and both send 200
			// when the request throws; msg.obj carries the raw reply or the exception message.
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				if (data != null) {
					HashMap<String, String> hashMap = null;
					try {
						hashMap = JsonUtils.parseJSON2MapForLogin(data);
						if (hashMap != null) {
							// Only a status of "OK" counts as success; any other status shows the
							// server's message.
							if (hashMap.get("status").equals("OK")) {
								//登录成功
								if (Constants.flag_login) {
									Constants.flag_login = false;
								}
								//进入soo8界面
								Intent intent_login=new Intent(WBAuthActivity.this,SoueightActivity.class );
								startActivity(intent_login);
								finish();
							} else {
								ToastUtil.toast(WBAuthActivity.this, hashMap.get("message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dismissProgressDialog();
				break;

			case 300:
				dismissProgressDialog();
				String data_300 = (String) msg.obj;
				HashMap<String, String> hashMap_300 = JsonUtils.getSMS(data_300);
				if (hashMap_300 != null) {
					if (hashMap_300.get("status").equals("OK")) {
						Intent intent_login=new Intent(WBAuthActivity.this,SoueightActivity.class );
						startActivity(intent_login);
						finish();
					} else {
						ToastUtil.toast(WBAuthActivity.this, hashMap_300.get("message"));
					}
				}
				break;
			// Login reply: "OK" opens SoueightActivity; otherwise the message is shown unless it
			// is "UNREGISTERED", and the activity finishes either way.
			case 105:
				String data_105 = (String) msg.obj;
				dismissProgressDialog();
				try {
					HashMap<String, String> hashMap_105 = JsonUtils.parseJSON2MapForLogin(data_105);
					if (hashMap_105 != null) {
						if (hashMap_105.get("status").equals("OK")) {
							Log.i("0528", "4444");
							Intent intent_login_v=new Intent(WBAuthActivity.this,SoueightActivity.class );
							startActivity(intent_login_v);
							finish();
						} else {
							if (!hashMap_105.get("message").equals("UNREGISTERED")) {
								ToastUtil.toast(WBAuthActivity.this, hashMap_105.get("message"));
							}
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The request failed; shows the exception message if there is one and closes the
			// activity.
			case 200:
				dismissProgressDialog();
				if (msg.obj!=null) {
					ToastUtil.toast(WBAuthActivity.this, msg.obj.toString());
				}
				finish();
				break;
			// Bind reply: "OK" finishes silently; an "UNREGISTERED" message leaves the activity
			// open with no toast, and any other message is shown with a retry hint before
			// finishing.
			case 106:
				String data_106 = (String) msg.obj;
				dismissProgressDialog();
				try {
					HashMap<String, String> hashMap_106 = JsonUtils.parseJSON2MapForLogin(data_106);
					if (hashMap_106 != null) {
						if (hashMap_106.get("status").equals("OK")) {
							finish();
						} else {
							if (!hashMap_106.get("message").equals("UNREGISTERED")) {
								ToastUtil.toast(WBAuthActivity.this, hashMap_106.get("message")+"..请重试");
								finish();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 第三方登录
	 * @param tempHashMap
	 */
	private void thirdPartyLogin(final Map<String, String> tempHashMap) {
		// Runs the POST off the main thread and hands the outcome to handler instead of touching
		// views here.
		new Thread() {
			@Override
			public void run() {
				String data = null;
				Message message;
				try {
					data = JsonNet
							.getDataByPost("http://203.0.113.10/m/login/thirdPartyloginNew", tempHashMap, "utf-8", false,conn);
					if (TextUtils.isEmpty(data)) {
						ToastUtil.toast(WBAuthActivity.this.getApplicationContext(), "" + data);
					}
					Log.i("0615", "服务器返回的数据data"+data);
					// An empty or null reply is still delivered as code 105.
					message = handler.obtainMessage(105, data);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * 绑定
	 */
	private void bind(final Map<String, String> tempHashMap) {
		// Same pattern as thirdPartyLogin, but posts to the binding endpoint and replies with code
		// 106.
		new Thread() {
			@Override
			public void run() {
				Log.i("0603", "QQ绑定");
				String data = null;
				Message message;
				try {
					// 发送数据到服务器
					data = JsonNet
							.getDataByPost("http://203.0.113.10/m/user/bindingOthers", tempHashMap, "utf-8", false,conn);
					if (TextUtils.isEmpty(data)) {
						ToastUtil.toast(WBAuthActivity.this.getApplicationContext(), "" + data);
					}
					Log.i("0603", "微博绑定"+data);
					message = handler.obtainMessage(106, data);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler
							.obtainMessage(200, e.getMessage());
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Receives the SSO outcome; on a valid session it fills params and starts the login or bind
	 * request.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// isSessionValid decides between sending account data and the failure toast below.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				//用户登录成功后 拿到的参数
				Log.i("0615", "微博登陆成功后 拿到的参数");
				// The Weibo uid is the account key, and the platform tag tells the server which
				// provider the account comes from.
				params.put("account", values.getString("uid"));//唯一标识
				params.put("platform", "XLWB");//统一平台管理
				params.put("nickName", values.getString("userName"));//用户昵称
				params.put("secret", "YOUR_THIRD_PARTY_SECRET");
				params.put("deviceToken", sharedPreferencesUtils.getValue( "deviceToken"));
				params.put("token", token);
				Log.i("0529", "微博拿到的书库");

				// Login branch; a missing type is treated as login.
				if (type == null || type.contains("login")) {
					// Adds a portrait only when the icon extra is present and not the literal text
					// "null".
					if (values.getString("com.sina.weibo.intent.extra.USER_ICON") != null&&!values.getString("com.sina.weibo.intent.extra.USER_ICON").equals("null")) {
						params.put("portrait", values.getString("com.sina.weibo.intent.extra.USER_ICON"));

					}

					// Without a push device token the login stops here with a toast, and the
					// activity stays open.
					if (sharedPreferencesUtils.getValue( "deviceToken") == null||sharedPreferencesUtils.getValue( "deviceToken").equals("")||sharedPreferencesUtils.getValue( "deviceToken").equals("null")) {
						ToastUtil.toast(getApplicationContext(), "请检查网络");
						return;
					}else if(TextUtils.isEmpty(values.getString("userName"))){
						// No user name in the bundle: fetches the profile by uid, and mListener
						// sends params once the screen name arrives.
						long uid = Long.parseLong(mAccessToken.getUid());
						show(uid, mListener);
						return ;
					}
					thirdPartyLogin(params);
				}
				// At most one branch runs, since a type equal to "bind" cannot contain "login"; a
				// type matching neither sends nothing.
				if (type != null &&type.equals("bind")) {
					bind(params);
				}
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				// Appends the returned code, if any, to the failure text before closing.
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: "+ code;
				}
				Toast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WBAuthActivity.this, "用户取消", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WBAuthActivity.this, "获取权限失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Created on the main thread, so posted Runnables run there.
	 */
	public Handler handler_um = new Handler();
	/**
	 * Each registration callback stores the latest registration id through updateStatus on the
	 * main thread.
	 */
	public  IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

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
	private PushAgent mPushAgent;
	public  IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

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
	 *   友盟消息推送
	 */
	private void updateStatus() {
		String pkgName = WBAuthActivity.this.getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		// Saves the registration id as deviceToken, which AuthListener requires before sending a
		// login request.
		sharedPreferencesUtils.putData("deviceToken", mPushAgent.getRegistrationId());
		Log.i("QQLoginActivity", "updateStatus:" + String.format("enabled:%s  isRegistered:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered()));
	}

	/**
	 * Handles the users/show reply requested from AuthListener when the auth bundle had no user
	 * name.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored with no toast, so nothing is sent to the server.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					ToastUtil.toast(getApplicationContext(), "授权成功");
					// Replaces the missing nickName with the screen name; any type other than
					// "bind" goes to login here, unlike AuthListener's checks.
					params.put("nickName", user.screen_name);
					if (type!= null && type.equals("bind")) {
						bind(params);
					}else {
						thirdPartyLogin(params);
					}
				} else {
					Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e(TAG, e.getMessage());
			Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Requests the user's profile by uid with the app key; the access token is added in
	 * requestAsync.
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
		params.put("uid", uid);
		requestAsync(sAPIList.get(READ_USER), params, "GET", listener);
	}

	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// Sends the request only when a token exists and every argument is present; otherwise it
		// only logs an error, and the listener is never called.
		if (mAccessToken != null && !TextUtils.isEmpty(url) && params != null && !TextUtils.isEmpty(httpMethod) && listener != null) {
			params.put("access_token", mAccessToken.getToken());
			AsyncWeiboRunner task = new AsyncWeiboRunner(this);
			task.requestAsync(url, params, httpMethod, listener);
		} else {
			LogUtil.e(TAG, "Argument error!");
		}
	}
}
