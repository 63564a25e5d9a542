/*
 * Settings screen activity that wires the rows of the settings layout to actions: opening other
 * screens, checking for updates, sharing the app to WeChat and logging out. On each resume it
 * fetches the account's binding states on a background thread and passes the raw reply to the
 * handler as message 120. That message sets the QQ, WeChat, Weibo and phone labels and gives each
 * unbound row a click listener that starts its binding flow. The phone state also sets
 * isPhoneLogin, which requestLoginOff later reads to choose the screen shown after logout. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reacts to socket
 * logout replies.
 */
package com.caldadex.soo8.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.album.WXShareDialog;
import com.caldadex.soo8.album.WXShareDialog.OnBtnClickListener;
import com.caldadex.soo8.offlinemap.DownLooadActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Utils;
import com.caldadex.soo8.wxapi.QQLoginActivity;
import com.caldadex.soo8.wxapi.WBAuthActivity;
import com.caldadex.soo8.wxapi.WXEntryActivity;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 设置
 */
public class Setting extends BaseActivity implements OnClickListener,OnLongClickListener {
	private TextView textView_title;
	private Button button_quit;
	/**
	 * Only ever set from Utils.isOPenGPS in onResume; it has no listener, and tapping rl_setgps
	 * opens the system location settings instead.
	 */
	private CheckBox cb_setgps;
	private RelativeLayout rl_setgps;
	private TextView textView_telephone;
	private RelativeLayout check_version;
	private RelativeLayout relativeLayout_changePassword;
	private RelativeLayout relativeLayout_suggestion;
	private RelativeLayout relativeLayout_about;
	private RelativeLayout relativeLayout_offlinemap;
	private RelativeLayout relativeLayout_bind;
	private RelativeLayout relativeLayout_bindqq;
	private RelativeLayout relativeLayout_myinfo;
	private RelativeLayout relativeLayout_test;
	private RelativeLayout relativeLayout_test_netsetting;
	private RelativeLayout relativeLayout_bindweibo;
	private RelativeLayout relativeLayout_bindphone;
	private RelativeLayout message_tag_layout;
	/**
	 * textView_MessageNumber is the update badge shown by updateVersion; textView_MessageNumber1
	 * is the phone badge, set by initData and then overridden by each binding reply.
	 */
	private TextView textView_MessageNumber, textView_MessageNumber1;
	private TextView textView_bind;
	private View view_changepassword;
	private TextView textView_qqbindstate;
	/**
	 * Passed to each JsonNet.getDataByGet call and disconnected in onDestroy when it is not null.
	 */
	private HttpURLConnection conn = null;
	private TextView textView_phonebindstate;
	private String version;
	private TextView version_text;
	private TextView textView_weibobindstate;
	/**
	 * Written only by handler message 120 from phonestate, and read by requestLoginOff; it stays
	 * false until the first binding reply arrives.
	 */
	private Boolean isPhoneLogin=false;
	/**
	 * Obtained during construction, before onCreate runs; it holds the phone, token, nickname and
	 * saveenergy values read and written below.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private DeleteShareDialog logDialog;
	//分享工程app提示窗口
	WXShareDialog shareDialog;
	private boolean update_version = false;
	public static Dialog dialog;
	/**
	 * Static reference set in onCreate; the network-setting toast in onClick uses it as its
	 * context.
	 */
	public static Context mContext;
	/**
	 * Created and registered in onCreate; shareToWeiXin checks for the WeChat app and sends
	 * requests through it.
	 */
	IWXAPI iWXApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is created on the application context and registered with the same app id
		// before any share request goes through it.
		iWXApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID"); 
		iWXApi.registerApp("YOUR_WX_APP_ID");
		
