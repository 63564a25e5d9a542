/*
 * Lets a user reset a password with an SMS code. One button requests a code for the entered phone
 * number and starts a 60-second resend countdown. An SMS receiver fills the code field
 * automatically, and another button posts the phone, the hashed new password and the code. Network
 * calls run on plain threads and report back through the shared main-thread handler by message
 * number: 100 for the reset reply, 101 for the code request, 109 for an auto-filled code and 200
 * for any failure. A successful reset opens WXEntryActivity and closes this screen.
 */
package com.caldadex.soo8.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ndktools.javamd5.Mademd5;
import com.caldadex.soo8.R;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {

	/**
	 * True while the password is masked; each tap on the eye icon flips it together with the
	 * field's transformation method and the icon's background.
	 */
	private boolean flag_passwordSee = true;
	private EditText editText_phoneNumber, editText_sms, editText_password;
	private Button button_register, button_sms;
	private ImageView imageView_passwordSee;
	private TextView textView_title;
	/**
	 * Snapshots of the three inputs, refreshed at the start of every onClick.
	 */
	private String s_editText_phoneNumber, s_editText_sms, s_editText_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		init();

	}

	private void init() {
		editText_phoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
		editText_sms = (EditText) findViewById(R.id.editText_sms);
		editText_password = (EditText) findViewById(R.id.editText_password);
		button_register = (Button) findViewById(R.id.button_register);
		button_register.setOnClickListener(this);
		button_sms = (Button) findViewById(R.id.button_sms);
		button_sms.setOnClickListener(this);
		imageView_passwordSee = (ImageView) findViewById(R.id.imageView_passwordSee);
		imageView_passwordSee.setOnClickListener(this);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("忘记密码");
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registered during setup so codes arriving while the screen is open are caught; onDestroy
		// unregisters it.
		getPutSMS();

	}

	/**
	 * 接收短信
	 */
	private void getPutSMS() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority asks to be handed the broadcast before lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		this.smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// "pdus" holds one raw PDU per message part, and each part is parsed and scanned
				// on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();

					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);
					if (!TextUtils.isEmpty(from)) {
						// Only messages with a sender are scanned; patternCode pulls a code from
						// the body, and an empty result sends nothing.
						String code = PublicMethodUtils.patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							// Routed through the handler so the code field is written on the main
							// thread.
							handler.sendMessage(handler.obtainMessage(
									109, code));// 转发短信验证码
						}
					}
				}
			}
		};
		registerReceiver(this.smsReceiver, filter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	@Override
	public void onClick(View v) { 
		// All fields are read before the switch so every branch sees the current text.
		s_editText_phoneNumber = editText_phoneNumber.getText().toString();
		s_editText_sms = editText_sms.getText().toString();
		s_editText_password = editText_password.getText().toString();
		switch (v.getId()) {
		case R.id.imageView_passwordSee:
			if (flag_passwordSee) {
				// 显示密码
				editText_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				flag_passwordSee = false;
				imageView_passwordSee
						.setBackgroundResource(R.drawable.password_cansee_show);
			} else {
				// 隐含密码
				editText_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				flag_passwordSee = true;
				imageView_passwordSee
						.setBackgroundResource(R.drawable.password_cansee);
			}
			break;
		case R.id.button_register:
			// The order of checks decides the toast: a bad phone number first, then an empty code,
			// then an empty password; a request goes out only when all three pass.
			if (s_editText_phoneNumber != null
					&& PublicMethodUtils.isMobileNum(s_editText_phoneNumber) // 非法号码验证
					&& s_editText_phoneNumber.length() == 11) {
				if (!TextUtils.isEmpty(s_editText_sms)) {
					if (!TextUtils.isEmpty(s_editText_password)) {
						showProgressDialog(null);
						Map<String, String> params = new HashMap<String, String>();
						Mademd5 md5 = new Mademd5();
						params.put("phone", s_editText_phoneNumber);
						// The new password is sent only as an uppercase MD5 digest.
						params.put("password", md5.toMd5(s_editText_password).toUpperCase());
						params.put("verification", s_editText_sms);
						// The request runs off the main thread; a reply becomes message 100 and
						// any exception becomes message 200.
						new Thread() {
							@Override
							public void run() {
								Message message;
								try {
									String dataByPost = JsonNet
											.getDataByPost(
													"http://203.0.113.10/m/user/resetpaypwd",
													params, "utf-8", false,
													conn);
									Log.i("dataByPost忘记密码--->>>",
											dataByPost);
									message = handler.obtainMessage(100,
											dataByPost);
								} catch (Exception e) {
									e.printStackTrace();
									message = handler.obtainMessage(200);
								}
								handler.sendMessage(message);

							}

						}.start();
					} else {
						ToastUtil.toast(this, "请输入密码");
					}
				} else {
					ToastUtil.toast(this, "请输入短信验证码");
				}
			} else {
				ToastUtil.toast(this, "请输入正确的手机号码");
			}
			break;
		case R.id.button_sms:
			if (s_editText_phoneNumber != null
					&& PublicMethodUtils.isMobileNum(s_editText_phoneNumber) // 非法号码验证获取短信验证码
					&& s_editText_phoneNumber.length() == 11) {
				// The countdown starts before the request so the button is disabled at once.
				getTimer();
				new Thread() {
					@Override
					public void run() {
						Message message;
						try {
							String dataByPost = JsonNet
									.getDataByGet(
											"http://203.0.113.10/m/user/sendVerification/PASSWORD/"
													+ editText_phoneNumber
															.getText()
															.toString(),
											"utf-8", false, conn);
							Log.d("dataByPost短信验证码--->>>", dataByPost);
							message = handler.obtainMessage(101, dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);

					}

				}.start();
			} else {
				ToastUtil.toast(this, "请输入正确的手机号码");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Counts failure messages so the network warning is shown only once.
	 */
	private int toast_200 = 0;

	private int time;
	private Timer timer;

	@Override
	public void getTimer() {

		// The finishing tick cancels the timer and sets it to null, so the next call builds a new
		// Timer; a cancelled Timer cannot schedule again.
		if (timer == null) {
			timer = new Timer();
		}
		time = 60;
		// Runs immediately and then once a second; starting at 60, the button counts down, and the
		// first tick that sees 0 restores the button.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Button changes are posted to the main thread, while the decrement stays on the
				// timer thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (time > 0) {
							button_sms.setText(time + "秒后重发");
							button_sms.setClickable(false);
						} else {
							button_sms.setText("获取验证码");
							button_sms.setClickable(true);
							timer.cancel();
							timer = null;
						}
					}

				});
				time--;
			}

		}, 0, 1000);
	}

	/**
	 * Created on the main thread, so every message handled here can safely touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				dismissProgressDialog();
				HashMap<String, String> hashMap = JsonUtils.getSMS(data);
				// On "OK" the user is sent on and this screen finishes; otherwise the server's
				// message is shown.
				if (hashMap.get("status").equals("OK")) {
					Intent intent_login = new Intent(ForgetPassword.this,
							WXEntryActivity.class);
					startActivity(intent_login);
					ForgetPassword.this.finish();
					} else {
					ToastUtil.toast(ForgetPassword.this, hashMap.get("message"));
				}
				break;
			case 101:
				data = (String) msg.obj;
				HashMap<String, String> hashMap1 = JsonUtils.getSMS(data);
				if (hashMap1 != null) {
					if (!hashMap1.get("status").equals("OK")) {
						// Zeroing the time makes the next tick restore the button, so the user can
						// request a new code right away.
						time = 0;
						ToastUtil.toast(ForgetPassword.this,
								hashMap1.get("message"));
					}
				}
				break;

			case 109:
				data = (String) msg.obj;
				editText_sms.setText(data);// 填入验证码
				break;
			case 200:
				// Also reached by a failed reset, so the progress dialog is closed here too.
				dismissProgressDialog();
				Log.i("error200", "ForgetPassword");
				// Trace: the first failure moves 0 to 1, shows the toast and bumps the count to 2;
				// later failures reach 3, 4 and so on, never 1 again.
				toast_200++;
				if (toast_200 == 1) {
					ToastUtil.toast(ForgetPassword.this, "请检查网络");
					toast_200++;
				}
				break;

			default:
				break;
			}
		};
	};
	private BroadcastReceiver smsReceiver;
}
