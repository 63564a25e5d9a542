/*
 * Signs a user in with a phone number and password, or through WeChat authorization, and can bind
 * a WeChat account to a phone login. Each network call runs on its own thread and posts its
 * response string to the shared handler under a code: 100 for phone login, 103 for the token
 * exchange, 104 for the profile, 105 for the WeChat login, 300 for binding, and 200 for any
 * failure. The WeChat chain goes from onResp to the token exchange (103), then the profile (104),
 * then the third-party login (105). When the login button is pressed while Constants.flag_login is
 * set, the phone and password are bound to the stored openid (300) and then used to log in. The
 * openid and nickname pass between these steps through SharedPreferencesUtils.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the click listener for its own views and as the WeChat SDK event handler, so results
 * passed to api.handleIntent come back through onReq and onResp.
 */
public class ChangeAccountLogin extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
	private SharedPreferencesUtils sharedPreferencesUtils;
	
	private TextView textView_title;
	private EditText editText_phoneNumber;
	private EditText editText_password;
	private Button button_login;
	private TextView textView_findPassword;
	private ImageView imageView_weichat;
	private ImageView imageView_weibo;
	private ImageView imageView_qq;
	
	/**
	 * Read from the launching intent and forwarded only to Register; both login requests read the
	 * stored deviceToken instead.
	 */
	private String deviceToken;
	/**
	 * Captured on each login press and kept, so that case 300 can log in again with the same
	 * credentials after binding.
	 */
	private String phoneNumber;
	private String password;
	
	private IWXAPI api;
	/**
	 * Filled in case 104, and passed as the second argument to getData when the bind request reads
	 * the stored nickname.
	 */
	private String WXnickname;
	
	/**
	 * Counts failure messages; the network toast shows only when the count reaches 1, so only the
	 * first failure of this instance shows it.
	 */
	private int toast_200=0;
	/**
	 * Created the first time WeChat is found missing, then reused.
	 */
	private DeleteShareDialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		setContentView(R.layout.login_account);
		init();
		
		// The app is registered before handleIntent, so an authorization result that arrives in
		// the launch intent reaches onResp.
		api = WXAPIFactory.createWXAPI(ChangeAccountLogin.this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground clears the bind flag, so the login button does a plain
		// phone login until case 105 sets the flag again.
		Constants.flag_login=false;
	}
	
	//微信登陆事件
	private void WXLogin() {
		SendAuth.Req req = new SendAuth.Req();
		// The profile scope is needed because case 103 later requests the user's profile with the
		// resulting token.
		req.scope = "snsapi_userinfo";
		req.state = "1";
		api.sendReq(req);
		// The screen closes right after sending, so the result is handled only if it arrives
		// through onCreate or onNewIntent.
		finish();
	}
	
	/**
	 * 接收新的Intent
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one, then hands it to
		// the SDK for dispatch to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void init() {
		// Null when the caller put no such extra.
		deviceToken = getIntent().getStringExtra("deviceToken");
		editText_phoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
		editText_password = (EditText) findViewById(R.id.editText_password);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		textView_findPassword = (TextView) findViewById(R.id.textView_findPassword);
		textView_findPassword.setOnClickListener(this);
		imageView_weichat = (ImageView) findViewById(R.id.imageView_weichat);
		imageView_weichat.setOnClickListener(this);
		imageView_weibo = (ImageView) findViewById(R.id.imageView_weibo);
		imageView_weibo.setOnClickListener(this);
		imageView_qq = (ImageView) findViewById(R.id.imageView_qq);
		imageView_qq.setOnClickListener(this);
		
		textView_title=(TextView)findViewById(R.id.textView_title);
		textView_title.setText("登录搜8");
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent_login;
		switch (v.getId()) {
			case R.id.button_login:
				
				phoneNumber = editText_phoneNumber.getText().toString();
				password = editText_password.getText().toString();
				// With the flag set, the phone and password are bound to the stored openid first,
				// and case 300 then runs the normal login.
				if(Constants.flag_login){//点击了微信登陆
					Map<String, String> params = new HashMap<String, String>();
					Mademd5 md5 = new Mademd5();
					params.put("phone", phoneNumber);
					// Sent as the upper-cased MD5 of the password, the same form login() uses, so
					// the bound password matches the later login.
					params.put("password", md5.toMd5(password).toUpperCase());
					params.put("account", sharedPreferencesUtils.getValue("openid"));
					params.put("secret", "Soo8-WX-ANDROID");
					params.put("platform", "WX");
					params.put("nickName",sharedPreferencesUtils.getData("WXnickname", WXnickname));
					// Logs only the parameter names, not their values.
					Log.i("dataByPost微信登陆请求参数--->>>", params.keySet().toString());
					new Thread() {
						@Override
						public void run() {
							Message message;
							try {
								String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/user/thirdPartyRegistered", params, "utf-8", false, conn);
								Log.i("dataByPost微信登陆注册--->>>", dataByPost);
								// A response posts code 300; any exception posts code 200 instead.
								message = handler.obtainMessage(300, dataByPost);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
							}
							handler.sendMessage(message);
						}
						
					}.start();
					
					break;
				
				}
				login(phoneNumber,password);
				break;
			case R.id.button_register:
				
				intent_login = new Intent(ChangeAccountLogin.this, Register.class);
				intent_login.putExtra("deviceToken", deviceToken);
				intent_login.putExtra("type", "login");
				startActivity(intent_login);
				break;
			case R.id.textView_findPassword:
				
				Intent intent_findPassword = new Intent(ChangeAccountLogin.this, ForgetPassword.class);
				startActivity(intent_findPassword);
				break;
			case R.id.imageView_weichat:
				
				//如果已保存openid直接登陆
				if(!"".equals(sharedPreferencesUtils.getValue("openid"))){
					showProgressDialog(null);
					thirdPartyLogin();
					break;
				}
				
				//判断是否安装微信
				if(api.isWXAppInstalled()){
					WXLogin();
				}else{
					if(shareDialog==null){
						shareDialog = new DeleteShareDialog(ChangeAccountLogin.this);
					}
					shareDialog.setTitle("您尚未安装微信");
					shareDialog.setTitleOk("下载微信");
					shareDialog.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {
						//下载微信
						@Override
						public void onDeleteShareOk() {
							Uri uri = Uri.parse("http://weixin.qq.com/");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
						@Override
						public void onDeleteShareCancel() {
							// Guarded because the dialog field may be unset when the callback
							// runs.
							if (shareDialog != null) {
								shareDialog.dismiss();
							}
						}
					});
					shareDialog.show();
				}
				
				break;
			case R.id.imageView_weibo:
				
				Intent WeiboLoginIntent = new Intent(ChangeAccountLogin.this, WBAuthActivity.class);
				WeiboLoginIntent.putExtra("type", "login");
				startActivity(WeiboLoginIntent);
				break;
			case R.id.imageView_qq:
				Intent QQLoginIntent = new Intent(ChangeAccountLogin.this, QQLoginActivity.class);
				QQLoginIntent.putExtra("type", "login");
				startActivity(QQLoginIntent);
				
				break;

		}
	}
	
	private void login(String phoneNumber, String password) {
		// 判断手机号是否正确
		if (phoneNumber != null && PublicMethodUtils.isMobileNum(phoneNumber) && phoneNumber.length() == 11) {
			if (!TextUtils.isEmpty(password)) {
				
				// Disabled so repeated taps do not start parallel requests; handleMessage
				// re-enables it for every message it receives.
				button_login.setClickable(false);
				
				showProgressDialog(null);
				
				Map<String, String> params = new HashMap<String, String>();
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber);
				params.put("password", md5.toMd5(password).toUpperCase());
				// Uses the stored device token with an empty default, not the deviceToken field
				// from the intent.
				params.put("deviceToken", sharedPreferencesUtils.getData("deviceToken", ""));
				new Thread() {
					@Override
					public void run() {
						Message message;
						try {
							Log.d("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.10/m/login/login");
							String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params, "utf-8", false, conn);
							Log.d("dataByPost登陆--->>>", dataByPost);
							message = handler.obtainMessage(100, dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();
			} else {
				ToastUtil.toast(ChangeAccountLogin.this, "密码不能为空");
			}
		} else {
			ToastUtil.toast(ChangeAccountLogin.this, "请输入正确的手机号码");
		}
	}
	
	/**
	 * Created in a field initializer on the UI thread, so every worker thread's result is
	 * processed on that thread in arrival order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			Intent intent_login;
			// Re-enabled for every message code, failures included.
			button_login.setClickable(true);
			switch (msg.what) {
//微信账号绑定注册
				case 300:
					String data300 = (String) msg.obj;
					HashMap<String, String> HashMap300 = JsonUtils.getSMS(data300);
					// An unparseable response yields null and is ignored without a message.
					if(HashMap300!=null){
						if(HashMap300.get("status").equals("OK")){
							
							// Binding succeeded, so the normal phone login runs with the saved
							// credentials and reports back as 100.
							login(phoneNumber, password);
							break;
						}else{
							// UNREGISTERED is silent; any other server message is shown.
							if(!HashMap300.get("message").equals("UNREGISTERED")){
								ToastUtil.toast(ChangeAccountLogin.this, HashMap300.get("message"));
							}
							break;
						}
					}
					break;
//登陆
				case 100:
					// Closes the progress dialog that login() opened.
					dismissProgressDialog();
					String data = (String) msg.obj;
					try {
						HashMap<String, String> HashMap100 = JsonUtils.parseJSON2MapForLogin(data);
						if (HashMap100.get("status").equals("OK")) {
							// Cleared so a later press of the login button does not bind again.
							if(Constants.flag_login){
								Constants.flag_login=false;
							}
							intent_login = new Intent(ChangeAccountLogin.this, SoueightActivity.class);
							startActivity(intent_login);
							// The result is set before finish so the caller receives RESULT_OK,
							// and the return skips the rest of the handler.
							setResult(RESULT_OK);
							finish();
							return;
						} else {
							ToastUtil.toast(ChangeAccountLogin.this, HashMap100.get("message"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
//微信token信息
				case 103:
					String data103 = (String) msg.obj;          
					try {
						HashMap<String, String> HashMap103 = JsonUtils.jSON2Map(data103);
						String access_token=HashMap103.get("access_token");
						String openid=HashMap103.get("openid");
						
						// The openid is stored before the profile request because thirdPartyLogin
						// and the bind request read it from preferences, not from this map.
						sharedPreferencesUtils.putData("openid", openid);
						String url="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
						getUserInformation(url);
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
//微信个人信息
				case 104:
					String data104 = (String) msg.obj;          
					try {
						HashMap<String, String> HashMap104 = JsonUtils.jSON2Map(data104);
						WXnickname=HashMap104.get("nickname");
						WXnickname=new String(WXnickname.getBytes("gbk"),"utf-8");//按gbk取字节再以utf-8解码昵称
						// The nickname is stored for the bind request before thirdPartyLogin
						// starts the 105 step.
						sharedPreferencesUtils.putData("WXnickname", WXnickname);
						//微信登陆
						thirdPartyLogin();
						
						Log.i("code微信登陆nickname-->>>", WXnickname);
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}	
					break;
//第三方微信登陆
				case 105:
					String data105 = (String) msg.obj;
					try {
						HashMap<String, String> HashMap105 = JsonUtils.parseJSON2MapForLogin(data105);
						// On OK, the user goes to the main screen exactly as in case 100.
						if (HashMap105.get("status").equals("OK")) {
							Log.i("code微信登陆>>>", "微信登陆");
							intent_login = new Intent(ChangeAccountLogin.this, SoueightActivity.class);
							startActivity(intent_login);
							setResult(RESULT_OK);
							finish();
							return;
						} else {
							if(!HashMap105.get("message").equals("UNREGISTERED")){
								ToastUtil.toast(ChangeAccountLogin.this, HashMap105.get("message"));
							}
							//登陆失败则跳转到EntryActivity
							Constants.flag_login=true;
							// The flag is set before EntryActivity opens with the openid, a fixed
							// secret and a platform label; while the flag stays set, the login
							// button takes the binding branch.
							Intent intent_MainActivity = new Intent(ChangeAccountLogin.this, EntryActivity.class);
							intent_MainActivity.putExtra("account",sharedPreferencesUtils.getValue("openid"));
							intent_MainActivity.putExtra("secret", "11");
							intent_MainActivity.putExtra("platform", "微信");
							startActivity(intent_MainActivity);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 200:
					// Code 200 covers a failed request of any kind, so it always closes the
					// progress dialog.
					dismissProgressDialog();
					Log.i("error200", "ChangeAccountLogin");
					toast_200++;
					if(toast_200==1){
						ToastUtil.toast(ChangeAccountLogin.this, "请检查网络");toast_200++;
					}
					break;
			}

		};
	};
//微信登陆
	@Override
	public void onReq(BaseReq req) {
		// Requests that WeChat starts are received but not acted on.
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK continues the flow, and it treats the response as an authorization response
		// that carries a code.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(ChangeAccountLogin.this, "用户拒绝授权", Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(ChangeAccountLogin.this, "用户取消", Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_OK:
				getSendAuthRespMsg((SendAuth.Resp) resp);
				Log.i("授权成功---", "授权成功...");
				break;
				default:
					// Any other error code shows the same message.
					Toast.makeText(ChangeAccountLogin.this, "-----没有安装微信", Toast.LENGTH_LONG).show();
					System.out.println("-----没有安装微信");
			}
	}
	//微信登陆code-->token
	private void getSendAuthRespMsg(SendAuth.Resp resp) {
		// The code is placed into the access_token URL with grant_type authorization_code and
		// exchanged by a GET in getAcceseeToken.
		String code = resp.code;
		Log.i("code------", "received");
		//用code拼接获取access_token的地址
		String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";

		//根据获取的code，再获取access_token
		getAcceseeToken(url);
	}
	//微信登陆获取access_token
	private void getAcceseeToken(final String url) {
		new Thread() {
			@Override
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByGet(url,"utf-8");
					Log.i("code通过code获取access_token-->>>", "received");
					// A successful GET posts the JSON under 103, and case 103 reads access_token
					// and openid from it.
					message = handler.obtainMessage(103, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	//微信登陆获取个人信息
	private void getUserInformation(final String url) {
		
		new Thread() {
			@Override
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByGet(url,"utf-8");
					Log.i("code微信登陆获取用户信息-->>>", dataByPost);
					// The profile JSON is posted under 104, where the nickname is read.
					message = handler.obtainMessage(104, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	//进行第三方登陆
	private void thirdPartyLogin() {
		
		Map<String, String> params = new HashMap<String, String>();
		// The account is the openid stored by case 103, or by an earlier session, which is why the
		// WeChat icon can skip authorization.
		params.put("account", sharedPreferencesUtils.getValue("openid"));
		params.put("secret", "Soo8-WX-ANDROID");
		params.put("platform", "WX");
		params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
		Log.i("dataByPost进行第三方登陆--->>>", "----");
		new Thread() {
			@Override
			public void run() {
				Message message;
				try {
					String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/thirdPartylogin", params, "utf-8", false, conn);
					Log.i("dataByPost进行第三方登陆--->>>", dataByPost);
					// The server reply is posted under 105; an exception posts 200.
					message = handler.obtainMessage(105, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
}