		mContext = this;
		setContentView(R.layout.setting);
		SharedPreferences sh = getSharedPreferences("setting", MODE_PRIVATE);
		// The editor for the "setting" preferences is kept in a field so the WeChat bind listener
		// and requestLoginOff can write the type and token keys.
		editor = sh.edit();
		//注册广播接收器，当后台发来的消息时，进行相应的操作
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_UPLOAD");
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_LOGOUT");
		// Local broadcasts only; the same receiver instance is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		
		// init must come first, because initData changes the visibility of
		// textView_MessageNumber1, which only init looks up.
		init();
		initData();
	}

	/**
	 * Starts a silent update check, then sets the phone badge from stored values alone, before any
	 * binding reply comes back.
	 */
	private void initData() {
		updateVersion();
		String nickname = sharedPreferencesUtils.getData("nickname", null);
		if(!TextUtils.isEmpty(nickname)){
			// The badge shows only when the nickname starts with "F", has exactly 11 characters
			// and the stored phone contains "null". For example, "F0123456789" with phone "null"
			// shows it, while "F012" hides it.
			if(nickname.startsWith("F")&&nickname.length()==11){
				String phone=sharedPreferencesUtils.getValue("phone");
				if(phone.contains("null")){
					textView_MessageNumber1.setVisibility(View.VISIBLE);
				}else {
					textView_MessageNumber1.setVisibility(View.GONE);
				}
			}else {
				textView_MessageNumber1.setVisibility(View.GONE);
			}
		}else {
			textView_MessageNumber1.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the views and makes this activity their click listener, fills in the version, phone
	 * and title, and binds the power-save box. The QQ, Weibo and phone bind rows get their
	 * listeners later, from the binding reply.
	 */
	private void init() {
		findViewById(R.id.textView_shareapp).setOnClickListener(this);
		button_quit = (Button) findViewById(R.id.button_quit);
		cb_setgps = (CheckBox) findViewById(R.id.cb_setgps);
		rl_setgps = (RelativeLayout) findViewById(R.id.rl_setgps);
		textView_telephone = (TextView) findViewById(R.id.textView_telephone);
		version_text = (TextView) findViewById(R.id.version_text);
		textView_MessageNumber1 = (TextView) findViewById(R.id.textView_MessageNumber1);
		textView_bind = (TextView) findViewById(R.id.textView_bind);
		view_changepassword =  findViewById(R.id.view_changepassword);
		textView_qqbindstate = (TextView) findViewById(R.id.textView_qqbindstate);
		textView_weibobindstate = (TextView) findViewById(R.id.textView_weibobindstate);
		textView_phonebindstate = (TextView) findViewById(R.id.textView_phonebindstate);
		// 消息版本提示
		textView_MessageNumber = (TextView) findViewById(R.id.textView_MessageNumber);
		relativeLayout_bind = (RelativeLayout) findViewById(R.id.relativeLayout_bind);
		relativeLayout_bindqq=(RelativeLayout)findViewById(R.id.relativeLayout_bindqq);
		relativeLayout_bindweibo=(RelativeLayout)findViewById(R.id.relativeLayout_bindweibo);
		relativeLayout_bindphone=(RelativeLayout)findViewById(R.id.relativeLayout_bindphone);

		// 退出系统
		button_quit.setOnClickListener(this);
		rl_setgps.setOnClickListener(this);
		textView_telephone.setOnClickListener(this);
		
		textView_bind.setOnClickListener(this);
		//检查版本更新
		check_version = (RelativeLayout) findViewById(R.id.check_version);
		check_version.setOnClickListener(this);
		//修改密码
		relativeLayout_changePassword  = (RelativeLayout) findViewById(R.id.relativeLayout_changePassword);
		relativeLayout_changePassword.setOnClickListener(this);
		//投诉建议
		relativeLayout_suggestion  = (RelativeLayout) findViewById(R.id.relativeLayout_suggestion);
		relativeLayout_suggestion.setOnClickListener(this);
		//关于我们
		relativeLayout_about  = (RelativeLayout) findViewById(R.id.relativeLayout_about);
		relativeLayout_about.setOnClickListener(this);
		//离线地图
		relativeLayout_offlinemap = (RelativeLayout) findViewById(R.id.relativeLayout_offlinemap);
		relativeLayout_offlinemap.setOnClickListener(this);
		//我的信息
		relativeLayout_myinfo=(RelativeLayout)findViewById(R.id.relativeLayout_myinfo);
		relativeLayout_myinfo.setOnClickListener(this);
		//测试平台
		relativeLayout_test=(RelativeLayout)findViewById(R.id.relativeLayout_test);
		relativeLayout_test.setOnClickListener(this);
		
		relativeLayout_test_netsetting=(RelativeLayout)findViewById(R.id.relativeLayout_test_netsetting);
		relativeLayout_test_netsetting.setOnClickListener(this);
		//长按
		relativeLayout_about.setOnLongClickListener(this);
		message_tag_layout=(RelativeLayout) findViewById(R.id.message_tag_layout);
		message_tag_layout.setOnClickListener(this);
		// 获取当前版本号
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			// If the package lookup throws, version stays null and the label keeps the text from
			// the layout.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
			version_text.setText("当前版本：" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 显示手机号
		textView_telephone.setText(sharedPreferencesUtils.getValue("phone"));
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("设置");
		findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cb_saveenergy = (CheckBox)findViewById(R.id.cb_saveenergy);
		// The stored flag is inverted on display: saveenergy "1" leaves the box unchecked, and
		// anything else, including the default "0", checks it.
		if(sharedPreferencesUtils.getData("saveenergy", "0").equalsIgnoreCase("1")){
			cb_saveenergy.setChecked(false);
		}else{
			cb_saveenergy.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so restoring the saved state
		// neither writes it back nor changes isPowerSaveMode.
		cb_saveenergy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means power saving: it stores "0" and sets isPowerSaveMode. Unchecked
				// stores "1" and clears it, which matches the inverted reading above.
				if(isChecked==true){
					Log.d("dataset", "不订阅");
					sharedPreferencesUtils.putData("saveenergy", "0");
					MyActivityManager.getInst().isPowerSaveMode = true;
				}else{
					Log.d("dataset", "订阅");
					sharedPreferencesUtils.putData("saveenergy", "1");
					MyActivityManager.getInst().isPowerSaveMode = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Refetched on every resume, so bind state changed on the QQ, Weibo, WeChat or phone
		// screens is shown on return; the GPS box likewise picks up changes made in system
		// settings.
		getBindInformation();
		cb_setgps.setChecked(Utils.isOPenGPS(this));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes a progress dialog that is still open. The WeChat share path shows one and has no
		// other dismissal in this class.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// Only the ids below are handled. relativeLayout_myinfo, relativeLayout_test,
		// textView_telephone and textView_bind also use this listener but reach default, and the
		// bind rows get their own listeners from the handler.
		switch (v.getId()) {
		case R.id.relativeLayout_suggestion:
			Intent intent_suggestion = new Intent(Setting.this,
					SuggestionActivity.class);
			startActivity(intent_suggestion);
			break;
/*-----------------------------------检查版本更新-----------------------------------------------*/
		case R.id.check_version:
			// The dialog is shown before the check starts and is dismissed in updateV's listener
			// for every status.
			showProgressDialog(null);
			updateV();
			break;
/*-----------------------------------修改密码-----------------------------------------------*/
		case R.id.relativeLayout_changePassword:
			Intent intent_login = new Intent(Setting.this,ChangePassword.class);
			startActivity(intent_login);
			break;
/*-----------------------------------分享app-----------------------------------------------*/
		case R.id.textView_shareapp:
			// The dialog is built once and reused, but its button listener is set again on every
			// click.
			if (shareDialog == null) {
				shareDialog = new WXShareDialog((Setting.this));
			}
			shareDialog.setOnClickListener(new OnBtnClickListener() {
				@Override
				public void onShareTimeline() {
					shareToWeiXin(true);
				}
				
				@Override
				public void onShareFriend() {
					shareToWeiXin(false);
				}
				
				@Override
				public void onShareWeibo() {
				}
				
				@Override
				public void onShareQQ() {
				}
			});
			shareDialog.show();
			break;
		case R.id.message_tag_layout:
			Intent intent_message=new Intent(Setting.this, MessageTagActivity.class);
			startActivity(intent_message);
			break;
			/*-----------------------------------打开GPS----------------------------------------------*/
		case R.id.rl_setgps:
			Intent intents = new Intent();
			intents.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// The location settings screen is started in a new task.
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intents);
			break;
			/*-----------------------------------关于我们----------------------------------------------*/
		case R.id.relativeLayout_about:
			Intent intent_about = new Intent(Setting.this,AboutActivity.class);
			startActivity(intent_about);
			break;
		case R.id.relativeLayout_test_netsetting:
			// Uses the static mContext set in onCreate.
			Toast.makeText(Setting.mContext, "进行网络设置", Toast.LENGTH_LONG).show();
			break;
			/*-----------------------------------离线地图----------------------------------------------*/
		case R.id.relativeLayout_offlinemap:
			Intent intent_offlinemap = new Intent(Setting.this,DownLooadActivity.class);
			startActivity(intent_offlinemap);
			break;
			/*-----------------------------------退出登录----------------------------------------------*/
		case R.id.button_quit:
			// Only opens the confirmation popup; logout itself happens in requestLoginOff.
			openLoginoff();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享到微信
	 * @param isTimeline 是否是朋友圈
	 */
	private void shareToWeiXin(final boolean isTimeline) {
		// Without WeChat installed it shows a toast and returns before any request or progress
		// dialog.
		if (!iWXApi.isWXAppInstalled()) {
			ToastUtil.toast(Setting.this, R.string.install_weixin);
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = getString(R.string.shareapp_text);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = getString(R.string.shareapp_text);
		msg.description = getString(R.string.shareapp_text);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "text" followed by the current time in milliseconds, e.g. "text" +
		// 123456 gives "text123456".
		req.transaction = buildTransaction("text");
		req.message = msg;
		// true posts to the timeline scene, false sends to a chat session.
		req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		iWXApi.sendReq(req);
		showProgressDialog(null);
	}
	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	private SharedPreferences.Editor editor;
	private CheckBox cb_saveenergy;

	/**
	 * 弹出退出工程 / 注销登录窗口
	 */
	private void openLoginoff() {
		// A new full-screen popup is inflated on each call, so its listeners are attached afresh
		// every time.
		final View loginoffPopview = LayoutInflater.from(this).inflate(
				R.layout.layout_loginoff_pop, null);
		final PopupWindow LoginOffPopWindow = new PopupWindow(loginoffPopview,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout loginoff_layout = (LinearLayout) loginoffPopview
				.findViewById(R.id.loginoff_layout);
		LinearLayout close_project = (LinearLayout) loginoffPopview
				.findViewById(R.id.close_project);
		LinearLayout loginoff = (LinearLayout) loginoffPopview.findViewById(R.id.loginoff);
		LoginOffPopWindow.setFocusable(true);
		LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());//充值背景，camnotfocus机制需要
		// With a background drawable set, a focusable, outside-touchable popup is dismissed by the
		// back key or a tap outside its content.
		LoginOffPopWindow.setOutsideTouchable(true);
		// Tapping the outer layout while the popup is showing dismisses it.
		loginoff_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
			}
		});
		//退出工程
		close_project.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Push is disabled before MyActivityManager.exit is called, and there is no server
				// logout on this path.
				PushAgent.getInstance(Setting.this).disable();
				MyActivityManager.getInstance().exit();
			}
		});
		//注销登录
		loginoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout runs first; the popup is then dismissed, since it is still showing at
				// that point.
				requestLoginOff();
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,Gravity.CENTER, 0, 0);
				}
			}
		});
		// A freshly created window is not showing yet, so this call shows it centred.
		if (LoginOffPopWindow.isShowing()) {
			// 隐藏窗口
			LoginOffPopWindow.dismiss();
		} else {
			// 显示窗口
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0,
					0);
		}
	}
