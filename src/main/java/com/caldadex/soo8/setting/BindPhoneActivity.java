/*
 * Lets the user enter a phone number and an SMS verification code, then either registers a new
 * account or binds the phone to the current one, depending on the "type" extra. Tapping the code
 * button starts listening for incoming SMS, checks the number, starts a 60-second resend countdown
 * and requests a code on a background thread. The confirm button sends the register or bind
 * request. Every network call runs on its own thread and reports back to the single handler by
 * message code, and the handler updates the screen on the main thread. A successful registration
 * logs in with the default password and opens the main screen, while a successful bind saves the
 * phone and opens a prompt screen.
 */
package com.caldadex.soo8.setting;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ndktools.javamd5.Mademd5;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SouMeActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PhoneTextWatcher;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class BindPhoneActivity extends BaseActivity {
	public PopupWindow LoginOffPopWindow;
	/**
	 * Body of the register or bind request. A new map is built on the main thread in
	 * registerMethod and read by the worker thread that method starts.
	 */
	private Map<String, String> params2;
	// 注册按钮
	private Button button_register;
	private EditText tv_phone;
	// 验证码
	private EditText tv_verification;
	private FrameLayout fl_image;
	private View loginoffPopview;
	private TextView button_sms;
	// 用来确定是否已经获取短信验证码
	private Boolean is_getSMS;
	/**
	 * Token from the launching intent, sent only with bind requests.
	 */
	private String token;
    // 输入的手机号
	private String s_editText_password;
	// 获取验证码变量
	private String s_editText_sms;
	//获取账号变量
	private String account;
	private BroadcastReceiver smsReceiver;
	/**
	 * Seconds left on the resend countdown. The timer thread decrements it and the main thread
	 * reads it; the 101 failure path sets it to 0 so the next tick restores the button.
	 */
	private int time;
	private Timer timer;
	/**
	 * Counter for the second timer, which stops once it reaches 45 or below, about 15 ticks after
	 * the code was sent.
	 */
	private int time_SetVisible;
	private Timer timerSetVisible;
	// 验证短信代码
	private boolean flag_getSMS = false;
	/**
	 * The "setting" preferences file; only case 250 writes to it, storing "account".
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Push token from the intent, sent with the login request.
	 */
	private String deviceToken;
	/**
	 * Launch mode from the intent: any value containing "bind" selects binding, while null or
	 * anything else selects registration.
	 */
	private String type;
	private SharedPreferencesUtils sharedPreferencesUtils=SharedPreferencesUtils.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData attaches listeners to the views that
		// initView looks up.
		setContentView(R.layout.registerpopactivity);
		initView();
		initData();
	}

	private void initView() {
		// getActionBar是获取标题的值，这里隐藏掉标题栏，因此为空，以免启动时抛出空指针异常
		ActionBar acb = getActionBar();
		if (acb != null) {
			acb.hide();
		}

		// The phone field gets a PhoneTextWatcher, so its text may contain spaces; getSMS strips
		// them before validating.
		tv_phone = (EditText) findViewById(R.id.tv_phone);
		tv_verification = (EditText) findViewById(R.id.tv_verification);
		button_sms = (TextView) findViewById(R.id.tv_verification_code);
		button_register = (Button) findViewById(R.id.b_confirm);
		//手机号输入栏点击监听
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				}
		});
		
		//手机号输入的监听
		tv_phone.addTextChangedListener(new PhoneTextWatcher(tv_phone));
	}

	private void initData() {
		settings = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// All three extras may be absent, and then they stay null; type == null is treated as
		// registration.
		type = getIntent().getStringExtra("type");
		token = getIntent().getStringExtra("token");
       deviceToken=getIntent().getStringExtra("deviceToken");
	// 点击获取验证码
		button_sms.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The SMS receiver is registered before the code is requested, so a reply that arrives
			// quickly can still be auto-filled.
			getPutSMS();
			getSMS();
		  }
	});
	// 注册点击监听
	button_register.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// s_editText_password is only set in getSMS, so confirming does nothing useful until
			// the code button has been pressed at least once.
			if (TextUtils.isEmpty(s_editText_password)) {
				ToastUtil.toast(getApplicationContext(), "请输入手机号");
			} else {
			//获取输入的验证码
				s_editText_sms = tv_verification.getText().toString();
	//验证码判断,如验证码不为空则进入
		if (!tv_verification.getText().toString().equals("")) {
					//进行注册
			registerMethod();
		}else {
				ToastUtil.toast(getApplicationContext(), "请输入验证码");
					}
		    }
		}
	});
	}

	/**
	 * The null check registers the receiver only once per activity, however often the code button
	 * is tapped; onDestroy unregisters it.
	 */
	private void getPutSMS() {
		//注册短信监听器
		if(smsReceiver==null){
			final IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// Integer.MAX_VALUE is the highest priority, asking for this broadcast ahead of
			// lower-priority receivers.
			filter.setPriority(Integer.MAX_VALUE);
			smsReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// The "pdus" extra holds one byte array per message part, and each part is
					// parsed and searched separately.
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object object : objs) {
						byte[] pdu = (byte[]) object;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						String message = sms.getMessageBody();
						Log.d("logo", "message     " + message);
						String from = sms.getOriginatingAddress();
						Log.d("logo", "from     " + from);
						// Only parts with a sender address are searched. A non-empty code is sent
						// as message 109, so the field is filled on the main thread rather than in
						// the receiver.
						if (!TextUtils.isEmpty(from)) {
							String code = PublicMethodUtils.patternCode(message);
							if (!TextUtils.isEmpty(code)) {
								handler.sendMessage(handler.obtainMessage(109, code));
							}
						}
					}
				}
			};
			registerReceiver(smsReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (timerSetVisible != null) {
			timerSetVisible.cancel();
			timerSetVisible = null;
		}
	}

   /**
    * Reads the number and removes spaces, so "138 1234 5678" becomes "13812345678", which passes
    * the 11-character check if isMobileNum accepts it.
    */
   private void getSMS() {
	   // 把获得的phone，重新获取为一个变量
		s_editText_password = tv_phone.getText().toString();
		//把中间的空格去掉
		s_editText_password=s_editText_password.replace(" ","");
		if (s_editText_password != null
				&& PublicMethodUtils
				.isMobileNum(s_editText_password)
				// 手机长度只能为11位
				 && s_editText_password.length() == 11) {
			if (s_editText_password != "") {
				// The register button stays disabled while the request is pending; the handler
				// re-enables it for every message it handles.
				button_register.setClickable(false);
				// Starts the countdown and shows the progress dialog before the request is sent.
				getTimer();
				new Thread() {
					@Override
					public void run() {
						Message message;
						try {
							// A reply becomes message 101; any exception becomes 200, which only
							// closes the dialog.
							String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/user/sendVerification/REGISTERED/" + s_editText_password,
											"utf-8", false, conn);
							message = handler.obtainMessage(101, dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();
			}
		} else {
			// Reached when the number is empty, fails isMobileNum or is not 11 characters long.
			dismissProgressDialog();
			ToastUtil.toast(getApplicationContext(), "请输入正确的手机号码");
		}
	}
	
	
	@Override
	public void registerMethod() {
		is_getSMS = false;
		Log.i("registerlog", "点击注册按钮：进行注册");
		if (!TextUtils.isEmpty(s_editText_password)) {
			// 手机长度为11位
			if (s_editText_password != null
					&& PublicMethodUtils
					.isMobileNum(s_editText_password)
					&& s_editText_password.length() == 11) {
				if (s_editText_password != null) {
					if (!s_editText_password.equals("")) {
						// Picks the dialog text from the mode: "正在注册" when registering and "正在绑定"
						// when binding.
						if (type == null || !type.contains("bind")) {
							showProgressDialog("正在注册");
						} else {
							showProgressDialog("正在绑定");
						}
						// 验证码不为空
						if (!TextUtils.isEmpty(s_editText_sms)) {
							showProgressDialog(null);
							// 注册按钮
							button_register.setClickable(false);
							// 初始化参数
							params2 = new HashMap<String, String>();
							Mademd5 md5 = new Mademd5();
							// 手机注册
							params2.put("phone", s_editText_password);
							params2.put("verification", s_editText_sms);

							//获取默认昵称
							String nickname = sharedPreferencesUtils.getData("nickname", null);
								// 密码
							if(!PublicMethodUtils.isMobileNum(s_editText_password)&& !TextUtils.isEmpty(nickname)&&nickname.startsWith("F")&& nickname.length()==11){
								String password = sharedPreferencesUtils.getData("autologin_password",md5.toMd5(s_editText_password).toUpperCase());
								params2.put("password", password);
								}else if("bind".equals(type) && !TextUtils.isEmpty(nickname)&& nickname.startsWith("F")&&nickname.length()==11
										){
									// Only when type is exactly "bind" and the saved nickname
									// starts with "F" and is 11 characters long: uses the stored
									// autologin password, defaulting to the upper-case MD5 of
									// "000000".
									String password = sharedPreferencesUtils.getData("autologin_password",md5.toMd5("000000").toUpperCase());
									params2.put("password",password);
								}else{
									// Every other case sends the upper-case MD5 of "000000", the
									// same password that login later hashes after registration.
									params2.put("password",md5.toMd5("000000").toUpperCase());
								}
							// The nickname is set to the phone number under both key spellings.
							params2.put("nickname", s_editText_password);
							 params2.put("nickName", s_editText_password);
							// Binding also sends the token and an account. The saved "account"
							// value is used, or the uid when that value is empty.
							if (type != null && type.contains("bind")) {
								Log.i("0602", "type1" + params2.keySet().toString());
								params2.put("token", token);
								if(TextUtils.isEmpty(sharedPreferencesUtils.getValue("account"))){
									params2.put("account",sharedPreferencesUtils.getUid());
								}else{
									params2.put("account",sharedPreferencesUtils.getValue("account"));
								}
								Log.i("0602", "type2" + params2.keySet().toString());
							}
							// 绑定手机
							 if (type!=null&&type.contains("bind")) {
								//发送绑定请求
								new Thread() {
									@Override
									public void run() {
										Log.i("data_bind", "手机绑定--" + params2.keySet().toString());
										Message message;
										try {
											// The bind reply is posted as 106 and a failure as 200
											// with the exception text.
											String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/user/bindingPhone", params2,
															"utf-8", false, conn);
											Log.i("data_bind", "手机绑定--"+dataByPost);
											message = handler.obtainMessage(106, dataByPost);
										} catch (Exception e) {
											e.printStackTrace();
											message = handler.obtainMessage(200,e.getMessage());
										}
										handler.sendMessage(message);
									}
								}.start();
							} else {
								new Thread() {
									@Override
									public void run() {
										Log.i("0602", "http://203.0.113.10/m/user/registered" + "--" + params2.keySet().toString());
										Message message;
										try {
											// The register reply is posted as 100 and a failure as
											// 200.
											String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/user/registered", params2,
															"utf-8", false, conn);
											// 返回的的字符串
											Log.i("dataByPost注册--->>>", dataByPost);
											message = handler.obtainMessage(100, dataByPost);
										} catch (Exception e) {
											e.printStackTrace();
											message = handler.obtainMessage(200);
										}
										handler.sendMessage(message);
									}
								}.start();
							}

						}
					}
				}
			}else {
				// Only a number with the wrong format lands here. An empty number or an empty code
				// returns without a message.
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(), "请输入正确的手机号码");
			}
		}
	}
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views. Every message first re-enables the register button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			HashMap<String, String> hashMap;
			if (button_register != null) {
				button_register.setClickable(true);
			}
			switch (msg.what) {
			case 100:
				// 注册的回调
				String data3 = (String) msg.obj;
				hashMap = JsonUtils.getSMS(data3);
				if (hashMap != null) {
					if ("OK".equals(hashMap.get("status"))) {
						Log.i("registerlog", "注册返回：注册成功");
						showProgressDialog("注册成功");
						// Logs in with "000000", the password that registration sent in its
						// default case.
						login(s_editText_password, "000000");
					} else {
						dismissProgressDialog();
						String backMessage = hashMap.get("message");
						ToastUtil.toast(getApplicationContext(), backMessage + "");
					}
				}
				break;
			case 101:
				// 获取手机验证码
				String data2 = (String) msg.obj;
				// 调用自定义类的方法转化类型
				hashMap = JsonUtils.getSMS(data2);
				if (hashMap != null) {
					// 判断返回来的字符串里面的"status"的值如果为"OK"表示成功，否则为失败
					if ("OK".equals(hashMap.get("status"))) {
						// The code was sent. getTimerSetVisible closes the dialog later if no code
						// has been auto-filled by then.
						is_getSMS = true;
						dismissProgressDialog();
						getTimerSetVisible();
					} else {
						dismissProgressDialog();
						// Zeroing time makes the next countdown tick reset the code button right
						// away.
						time = 0;
						// 从hashMap里面取出来message的取值
						String backMessage = hashMap.get("message");
						ToastUtil.toast(getApplicationContext(), backMessage + "");
						 if (!TextUtils.isEmpty(backMessage)
								 && backMessage.contains("手机号已注册")) {
							 // The error text containing "手机号已注册" triggers
							 // SouMeActivity.requestLoginOff.
							 SouMeActivity.requestLoginOff(BindPhoneActivity.this,sharedPreferencesUtils);
            			 }
					}
				}
				break;
			case 250:
				// 获取用户信息的回调
				String data5 = (String) msg.obj;
				try {
					HashMap<String, String> hashMap2 = JsonUtils
							.parseJSON2Map(data5);
					Log.i("0626", "我的个人信息" + hashMap2);
					if (hashMap2 == null) {
					} else {
						if (hashMap2.get("account") != null) {
							account = hashMap2.get("account");
							// The account is kept both in SharedPreferencesUtils and in the
							// "setting" file.
							sharedPreferencesUtils.putData("account", account);
							editor.putString("account", hashMap2.get("account"));
                            editor.commit();
						}
                         // 手机号不为空，取手机号
						if(hashMap2.get("phone") != null){
						account=hashMap2.get("phone");
						sharedPreferencesUtils.putData("phone", hashMap2.get("phone"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 继续按登录结果处理
			case 102:
				// Login reply; parseJSON2MapForLogin may throw JSONException, which is only
				// printed.
				String data = (String) msg.obj;
                dismissProgressDialog();
				try {
					// 登录返回字符串，然后将字符串转换为MAP
					hashMap = JsonUtils.parseJSON2MapForLogin(data);
					if (hashMap == null || TextUtils.isEmpty("hashMap")) {
					} else {
						if ("OK".equals(hashMap.get("status"))) {
							Log.i("registerlog", "登陆成功");
							dismissProgressDialog();
							// Clears the shared Constants.flag_login flag after a successful
							// login.
							if (Constants.flag_login) {
								Constants.flag_login = false;
							}
							// Only registration moves on to the main screen. setResult comes
							// before finish so the caller receives RESULT_OK, and in bind mode the
							// screen stays open.
							if (type == null || !type.contains("bind")) {
								Intent intent = new Intent(getApplicationContext(), SoueightActivity.class);
								startActivity(intent);
								setResult(RESULT_OK);
								finish();
							}
						} else {
							dismissProgressDialog();
							ToastUtil.toast(getApplicationContext(),
									hashMap.get("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				// Failures only close the dialog; the button was already re-enabled above.
				dismissProgressDialog();
				break;
				//绑定的回调
			case 106:
				String data22 = (String) msg.obj;
                dismissProgressDialog();
                HashMap<String, String> hashMap2;
				try {
					// 绑定返回字符串，然后将字符串转换为MAP
					hashMap2 = JsonUtils.parseJSON2MapForLogin(data22);
					Log.i("hashMap", hashMap2.toString());
					if (hashMap2 == null || TextUtils.isEmpty("hashMap")) {
					} else {
						if ("OK".equals(hashMap2.get("status"))) {
                            is_getSMS = false;
                            // 保存手机号和昵称
                            sharedPreferencesUtils.putData("phone", s_editText_password+"");
                            sharedPreferencesUtils.putData("nickname", s_editText_password+"");
							Intent intent = new Intent(BindPhoneActivity.this, ShowpromptActivity.class);
							startActivity(intent);
							finish();
						} else {
							// The "UNREGISTERED" reply resets is_getSMS without showing a toast;
							// other errors show the server message.
							if ("UNREGISTERED".equals(hashMap2.get("message"))) {
								is_getSMS = false;
							} else {
								ToastUtil.toast(getApplicationContext(), hashMap2.get("message"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// 注册结果，成功后进行登录
			case 300:
				// 从msg里面获取取值
				String data1 = (String) msg.obj;
					// 调用自定义类的方法转化类型
					hashMap = JsonUtils.getSMS(data1);
					if (hashMap == null) {
						return;
					} else {
						if ("OK".equals(hashMap.get("status"))) {
							Log.i("registerlog", "进行微信注册成功");
							// This path logs in with the phone number as its own password.
							login(s_editText_password,s_editText_password);
							} else {
				     // 返回信息不是UNREGISTERED时提示
								if (!"UNREGISTERED".equals(hashMap.get("message"))) {
									ToastUtil.toast(getApplicationContext(), hashMap.get("message"));
								}

						}
						}
				break;

			// Code taken from an incoming SMS: it is written into the field and the copy read by
			// registerMethod.
			case 109:
				// 获取手机验证码
				String data4 = (String) msg.obj;
				Log.i("registerlog", "自动填充短信验证码");
				// 把获取自短信验证码的取值取出来
				s_editText_sms = data4;
				// 判断获取手机短信验证码是否有效
				if (s_editText_sms != null) {
					// 给短信验证码赋值
					tv_verification.setText(s_editText_sms);
					// 是否可以获取短信代码等于true
					flag_getSMS = true;
				} else {
					flag_getSMS = false;
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void getTimer() {
			showProgressDialog("正在获取验证码");
			// 根据来源显示按钮文字
				if (type != null && type.contains("bind")) {
					button_register.setText("确定");
				} else {
					button_register.setText("点击注册");
				}
			if(timer==null){
				timer = new Timer();
			}
				time = 60;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(time>0){
								button_sms.setText(time +"秒后重发");
								button_sms.setClickable(false);
							}else{
								button_sms.setText("获取验证码");
								button_sms.setClickable(true);
								if(timer!=null){
									timer.cancel();
									timer=null;
								}
							}
							
						}
					});
					time--;
				}
			}, 0L ,1000L);
		}

	@Override
    public void getTimerSetVisible() {
		// Reuses the timer if it still exists, then ticks once a second from 60.
		if(timerSetVisible==null){
			timerSetVisible = new Timer();
		}
		time_SetVisible = 60;
		timerSetVisible.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// About 15 ticks in, the dialog is closed if no code was filled, and the
						// timer is cancelled and released so onDestroy has nothing left to cancel.
						if(time_SetVisible<=45&&timerSetVisible!=null){
							if(s_editText_sms==null||s_editText_sms==""){
								dismissProgressDialog();
							}
                            timerSetVisible.cancel();
                            timerSetVisible=null;
						}
					}
				});
				time_SetVisible--;
			}
		}, 0L ,1000L);
	}
// 再走登录
    private void login(final String phoneNumber,final String password) {
		// Checks the number the same way as getSMS, hashes the password and posts it along with
		// the device token. The reply comes back as 102, or as 200 on failure.
		Log.i("registerlog", "进行登陆");
		//正常登录
		if (phoneNumber != null
				&&PublicMethodUtils.isMobileNum(phoneNumber)
				//手机长度只能为11位
				 &&phoneNumber.length()==11) {
			if (!TextUtils.isEmpty(password)) {
				button_register.setClickable(false);

				final Map<String, String> params = new HashMap<String, String>();
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber);
				//密码加密
				if (password != null && !password.equals("")) {
					// Upper-case MD5 of the plain password; for "000000" this matches what
					// registration sent.
					params.put("password",md5.toMd5(password).toUpperCase());
				}
				params.put("deviceToken",deviceToken);
				// Every login from this screen is flagged as a first login.
				params.put("firstLogin", "true"); // 第一次登陆
				Log.i("dataByPost登陆--->>>", deviceToken+"--111");
				Log.i("registerlog", "进行登陆时的参数"+params.keySet().toString());
				showProgressDialog("正在登陆");
			//发送登录请求
				new Thread() {
				@Override
				public void run() {
					Message message;
					try {
						Log.i("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.10/m/login/login");
						String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/login/login", params, "utf-8", false, conn);
						Log.i("registerlog", dataByPost);
						message = handler.obtainMessage(102,dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
	 		}.start();
			//密码为空的情况
			} else{
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(),"密码不能为空");
			}
			}
			else{
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(),"请输入正确的手机号码");       
		    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
