/*
 * Shows a change-password screen with current, new and confirm fields, and sends the change to the
 * server when the title bar's save button is tapped. Each click first copies the three fields into
 * strings. Save checks them, then sends the token and the uppercase MD5 digests of both passwords
 * from a background thread. The reply comes back to the main thread through the handler: code 100
 * with the reply text, or 200 after an exception. On a reply whose status is OK the screen closes;
 * on any other status the server's message is shown as a toast.
 */
package com.caldadex.soo8.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置交易密码
 * 
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {
	private Button button_confirm;
	private EditText editText_oldPassword;
	private EditText editText_newPassword;
	private EditText editText_NewPasswordAgain;
	private TextView textView_title;

	/**
	 * Copies of the three fields, refreshed at the start of every click and read only by the save
	 * branch.
	 */
	private String s_editText_oldPassword;
	private String s_editText_newPassword;
	private String s_editText_NewPasswordAgain;

	/**
	 * Supplies the stored token that goes out with the password change request.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(ChangePassword.this);

	private ImageView imageView_passwordSee;// 第一次密码可见键
	private ImageView imageView_passwordSeeAgain;// 第二次密码可见

	/**
	 * True means the matching new-password field is masked at the moment; each tap on its eye icon
	 * flips the flag and swaps the icon.
	 */
	private boolean flag_passwordSee = true;
	private boolean flag_passwordSeeAgain = true;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and call finish.
	 */
	private com.caldadex.soo8.setting.ChangePassword.MyHandler handler = new MyHandler();// 修改登录密码

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The worker thread posts 100 with the raw reply in obj, or 200 when the request
			// threw.
			switch (msg.what) {
			// 修改登录密码
			case 100:
				String str = (String) msg.obj;
				HashMap<String, String> hashMap = JsonUtils.getSMS(str);
				if (hashMap.get("status").equals("OK")) {
					ToastUtil.toast(ChangePassword.this, "修改密码成功");
					finish();
				} else {
					ToastUtil.toast(ChangePassword.this, hashMap.get("message"));
				}
				break;
			case 200:
				ToastUtil.toast(ChangePassword.this, "error");
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		init();
	}

	/**
	 * The back icon, both eye icons and the save button all send clicks to onClick, which tells
	 * them apart by view id.
	 */
	private void init() {
		button_confirm = (Button) findViewById(R.id.button_confirm);
		editText_oldPassword = (EditText) findViewById(R.id.editText_oldPassword);
		editText_newPassword = (EditText) findViewById(R.id.editText_newPassword);
		editText_NewPasswordAgain = (EditText) findViewById(R.id.editText_NewPasswordAgain);
		button_confirm.setOnClickListener(this);

		imageView_passwordSee = (ImageView) findViewById(R.id.imageView_passwordSee);
		imageView_passwordSee.setOnClickListener(this);

		imageView_passwordSeeAgain = (ImageView) findViewById(R.id.imageView_passwordSeeAgain);
		imageView_passwordSeeAgain.setOnClickListener(this);

		ImageView mImageView = (ImageView) findViewById(R.id.imageView_back);
		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText("修改密码");
		mImageView.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		// Resource id 0 removes the background, so the save button shows only its text.
		rightBtn.setBackgroundResource(0);

	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so each branch sees the text as it is at the moment of the
		// click.
		s_editText_oldPassword = editText_oldPassword.getText().toString();
		s_editText_newPassword = editText_newPassword.getText().toString();
		s_editText_NewPasswordAgain = editText_NewPasswordAgain.getText().toString();
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		// 第一次密码可见键是否可见
		case R.id.imageView_passwordSee:
			if (flag_passwordSee) {
				// HideReturnsTransformationMethod shows the typed characters;
				// PasswordTransformationMethod masks them again.
				editText_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				flag_passwordSee = false;
				imageView_passwordSee.setBackgroundResource(R.drawable.password_cansee_show);
			} else {
				editText_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				flag_passwordSee = true;
				imageView_passwordSee.setBackgroundResource(R.drawable.password_cansee);
			}
			break;
		// 第二次密码可见键是否可见
		case R.id.imageView_passwordSeeAgain:
			if (flag_passwordSeeAgain) {
				imageView_passwordSeeAgain.setBackgroundResource(R.drawable.password_cansee_show);
				editText_NewPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				flag_passwordSeeAgain = false;
			} else {
				editText_NewPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
				imageView_passwordSeeAgain.setBackgroundResource(R.drawable.password_cansee);
				flag_passwordSeeAgain = true;
			}
			break;

		case R.id.right_btn:
			// Checks in order: current password not empty, new password not empty, then new equals
			// confirmation. For example, new "abc" with an empty confirmation fails the equals
			// test.
			if (!TextUtils.isEmpty(s_editText_oldPassword)) {
				if (!TextUtils.isEmpty(s_editText_newPassword)) {// 为空判断
					if (s_editText_newPassword.equals(s_editText_NewPasswordAgain)) {// 前后两次输入密码相同
						// 请求参数
						final Map<String, String> params = new HashMap<String, String>();
						// Neither password is sent as typed; each is sent as an MD5 digest in
						// upper case.
						Mademd5 md5 = new Mademd5();
						params.put("token", sharedPreferencesUtils.getValue("token"));
						params.put("oldPassword", md5.toMd5(s_editText_oldPassword).toUpperCase());
						params.put("password", md5.toMd5(s_editText_newPassword).toUpperCase());
						
						// Android does not allow network calls on the main thread, so the request
						// runs here and hands its outcome to the handler.
						new Thread() {
							public void run() {
								Message message;
								try {
									String str = JsonNet.getDataByPost("http://203.0.113.10/m/user/setpaypwd", params, "utf-8",
											false, conn);
									Log.i("修改密码返回信息--->>>", str);

									// obtainMessage(100, str) puts the reply text into msg.obj for
									// case 100.
									message = handler.obtainMessage(100, str);
								} catch (Exception e) {
									e.printStackTrace();
									// Any exception from the request or the log call becomes
									// message 200, which shows the "error" toast.
									message = handler.obtainMessage(200);
								}
								handler.sendMessage(message);
							};
						}.start();
					} else ToastUtil.toast(this, "两次输入密码不相同");
				} else
					ToastUtil.toast(this, "两次输入密码不相同");
			} else
				ToastUtil.toast(this, "请输入当前密码");

			break;
		}
	}

}