/*-----------------------------------UMneng-----------------------------------------------*/
//友盟更新
	private void updateV() {
		// Manual check with the automatic popup on, over any network, with full rather than delta
		// packages. It uses the same static listener setter as updateVersion, so this listener
		// replaces the silent one.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				dismissProgressDialog();
				// Statuses other than Yes, No and Timeout only dismiss the dialog.
				switch (updateStatus) {
				// 有更新
				case UpdateStatus.Yes:
					
					// Shows the update dialog for the response this check returned.
					UmengUpdateAgent.showUpdateDialog(Setting.this, updateInfo);
					break;
				// 无更新
				case UpdateStatus.No:
					Toast.makeText(Setting.this, "目前版本为最新版本", Toast.LENGTH_SHORT).show();
					break;
				// 超时
				case UpdateStatus.Timeout:
					Toast.makeText(Setting.this, "请求超时，请重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}
	// 检测app版本，看是否需要更新
	private void updateVersion() {
		// Silent check with the automatic popup off, so only the badge signals a new version;
		// statuses other than Yes change nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.forceUpdate(this);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				// 有更新
				case UpdateStatus.Yes:
					update_version = true;
					// update_version was just set true, so this check always takes the VISIBLE
					// branch.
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
/*-----------------------------------UMneng-----------------------------------------------*/  
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String object = null;
			switch (msg.what) {
			case 100: {
				object = (String) msg.obj;
				try {
					HashMap<String, String> parseJSON2Map = JsonUtils.parseJSON2Map(object);
					if (parseJSON2Map != null) {
						final String messge = parseJSON2Map.get("token");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 101: {
				object = (String) msg.obj;
				HashMap<String, String> sms = JsonUtils.getSMS(object);
				if (sms != null) {
					final String IsSuccess = sms.get("status");
					if (IsSuccess.equals("OK")) {
					} else {
					}
				}
				break;
			}
				//获取绑定信息
			case 120:
				// msg.obj is the raw reply text. A JSONException from parsing is caught below and
				// leaves every label unchanged.
				object = (String) msg.obj;
				try {
					HashMap<String, String> parseJSON2Map = JsonUtils
							.parseJSON2Map(object);
					if ("OK".equals(parseJSON2Map.get("status"))) { // no reply (e.g. an expired session) has no states
						final String qqState = parseJSON2Map.get("qqstate");
						final String wechatState = parseJSON2Map.get("wxstate");
						final String weiboState = parseJSON2Map.get("xlwbstate");
						final String phoneState = parseJSON2Map.get("phonestate");
						// 获取绑定情况
						if (!qqState.equals("0")) {
							textView_qqbindstate.setText("已绑定");
						}else{
							textView_qqbindstate.setText("未绑定");
							relativeLayout_bindqq.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent QQBindIntent=new Intent(Setting.this,QQLoginActivity.class);
									QQBindIntent.putExtra("type", "bind");
									QQBindIntent.putExtra("token", sharedPreferencesUtils.getValue("token"));
									startActivity(QQBindIntent);
								}
							});
						}
						if (!wechatState.equals("0")) {
							textView_bind.setText("已绑定");
						}else{
							textView_bind.setText("未绑定");
							relativeLayout_bind.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent WXbindIntent=new Intent(Setting.this,WXEntryActivity.class);
									// The WeChat bind passes type and token through the "setting"
									// preferences, while QQ and Weibo pass them as intent extras.
									editor.putString("type", "bind");
									editor.putString("token", sharedPreferencesUtils.getValue("token"));
									editor.commit();
									startActivity(WXbindIntent);
								}
							});
						}
						if (!weiboState.equals("0")) {
							textView_weibobindstate.setText("已绑定");
						}else{
							textView_weibobindstate.setText("未绑定");
							relativeLayout_bindweibo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent weiboBindIntent=new Intent(Setting.this,WBAuthActivity.class);
									weiboBindIntent.putExtra("type", "bind");
									weiboBindIntent.putExtra("token", sharedPreferencesUtils.getValue("token"));
									startActivity(weiboBindIntent);
								}
							});
						}
						// The phone state decides the badge, the change-password row and its
						// divider, and isPhoneLogin. It overrides what initData set from the
						// nickname.
						if (!phoneState.equals("0")) {
							textView_MessageNumber1.setVisibility(View.GONE);
							textView_phonebindstate.setText("已绑定");
							isPhoneLogin=true;
							//显示更改密码模块
							relativeLayout_changePassword.setVisibility(View.VISIBLE);
							view_changepassword.setVisibility(View.VISIBLE);
						}else{
							textView_MessageNumber1.setVisibility(View.VISIBLE);
							textView_phonebindstate.setText("未绑定");
							isPhoneLogin=false;
							//隐藏更改密码模块
							relativeLayout_changePassword.setVisibility(View.GONE);
							view_changepassword.setVisibility(View.GONE);
							relativeLayout_bindphone.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									SoueightActivity.showBindPhoneActivity(Setting.this);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	//从后台获取绑定信息
	private void getBindInformation() {
		// The GET runs off the main thread with the stored token appended to the URL path. The
		// reply string becomes the obj of message 120, and any exception posts 200 instead.
		new Thread() {
			public void run() {
				Message message;
				try {
					final String result = JsonNet.getDataByGet("http://203.0.113.10/m/user/bindingState/"
							+ sharedPreferencesUtils.getValue("token"),
							"utf-8", false, conn);
					message = handler.obtainMessage(120, result);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	/**
	 * 注销登录
	 */
	private void requestLoginOff() {
		editor.putString("type", "login").commit(); // the login screen stays open only with this type, as Welcome sets it
		if(PublicMethodUtils.isNetworkAvalible(this)){
			// The path is built before the token is cleared below, so the request carries the
			// session's token.
			final String path = "http://203.0.113.10/m/login/logout/" + sharedPreferencesUtils.getValue("token");
			new Thread() {
				public void run() {
					try {
						final String result = JsonNet.getDataByGet(path, "utf-8", false, conn);
						handler.obtainMessage(101, result);
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(200);
						dismissProgressDialog();
					}
					
				};
			}.start();
			// The steps below run at once on the main thread, without waiting for the server
			// reply.
			Constants.FLAG_SHOWNOTIFICATION = false;
			MyActivityManager.getInstance().exit();
			//清空token
			sharedPreferencesUtils.putData("token", "");
			//清空好友列表
			sharedPreferencesUtils.putData("myFriendBeanlist", "");
			sharedPreferencesUtils.putData("flag_status_alive", "true");
			//注销登录成功,让Service进入登陆界面状态
			SocketService.start(this, "com.caldadex.soo8.action.SOCKET_LOGOFF");
			MyActivityManager.getInstance().logout(null);

			// Phone-bound accounts go to Logout, and all others to WXEntryActivity. isPhoneLogin
			// reflects the last binding reply.
			if(isPhoneLogin){
				Intent intent_login = new Intent(Setting.this,Logout.class);
				startActivity(intent_login);
			}else{
				Intent intent_changeAccount = new Intent(Setting.this, WXEntryActivity.class);
				startActivity(intent_changeAccount);
			}
			finish();
		}else{
			// Offline path: no server request, no friend-list clear and no socket-service call;
			// only the token is cleared before the same screen choice.
			MyActivityManager.getInstance().exit();
			sharedPreferencesUtils.putData("token", "");//记录token为空
			MyActivityManager.getInstance().logout(null);
			if(isPhoneLogin){
				Intent intent_login = new Intent(Setting.this,Logout.class);
				startActivity(intent_login);
			}else{
				Intent intent_changeAccount = new Intent(Setting.this, WXEntryActivity.class);
				startActivity(intent_changeAccount);
			}
			finish();
		}
		// The chat logout runs on both paths, and its callbacks do nothing.
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * 自动注册判断socket状态广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("20150109", "SocketService.ISLOGOFF = "+Constants.ISLOGOFF);
			Log.i("20150109", "projectout = "+Constants.projectout);
			// The socket service is stopped only when both Constants.projectout and
			// Constants.ISLOGOFF are true; upload replies are only logged.
			if ("com.caldadex.soo8.action.SOCKET_RESP_LOGOUT".equals(action)) {
				Log.i("20150106", "接到Socket注销登陆的消息");
				//退出工程并且退出登录所发过来的广播
				if(Constants.projectout && Constants.ISLOGOFF){
					SocketService.stop(Setting.this,true);
				}
			} else if ("com.caldadex.soo8.action.SOCKET_RESP_UPLOAD".equals(action)) {
				Log.i("20150106", "接到上传成功的消息");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so the about row's normal click still
		// follows.
		return false;
	}
}
