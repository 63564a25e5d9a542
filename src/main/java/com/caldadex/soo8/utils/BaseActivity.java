/*
 * Serves as a shared Activity base that other screens extend to get photo capture, share menus and
 * phone registration. onCreate registers the activity with MyActivityManager, starts push and
 * analytics, creates the FetchImageUtils helper and the WeChat, QQ and Weibo share clients, and
 * restores the photo path and crop flag that onSaveInstanceState stored. Camera, crop and gallery
 * results return through onActivityResult, are rescaled and saved, and end at the protected
 * onPickSuccessed(String) or onPickFailed hooks. The registration popup runs its network calls on
 * background threads and posts the replies as Message codes to the single handler. That handler
 * chains the SMS code, register, bind and login steps and works with two countdown timers.
 */
package com.caldadex.soo8.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ndktools.javamd5.Mademd5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.caldadex.easemob.chatuidemo.utils.CommonUtils;
import com.caldadex.soo8.AddNewFriends;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.TracePatSendActivity;
import com.caldadex.soo8.actionplus.SouAddFriendLocation;
import com.caldadex.soo8.album.CameraActivity;
import com.caldadex.soo8.album.WXShareDialog;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.chatgroup.AddChatGroup;
import com.caldadex.soo8.view.ProgressiveDialog;
import com.caldadex.soo8.wxapi.QQLoginUtil;
import com.caldadex.soo8.zxing.activity.CaptureActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so that onNewIntent can pass share results from the Weibo
 * client to onResponse.
 */
public class BaseActivity extends Activity implements IWeiboHandler.Response{
	/**
	 * Created while the object is constructed, before onCreate runs, and holds the uid, nickname,
	 * phone and account values that the methods below read and write.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	/**
	 * mPopupWindow is the drop-down add menu built by openPopWindow; LoginOffPopWindow is the
	 * full-screen registration popup that openRegisterPop builds once and reuses.
	 */
	public PopupWindow mPopupWindow,LoginOffPopWindow;
	/**
	 * popupWindow is the add menu's content view, which dispatchTouchEvent also uses for its hit
	 * test; loginoffPopview is inflated on first use and kept.
	 */
	private View popupWindow,loginoffPopview;
	private LinearLayout action_share, add_group, action_open,
			action_add_friend;
	private EditText tv_phone,tv_verification;
	private Tencent mTencent;
	IWeiboShareAPI mWeiboShareAPI;		//新浪微博
	/**
	 * The quoted 'IMG' is literal text and the rest is the current date and time down to the
	 * second, so two photos taken within the same second get the same name.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
	/**
	 * Created lazily by the private onPickSuccessed and released in onDestroy.
	 */
	MediaScannerConnection connection;
	public String unique_device_ID;
	/**
	 * type holds the bind argument of openRegisterPop; any value containing "bind" switches
	 * registration to the phone-binding request and changes the button and dialog texts.
	 */
	private String deviceToken,token,
	type;			//注册是否是绑定用账号
	private String account;
	private ImageView showPopWindow;
	/**
	 * Set by openPopWindow; the toasts in AuthListener and onResponse use this context instead of
	 * the activity.
	 */
	private Context context;
	private Button button_register;
	/**
	 * savePictruefailure is derived from the recorded video file's length; doCrop decides whether
	 * a camera result is sent to the crop screen first.
	 */
	private boolean savePictruefailure,doCrop;
	private TextView button_sms;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * mCurrentPath is the photo file being captured or last picked; s_editText_sms is the
	 * verification code, either typed or filled in from an incoming SMS.
	 */
	private String mCurrentPath,s_editText_sms;
	/**
	 * Holds the phone number that getSMS reads from tv_phone; the register button refuses to
	 * continue while it is empty.
	 */
	private String s_editText_password;
	private Oauth2AccessToken mAccessToken;
	protected NotificationManager notificationManager;
	// 分享到微信
	private IWXAPI iWXApi;
	// 分享到微信对话框
	private WXShareDialog shareDialog_WX;

	// 应用APPid
	private final String APP_ID_QQ = "YOUR_QQ_APP_ID";

