/*
 * Drives phone-number registration, or binding a phone to an existing account when the launching
 * intent's "type" extra contains "bind", through an SMS verification code. The first press of the
 * register button validates the number, starts a 60-second resend countdown and requests a code on
 * a worker thread. A broadcast receiver pulls codes out of incoming SMS to fill the field. The
 * next press posts the registration or binding form, and a successful registration then logs in.
 * Every worker thread reports to one main-thread Handler keyed by msg.what, with 200 meaning the
 * request threw.
 */
package com.caldadex.soo8.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ndktools.javamd5.Mademd5;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.FileUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.RegisterLogcatHelper;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.EditSelectDialog;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Screen flow is kept in fields rather than method arguments, so onClick, the worker threads and
 * the handler all read the same phone, code and params2 values.
 */
public class Register extends BaseActivity implements View.OnClickListener {
	private Button button_register, button_sms;
	private EditText editText_sms, editText_password, editText_name;
	private TextView textView_SOO8Deal, textView_title;
	// 为真时表示获取了短信对话框显示，短信注字符为真
	private Boolean is_getSMS;
	// 短信验证码获取标志位
	private boolean flag_getSMS = false;
	/**
	 * Seconds left on the resend countdown. getTimer sets it to 60, each timer tick decrements it,
	 * and handler case 101 forces it to 0 to end the countdown early.
	 */
	private int time = 0;
	/**
	 * Countdown for getTimerSetVisible, started at 60. The progress dialog check fires once it has
	 * dropped to 45.
	 */
	private int time_SetVisible = 0;
	private Timer timer, timerSetVisible;
	/**
	 * s_editText_password actually holds the phone number, which is validated as a mobile number
	 * and sent as "phone". s_editText_sms is the code captured for submission, either typed or
	 * filled from an SMS.
	 */
	private String s_editText_sms, s_editText_password, s_editText_sms_setvisible;
	private FrameLayout fl_image;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private BroadcastReceiver smsReceiver;
	private RelativeLayout relativeLayout_sms;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	// deviceToken值
	private String deviceToken;
	private ImageView imageView_passwordSee;
	private ImageView imageViewHeader;
	// 上传头像图片
	private Bitmap headerImage;
	/**
	 * Request form built on the UI thread in registerMethod and then read by the worker thread
	 * that posts it.
	 */
	private Map<String, String> params2;
	// 账号
	private String account;
	/**
	 * Both come from intent extras. type selects bind or register, and token is sent with binding
	 * and profile requests.
	 */
	private String type, token;
	private DeleteShareDialog logDialog;
	// push推送服务
	private PushAgent mPushAgent;
	// 网络错误提示计数
	private int toast_200 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// 初始化短信状态为false,没有进行马上马获取
		is_getSMS = false;
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		editor = settings.edit();
		// Any type containing "bind" switches titles, button labels, the endpoint and the
		// post-success behaviour throughout the class.
		type = getIntent().getStringExtra("type");
		token = getIntent().getStringExtra("token");
		deviceToken = getIntent().getStringExtra("deviceToken");

		// 初始化button_register
		button_register = (Button) findViewById(R.id.button_register);

