/*
 * Shows the signed-in user's own profile screen: avatar, nickname and bound phone number read from
 * shared preferences, plus rows that open other screens or start actions. The profile fetch, the
 * feedback notice and the logout call run on worker threads. The first two report back through the
 * handler, which updates stored preferences and views on the UI thread under message codes 106 and
 * 108. A static first-time flag shared across instances decides whether onCreate fetches the
 * profile, while onRestart always fetches it again. Version checks run twice: silently on create
 * to show a badge, and with a dialog when the check-version row is tapped.
 */
package com.caldadex.soo8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.myinformation.MyInformation;
import com.caldadex.soo8.offlinemap.DownLooadActivity;
import com.caldadex.soo8.setting.AboutActivity;
import com.caldadex.soo8.setting.ChangeAccountLogin;
import com.caldadex.soo8.setting.Setting;
import com.caldadex.soo8.setting.Sou8Mall;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 搜我的布局界面
 */
public class SouMeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mypicture;
	private TextView myname;
	private TextView mysoo8number;
	private RelativeLayout ll_scan, ll_phone, check_version;
	private TextView version_text;
	private RelativeLayout paipai_layout, offline_map_layout, offline_map_layout5, offline_map_layout6;
	private RelativeLayout rl_mall, offline_map_layoutnew, rl_feedback;
	private ImageView iv_changeAccount;
	private TextView textView_MessageNumber, textView_MessageNumber2;
	private String versionName;
	/**
	 * Static, so it outlives this activity. It stays true until a profile response has drawn the
	 * avatar, and is reset to true when the response has no usable phone, so the next onCreate
	 * fetches the profile again.
	 */
	private static boolean flag_firstTime = true;
	private static final int Request_Code_MyInformationCode = 101; // 跳转到我的信息界面返回的code
	/**
	 * Static copy set in onCreate; the static requestLoginOff takes its own instance as a
	 * parameter instead of reading this one.
	 */
	private static SharedPreferencesUtils sharedPreferencesUtils;
	boolean isRegFilter = false;

	/**
	 * Chat partner uid for the feedback row; it is passed to the chat screen and matched against
	 * the fid of entries in MyActivityManager.LIST_IM.
	 */
	private final String SOUEIGHTUID = "1524b4adcfc04667b33e133df05fd4c1"; // 意见反馈人Uid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_me);
		addActionBarAction(this);
		// Must run before initView, which reads nickname and phone from this object.
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(null);
		initView();
		// Silent check that only toggles the update badge; see updateVersion.
		updateVersion();

		if (flag_firstTime) {
			getMyInformation();
		}
	}

	private void initView() {

		paipai_layout = (RelativeLayout) findViewById(R.id.paipai_layout);
		paipai_layout.setOnClickListener(this);

		rl_mall = (RelativeLayout) findViewById(R.id.rl_mall);
		rl_mall.setOnClickListener(this);

		offline_map_layoutnew = (RelativeLayout) findViewById(R.id.offline_map_layoutnew);
		offline_map_layoutnew.setOnClickListener(this);

		ll_scan = (RelativeLayout) findViewById(R.id.ll_scan);
		ll_scan.setOnClickListener(this);

		ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);

		offline_map_layout = (RelativeLayout) findViewById(R.id.offline_map_layout);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		offline_map_layout.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);

		check_version = (RelativeLayout) findViewById(R.id.check_version);
		check_version.setOnClickListener(this);

		offline_map_layout6 = (RelativeLayout) findViewById(R.id.offline_map_layout6);
		offline_map_layout6.setOnClickListener(this);

		offline_map_layout5 = (RelativeLayout) findViewById(R.id.offline_map_layout5);
		offline_map_layout5.setOnClickListener(this);
		mypicture = (ImageView) findViewById(R.id.mypicture);
		mypicture.setOnClickListener(this);
		iv_changeAccount = (ImageView) findViewById(R.id.iv_changeAccount);
		iv_changeAccount.setOnClickListener(this);

		ImageView iv_myqrcode = (ImageView) findViewById(R.id.iv_myqrcode);
		iv_myqrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SouMeActivity.this, MyCodeActivity.class);
				startActivity(intent);
			}
		});
		myname = (TextView) findViewById(R.id.myname);
		myname.setOnClickListener(this);
		myname.setText("");
		mysoo8number = (TextView) findViewById(R.id.mysoo8number);
		mysoo8number.setOnClickListener(this);
		mysoo8number.setText("");
		version_text = (TextView) findViewById(R.id.version_text);
		myname.setText(sharedPreferencesUtils.getValue("nickname"));
		textView_MessageNumber = (TextView) findViewById(R.id.textView_MessageNumber);
		textView_MessageNumber2 = (TextView) findViewById(R.id.textView_MessageNumber2);
		versionName = PublicMethodUtils.getVersionName(this); // 获取版本名称名称
		version_text.setText(versionName); // 版本号显示
		// A stored phone whose text contains "null" counts as no phone bound, so the number row is
		// hidden and the second badge is shown instead.
		if (!sharedPreferencesUtils.getValue("phone").contains("null")) { // 返回的值不为空
			mysoo8number.setText("" + sharedPreferencesUtils.getValue("phone"));
			String name = sharedPreferencesUtils.getValue("nickname");
			// 昵称若是F开头则显示手机号
			if (!TextUtils.isEmpty(name) && name.startsWith("F") && name.length() == 11) {
				myname.setText(sharedPreferencesUtils.getValue("phone"));
			}
			// 注销登录信息
			sharedPreferencesUtils.putData("autologin_username", null);
			sharedPreferencesUtils.putData("autologin_password", null);
		} else {
			mysoo8number.setVisibility(View.GONE);
			textView_MessageNumber2.setVisibility(View.VISIBLE);
		}

		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText("我");

		findViewById(R.id.imageView_back)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so an avatar changed on another screen shows on return;
		// onActivityResult only refreshes the nickname.
		String pictureurl = sharedPreferencesUtils.getValue("portraitUrl");
		Log.d("datasoume", pictureurl + "---pictureurl");
		setImage(mypicture, pictureurl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// All three views open the same profile screen with one request code, whose result is
			// read in onActivityResult.
			case R.id.mypicture: // 点击头像，昵称，手机号
			case R.id.myname:
			case R.id.mysoo8number:
				Intent intent_myinfo = new Intent(this, MyInformation.class);
				startActivityForResult(intent_myinfo, Request_Code_MyInformationCode);
				break;
			case R.id.paipai_layout: // 跳转到拍拍界面的我的栏目

				// The static flag on SoueightActivity is set before the circle screen opens; uid,
				// nickname and portrait are passed from preferences.
				SoueightActivity.flag_mypat = true;
				Intent intent_RecorderVideo = new Intent();
				intent_RecorderVideo.setClass(this, TracePatMyCircleActivity.class);
				intent_RecorderVideo.putExtra("uid", sharedPreferencesUtils.getValue("uid"));
				intent_RecorderVideo.putExtra("nickname", sharedPreferencesUtils.getValue("nickname"));
				intent_RecorderVideo.putExtra("portraitUrl", sharedPreferencesUtils.getValue("portraitUrl"));

				startActivity(intent_RecorderVideo);
				break;
			case R.id.offline_map_layout: // 离线地图的跳转
				Intent intent_offlinemap = new Intent(this, DownLooadActivity.class);
				startActivity(intent_offlinemap);
				break;
			case R.id.check_version: // 检查更新
				// The dialog is dismissed by the listener that updateV registers, once the check
				// returns.
				showProgressDialog(null);
				updateV();
				break;
			case R.id.iv_changeAccount: // 切换账号
				requestLoginOff(this, sharedPreferencesUtils);
				break;
			case R.id.rl_mall: // 商城
				Intent it = new Intent(this, Sou8Mall.class);
				startActivity(it);
				break;
			case R.id.offline_map_layoutnew: // 公众平台
				Intent intent_publicPlatformLogin = new Intent(this, PublicPlatformLoginActivity.class);
				startActivity(intent_publicPlatformLogin);
				break;
			case R.id.offline_map_layout6: // 设置
				Intent intent_setting = new Intent(this, Setting.class);
				startActivity(intent_setting);
				break;
			case R.id.offline_map_layout5: // 关于
				Intent intent_about = new Intent(this, AboutActivity.class);
				startActivity(intent_about);
				break;
			case R.id.rl_feedback: // 意见反馈
				// The notice runs on its own thread and its reply only reaches the handler as code
				// 108 for logging; the chat screen opens at once without waiting.
				requestFeedbackInfo(); // 意见反馈，回复本条信息

				Intent intent_feedback = new Intent(this, ChatActivity.class);

				intent_feedback.putExtra("uid", SOUEIGHTUID);

				// Takes the name, portrait, fid and friendid from the first contact whose fid
				// equals the feedback uid. A null name or portrait is left out of the intent, and
				// with no match the chat opens with the uid alone.
				if (MyActivityManager.LIST_IM != null) {
					int size = MyActivityManager.LIST_IM.size();
					for (int i = 0; i < size; i++) {
						String uid = MyActivityManager.LIST_IM.get(i).getFid();
						if (SOUEIGHTUID.equals(uid)) {
							String value = MyActivityManager.LIST_IM.get(i).getNickname();
							String portraitUrl = MyActivityManager.LIST_IM.get(i).getPortraitUrl();
							if (value != null) {
								intent_feedback.putExtra("nickname", value);
							}
							if (portraitUrl != null) {
								intent_feedback.putExtra("portraitUrl", portraitUrl);
							}
							intent_feedback.putExtra("fid", MyActivityManager.LIST_IM.get(i).getFid());
							intent_feedback.putExtra("friendid", MyActivityManager.LIST_IM.get(i).getFriendid());
							break;
						}
					}
				}

				startActivity(intent_feedback);
				break;
		}
	}

	private void requestFeedbackInfo() {
		// Parameters are built on the calling thread, so the worker only reads them.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("deviceToken", sharedPreferencesUtils.getValue("deviceToken"));
		new Thread() {
			public void run() {
				try {
					String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/feedback/sendSysMessage", params,
							"utf-8", false, conn);
					Log.i("1010", "params" + params.keySet());
					// Posts the raw reply, which may be null, to the handler as code 108; an
					// exception skips the post entirely.
					handler.obtainMessage(108, dataByPost).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void updateV() {
		// Unlike updateVersion, auto-popup is on and the listener closes the progress dialog for
		// every status, toasting only for No and Timeout.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi下也检查更新
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setDeltaUpdate(false); // 更新时是否使用增量更新
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				dismissProgressDialog();
				switch (updateStatus) {
					case UpdateStatus.Yes: // has update
						UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
						break;
					case UpdateStatus.No: // has no update
						Toast.makeText(getApplicationContext(), "目前版本为最新版本", Toast.LENGTH_SHORT).show();
						break;
					case UpdateStatus.Timeout: // time out
						Toast.makeText(getApplicationContext(), "请求超时，请重试", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled returns leave the screen untouched; an OK result from the profile screen is
		// expected to carry extras.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

				case Request_Code_MyInformationCode:
					Bundle b = data.getExtras(); // data为我的信息界面回传的Intent
					String str = b.getString("nickname");// str即为回传的值
					// An empty or missing nickname keeps the current text.
					if (!TextUtils.isEmpty(str)) {
						myname.setText(str);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Created while the activity is built on the UI thread, so messages posted from worker threads
	 * are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message, including failure code 200 that has no case below, closes the
			// progress dialog.
			dismissProgressDialog();
			switch (msg.what) {
				case 106: // 个人信息返回
					String data2 = (String) msg.obj;
					try {
						HashMap<String, String> hashMap = JsonUtils.parseJSON2Map(data2);
						// Only a status of OK changes anything; any exception while parsing or
						// reading fields is swallowed, leaving stored values and views as they
						// were.
						if (hashMap.get("status").equals("OK")) {
							String phone = hashMap.get("phone");
							sharedPreferencesUtils.putData("phone", phone);
							// Compares with "null" exactly, unlike initView, which hides the
							// number when the stored text only contains it.
							if (myname != null && !sharedPreferencesUtils.getValue("phone").equals("null")) {

								myname.setText(sharedPreferencesUtils.getValue("nickname"));
								mysoo8number.setText("" + sharedPreferencesUtils.getValue("phone"));
								textView_MessageNumber2.setVisibility(View.INVISIBLE);
								mysoo8number.setVisibility(View.VISIBLE);
							} else {
								flag_firstTime = true;
								textView_MessageNumber2.setVisibility(View.VISIBLE);
							}

							String gender = hashMap.get("gender");
							// MAN and GIRL are stored as the Chinese words for male and female;
							// any other value is stored unchanged.
							if (gender.equals("MAN")) {
								gender = "男";
							} else if (gender.equals("GIRL")) {
								gender = "女";
							}
							sharedPreferencesUtils.putData("gender", gender);

							String portraitUrl = hashMap.get("portraitUrl");
							sharedPreferencesUtils.putData("portraitUrl", portraitUrl);
							// The avatar is drawn here only on the first successful load; later
							// loads just store the URL, and onResume draws it from preferences.
							if (flag_firstTime) {
								setImage(mypicture, portraitUrl);
								flag_firstTime = false;
							}
						}

					} catch (Exception e) {
					}
					break;

				case 108: // 意见反馈请求返回
					String data3 = (String) msg.obj;

					if (data3 == null) {
						Log.i("1010", "data是null");
					} else {
						try {
							// The feedback reply is only parsed so its status can be logged; the
							// UI does not change.
							HashMap<String, String> hashMap2 = JsonUtils.parseJSON2Map(data3);
							if (hashMap2 != null) {
								String status = hashMap2.get("status");

								Log.i("1010", status + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
			}
		};
	};

	// 版本更新
	private void updateVersion() {
		// Silent variant: no popup, and the listener acts only on Yes by showing the update badge,
		// ignoring other statuses.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi下也检查更新
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setDeltaUpdate(false); // 更新时是否使用增量更新
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			private boolean update_version;

			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				switch (updateStatus) {
					case UpdateStatus.Yes: // has update
						update_version = true;
						// 显示版本更新信息
						if (update_version) {
							textView_MessageNumber.setVisibility(View.VISIBLE);
						} else {
							textView_MessageNumber.setVisibility(View.INVISIBLE);
						}
						break;
				}
			}
		});
	}

	/**
	 * The context must be an Activity, because it is cast and finished at the end; callers pass
	 * their own preferences object.
	 */
	public static void requestLoginOff(final Context context, final SharedPreferencesUtils sharedPreferencesUtils) {
		if (PublicMethodUtils.isNetworkAvalible(context)) {
			// With network, the server logout is started on a thread without waiting. The
			// notification flag, saved friend list and alive flag are then reset, and the socket
			// service is told to log off.
			final String token = sharedPreferencesUtils.getValue("token");
			new Thread() {
				@Override
				public void run() {

					try {
						JsonNet.getDataByGet("http://203.0.113.10/m/login/logout/" + token,
								"utf-8", false, conn);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			Constants.FLAG_SHOWNOTIFICATION = false;
			sharedPreferencesUtils.putData("myFriendBeanlist", "");
			sharedPreferencesUtils.putData("flag_status_alive", "true");
			SocketService.start(context, "com.caldadex.soo8.action.SOCKET_LOGOFF"); // 向socket通信
		}

		// These steps run with or without network: the local token is cleared, tracked activities
		// exit, and the account login screen opens before the caller finishes.
		sharedPreferencesUtils.putData("token", "");

		MyActivityManager.getInstance().exit();

		Intent intent_changeAccount = new Intent(context, ChangeAccountLogin.class);
		context.startActivity(intent_changeAccount);
		MyActivityManager.getInstance().logout(null);
		((Activity) context).finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 为了个人信息重新修改
		getMyInformation();
	}

	private void getMyInformation() {
		if (PublicMethodUtils.isNetworkAvalible(this)) {

			// A single-thread executor runs one fetch; calling shutdown right after lets that task
			// finish while accepting no more.
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				@Override
				public void run() {
					Message message;
					try {
						String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/user/showPersonal/"
								+ sharedPreferencesUtils.getValue("token") + "/"
								+ sharedPreferencesUtils.getValue("uid"), "utf-8", true, conn);
						Log.i("dataByPost我的信息--->>>", dataByPost);
						// Success posts code 106 with the reply; any exception posts 200, which
						// the handler only uses to close the dialog.
						message = handler.obtainMessage(106, dataByPost);

						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200); // 加载失败
						dismissProgressDialog();
					}
					handler.sendMessage(message);

				}
			});
			exec.shutdown();

		} else {
			// Without network, the same failure code is sent at once from the calling thread.
			handler.sendMessage(handler.obtainMessage(200)); // 加载失败
		}
	}

}