	// http带cookie
	protected static HttpURLConnection conn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to MyActivityManager before any other setup is done.
		MyActivityManager.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();		//注册umeng推送
		MobclickAgent.setDebugMode(true);				//调试模式
		getWindow().setBackgroundDrawable(null);//设置默认背景为null
		// The helper is created once per instance and wired to callback, so gallery results take
		// the same resize path as camera results.
		if (mFetchImageUtil == null) {
			mFetchImageUtil = new FetchImageUtils(this, Constants.CACHE_UPLOAD_PATH);		//获取照片等
			mFetchImageUtil.setCallback(callback);
		}
		// The helper's state is restored first and then this class's own path and crop flag, so a
		// capture still in progress survives the activity being recreated while the camera is
		// open.
		mFetchImageUtil.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentPath = savedInstanceState.getString("base_current_path");
			doCrop = savedInstanceState.getBoolean("base_do_crop", false);
		}
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Device ID from TelephonyManager; this can be null on devices that have no ID to report.
		unique_device_ID = tm.getDeviceId();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// 注册到微信
		iWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
		iWXApi.registerApp("YOUR_WX_APP_ID");
		
		// 创建QQ的tencent实例
		mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
		
		//新浪微博，创建微博分享实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(BaseActivity.this, "YOUR_WEIBO_APP_KEY");
				
		mWeiboShareAPI.registerApp();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onCreate reads back; mFetchImageUtil is always set by onCreate
		// before this can run.
		mFetchImageUtil.onSaveInstanceState(outState);
		outState.putString("base_current_path", mCurrentPath);
		outState.putBoolean("base_do_crop", doCrop);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the media scanner binding and the shared HTTP connection, and cancels
		// timerSetVisible so that its task stops posting to handler after the activity is gone.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		
		if (conn != null) {
			conn.disconnect();
		}
		if (timerSetVisible != null) {
			timerSetVisible.cancel();
			timerSetVisible = null;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tells the chat SDK that this activity is in the foreground again.
		EMChatManager.getInstance().activityResumed();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	
	}
	
	ProgressiveDialog dialog;
	/**
	 * Creates one dialog lazily and reuses it. A null or empty msg keeps the previous text. If the
	 * activity is finishing before any dialog exists, dialog stays null and the resulting
	 * exception is swallowed, so nothing is shown.
	 */
	public void showProgressDialog(String msg) {
		if(dialog == null && this !=null && !isFinishing()){
			dialog = new ProgressiveDialog(this);
		}
		try {
			if (!TextUtils.isEmpty(msg)) {
				dialog.setMessage(msg);
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Dismissal errors, such as a window that is already detached, are ignored.
	 */
	public void dismissProgressDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Request codes for the camera and crop steps; the video result uses the literal 123.
	 * IMAGE_SIZE is passed to BitmapUtils.scaleBitmap, and DEFAULT_CROP_SIZE sets both the crop
	 * aspect ratio and the output size.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x1001;
	private static final int REQUEST_CODE_CROP = 0x1002;
	private static final int IMAGE_SIZE = 720;
	private static final int DEFAULT_CROP_SIZE = 320;
	FetchImageUtils mFetchImageUtil;		//获取照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper gets the first chance at each result; only codes it does not claim fall
		// through to this class's own request codes.
		if (mFetchImageUtil.catchRequestCode(requestCode)) {
			mFetchImageUtil.onActivityResult(requestCode, resultCode, data);	//启用获取图片方法
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {		//拍摄的图片
			if (resultCode == RESULT_OK) {	
				if (doCrop) {
					// The crop intent writes its output back over the same file, so the crop
					// branch below reads mCurrentPath again.
					cropImageUriCamera(new File(mCurrentPath), REQUEST_CODE_CROP);		//执行裁剪
				} else {
					onPickSuccessed(data, mCurrentPath);	//放入照片
				}
			} else {
				onPickFailed();
			}
		} else if (requestCode == REQUEST_CODE_CROP) {
			if (resultCode == RESULT_OK) {
				onPickSuccessed(data, mCurrentPath);	//裁剪后的照片
			} else {
				onPickFailed();
			}
		} else if (requestCode == 123 && data != null) {		//发送视频
			String videopath = data.getStringExtra("uri");	//获得视频路径
			Intent videosendIntent = new Intent(BaseActivity.this,
					TracePatSendActivity.class);
			videosendIntent.putExtra("video_url", true);
			videosendIntent.putExtra("picture_url", videopath);
			final File file = new File(videopath);
			if (file.length() > 0){
				savePictruefailure = false;
			}else {
				savePictruefailure = true;
			}
			if (savePictruefailure) {
				ToastUtil.toast(
						getApplicationContext(),"视频保存失败");
			} else {
				startActivity(videosendIntent);
				
			}
		}
	}
	/**   
	* 压缩并保存选取的图片，然后让媒体库扫描，失败时调用onPickFailed
	* @param data
	* @param file 
	*/ 
	private void onPickSuccessed(Intent data, final String file) {
		// An empty path returns at once without calling onPickFailed, so nothing is deleted.
		if (TextUtils.isEmpty(file)) {
			return;
		}
	
		// Scales the image with IMAGE_SIZE and then overwrites the original file with the scaled
		// bitmap.
		Bitmap bm = BitmapUtils.scaleBitmap(file, IMAGE_SIZE);
		if (bm == null) {
			onPickFailed();
			return;
		}
		
		BitmapUtils.saveBitmap(file, bm);
		
		// Recycling right after the save frees the pixel memory, because only the file is used
		// from here on.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		
		// connect is asynchronous, so on the first call the scan starts in onMediaScannerConnected
		// and isConnected below is still false, which prevents a double scan. Later calls reuse
		// the connection and scan directly.
		if (connection == null) {
			connection = new MediaScannerConnection(BaseActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					connection.scanFile(mCurrentPath, null);
				}

				@Override
				public void onScanCompleted(final String path, Uri uri) {
					// onScanCompleted runs off the UI thread, so the hook, which subclasses may
					// use to update views, is moved onto the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPickSuccessed(path);
						}
						
					});
				}
			});
			connection.connect();
		}
		
		if (connection.isConnected()) {
			connection.scanFile(mCurrentPath, null);
		}
		
	}

	/**
	 * Subclasses override this to use the finished file; the base version only records the path in
	 * mCurrentPath.
	 */
	protected void onPickSuccessed(String file) {
		mCurrentPath = file;
	}
	
	/**
	 * Removes the partly written capture file. For gallery picks, mCurrentPath was set to null in
	 * doPickPhotoFromGallery, so nothing is deleted unless a hook set it again.
	 */
	protected void onPickFailed() {
		if (mCurrentPath != null) {
			File file = new File(mCurrentPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Unlike the private onPickSuccessed, this path does not run a media scan, and a null bitmap
	 * just returns without calling onPickFailed.
	 */
	private FetchImageUtils.OnPickFinishedCallback callback = new FetchImageUtils.OnPickFinishedCallback() {

		@Override
		public void onPickSuccessed(Intent data, final String file) {
			if (TextUtils.isEmpty(file)) {
				return;
			}
			final Bitmap bm = BitmapUtils.scaleBitmap(file, IMAGE_SIZE);
			if (bm == null) {
				return;
			}
			
			BitmapUtils.saveBitmap(file, bm);
			
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The BaseActivity.this qualifier is needed because a plain name lookup stops
					// at the callback's own two-argument onPickSuccessed and would not compile
					// with one argument.
					BaseActivity.this.onPickSuccessed(file);
				}
				
			});
		}

		@Override
		public void onPickFailed() {
			BaseActivity.this.onPickFailed();
		}
		
	};
	
	/**
	 * Resets mCurrentPath so that a stale camera path is not reused or deleted, then asks the
	 * helper for a 320 by 320 pick.
	 */
	public void doPickPhotoFromGallery(boolean crop) {
		this.doCrop = crop;
		mCurrentPath = null;
		
		mFetchImageUtil.doPickPhotoFromGallery(callback, DEFAULT_CROP_SIZE, DEFAULT_CROP_SIZE, crop, true);
	}
	
	/**
	 * Builds a fresh timestamped path, removes any file left with the same name, creates the
	 * parent folders and an empty file, and passes the path to CameraActivity in the
	 * "extra_file_path" extra.
	 */
	public void doTakePhoto(boolean crop) {
		this.doCrop = crop;
		
		mCurrentPath = getGalleryFileName();
		
		File file = new File(mCurrentPath);
		if (file.exists()) {
			file.delete();		
		}
		
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		// If createNewFile fails, the error is only logged and the camera is still launched with
		// the path.
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Intent campreIntent = new Intent(this, CameraActivity.class);		//启动照相机
		campreIntent.putExtra("extra_file_path", mCurrentPath);
		startActivityForResult(campreIntent,REQUEST_CODE_TAKE_PICTURE);
	}
	
	private String getGalleryFileName() {
		Date date = new Date(System.currentTimeMillis());
		
		// Builds the path from the external storage root, then DCIM/Camera, then the formatted
		// name with a .jpg ending.
		return Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + dateFormat.format(date) + ".jpg";
	}
	
	private void cropImageUriCamera(File file, int requestCode) {
		// Equal aspect values give a square crop box, and the output is 320 by 320 pixels.
		// EXTRA_OUTPUT writes the result over the source file, and return-data false keeps the
		// bitmap out of the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", DEFAULT_CROP_SIZE);// 裁剪框比例
		intent.putExtra("aspectY", DEFAULT_CROP_SIZE);
		intent.putExtra("outputX", DEFAULT_CROP_SIZE);// 输出图片大小
		intent.putExtra("outputY", DEFAULT_CROP_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	
	/**   
	* 菜单下按钮设置为头像       
	* @param menu 
	*/ 
	public void setMenuHeaderIcon(Menu menu) {
		// With no saved portraitUrl, the menu item is left alone, and that includes its title.
		String url = SharedPreferencesUtils.getInstance(MyActivityManager.getInstance()).getData("portraitUrl", null);
		if (!TextUtils.isEmpty(url)) {
			final MenuItem item = menu.findItem(R.id.action_person);		//获取头像
			if (item != null) {
				// The image loads asynchronously, so the icon changes later and only if the load
				// succeeds, while the nickname title below is set at once.
				ImageLoader.getInstance().loadImage(url, MyActivityManager.getInstance().getDefaultDisplayOptions(),
						new SimpleImageListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									item.setIcon(new BitmapDrawable(BaseActivity.this.getResources(), loadedImage));
								}
								
							}
							
				});
				menu.findItem(R.id.action_person).setTitle(sharedPreferencesUtils.getValue("nickname"));		//把昵称放上去 
			}
		}
	}
	
	protected void notifyNewMessage(EMMessage message) {
		//实例化通知
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(getApplicationInfo().icon)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true);
		
		// The ticker text starts as the message digest from CommonUtils; the sender name is then
		// looked up as follows. If the sender is the user's own uid, the saved nickname is used.
		// Otherwise the first LIST_IM entry whose fid matches is used.
		String ticker = CommonUtils.getMessageDigest(message, this);
		if (message.getType() == EMMessage.Type.TXT) {
			// Any bracket pair with two or three characters inside becomes a sticker label:
			// "hi[ok]" turns into "hi[表情]", while "[a]" and "[abcd]" are left as they are.
			ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
		}
		
		String username = message.getFrom();

		if(username != null && username.equals(sharedPreferencesUtils.getValue("uid"))){
			username = sharedPreferencesUtils.getValue("nickname");
		}else if ( MyActivityManager.LIST_IM != null){
			int size = MyActivityManager.LIST_IM.size();
			for ( int i = 0; i < size; i++){
				MyFriendBean friendBean = MyActivityManager.LIST_IM.get(i);
				String uid = friendBean.getFid();
				String noteName = friendBean.getNoteName();
				
				if (username.equals(uid)) {
					String value;
					//有备注名字
					if (!TextUtils.isEmpty(noteName) && !"null".equalsIgnoreCase(noteName)) {
						value = noteName;
					}else{
						value = friendBean.getNickname();
					}
					
					if (value != null) {
						username = value;
					}
					break;
				}
			}
		}
		
		// The message's "nickname" attribute, with a single space as its default, is the fallback
		// sender name for the ticker.
		String nickname = message.getStringAttribute("nickname", " ");
		String notificationMessage = message.getStringAttribute("wxnotification", " ");
		// Saves "notificationmessage" as "1" when the message carries the "wxnotification"
		// attribute with that same value.
		if (notificationMessage != null && notificationMessage.equals("wxnotification")) {
			sharedPreferencesUtils.putData("notificationmessage", "1");
		}
		
		// The resolved name is used only when it is non-empty and shorter than 15 characters; a
		// 15-character name falls back to the nickname attribute.
		if (username != null && !username.equals("") && username.length() < 15) {
			mBuilder.setTicker(username +": " + ticker);
		}else{
			mBuilder.setTicker(nickname+": " + ticker);
		}

		Log.d("database", "baseactivity");

		Intent intent = new Intent(this, SoueightActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP reuses a SoueightActivity that is already at the top, and FLAG_ONE_SHOT lets
		// the PendingIntent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);
		
		Notification notification = mBuilder.getNotification();
		// Both calls use the fixed notifiId of 11, so each new message takes the same notification
		// slot.
		notificationManager.notify(notifiId, notification);
		notificationManager.cancel(notifiId);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 应用程序是否在前台运行
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Returns true only when a running process whose name exactly equals the package name has
		// foreground importance. A null process list gives false, and processes with names like
		// "package:suffix" are not counted.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private static final int notifiId = 11;		//通知id
	
	
	/**
	 * Callbacks for Weibo authorisation. A valid session only stores the token; an invalid
	 * session, a cancel or an exception each shows a toast through the context field and finishes
	 * the activity.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (!mAccessToken.isSessionValid()) {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					// Adds the authorisation code from the bundle to the failure text when one was
					// returned.
					message = message + "\nObtained the code: " + code;
					
				}
				Toast.makeText(context,
						message, Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "用户取消", 
					Toast.LENGTH_LONG).show();
			finish();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context,
					"获取权限失败: " + e.getMessage(), 
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Builds a new popup on every call. It is not focusable but is touchable outside, and it drops
	 * below the add icon shifted 110 dp to the left, converted to pixels. Each menu item starts
	 * its screen and then dismisses the popup.
	 */
	protected void openPopWindow(ImageView add, final Context context) {
		this.context = context;
		showPopWindow = add;
		popupWindow = LayoutInflater.from(this).inflate(
				R.layout.soueightpopup_window, null);
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update();

		int dip2px = PublicMethodUtils.dip2px(this.getApplicationContext(),
				110);
		mPopupWindow.showAsDropDown(add, - dip2px, 0);

		int[] location = new int[2];
		add.getLocationOnScreen(location);
		action_add_friend = (LinearLayout) popupWindow.findViewById(R.id.action_add_friend);
		action_add_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Adding friends needs a saved phone that is non-empty and not the literal "null";
				// otherwise DiaLogUtils shows its dialog.
				String phone = sharedPreferencesUtils.getData("phone", "");
				if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
					Intent intent = new Intent(context, AddNewFriends.class);
					startActivity(intent);
					
				} else {
					DiaLogUtils.ShowDialog(context);
				}
				
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		action_open = (LinearLayout) popupWindow.findViewById(R.id.action_open);
		action_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent_open = new Intent(context,
						CaptureActivity.class);
				startActivity(intent_open);
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		add_group = (LinearLayout) popupWindow.findViewById(R.id.add_group);
		add_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddChatGroup.startActivityCreateGroup(context);
				
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		action_share = (LinearLayout) popupWindow.findViewById(R.id.action_share);
		action_share.setOnClickListener(new View.OnClickListener() {
			// 分享点击事件,弹出分享对话框
			@Override
			public void onClick(View arg0) {

				// The share dialog is created once and reused, while its listener is set again on
				// every click.
				if (shareDialog_WX == null) {
					shareDialog_WX = new WXShareDialog(context);
				}

				shareDialog_WX.setOnClickListener(new WXShareDialog.OnBtnClickListener() {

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
						shareToWeibo();
					}

					@Override
					public void onShareQQ() {
						// 检测手机是否安装QQ客户端,如果安装则分享到QQ好友,否则分享到QQ空间
						boolean isAppInstalled = PublicMethodUtils.isQQClientAvailable(BaseActivity.this);
						if (isAppInstalled) {
							shareToQQ();
						} else {
							shareToQQzone();
						}
					}

				});

				shareDialog_WX.show();

				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
	}
	
	/*将消息分享给QQ*/
	private void shareToQQ() {
		// Sends a fixed title, summary, target page and image URL; the listener is null, so the
		// result of the share is not reported back.
		final Bundle params = new Bundle();  
		// 表示本次分享的是图文消息  
		params.putInt("req_type", 1);  
		params.putString("title", "亲，快加我为好友，看我现在在哪儿？");  
		params.putString("summary", "一起搜8吧！wap.share.example<全球位置互动移动平台>");  
		params.putString("targetUrl", "http://wap.share.example/");  
		params.putString("imageUrl", "http://203.0.113.2:8081/resources/images/app/applogo.png");  
		mTencent.shareToQQ(this, params, null);  
	}
	
	
	/*将消息分享到QQ空间*/
	private void shareToQQzone() {
		final Bundle params = new Bundle();  
		// 表示本次分享的是图文消息  
		params.putInt("req_type", 1);  
		params.putString("title", "亲，快加我为好友，看我现在在哪儿？");  
		params.putString("summary", "一起搜8吧！wap.share.example<全球位置互动移动平台>");  
		params.putString("targetUrl", "http://wap.share.example/");  
		// The Qzone share takes a list of image URLs instead of a single string, and it also sets
		// cflag to 1.
		ArrayList<String> imageUrls = new ArrayList<String>();  
		imageUrls.add("http://203.0.113.2:8081/resources/images/app/applogo.png");  
		params.putStringArrayList("imageUrl", imageUrls);  
		params.putInt("cflag", 1);
		mTencent.shareToQzone(this, params, null);  
	}
	
	
	/*分享到新浪微博*/
	private void shareToWeibo() {
		// 获取微博客户端是否安装
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		

		// The share request is sent only when the Weibo client is installed; otherwise a toast
		// asks the user to install it.
		if (isInstalledWeibo) {
            sendMultiMessage(true);
        } else {
        	ToastUtil.toast(this,"请安装微博");
        }
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.shareapp_text);
		return textObject;
	}

	/*向微博客户端发送分享请求*/
	private void sendMultiMessage(boolean hasText) {
		// Builds a text-only message from shareapp_text; the transaction id is the current time in
		// milliseconds as a string.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(this, request);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its share result as a new Intent to this activity, and
        // handleWeiboResponse passes that result on to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

   /**
    * 接收微博客户端返回的分享结果
    */
   @Override
   public void onResponse(BaseResponse baseResp) {
       // Error codes other than 0, 1 and 2 are ignored without any toast.
       switch (baseResp.errCode) {
       case 0:		//成功
    	   ToastUtil.toast(context,"分享成功");
           break;
       case 1:		//取消
           ToastUtil.toast(context,"取消分享");
           break;
       case 2:		//失败
    	   ToastUtil.toast(context,"分享失败");
           break;
       }
   }
	
	// 封装微信消息并发送给微信
	private void shareToWeiXin(boolean isTimeline) {
		// 检测是否安装了微信
		if (!iWXApi.isWXAppInstalled()) {
			ToastUtil.toast(this,R.string.install_weixin);
			return;
		} 

		WXTextObject text = new WXTextObject();
		text.text = getString(R.string.shareapp_text);

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = text;

		msg.title = getString(R.string.shareapp_text);
		msg.description = getString(R.string.shareapp_text);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		iWXApi.sendReq(req);
		showProgressDialog(null);
	}

	private String buildTransaction(final String type) {
		// A null type gives only the millisecond digits; otherwise the type is put in front, so
		// "text" with a time of 12345 gives "text12345".
		return (type ==null) ? String.valueOf(System
				.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * The content view must contain the iv_serach, add and imageView_back views, or
	 * setOnClickListener will fail on a null view. The add icon toggles the popup menu on and off.
	 */
	public void addActionBarAction(final Context context) {
		ImageView iv_serach = (ImageView) BaseActivity.this.findViewById(R.id.iv_serach);
		iv_serach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_search_care = new Intent(context,SouAddFriendLocation.class);
				BaseActivity.this.startActivity(i_search_care);
			}
		});

		final ImageView add = (ImageView) BaseActivity.this.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					openPopWindow(add, context);
				}
			}
		});

		ImageView imageView_back = (ImageView) BaseActivity.this
				.findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaseActivity.this.finish();
			}
		});
	}
	
	/**
	 * If the load fails, the ImageView keeps whatever it showed before.
	 */
	public void setImage(final ImageView imageview, String portraitUrl){
		ImageLoader.getInstance().loadImage(portraitUrl,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SimpleImageListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							imageview.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
	}
	
	
	/** 加载网路图片*/
	public void setImage(String pictureurl, final ImageView imageView_picture){
		ImageLoader.getInstance().loadImage(pictureurl,
				MyActivityManager.getInstance().getDefaultDisplayOptions(),
				new SimpleImageListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							imageView_picture.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						imageView_picture.setImageResource(R.drawable.mypicture);
					}
				});
	}
	
	/**
	 * The popup and its views are inflated only on the first call. Later calls update the bind
	 * mode, token and device token and set the button listeners again. The method toggles the
	 * popup: if it is showing, it is dismissed and the SMS receiver is released; otherwise it is
	 * shown centred.
	 */
	public void openRegisterPop(String bind,String tokenO,String devicetoken) {
		if(loginoffPopview ==null){
			loginoffPopview = getLayoutInflater().inflate(R.layout.registerpopactivity, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			tv_phone = (EditText) loginoffPopview.findViewById(R.id.tv_phone);
			tv_verification = (EditText) loginoffPopview.findViewById(R.id.tv_verification);
			button_sms = (TextView) loginoffPopview.findViewById(R.id.tv_verification_code);
			button_register = (Button) loginoffPopview.findViewById(R.id.b_confirm);
			tv_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			LoginOffPopWindow.setFocusable(true);
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
			LoginOffPopWindow.setOutsideTouchable(false);
		}
		// The "setting" preferences editor is kept in a field because handler case 250 writes the
		// account through it.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = settings.edit();
		type =bind;
		token = tokenO;
		deviceToken = devicetoken;
		button_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS receiver is registered before the code is requested, so a code that
				// arrives quickly is still caught.
				getPutSMS();
				getSMS();
			}
		});
		button_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is only stored when the SMS button calls getSMS, so a code must have
				// been requested before registration can continue.
				if (TextUtils.isEmpty(s_editText_password)) {
					ToastUtil.toast(getApplicationContext(),"请输入手机号");
				}else{
					s_editText_sms  = tv_verification.getText()
						.toString();
					if (tv_verification.getText().toString().equals("")) {
						ToastUtil.toast(getApplicationContext(),"请输入验证码");
					}else {
						registerMethod();
					}
					
				}
			}
		});
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
				smsReceiver = null;
			}
			
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0, 0);
		}
	}
	
	
	/**
	 * At most one receiver is registered at a time; it is released when the popup closes and in
	 * the handler's default case.
	 */
	private BroadcastReceiver smsReceiver;
	//监听短信，自动提取验证码
	private void getPutSMS(){
		if (smsReceiver == null) {
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
			filter2.setPriority(Integer.MAX_VALUE);
			smsReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						byte[] pdu = (byte[]) obj;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						String message = sms.getMessageBody();
						String from = sms.getOriginatingAddress();
						Log.d("logo", "from     " + from);
						if (!TextUtils.isEmpty(from)) {
							String code = PublicMethodUtils.patternCode(message);

							if (!TextUtils.isEmpty(code)) {
								handler.sendMessage(handler.obtainMessage(109, code));
							}
						}
					}
				}
			};
			registerReceiver(smsReceiver, filter2);
		}
	
	}
	

	private Map<String, String> params2;
	private Boolean is_getSMS;		//判断是否获得短信
	//获取验证码
	private void getSMS(){
		// The number must pass isMobileNum and be exactly 11 characters long. The register button
		// is disabled and the 60-second countdown starts before the GET request runs on its own
		// thread; the reply comes back as 101, or 200 if the request fails.
		s_editText_password = tv_phone.getText().toString();
		Log.i("registerlog", "请求获取验证码");
			if (s_editText_password != null && PublicMethodUtils.isMobileNum(s_editText_password)
					&& s_editText_password.length() == 11 && s_editText_password != "") {
				button_register.setClickable(false);
			getTimer();						//获取验证码定时器
			new Thread() {
				@Override
				public void run() {
					
					Message message = null;
					try {
						String dataByPost = JsonNet.getDataByGet("http://203.0.113.1/m/user/sendVerification/REGISTERED/"+s_editText_password, "utf-8",
								false,conn);
						Log.i("dataByPost短信验证码--->>>", dataByPost);
						message = handler.obtainMessage(101, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			}.start();			
			}else {
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(),"请输入正确的手机号码");
			}
		
	}

	
	
	//注册方法
	public void registerMethod() {
		// Resets is_getSMS, checks the phone again, and shows a progress text that depends on the
		// mode. showProgressDialog(null) keeps that text on screen. When the code is empty, no
		// request is sent.
		is_getSMS = false;
		Log.i("registerlog", "点击注册按钮：进行注册");
		if (!TextUtils.isEmpty(s_editText_password)) {
			if (s_editText_password != null && PublicMethodUtils.isMobileNum(s_editText_password)
					&& s_editText_password.length() == 11) {
					if (s_editText_password != null
							&& !s_editText_password.equals("")) {
						if (type != null && type.contains("bind")) {
							showProgressDialog("正在绑定");
						}else
							showProgressDialog("正在注册");
						if (!TextUtils.isEmpty(s_editText_sms)) {
							showProgressDialog(null);
							button_register.setClickable(false);
							
							//创建注册时的参数
							params2 = new HashMap<String, String>();
							
							// The password is sent as an upper-case MD5 hex string, and the phone
							// number is used for both the nickname and nickName keys.
							Mademd5 md5 = new Mademd5();
							params2.put("phone", s_editText_password);
							params2.put("verification", s_editText_sms);
							
							String name = sharedPreferencesUtils.getData("nickname", null);
							if (!PublicMethodUtils.isMobileNum(s_editText_password) && !TextUtils.isEmpty(name) && name.startsWith("F") && name.length()==11) {	//F开头的ID，使用保存的自动登录密码
								String password = sharedPreferencesUtils.getData("autologin_password", md5.toMd5(s_editText_password).toUpperCase());
								params2.put("password", password);
								
							}
							else if ("bind".equals(type) && !TextUtils.isEmpty(name) && name.startsWith("F")&& name.length()==11) {	//绑定时默认密码为000000
								// In bind mode, with a saved nickname that starts with F and is 11
								// characters long, the saved autologin_password is used, with the
								// MD5 of "000000" as its default.
								String password = sharedPreferencesUtils.getData("autologin_password", md5.toMd5("000000").toUpperCase());
								params2.put("password", password);
							}
							else{
								params2.put("password", md5.toMd5("000000").toUpperCase());	//密码默认为000000
							}
							params2.put("nickname", s_editText_password);		//昵称为手机号
							params2.put("nickName", s_editText_password);
							
							// Bind requests also send the token passed to openRegisterPop and the
							// saved account.
							if (type != null && type.contains("bind")) {
								Log.i("0602", "type1"+params2.keySet());
								params2.put("token", token);
								params2.put("account", sharedPreferencesUtils.getValue("account"));
								Log.i("0602", "type2"+params2.keySet());
								}
							
							// Bind posts to bindingPhone and its reply comes back as message 106;
							// registration posts to registered and its reply comes back as 100;
							// any exception is reported as 200.
							if (type != null && type.contains("bind")) {
								new Thread() {
									@Override
									public void run() {
										Log.i("0601", "手机绑定"+params2.keySet());
										Message message = null;
										try {
											String dataByPost = JsonNet.getDataByPost("http://203.0.113.1/m/user/bindingPhone",
													params2, "utf-8", false, conn);
											message = handler.obtainMessage(106, dataByPost);
										} catch (Exception e) {
											e.printStackTrace();
											message = handler.obtainMessage(200, e.getMessage());
										}
										handler.sendMessage(message);
									}
								}.start();
							} else {
								new Thread() {
									@Override
									public void run() {
										Log.i("0602", "http://203.0.113.1/m/user/registered" +"--"+params2.keySet());
										Message message = null;
										try {
											String dataByPost = JsonNet.getDataByPost("http://203.0.113.1/m/user/registered",
													params2, "utf-8", false, conn);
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
			}else {
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(),"请输入正确的手机号码");
			}
		}
	}

	
	
	/**
	 * timer and time drive the resend countdown on the SMS button; timerSetVisible and
	 * time_SetVisible drive the timeout for the progress dialog.
	 */
	private Timer timer;
	private int time;
	private Timer timerSetVisible;
	private int time_SetVisible;
	
	public void getTimer() {
		// Shows the progress dialog and sets the register button label for the current mode. Then
		// a task runs every 1000 ms starting at once: it posts a UI update and then decrements
		// time from 60. The label counts down, and when the UI update sees time at 0 or below, the
		// button text is restored, the button becomes clickable again and the timer is cancelled.
		showProgressDialog("正在获取验证码");
		if (type != null && type.contains("bind")) {
			button_register.setText("点击绑定");	
		}else			
			button_register.setText("点击注册");														//绑定和注册不同的文字提示
		if (timer == null) {
			timer = new Timer();
		}
		time = 60;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (time > 0) {
							button_sms.setText(time + "秒后重发");												//获取验证码文字提示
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
		}, 0L, 1000L);
	}
	
	
	public void getTimerSetVisible() {
		// Started after a code is sent successfully. The task ticks once a second from 60, and
		// when a posted update sees 45 or less, about 15 seconds later, it closes the dialog if no
		// code has been entered yet and cancels itself.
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
						if (time_SetVisible <= 45&&timerSetVisible != null) {
							if (s_editText_sms == null||s_editText_sms=="") {
								dismissProgressDialog();
							}
							timerSetVisible.cancel();
							timerSetVisible = null;
						}
					}
				});
				time_SetVisible--;
			}
		}, 0L, 1000L);
	}
	
	private void login(String phoneNumber, String password) {
		Log.i("registerlog", "进行登陆");
		// Needs an 11-character number that passes isMobileNum and a non-empty password. It sends
		// the upper-case MD5 of the password with the device token and firstLogin true, and the
		// reply comes back as message 102.
		if (phoneNumber != null && PublicMethodUtils.isMobileNum(phoneNumber) && phoneNumber.length() == 11) {
			if (!TextUtils.isEmpty(password)) {
				button_register.setClickable(false);
				final Map<String, String> params = new HashMap<String, String>();
				Mademd5 md5 = new Mademd5();
				params.put("phone", phoneNumber);
				params.put("password", md5.toMd5(password).toUpperCase());
				params.put("deviceToken", deviceToken);
				params.put("firstLogin", "true");
				Log.i("dataByPost登陆--->>>", deviceToken+"--111");
				Log.i("registerlog", "进行登陆时的参数"+params.keySet());
				showProgressDialog("正在登陆");
				new Thread() {
					@Override
					public void run() {
						Message message = null;
						try {
							Log.i("URLUtils.url+URLUtils.LOGIN--->>>", "http://203.0.113.1/m/login/login");
							String dataByPost = JsonNet.getDataByPost("http://203.0.113.1/m/login/login", params, "utf-8", false,conn);
							Log.i("registerlog", dataByPost);
							message = handler.obtainMessage(102, dataByPost);
						} catch (Exception e) {
							e.printStackTrace();
							message = handler.obtainMessage(200);
						}
						handler.sendMessage(message);
					}
				}.start();
			}else{
				dismissProgressDialog();
				ToastUtil.toast(getApplicationContext(),"密码不能为空");
			}
		}else {
			dismissProgressDialog();
			ToastUtil.toast(getApplicationContext(),"请输入正确的手机号码");
		}
	}
	/**
	 * Created on the UI thread when the activity is constructed, so every case runs on the UI
	 * thread. The register button is made clickable again first, whatever the message code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (button_register != null)
				button_register.setClickable(true);
			switch (msg.what) {
			case 100:														//注册结果
				String data = (String) msg.obj;
				HashMap<String, String> hashMap = JsonUtils.getSMS(data);
				if (hashMap != null) {
					if ("OK".equals(hashMap.get("status"))) {
						Log.i("registerlog", "注册返回：注册成功");
						showProgressDialog("注册成功");
						// The login after registering uses "000000", which is the password that a
						// plain registration sends.
						login(s_editText_password, "000000");
					}else {
						dismissProgressDialog();
						ToastUtil.toast(getApplicationContext(), hashMap.get("message"));
					}
				}
				break;
			case 106:													//绑定结果
				dismissProgressDialog();
				String data5 = (String) msg.obj;
				try {
					HashMap<String, String> hashMap6 = JsonUtils.parseJSON2MapForLogin(data5);
					Log.i("hashMap", hashMap6.toString());
					if (hashMap6 != null) {
						if (!TextUtils.isEmpty("hashMap")) {
							// A successful bind saves the phone number as both the phone and the
							// nickname and then closes the activity.
							if ("OK".equals(hashMap6.get("status"))) {
								is_getSMS = false;
								sharedPreferencesUtils.putData("phone", s_editText_password+"");
								sharedPreferencesUtils.putData("nickname", s_editText_password+"");
								finish();
			                } else if("UNREGISTERED".equals(hashMap6.get("message"))){
			                	is_getSMS = false;
			                }else {
			                	ToastUtil.toast(getApplicationContext(), hashMap6.get("message"));
							}
						}
					}  
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 101:														//获取验证码结果
				String dataVerification = (String) msg.obj;
				HashMap<String, String> hashMap2 = JsonUtils.getSMS(dataVerification);
				if (hashMap2 != null) {
					if ("OK".equals(hashMap2.get("status"))) {
						// Once the code is sent, the dialog timeout starts. On failure, time is
						// set to 0 so that the next countdown tick restores the SMS button.
						is_getSMS = true;
						dismissProgressDialog();
						getTimerSetVisible();
					} else {
						dismissProgressDialog();
						time = 0;
						ToastUtil.toast(getApplicationContext(), hashMap2.get("message"));
					}
				}
				break;
			case 109:														//自动填充短信验证码
				Log.i("registerlog", "自动填充短信验证码");
				String dataSMS = (String) msg.obj;
				// Stores the extracted code and also shows it in the verification field, so the
				// user does not have to type it.
				s_editText_sms = dataSMS;
				if (s_editText_sms != null) {
					tv_verification.setText(s_editText_sms);
					flag_getSMS = true;
				} else {
					flag_getSMS = false;
				}
				break;
	
			case 200:
				dismissProgressDialog();
				break;
				
			case 250:
			// Saves the profile's account both through SharedPreferencesUtils and through the
			// "setting" editor, which exists only after openRegisterPop has run. The same msg.obj
			// is then read as a login reply by case 102.
			String data25 = (String) msg.obj;
			try {
				HashMap<String, String> hashMap5 = JsonUtils.parseJSON2Map(data25);
				Log.i("0626", "我的个人信息"+hashMap5);
				if (hashMap5 != null) {
					if (hashMap5.get("account") != null) {
						account = hashMap5.get("account");
						sharedPreferencesUtils.putData("account", account);
						editor.putString("account", hashMap5.get("account"));
						editor.commit();
					}
					if (hashMap5.get("phone") != null) {
						account = hashMap5.get("phone");
						sharedPreferencesUtils.putData("phone", hashMap5.get("phone"));
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 继续按登陆结果处理
			case 102:													//登陆结果
				dismissProgressDialog();
				String dataLogin = (String) msg.obj;
				try {
					HashMap<String, String> hashMap1 = JsonUtils.parseJSON2MapForLogin(dataLogin);
					if (hashMap1 != null) {
						if ("OK".equals(hashMap1.get("status"))) {
							Log.i("registerlog","登陆成功");
							dismissProgressDialog();
							
							// Clears Constants.flag_login after a successful login.
							if (Constants.flag_login) {
								Constants.flag_login = false;
							}
							// In non-bind mode, a successful login opens the main screen, returns
							// RESULT_OK and finishes; in bind mode the activity stays open.
							if (type == null || !type.contains("bind") ) {
								Intent intent_login = new Intent(getApplicationContext(), SoueightActivity.class);	//启动主页activity
								startActivity(intent_login);
								setResult(RESULT_OK);
								finish();
							}
						} else {
							dismissProgressDialog();
							ToastUtil.toast(getApplicationContext(), hashMap1.get("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 300:													//微信注册结果
				String data300 = (String) msg.obj;
				HashMap<String, String> hashMap300 = JsonUtils.getSMS(data300);
				if (hashMap300 != null) {
					if ("OK".equals(hashMap300.get("status"))) {
						Log.i("registerlog", "进行微信注册成功");
						// After a successful WeChat registration, the phone number is used as both
						// the login phone and the password.
						login(s_editText_password, s_editText_password);
					}else if ("UNREGISTERED".equals(hashMap300.get("message"))) {
					}else {
						ToastUtil.toast(getApplicationContext(), hashMap300.get("message"));
					}

				}
				
				break;
			case 1001:
				// Reopens the registration popup in bind mode with the saved token and device
				// token.
				openRegisterPop("bind",sharedPreferencesUtils.getValue("token"),sharedPreferencesUtils.getValue("deviceToken"));
				break;
			default:
				// Any other message code releases the SMS receiver.
				if (smsReceiver != null) {
					unregisterReceiver(smsReceiver);
					smsReceiver = null;
				}
				break;
			}
		}
	};
	
	/**
	 * Set by case 109: true when an SMS code was filled in automatically.
	 */
	private boolean flag_getSMS = false;
	
		
	/** 按下手机按键时 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the registration popup is showing, the back key is consumed, so the popup cannot
		// be closed with back.
		if (LoginOffPopWindow != null) {
			if (LoginOffPopWindow.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the touch point is compared with the menu view's screen bounds, and a
		// touch outside closes the menu. Because the bounds checks are strict, a touch exactly on
		// an edge counts as outside. The event is still dispatched normally afterwards.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				int p_c_width = popupWindow.getWidth();
				int[] location = new int[2];
				popupWindow.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				if (ev.getX() > x && ev.getX() < (x + p_c_width)
						&& ev.getY() > y && ev.getY() < (y + popupWindow.getHeight())) {
				} else {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	/*
	 * findViewById with certain fromClass.
	 */
	protected final <T extends View> T getView(int id) {
		try {
			// Casts the findViewById result to the caller's type; an id with no matching view
			// gives null, and a ClassCastException is logged and rethrown.
			return (T) findViewById(id);
		} catch (ClassCastException ex) {
			Log.e("ex", "Could not cast View to concrete class.", ex);
			throw ex;
		}
	}

	/**
	 * Adapter for ImageLoadingListener. Start, failure and cancel all call the no-argument
	 * onLoadingFailed, so a subclass that overrides that one method reacts to all three.
	 * onLoadingComplete does nothing by default.
	 */
	public class SimpleImageListener implements ImageLoadingListener {
		public void onLoadingStarted(String imageUri, View view) {
			onLoadingFailed();
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			onLoadingFailed();
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

		public void onLoadingCancelled(String imageUri, View view) {
			onLoadingFailed();
		}

		public void onLoadingFailed() {

		}
	}
	
	// QQ登陆事件监听器
		private class BaseUiListener implements IUiListener {

			protected void doComplete(JSONObject values) {

			}

			@Override
			public void onComplete(Object response) {
				doComplete((JSONObject) response);
			}

			@Override
			public void onError(UiError e) {
				QQLoginUtil.toastMessage(BaseActivity.this, "登陆异常 " + e.errorDetail);
				QQLoginUtil.dismissDialog();
			}

			@Override
			public void onCancel() {
				QQLoginUtil.toastMessage(BaseActivity.this, "用户取消 ");
				QQLoginUtil.dismissDialog();
				finish();
			}
		}

}