		init();
		// Starting label for the first phase; getTimer relabels it once a code has been requested.
		button_register.setText("获取验证码");
		// In bind mode the profile is fetched when no openid is stored, which fills in the account
		// used by the binding form. The avatar frame is hidden here.
		if (type != null && type.contains("bind")) {
			if (sharedPreferencesUtils.getValue("openid") == null
					|| sharedPreferencesUtils.getValue("openid") == "") {
				getMyInformation();
			}
			fl_image.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears a global flag shared with other screens.
		Constants.WX_LOGIN_FIRST = false;
		// Pairs with the registerReceiver call in getPutSMS, which init always makes, so the
		// receiver is released with the activity.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (timerSetVisible != null) {
			timerSetVisible.cancel();
			timerSetVisible = null;
		}
	}

	private void init() {
		editText_sms = (EditText) findViewById(R.id.editText_sms);
		editText_password = (EditText) findViewById(R.id.editText_password);
		fl_image = (FrameLayout) findViewById(R.id.fl_image);
		relativeLayout_sms = (RelativeLayout) findViewById(R.id.relativeLayout_sms);
		button_register.setOnClickListener(this);

		// Long press toggles registration log capture. The dialog is created once and reused, and
		// its title reflects the current state of the global flag.
		button_register.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (logDialog == null) {
					logDialog = new DeleteShareDialog(Register.this);
				}
				if (Constants.flag_registerlogswitch) {
					logDialog.setTitle("是否关闭注册log开关");
				} else {
					logDialog.setTitle("是否打开注册log开关");
				}
				logDialog
						.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {

							@Override
							public void onDeleteShareOk() {
								// Turning capture off stops the log helper; turning it on starts
								// it. Both branches read the log file size after the switch.
								if (Constants.flag_registerlogswitch) {
									Constants.flag_registerlogswitch = false;
									Log.i("20141224", "您关闭了log开关");
									RegisterLogcatHelper.getInstance(
											Register.this).stop();
									long fileSize = FileUtils
											.getFileSize(RegisterLogcatHelper.FILEPATH);
									Log.i("20141224", "fileSize１１１１１ = "
											+ fileSize);
								} else {
									Constants.flag_registerlogswitch = true;
									RegisterLogcatHelper.getInstance(
											Register.this).start();
									long fileSize = FileUtils
											.getFileSize(RegisterLogcatHelper.FILEPATH);
								}
							}

							@Override
							public void onDeleteShareCancel() {
								if (logDialog != null) {
									logDialog.dismiss();
								}
							}
						});
				logDialog.show();
				// Returning false leaves the long press unconsumed, so the normal click handler
				// still runs when the finger lifts.
				return false;
			}
		});

		button_sms = (Button) findViewById(R.id.button_sms);
		button_sms.setOnClickListener(this);

		// 设置密码是否可见
		imageView_passwordSee = (ImageView) findViewById(R.id.imageView_passwordSee);
		imageView_passwordSee.setOnClickListener(this);

		// 设置头像图画
		imageViewHeader = (ImageView) findViewById(R.id.imageView_header);
		imageViewHeader.setOnClickListener(this);

		// Shows any previously saved portrait; an empty string is the default when none is stored.
		String url = sharedPreferencesUtils.getData("portraitUrl", "");

		setImage(url, imageViewHeader);

		textView_SOO8Deal = (TextView) findViewById(R.id.textView_SOO8Deal);
		textView_SOO8Deal.setOnClickListener(this);

		textView_title = (TextView) findViewById(R.id.textView_title);
		if (type != null && type.contains("bind")) {
			textView_title.setText("绑定");
			// Binding needs the stored account, so the profile is requested when none is saved.
			if (sharedPreferencesUtils.getValue("account") == "") {
				getMyInformation();
			}
		} else {
			textView_title.setText("注册");
		}

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Registered last so the receiver exists before any code can be requested.
		getPutSMS();
	}

	/**
	 * Listens for incoming SMS for as long as the activity lives and forwards any code found to
	 * the handler.
	 */
	private void getPutSMS() {
		// SMS广播注册
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority places this receiver ahead of lower-priority receivers for the ordered
		// SMS broadcast.
		filter2.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// 通过pdus可以获得接收到的所有短信消息
				Object[] objs = (Object[]) bundle.get("pdus");
				// 循环遍历短信过程
				for (Object obj : objs) {
					// 获取短信内容
					byte[] pdu = (byte[]) obj;
					// 将字节数组转换为Message对象
					SmsMessage sms = null;
					sms = SmsMessage.createFromPdu(pdu);

					String message = sms.getMessageBody();
					Log.d("logo", "message     " + message);

					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);

					// 获取短信所要发送的电话号码
					if (!TextUtils.isEmpty(from)) {
						// Messages without a sender, or without a code that patternCode can find,
						// are ignored.
						String code = PublicMethodUtils.patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							// Crosses to the main thread, where case 109 writes the code into the
							// field.
							handler.sendMessage(handler.obtainMessage(109, code));
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter2);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Both fields are read fresh on every click, so getSMS and registerMethod always see the
		// current text.
		s_editText_sms_setvisible = editText_sms.getText().toString();
		s_editText_password = editText_password.getText().toString();
		switch (v.getId()) {
		case R.id.button_register:
			// Two-phase button: while the code row is hidden, a press requests a code; once it is
			// visible, a press captures the typed code and requires a phone number.
			if (relativeLayout_sms.isShown()) {
				flag_getSMS = true;
				s_editText_sms = s_editText_sms_setvisible;
				// 判断输入的手机号码是否为空
				if (TextUtils.isEmpty(s_editText_password)) {
					ToastUtil.toast(getApplicationContext(), "请输入手机号");
					break;
				}
			} else {
				getSMS();
			}

			// is_getSMS becomes true only when handler case 101 sees a successful code request.
			// The first press therefore never registers, because getSMS answers asynchronously.
			if (is_getSMS) {
				// 如果输入短信对话框为空并且
				if (editText_sms.getText().toString().equals("")) {
					ToastUtil.toast(getApplicationContext(), "请输入验证码");
					break;
				}
				registerMethod();
			}
			break;

		case R.id.button_sms:
			getSMS();
			break;

		// Avatar picker: item 0, the camera entry, takes a photo, and any other item picks from
		// the gallery.
		case R.id.imageView_header:
			String[] items = new String[] {
					getString(R.string.pick_photo_camare),
					getString(R.string.pick_photo_gallery) };
			EditSelectDialog dialog = new EditSelectDialog(this);
			dialog.setTitle(R.string.upload_photo);
			dialog.setItems(items, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						doTakePhoto(true);
					} else {
						doPickPhotoFromGallery(true);
					}
				}
			});
			dialog.show();

			break;

		case R.id.textView_SOO8Deal:
			Intent intentWeb = new Intent(this, RegisterProtocolActivity.class);
			startActivity(intentWeb);
			break;
		}
	}

	private void getSMS() {
		Log.i("registerlog", "请求获取验证码");
		// 判断用户输入的手机号码是否合格
		boolean flagPhoneRight = true;
		// The number must be non-null, pass isMobileNum and be exactly 11 characters; otherwise no
		// request is sent.
		if (s_editText_password == null
				|| PublicMethodUtils.isMobileNum(s_editText_password) == false
				|| s_editText_password.length() != 11) {
			flagPhoneRight = false;
		}
		// 判断用户手机号码不正确或者空则不许获取验证码
		if (flagPhoneRight == false) {
			dismissProgressDialog();
			ToastUtil.toast(this, "请输入正确的手机号码");
		} else if (s_editText_password == "") {
		} else {

			// 获取短信对话框倒计时
			button_register.setClickable(false);
			getTimer();
			// Network work runs off the UI thread. The response body is posted as 101, or 200 if
			// the request throws.
			new Thread() {
				public void run() {
					Message msg;
					try {
						String dataByPost = JsonNet.getDataByGet(
								"http://203.0.113.10/m/user/sendVerification/REGISTERED/"
										+ s_editText_password, "utf-8", false,
								conn);
						Log.i("dataByPost短信验证码--->>>", dataByPost);
						Log.i("报错200", "676");
						msg = handler.obtainMessage(101, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						msg = handler.obtainMessage(200);
					}
					Log.i("报错200", "682");
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * @function 注册或绑定手机号
	 */
	@Override
	public void registerMethod() {
		// Cleared before validation, so another press of the register button does nothing until a
		// new code request succeeds through case 101.
		is_getSMS = false;
		Log.i("registerlog", "点击注册按钮：进行注册");
		// 手机号码为空时不处理
		if (TextUtils.isEmpty(s_editText_password)) {
		} else {
			// 判断输入的手机号码是否合格，并且不许为空
			boolean flagPhoneRight = true;
			// && binds before ||, so the number is rejected when it fails isMobileNum or its
			// length is not 11. The empty case was already excluded above.
			if (s_editText_password != null
					&& PublicMethodUtils.isMobileNum(s_editText_password) == false
					|| s_editText_password.length() != 11) {
				flagPhoneRight = false;
			}
			if (flagPhoneRight == false) {
				dismissProgressDialog();
				ToastUtil.toast(this, "请输入正确的手机号码");
			} else if (s_editText_password == null
					|| s_editText_password.equals("")) {

			} else {
				if (type != null && type.contains("bind")) {
					showProgressDialog("正在绑定");
				} else {
					showProgressDialog("正在注册");
				}

				// 注册，进行提交
				// 获取短信验证码需要先点击注册按钮，注册按钮会改变，获取验证码通过handler接收
				// 如果输入的验证码不为空
				if (!TextUtils.isEmpty(s_editText_sms)) {
					showProgressDialog(null);
					// 规定时长内限制不让用户注册
					button_register.setClickable(false);
					// A new map is built on each submission, so a worker thread from a previous
					// attempt keeps the map it was given.
					params2 = new HashMap<String, String>();
					Mademd5 md5 = new Mademd5();

					params2.put("phone", s_editText_password);
					params2.put("verification", s_editText_sms);

					// 判断是否被识别为手机号
					String name = sharedPreferencesUtils.getData("nickname",
							null);
					if (!PublicMethodUtils.isMobileNum(s_editText_password)
							&& !TextUtils.isEmpty(name)
							&& name.startsWith("F") && name.length() == 11) {
						String password = sharedPreferencesUtils
								.getData(
										"autologin_password",
										md5.toMd5(s_editText_password)
												.toUpperCase());
						params2.put("password", password);
					} else if ("bind".equals(type)
							&& !TextUtils.isEmpty(name)
							&& name.startsWith("F") && name.length() == 11) {
						String password = sharedPreferencesUtils.getData(
								"autologin_password",
								md5.toMd5("000000").toUpperCase());
						params2.put("password", password);
					} else {
						params2.put("password", md5.toMd5("000000").toUpperCase());
					}

					// The phone number is sent as the nickname under both key spellings.
					params2.put("nickname", s_editText_password);
					params2.put("nickName", s_editText_password);
					// Binding identifies the existing account by the intent token and the account
					// saved from the profile response.
					if (type != null && type.contains("bind")) {
						Log.i("0602", "type1" + withoutPassword(params2).toString());
						params2.put("token", token);
						params2.put("account",sharedPreferencesUtils.getValue("account"));
						Log.i("0602", "type2" + withoutPassword(params2).toString());
					}
					// 设置头像转成字符串发送给后台添加到params2里面
					if (headerImage != null) {
						String portrait = Base64.encodeToString(BitmapUtils
								.bmpToByteArray(headerImage, false),
								Base64.NO_WRAP);
						params2.put("portrait", portrait);
					}

					// Binding posts to the binding endpoint and answers as 106, or as 200 carrying
					// the exception message. Registration posts to the registration endpoint and
					// answers as 100, or as 200.
					if (type != null && type.contains("bind")) {
						new Thread() {
							public void run() {
								Log.i("0601", "手机绑定" + withoutPassword(params2).toString());
								Message msg;
								try {
									String dataByPost = JsonNet
											.getDataByPost(
													"http://203.0.113.10/m/user/bindingPhone",
													params2, "utf-8", false,
													conn);
									Log.i("报错200", "749");
									msg = handler.obtainMessage(106, dataByPost);
								} catch (Exception e) {
									e.printStackTrace();
									msg = handler.obtainMessage(200,
											e.getMessage());
								}
								Log.i("报错200", "757");
								handler.sendMessage(msg);
							}
						}.start();
					} else {
						new Thread() {
							public void run() {

								Log.i("0602", "http://203.0.113.10/m/user/registered" + "--"
										+ withoutPassword(params2).toString());
								Message msg;
								try {
									String dataByPost = JsonNet
											.getDataByPost(
													"http://203.0.113.10/m/user/registered",
													params2, "utf-8", false,
													conn);
									Log.i("dataByPost注册--->>>", dataByPost);
									Log.i("报错200", "776");
									msg = handler.obtainMessage(100, dataByPost);
								} catch (Exception e) {
									e.printStackTrace();
									msg = handler.obtainMessage(200);
								}
								Log.i("报错200", "784");
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		}

	}

	// 日志中不输出密码
	private static Map<String, String> withoutPassword(Map<String, String> params) {
		// Copies before removing, so the map still being posted keeps its password while the
		// logged copy omits it.
		Map<String, String> copy = new HashMap<String, String>(params);
		copy.remove("password");
		return copy;
	}

	@Override
	protected void onPickSuccessed(String pickPath) {
		// Only delegates; the picked path is not used in this class.
		super.onPickSuccessed(pickPath);
	}

	/**
	 * Called when a code request starts: it shows progress, reveals the code row, relabels the
	 * register button and runs a one-second countdown on button_sms.
	 */
	@Override
	public void getTimer() {
		showProgressDialog("正在获取验证码");

		relativeLayout_sms.setVisibility(View.VISIBLE);
		// 获取验证码需要改变注册字符为点击注册
		if (type != null && type.contains("bind")) {
			button_register.setText("点击绑定");
		} else {
			button_register.setText("点击注册");
		}
		// An existing timer is reused rather than replaced; it is set to null once the countdown
		// ends.
		if (timer == null) {
			timer = new Timer();
		}
		time = 60;
		// TimerTask runs on the timer's own thread, so button changes are posted to the handler
		// while the decrement stays on the timer thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// While time is positive the resend button shows the seconds left and
						// ignores taps. At 0 it is restored and the timer is cancelled, so the
						// countdown lasts about 60 ticks.
						if (time > 0) {
							button_sms.setText(new StringBuilder(String
									.valueOf(time)).append("秒后重发")
									.toString());
							button_sms.setClickable(false);
						} else {
							button_sms.setText("获取验证码");
							button_sms.setClickable(true);
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						}
					}
				});
				time--;
			}
		}, 0, 1000);
	}

	@Override
	public void getTimerSetVisible() {
		// Started after a successful code request to limit how long the progress dialog can stay
		// up while waiting for the SMS.
		if (timerSetVisible == null) {
			timerSetVisible = new Timer();
		}
		time_SetVisible = 60;
		timerSetVisible.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// After about 15 ticks (60 down to 45) the dialog is dismissed if no code
						// has been captured, and the timer cancels itself. The null check stops a
						// second cancel from ticks already queued.
						if (time_SetVisible <= 45 && timerSetVisible != null) {
							if (TextUtils.isEmpty(s_editText_sms)) {
								dismissProgressDialog();
							}
							timerSetVisible.cancel();
							timerSetVisible = null;
						}
					}
				});
				time_SetVisible--;
			}
		}, 0, 1000);
	}

	/**
	 * Created during activity construction on the main thread, so every case runs on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("报错200", "294");
			// Re-enables the button for every message, undoing the setClickable(false) in getSMS,
			// registerMethod and login.
			button_register.setClickable(true);
			switch (msg.what) {
			// 点击注册按钮后返回注册的结果
			case 100:
				String data = (String) msg.obj;
				HashMap<String, String> hashMap = JsonUtils.getSMS(data);
				if (hashMap != null) {
					// A successful registration logs straight in with the phone and "000000",
					// which login hashes before sending. A null parse result is ignored silently.
					if ("OK".equals(hashMap.get("status"))) {
						Log.i("registerlog", "注册返回：注册成功");
						showProgressDialog("注册成功");
						login(s_editText_password, "000000");
					} else {
						dismissProgressDialog();
						ToastUtil.toast(Register.this, hashMap.get("message"));
					}
				}
				break;

			// 验证码获取请求返回
			case 101:
				String data1 = (String) msg.obj;
				HashMap<String, String> hashMap1 = JsonUtils.getSMS(data1);
				if (hashMap1 != null) {
					// A successful request unlocks registration. A refusal zeroes the countdown,
					// so the next tick restores the resend button.
					if ("OK".equals(hashMap1.get("status"))) {
						is_getSMS = true;
						dismissProgressDialog();
						getTimerSetVisible();
					} else {
						dismissProgressDialog();
						time = 0;
						ToastUtil.toast(Register.this, hashMap1.get("message"));
						return;
					}
				}
				break;
			// 自动填充短信验证码
			case 109:
				Log.i("registerlog", "自动填充短信验证码");
				String data_message = (String) msg.obj;
				// Filling both the field and s_editText_sms lets the next register press submit
				// the code without typing.
				s_editText_sms = data_message;
				if (s_editText_sms != null) {
					relativeLayout_sms.setVisibility(View.VISIBLE);
					editText_sms.setText(s_editText_sms);
					flag_getSMS = true;
				} else {
					flag_getSMS = false;
				}
				break;
			// 进行登陆
			case 102:
				dismissProgressDialog();
				String data_login = (String) msg.obj;
				try {
					HashMap<String, String> hashMap_login = JsonUtils
							.parseJSON2MapForLogin(data_login);
					if (hashMap_login != null) {
						if ("OK".equals(hashMap_login.get("status"))) {
							Log.i("registerlog", "登陆成功");
							dismissProgressDialog();

							// 登陆成功，修改登陆状态
							if (Constants.flag_login) {
								Constants.flag_login = false;
							}

							// Only the registration flow opens the main screen and finishes with
							// RESULT_OK; in bind mode a successful login leaves this screen open.
							if (type == null || !type.contains("bind")) {
								Intent intent = new Intent(Register.this,
										SoueightActivity.class);
								startActivity(intent);
								setResult(RESULT_OK);
								finish();
							}
						} else {
							dismissProgressDialog();
							ToastUtil.toast(Register.this, hashMap_login.get("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 进行微信注册
			case 300:
				String data3 = (String) msg.obj;
				HashMap<String, String> hashMap3 = JsonUtils.getSMS(data3);
				if (hashMap3 != null) {
					if ("OK".equals(hashMap3.get("status"))) {
						Log.i("registerlog", "进行微信注册成功");
						// Logs in with the phone number as both number and password. An
						// UNREGISTERED reply is dropped without a toast.
						login(s_editText_password, s_editText_password);
					} else {
						if ("UNREGISTERED".equals(hashMap3.get("message"))) {

						} else {
							ToastUtil.toast(Register.this, hashMap3.get("message"));
						}
					}
				}
				break;
			// 获取个人信息
			case 250:
				String data_getInformation = (String) msg.obj;
				HashMap<String, String> hashMap_getInformation;
				try {
					hashMap_getInformation = JsonUtils
							.parseJSON2Map(data_getInformation);
					Log.i("0626", "我的个人信息" + hashMap_getInformation);
					if (hashMap_getInformation != null) {
						// Account is saved both through SharedPreferencesUtils and in the
						// "setting" preferences. A phone value then overwrites the account field
						// in memory, but not what was stored.
						if (hashMap_getInformation.get("account") != null) {
							account = hashMap_getInformation.get("account");
							sharedPreferencesUtils.putData("account",
									account);
							editor.putString("account",
									hashMap_getInformation.get("account"));
							editor.commit();
						}

						if (hashMap_getInformation.get("phone") != null) {
							account = hashMap_getInformation.get("phone");
							sharedPreferencesUtils.putData("phone",
									hashMap_getInformation.get("phone"));
						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;

			case 106:// 绑定手机
				String bindPhone = (String) msg.obj;
				dismissProgressDialog();
				try {
					HashMap<String, String> hashMap_login = JsonUtils
							.parseJSON2MapForLogin(bindPhone);
					Log.i("hashMap", hashMap_login.toString());
					if (hashMap_login != null && !TextUtils.isEmpty("hashMap")) {
						// A successful bind stores the phone as both phone and nickname and closes
						// the screen. UNREGISTERED only clears is_getSMS, and any other reply
						// shows the server message.
						if ("OK".equals(hashMap_login.get("status"))) {
							is_getSMS = false;
							sharedPreferencesUtils.putData("phone", s_editText_password
									+ "");
							sharedPreferencesUtils.putData("nickname",
									s_editText_password + "");
							finish();
						} else if ("UNREGISTERED".equals(hashMap_login
								.get("message"))) {
							is_getSMS = false;
						} else {
							ToastUtil.toast(Register.this, hashMap_login.get("message"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 200:
				dismissProgressDialog();
					// The counter moves from 0 to 1, the toast fires, and it is bumped to 2. Later
					// failures only count upward, so just the first network error in the
					// activity's lifetime shows a toast.
					toast_200++;
					if (toast_200 == 1) {
						Log.i("error200", "Register");
						ToastUtil.toast(Register.this, "请检查网络");
						toast_200++;
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same phone validation as getSMS, plus a non-empty password. The password is hashed and
	 * upper-cased, and firstLogin is always "true". The reply comes back as 102, or 200 on
	 * failure.
	 */
	private void login(String phoneNumber, String password) {
		Log.i("registerlog", "进行登陆");
		// 判断输入的手机号码是否合格
		if (phoneNumber == null
				|| PublicMethodUtils.isMobileNum(phoneNumber) == false
				|| phoneNumber.length() != 11) {
			dismissProgressDialog();
			ToastUtil.toast(this, "请输入正确的手机号码");
		} else if (!TextUtils.isEmpty(password)) {
			button_register.setClickable(false);
			Map<String, String> params = new HashMap<String, String>();
			Mademd5 md5 = new Mademd5();
			params.put("phone", phoneNumber);
			params.put("password", md5.toMd5(password).toUpperCase());
			params.put("deviceToken", deviceToken);
			params.put("firstLogin", "true");
			// deviceToken comes from the intent extra and may be null if the launcher did not
			// supply it.
			Log.i("dataByPost登陆--->>>", deviceToken + "--111");
			Log.i("registerlog", "进行登陆时的参数" + withoutPassword(params).toString());
			showProgressDialog("正在登陆");

			new Thread() {
				public void run() {
					Message msg;
					try {
						Log.i("URLUtils.url+URLUtils.LOGIN--->>>",
								"http://203.0.113.10/m/login/login");
						String dataByPost = JsonNet.getDataByPost(
								"http://203.0.113.10/m/login/login", params, "utf-8", false, conn);
						Log.i("registerlog", dataByPost);
						msg = handler.obtainMessage(102, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						msg = handler.obtainMessage(200);
					}
					handler.sendMessage(msg);
				}

			}.start();
		} else {
			dismissProgressDialog();
			ToastUtil.toast(this, "密码不能为空");
		}
	}

	/**
	 * 我的个人信息，获取account和电话号码
	 */
	private void getMyInformation() {
		Log.i("data我的信息", "开始获取我的信息");
		new Thread() {
			public void run() {
				Message msg;
				try {
					String dataByPost = JsonNet.getDataByGet(
							"http://203.0.113.10/m/user/showPersonal/" + token + "/"
							+ sharedPreferencesUtils.getValue("uid"), "utf-8",
							false, conn);
					Log.i("data我的信息", dataByPost);
					Log.i("报错200", "959");
					msg = handler.obtainMessage(250, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(200);
				}
				handler.sendMessage(msg);
			}

		}.start();
	}

}
