/*
 * Runs a background Android service that gets location fixes from the AMap SDK and reports them
 * over two socket connections: a business connection for login, subscription and device commands,
 * and an upload connection for position reports. onStartCommand reads the intent action and the
 * MyActivityManager flags to decide whether to start the subscribe timer, and on the first start
 * with a network it calls init, which requests location and starts the location timer. Each fix is
 * corrected, given a heading and handed to uploadPosition, which may send a packed binary report.
 * Replies come back as local broadcasts to the receiver, which stores the session id, updates
 * login state, retries failures after two seconds and sends pending speed or volume commands.
 */
package com.caldadex.soo8.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.socket.bean.RequestBody;
import com.caldadex.soo8.socket.bean.UploadRequestBean;
import com.caldadex.soo8.socketutils.ByteUtil;
import com.caldadex.soo8.utils.CommonUtil;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.NetworkListener;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import struct.JavaStruct;
import struct.StructException;

/**
 * Only the AMap location callback has a body; the GpsStatus and platform location callbacks below
 * are empty.
 */
public class SocketService extends Service implements GpsStatus.Listener, AMapLocationListener {
	private static final String TAG = "SocketService";
	
	/**
	 * Last successful AMap fix, set in onLocationChanged and readable statically through
	 * getAmapLocation.
	 */
	public static AMapLocation aMapLocation;
	/**
	 * Set by the network listener; on Wi-Fi, isUpload only allows an upload while is_wifi_first is
	 * also true.
	 */
	private boolean is_wifi;
	/**
	 * Set true by a switch to Wi-Fi, a network loss or a network change, and cleared by an upload
	 * reply with code 0, so on Wi-Fi further uploads wait for the next network event.
	 */
	private boolean is_wifi_first;

	
	/**
	 * Intent actions passed to start(); onStartCommand reacts to the logoff, set-speed and
	 * set-volume actions.
	 */
	public static final String  ACTION_SOCKET_LOGOFF   = "com.caldadex.soo8.action.SOCKET_LOGOFF";
	public static final String ACTION_SUBSCRIBE = "com.caldadex.soo8.action.SUBSCRIBE";
	public static final String ACTION_SETSPEED = "com.caldadex.soo8.action.SET_SPEED";
	public static final String ACTION_SETYINLIANG = "com.caldadex.soo8.action.SET_YINLIANG";
	public static final String EXTRA_DRIVERID = "com.caldadex.soo8.extra.DRIVERID";
	
	/**
	 * Static so the static requestSubscribe can use it for its network check; assigned in
	 * onCreate.
	 */
	private static Context mcontext ;
	
	/** socket 客户端--长链接 */
	private static SocketClient mSocketClient;
	/** 定时器 -- 上报定位 请求 */
	private Timer mTimer;
	/** 定时器 -- 长链接请求 */
	private Timer mTimerSubscribe;
	/** socket 客户端--短链接 */
	private SocketClient mUploadSocketClient;
	/** 延时 10 秒 */
	private static final long TIME_DELAY = 10 * 1000;
	/** 定位时间间隔60秒  */
	public static final long LOCATION_INTEVAL = 60 * 1000;
	/** 请求订阅 时间间隔60秒 */
	private static final long SUBSCRIBE_TIMER = 60 * 1000;
	/** 回复时间间隔-60秒 */
	private static final long REPLY_TIMER = 60 * 1000;
	/**
	 * 请求返回得到的 SessionId，后面的所有请求都需要此Id,
	 * 
	 * 程序第一次启动时,这个SessonId 为空, 请注意
	 * */
	private static byte[] mSessionId;

	/**
	 * Set true in onCreate and cleared by stop only when called with fromMain.
	 */
	public static boolean isRunning = false;
	
	private LocationManagerProxy aMapLocManager;
	/**
	 * True only after a login reply with code 0; the subscribe timer uses it to choose between
	 * logging in again and resubscribing, and startTimerSubscribe, stop, a failed login and a
	 * successful logout all reset it.
	 */
	public static boolean ISLOGIN = false;
	public static boolean ISLOGIN2 = false;
	
	/**
	 * Receives the raw coordinates of the last upload under socketlat and socketlon once the
	 * upload reply reports success.
	 */
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(mcontext);
	
	private NetworkListener networkListener;
	/**
	 * Pending command flags set by speed or volume start intents and consumed once a subscription
	 * succeeds while needBusinessSocketForSpeed is set.
	 */
	private boolean flag_setSpeed = false;
	private boolean flag_setVolume = false;
	
	
	//广播接收者
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the reply action; every branch reads the result code with -1 as
			// default, so a reply without a code counts as a failure.
			String action = intent.getAction();
			if("com.caldadex.soo8.action.SOCKET_RESP_LOGIN".equals(action)) {
				byte[] sessionId = intent.getByteArrayExtra("com.caldadex.soo8.extra.SESSIONID");
				// The id is only replaced when the reply carries one, and the clone keeps the
				// stored id apart from the intent's array.
				if(sessionId != null) mSessionId = sessionId.clone();
				int resultCode = intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1);
				Log.d(TAG, "登录返回 resultCode == " + resultCode);
				Log.d("Socket_log", "登录返回 resultCode == " + resultCode);
				// Subscription runs only after a successful login because requestSubscribe sends
				// nothing until mSessionId is set.
				if(resultCode == 0) {
					ISLOGIN = true;
					// 登录成功后再去 订阅
					if (mSocketClient != null) {
						requestSubscribe(null);
					} 
				} else {
					ISLOGIN = false;
					// A failed login is retried after 2000 ms, but only while the business client
					// exists and one of the two business need flags is still set, so retries stop
					// once neither is needed.
					MessageManager.getInstance().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									Log.i("Socket_log", "登录失败，重新登陆");
									if (null != mSocketClient) {
										if (MyActivityManager.needBusinessSocket || MyActivityManager.needBusinessSocketForSpeed) {
											requestLogin();
										} 
									}
								}
							}, 2000);
					
				}
			} else if("com.caldadex.soo8.action.SOCKET_RESP_SUBSCRIBE".equals(action)) {
				int resultCode = intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1);
				String msg = intent.getStringExtra("com.caldadex.soo8.extra.RESULT_MSG");
				Log.d(TAG, "订阅返回 resultCode == " + resultCode + ", msg ==" + msg);
				Log.d("Socket_log", "订阅返回 resultCode == " + resultCode + ", msg ==" + msg);
				if (resultCode != 0) {
					// A failed subscription is retried every 2000 ms for as long as the business
					// client exists, with no limit on attempts.
					MessageManager.getInstance().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									if (null != mSocketClient) {
										requestSubscribe(null);
									} 
								}
							}, 2000);
				} else {
					// Commands go out only after a successful subscribe, so they carry the current
					// session id; each flag is cleared so one start intent sends its command once.
					if (MyActivityManager.needBusinessSocketForSpeed) {
						if (flag_setSpeed) {
							setSpeed();
							flag_setSpeed = false;
						}
						if (flag_setVolume) {
							setVolume();
							flag_setVolume = false;
						}
						
					}
				}
				
			} else if("com.caldadex.soo8.action.SOCKET_RESP_UPLOAD".equals(action)) {
				//上报位置返回广播
				int resultCode = intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1);
				String msg = intent.getStringExtra("com.caldadex.soo8.extra.RESULT_MSG");
				
				// A successful upload ends the one-upload window that a network change opened on
				// Wi-Fi.
				if (resultCode == 0) {
					is_wifi_first = false;
				} 
				Log.d(TAG, "上报位置返回 resultCode == " + resultCode + ", msg ==" + msg);
				Log.d("Socket_log", "上报位置返回 resultCode == " + resultCode + ", msg ==" + msg);
				if (resultCode == 0) {
					
					// latitude_send and longtitude_send hold the raw, uncorrected coordinates
					// captured in requestUpload, not the corrected ones.
					sharedPreferencesUtils.putData("socketlat", String.valueOf(latitude_send));
					sharedPreferencesUtils.putData("socketlon", String.valueOf(longtitude_send));
				} else {
					ToastUtil.toast(context, "上报位置失败");
				}
				
			} else if("com.caldadex.soo8.action.SOCKET_RESP_LOGOUT".equals(action)) {
				
				int resultCode = intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1);
				String msg = intent.getStringExtra("com.caldadex.soo8.extra.RESULT_MSG");
				// On success Constants.ISLOGOFF is set and ISLOGIN cleared, so the next subscribe
				// timer tick logs in again if business sockets are still needed.
				if (resultCode == 0) {
					Log.i("Socket_log","socket注销成功");
					Constants.ISLOGOFF = true;
					ISLOGIN = false;
				} else {
					Log.i("Socket_log","socket注销失败");
					Constants.ISLOGOFF = false;
					// A failed logout is retried after 2000 ms through requestLogOff, which
					// reconnects either client when it is disconnected before sending.
					MessageManager.getInstance().postDelayed(
							new Runnable() {
								@Override
								public void run() {
									Log.i("Socket_log", "注销失败，重新注销");
									requestLogOff();
								}
							}, 2000);
				}
				
				Log.d(TAG, "退出登录返回 resultCode == " + resultCode + ", msg ==" + msg);
				Log.d("Socket_log", "退出登录返回 resultCode == " + resultCode + ", msg ==" + msg);
				
			} else if("com.caldadex.soo8.action.SOCKET_SET_SPEED".equals(action)) {
				int resultCode = intent.getIntExtra("com.caldadex.soo8.extra.RESULT_CODE", -1);
			}else if("com.caldadex.soo8.action.SOCKET_SET_YINLIANG".equals(action)) {
			}
		}
	};
	
	
	/**
	 * Formatted as yyyy-MM-dd HH:mm:ss in requestUpload, which is the pattern timeL parses.
	 */
	private String time_str;
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the static requestSubscribe and the network listener created below see
		// this service as their context.
		mcontext = this;
		isRunning = true;
		Log.d(TAG, "=================== onCreate ===================");
		
		IntentFilter filter = new IntentFilter();
		// Each action added here must have a matching branch in the receiver, and the receiver is
		// unregistered in onDestroy.
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_LOGIN");
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_SUBSCRIBE");
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_UPLOAD");
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_LOGOUT");
		filter.addAction("com.caldadex.soo8.action.SOCKET_SET_SPEED");
		filter.addAction("com.caldadex.soo8.action.SOCKET_SET_YINLIANG");
		
		// 注册广播接收者
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// Replaced on every onCreate; requestLogin, requestSubscribe and requestUpload read
		// credentials, phone and subscription lists from it.
		mSP = SharedPreferencesUtils.getInstance(this);
		wifiCheckListener();
		
	}
	
	
	private void wifiCheckListener() {
		// The listener only updates is_wifi and is_wifi_first, which isUpload reads; it is stopped
		// in onDestroy.
		networkListener = new NetworkListener(mcontext);
		//监听网络，设置标识符
		networkListener.setOnNetworkChangeListener(new NetworkListener.OnNetworkChangeListener() {
			@Override
			public void onNetworkWifi() {
				//切换到WiFi网络
				is_wifi = true;
				is_wifi_first = true;
			}
			@Override
			public void onNetworkMobile() {
				//切换移动网络
				is_wifi = false;
			}
			@Override
			public void onNetworkDisable() {
				//网络不可用
				is_wifi = false;
				is_wifi_first = true;

			}
			@Override
			public void onNetworkChange() {
				//切换网络
				is_wifi_first = true;
			}
			@Override
			public void onNetworkAvailable() {
				
			}
		});
		networkListener.startWatch();
	}


	private static SharedPreferencesUtils mSP;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Cleared on every start so only a speed or volume intent keeps it true; for example,
		// after a set-speed intent a plain start clears it, and the next subscribe tick then
		// disconnects if needBusinessSocket is also false.
		MyActivityManager.needBusinessSocketForSpeed = false;
		if (intent != null && ACTION_SOCKET_LOGOFF.equals(intent.getAction())) {
			requestLogOff();
		}
		if (intent != null && ACTION_SETSPEED.equals(intent.getAction())) {
			flag_setSpeed = true;
			MyActivityManager.needBusinessSocketForSpeed = true;
			// When needBusinessSocket is set the block below starts the timer anyway, provided the
			// network is connected.
			if (!MyActivityManager.needBusinessSocket) {
				startTimerSubscribe();
			}
		}
		
		if (intent != null && ACTION_SETYINLIANG.equals(intent.getAction())) {
			flag_setVolume = true;
			MyActivityManager.needBusinessSocketForSpeed = true;
			if (!MyActivityManager.needBusinessSocket) {
				startTimerSubscribe();
			}
		} 
		
		/** 网络状态变化结束后，及正常启动service后，再来查看是否需要进行订阅 */
		if(MyActivityManager.needBusinessSocket) {
			if(CommonUtil.isNetworkConnected(this)) {
				// 网络已连接， 此时需要连接并 登陆 
				startTimerSubscribe();
			} 
		}
		
		// Constants.isinitialized keeps init and the wake lock to one run per service life;
		// onDestroy clears it so a later start runs init again.
		if(!Constants.isinitialized && CommonUtil.isNetworkConnected(this)){
			init();
			acquireWakeLock();
		}
		
		// A sticky service may be restarted with a null intent, which is why every action check
		// above tests intent for null.
		return START_STICKY;
	}

	private void init(){
		
		// The AMap proxy is created lazily with GPS enabled; the request below uses a 50 distance
		// argument with this service as listener, and the timer from startTimer repeats the same
		// request.
		if (aMapLocManager == null) {
			aMapLocManager = LocationManagerProxy.getInstance(MyActivityManager.getInstance());
			// 混合定位中包含 GPS 定位
			aMapLocManager.setGpsEnable(true);
		}
		
		// 请求定位数据，距离间隔 50 米
		aMapLocManager.requestLocationData("lbs", -1, 50, this);
		
		if (mUploadSocketClient == null) {
			// The upload client is created once and reused; the business client in
			// startTimerSubscribe uses port 11908 and -1 as its third argument instead.
			mUploadSocketClient = new SocketClient("203.0.113.1", 12908, 60000L);
			mUploadSocketClient.setCallback(MessageManager.getInstance());
		}
		
		if (!mUploadSocketClient.isConnected() ) {
			mUploadSocketClient.connect();
		}
		
		// Starts the periodic location request; init marks the service initialized only after the
		// timer is set.
		startTimer();
		Constants.isinitialized = true;
	}
	
	
	
	@Override
	public void onDestroy() {
		// The receiver is removed first so replies arriving during teardown no longer reach the
		// handler.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		stopTimer();
		
		Constants.isinitialized = false;
		if(mUploadSocketClient != null) mUploadSocketClient.disconnect(true);
		// mSocketClient is static and stays non-null after disconnect, so the next
		// startTimerSubscribe reuses it and reconnects it.
		if (mSocketClient != null) { mSocketClient.disconnect(true);}
		
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// Cleared so a timer tick or a later init creates a fresh proxy.
		aMapLocManager = null;

		networkListener.stopWatch();
		Log.d(TAG, "=================== onDestroy ===================");
		releaseWakeLock();
		super.onDestroy();
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service works only through startService and stopService.
		return null;
	}
	
	
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
		}
		if(mTimerSubscribe != null) {
			mTimerSubscribe.cancel();
		}
	}
	
	/**
	 * Any earlier timer is cancelled first so repeated calls never leave two location timers
	 * running.
	 */
	private void startTimer() {
		if(mTimer != null) mTimer.cancel();
		TimerTask uploadTask = new TimerTask() {
			@Override
			public void run() {
				Log.i("请求定位", "请求定位");
					// Runs on the timer's thread and rebuilds the proxy if onDestroy has cleared
					// it.
					if (aMapLocManager == null) {
						aMapLocManager = LocationManagerProxy.getInstance(MyActivityManager.getInstance());
						// 混合定位中包含 GPS 定位
						aMapLocManager.setGpsEnable(true);
					}
					
					// 请求定位数据，距离间隔 50 米
					aMapLocManager.requestLocationData("lbs", -1, 50, SocketService.this);
				
			}
		};
		
		// A daemon timer; the first request runs after TIME_DELAY (10 s) and then every
		// LOCATION_INTEVAL (60 s).
		mTimer = new Timer(true);
		// 启动定时器，每 LOCATION_INTEVAL 请求一次定位
		mTimer.schedule(uploadTask,TIME_DELAY,LOCATION_INTEVAL);
		
	}
	
	private void startTimerSubscribe() {
		// Cleared so the first tick of the new timer sends a login instead of a subscribe.
		ISLOGIN = false;
		if(mTimerSubscribe != null) {
			mTimerSubscribe.cancel();
		}
		
		// The business client is created on first use and reconnected whenever it is found
		// disconnected.
		if (mSocketClient == null) {
			mSocketClient = new SocketClient("203.0.113.1", 11908, -1);
			mSocketClient.setCallback(MessageManager.getInstance());
		} 
		if(!mSocketClient.isConnected()) {
			mSocketClient.connect();
		}
		
		// This local shadows the class constant of the same name and has the same value of 60000
		// ms.
		long SUBSCRIBE_TIMER = 1000 * 60;
		TimerTask mSubscribeTask = new TimerTask() {
			@Override
			public void run() {
				Log.d("socket_loglog", MyActivityManager.needBusinessSocket + "--" + MyActivityManager.needBusinessSocketForSpeed);
				
				// Each tick does one of three things: with neither need flag set it cancels its
				// own timer and disconnects, without a login it logs in, and otherwise it
				// resubscribes.
				if (!MyActivityManager.needBusinessSocket && !MyActivityManager.needBusinessSocketForSpeed) {
					if(mTimerSubscribe != null) {
						mTimerSubscribe.cancel();
					}
					
					if(mSocketClient != null) {
						// 当不需要 业务 socket 时，就直接断开连接就可以了
						mSocketClient.disconnect(true);
					}
					
				} else if(!ISLOGIN) {
					// 重新登陆
					requestLogin();
					
				} else {
					// 已登陆
					ISLOGIN = true;
				
					// 重新订阅
					requestSubscribe(null);
					
				}
			}
		};
		
		// First tick after TIME_DELAY (10 s), then every 60 s.
		mTimerSubscribe = new Timer(true);
		// 启动定时器，每 SUBSCRIBE_TIMER 请求一次 订阅
		mTimerSubscribe.schedule(mSubscribeTask,TIME_DELAY,SUBSCRIBE_TIMER);
		
	}
	
	/**
	 * 定位回调后判断是否需要上报位置，需要时进行上报，
	 * 否则断开上报用的 socket 连接
	 * */
	private void uploadPosition() {
			
			// The upload client is disconnected and reconnected before sending when it reports it
			// is not connected.
			if (isUpload()) {
				Log.i("Socket_log", "移动距离大于5米，准备上传位置");
				if (!mUploadSocketClient.isConnected()) {
					mUploadSocketClient.disconnect(true);
					mUploadSocketClient.connect();
				}
				
				requestUpload();
				
			} else {
				Log.i("Socket_log", "移动距离小于5米，不上传位置");
				// With nothing to send the upload connection is closed, so it is held open only
				// around uploads.
				if (mUploadSocketClient.isConnected()) {
					mUploadSocketClient.disconnect(true);
				}
			}
		
	}
	
	
	
	/**
	 * Whole metres between the current corrected position and the last upload position held in
	 * mLat and mLon.
	 */
	private int mDistance;
	public static int mDistance_test;
	public static double islatitude_test;
	public static double islongitude_test;
	
	
	
	/** 是否上传 -- true 表示为 上传 */
	private boolean isUpload() {
		boolean flag = false;
		// No upload is considered unless SoueightActivity.flag_status_alive is set.
		if(SoueightActivity.flag_status_alive) {
			double islatitude = getLatitude();
			double islongitude = getLongitude();
			if(islatitude != 0.0
					&& islatitude != 0.0) {
				LatLng sourceLatLng = new LatLng(islatitude,islongitude);
				LatLng sourceLatLng2 = new LatLng(mLat,mLon);
				// calculateLineDistance returns metres as a float and the cast truncates: 50.9 m
				// becomes 50, which does not pass the check below. Before any upload mLat and mLon
				// are 0, so the first fix is far away and passes.
				mDistance = (int) AMapUtils.calculateLineDistance(sourceLatLng2, sourceLatLng);
				
				// Over 50 m, a mobile or absent network always uploads, while Wi-Fi uploads only
				// while is_wifi_first is set.
				if (mDistance > 50) {
					if (is_wifi) {
						if (is_wifi_first) {
							flag = true;
						}
					} else {
						flag = true;
					}
				}
			} else {
				Log.d(TAG, "============Socket 2 定位信息未获取  ==========");
				Log.d("Socket_log", "============Socket 2 定位信息未获取  ==========");
			}
		}
		return flag;
	}
	
	private void requestLogin() {
		Log.d(TAG, "============Socket 1 请求登陆 ==============");
		// Credentials come from preferences; only the password is masked in the log.
		String userid = mSP.getValue("dataId");
		String username = mSP.getValue("username");
		String password = mSP.getValue("dataPassword");
		
		Log.i("Socket_log", "请求登陆");
		Log.i("Socket_log", "userid = "+userid);
		Log.i("Socket_log", "username = "+username);
		Log.i("Socket_log", "dataPassword = ***");
		// A null request from SocketHelper sends nothing; a pack failure is only printed, and
		// since ISLOGIN stays false the next subscribe tick tries again.
		RequestBody request = SocketHelper.getLoginRequest(userid,username,password);
		if(request != null) {
			try {
				byte[] bytes = JavaStruct.pack(request);
				Log.d("Socket_log", "bytes---------------登录 = " + ByteUtil.byte2hex(bytes));
				mSocketClient.sendData(bytes);
				
			} catch (StructException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求订阅
	 * @param driverId 指定订阅的人员，为空时订阅自己及已保存的订阅人员、设备
	 * */
	private static void requestSubscribe(String driverId) {
		Log.d(TAG, "============Socket 1 请求订阅 ============");
		// Without a session id, that is before the first successful login, nothing is sent; the
		// login reply handler calls this again once the id is stored.
		if(mSessionId != null) {
			String mPeople = mSP.getValue("subscribePeople");
			String subscribeQquipment = mSP.getValue("subscribeQquipment");
			// When either saved list is empty, the network is available and saveenergy is 1,
			// SoueightActivity.getSubscribeId is called; the request below still uses the values
			// read above.
			if ( (TextUtils.isEmpty(mPeople) || TextUtils.isEmpty(subscribeQquipment))) {
				if (PublicMethodUtils.isNetworkAvalible(mcontext)) {
					String saveenergy =mSP.getData("saveenergy", "0");
					if(saveenergy.equalsIgnoreCase("1")){
						
						SoueightActivity.getSubscribeId();
					}
				}
			}
			byte[] sessionId = mSessionId.clone();
			RequestBody request;
			if(TextUtils.isEmpty(driverId) && sessionId != null) {
				// 订阅自己及已保存的订阅人员、设备
				String myselfPhone = mSP.getValue("phone");
				// Builds a comma-separated list with the own phone first: phone P and people A,B
				// give P,A,B; no phone and people A give A; neither gives an empty string.
				StringBuffer mStringBuffer = new StringBuffer();
				if (myselfPhone != null) {
					mStringBuffer.append(myselfPhone);
					
					if (mPeople != null) {
						mStringBuffer.append(",");
						mStringBuffer.append(mPeople);
					}
				} else {
					if (mPeople != null) {
						
						mStringBuffer.append(mPeople);
					}
				}
				
				String subscribePeople = mStringBuffer.toString();
				Log.d("Socket_log", "订阅了："+"人："+subscribePeople + "设备："+subscribeQquipment);
				Log.d(TAG, "mSessionId = "+ ByteUtil.byte2hex(sessionId) + ", subscribePeople = " + subscribePeople + ", subscribeQquipment == " + subscribeQquipment);
				Log.d("Socket_log", "mSessionId = "+ ByteUtil.byte2hex(sessionId) + ", subscribePeople = " + subscribePeople + ", subscribeQquipment == " + subscribeQquipment);
				request = SocketHelper.getSubscribeRequest(sessionId, subscribePeople, subscribeQquipment);
			} else {
				// 这个时候需要 只能订阅 指定人的信息
				request = SocketHelper.getSubscribeRequest(sessionId, driverId, null);
			}
			
			
			if(request != null) {
				try {
					byte[] bytes = JavaStruct.pack(request);
					Log.d("Socket_log", "bytes---------------订阅 = " + ByteUtil.byte2hex(bytes));
					mSocketClient.sendData(bytes);
				} catch (StructException e) {
					e.printStackTrace();
				}
			}
		} 
		
	}
	
	
	/**
	 * Corrected coordinates of the last upload attempt, used as the baseline in isUpload; both
	 * start at 0.
	 */
	private double mLat = 0d;
	private double mLon = 0d;
	/**
	 * Raw coordinates of the latest fix, copied into latitude_send and longtitude_send when an
	 * upload is built.
	 */
	private double latitude_ori = 0;
	private double longtitude_ori = 0;
	
	
	
	/** 请求上报定位 */
	private void requestUpload() {
		double latitude = getLatitude();
		double longitude = getLongitude();
			// The baseline moves as soon as an upload is attempted, before any check or send
			// below.
			mLat = latitude;
			mLon = longitude;
			latitude_send = latitude_ori;
			longtitude_send = longtitude_ori;
		
		
		if(latitude != 0.0 && longitude != 0.0) {
			Log.d(TAG, "============Socket 2 请求上报位置  ==========");
			String phone = mSP.getValue("phone");
			if(!TextUtils.isEmpty(phone)) {
				// Bytes in the platform default charset, zero-padded to 64; an 11-byte phone gets
				// 53 zero bytes, and a value of 65 bytes or more is left unpadded.
				byte[] deviceId = phone.getBytes();
				if(deviceId.length < 65){
					byte[] mDeviceId_byte = new byte[64-deviceId.length];
					deviceId = ByteUtil.join(deviceId, mDeviceId_byte);
				}
				String username = mSP.getValue("username");
				byte[] equipName = username.getBytes();
				// The username is padded the same way to 40 bytes.
				if(equipName.length < 41){
					byte[] mEquipName_byte = new byte[40-equipName.length];
					equipName = ByteUtil.join(equipName, mEquipName_byte);
				}
				// 提供商字符串
				String supplier = "examplecorp";
				// A fixed supplier string, zero-padded to 40 bytes like the username.
				byte[] company = supplier.getBytes();
				
				if(company.length < 41){
					byte[] company_byte = new byte[40-company.length];
					company = ByteUtil.join(company, company_byte);
				}
				
				// Degrees scaled by 1e6 and truncated: 116.397128 becomes 116397128. A result of 0
				// on either axis skips the send.
				lng = (int) (longitude * 1E6);
				lat = (int) (latitude * 1E6);
				
				if (lng != 0 && lat != 0) {
					
				
				float Speed = getSpeed(); 
				
				// The 0 to 7 sector from getDirection, sent as a single byte.
				byte  Direction = (byte) getDirection();
				//=================
				Calendar c = Calendar.getInstance();
				// Six bytes of local time: two-digit year, month 1 to 12, day, hour, minute and
				// second.
				int nian = c.get(Calendar.YEAR) % 100;
				// 月份需要 + 1，否则会少一个月
				int yue = c.get(Calendar.MONTH)+1;
				int day = c.get(Calendar.DATE);
				int shi = c.get(Calendar.HOUR_OF_DAY);
				int fen = c.get(Calendar.MINUTE);
				int miao = c.get(Calendar.SECOND);
				
				byte Time[] = new byte[] { (byte) nian, (byte) yue, (byte) day, (byte) shi, (byte) fen, (byte) miao };
				//=================
				String time = "20" + c.get(Calendar.YEAR) % 100 ;
				int yue_int = c.get(Calendar.MONTH)+1;
				String yue_str = "";
				if(yue_int < 10){
					yue_str= "0"+yue_int;
				}else{
					yue_str = String.valueOf(yue_int);
				}
				String day_str = "";
				if(c.get(Calendar.DATE) < 10){
					day_str =  "0"+c.get(Calendar.DATE);
				}else{
					day_str = String.valueOf(c.get(Calendar.DATE));
				}
				String shi_str = "";
				if(c.get(Calendar.HOUR_OF_DAY) < 10){
					shi_str =  "0"+c.get(Calendar.HOUR_OF_DAY);
				}else{
					shi_str = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
				}
				
				String fen_str = "";
				if(c.get(Calendar.MINUTE) < 10){
					fen_str =  "0"+c.get(Calendar.MINUTE);
				}else{
					fen_str = String.valueOf(c.get(Calendar.MINUTE));
				}
				String miao_str = "";
				if(c.get(Calendar.SECOND) < 10){
					miao_str =  "0"+c.get(Calendar.SECOND);
				}else{
					miao_str = String.valueOf(c.get(Calendar.SECOND));
				}
				time_str = time+"-"+yue_str+"-"+day_str+" "+shi_str+":"+fen_str+":"+miao_str;
				
				Log.d(TAG, "时间 = "+time_str + ", Phone = " + phone + ", Longitude = " + lng 
						+  ", Latitude = " + lat + ", Speed = " + Speed +  ", direction = " + Direction);
				Log.d("Socket_log", "时间 = "+time_str + ", Phone = " + phone + ", Longitude = " + lng 
						+  ", Latitude = " + lat + ", Speed = " + Speed +  ", direction = " + Direction);
				
				byte []result = null;
				// 依次 join 各字段，组成上报数据
				byte temp1[] = ByteUtil.join(deviceId, equipName);
				byte temp2[] = ByteUtil.join(temp1, company);
				
				byte temp3[] = ByteUtil.join(temp2, ByteUtil.intToByteArray1(lng));
				byte temp4[] = ByteUtil.join(temp3, ByteUtil.intToByteArray1(lat));
				// 速度需要做字节序转换
				byte temp5[] = ByteUtil.join(temp4, ByteUtil.BigToLittleOrLittleToBig(ByteUtil.float2byte(Speed)));
				byte temp6[] = ByteUtil.join(temp5, Time);
				byte temp7[] = ByteUtil.join(temp6, new byte[]{Direction});
				
				result = temp7;
				
				// The payload is wrapped by SocketHelper, packed with JavaStruct and sent on the
				// upload connection; a null request sends nothing.
				UploadRequestBean request = SocketHelper.getUploadRequest(result);
				if(request != null) {
					try {
						byte[] bytes = JavaStruct.pack(request);
						Log.d("Socket_log", "bytes---------------上报位置 = " + ByteUtil.byte2hex(bytes));
						mUploadSocketClient.sendData(bytes);
					} catch (StructException e) {
						Log.i("Socket_log", "请求上报位置异常" + e);
						e.printStackTrace();
					}
				}
				}
			}
		} else {
			Log.d(TAG, "============Socket 2 定位信息未获取  ==========");
		}
		
	}
	
	/**
	 * 启动 service 
	 * */
	public static void start(Context context,String action) {
		// Each call delivers a new intent to onStartCommand; a null action starts the service
		// without any command.
		Intent intent = new Intent(context, SocketService.class);
		if (action != null) {
			intent.setAction(action);
		}
		Log.i("0810", "" + action);
		context.startService(intent);
	}
	
	
	private static String sudu;
	private static int yinliang;
	private static String shebeibianma;
	
	private static String token;
	private static String cid;

	public static void start(Context context, String action, String sudu,String token,String cid,String shebeibianma) {
		Intent intent = new Intent(context, SocketService.class);
		if (action != null) {
			intent.setAction(action);
		}
		// The speed parameters are kept in static fields before the start, and setSpeed reads them
		// after a later successful subscribe.
		SocketService.sudu = sudu;
		SocketService.shebeibianma = shebeibianma;
		SocketService.token=token;
		SocketService.cid=cid;
		Log.i("0810", "" + action);
		context.startService(intent);
	}
	
	
	public static void start(Context context, String action, int yinliang,String token,String cid,String shebeibianma) {
		Intent intent = new Intent(context, SocketService.class);
		if (action != null) {
			intent.setAction(action);
		}
		// Same as the speed variant, but the value goes to yinliang, which setVolume sends.
		SocketService.yinliang = yinliang;
		SocketService.token=token;
		SocketService.shebeibianma = shebeibianma;
		SocketService.cid=cid;
		Log.i("0810", "" + action);
		context.startService(intent);
	}

	/** 停止 service */
	public static void stop(Context context, boolean fromMain) {
		Intent intent = new Intent(context, SocketService.class);
		// ISLOGIN is always cleared, but isRunning only when fromMain is true.
		context.stopService(intent);
		if(fromMain)
			isRunning = false;
		ISLOGIN = false;
	}
	
	
	private void requestLogOff() {
		// Either client that is not connected is reset and reconnected first, but the logoff
		// request goes only over the business connection.
		if(mSocketClient != null && !mSocketClient.isConnected() ) {
			mSocketClient.disconnect(true);
			mSocketClient.connect();
		}
		if(mUploadSocketClient != null && !mUploadSocketClient.isConnected() ) {
			mUploadSocketClient.disconnect(true);
			mUploadSocketClient.connect();
		}
		RequestBody request = SocketHelper.getLogOffRequest();
		if(request != null) {
			try {
				byte[] bytes = JavaStruct.pack(request);
				Log.d("Socket_log", "bytes---------------注销 = " + ByteUtil.byte2hex(bytes));
				if(mSocketClient != null)
				mSocketClient.sendData(bytes);
			} catch (StructException e) {
				e.printStackTrace();
			}
		}
	}

	// 我的位置信息--------- 起始
	public double latitude=0; //定位获取的两个数据
	/**
	 * latitude and longtitude hold the corrected coordinates of the latest fix and feed the
	 * distance check, the heading and the report.
	 */
	public double longtitude=0;
	/** 纠偏后的上一次纬度 */
	public double preLatitude = 0;
	/** 纠偏后的上一次经度 */
	public double preLongtitude = 0;
	/** 朝向数据 */
	public double orientation = 0;
	/** 最近一次上报的纬度 */
	private int lat;
	/** 最近一次上报的经度 */
	private int lng;
	
	public float speed;
	
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onGpsStatusChanged(int event) {
	}
	/** 定位成功监听 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		
		// Only fixes with error code 0 are used; failed fixes leave every stored value as it was.
		if(location !=null && location.getAMapException().getErrorCode() ==0 ){
			aMapLocation =	location;
			double rawLongitude = location.getLongitude();
			double rawLatitude = location.getLatitude();
			
			latitude_ori = rawLatitude;
			longtitude_ori = rawLongitude;
			Log.i(TAG, "没有纠偏的经纬度" + rawLatitude + "--" + rawLongitude);
			
			// The offset from the SDK conversion is subtracted from the raw point: raw latitude
			// 30.0 with a converted value of 30002000 E6 gives an offset of 2000 and a corrected
			// latitude of 29.998.
			GeoPoint sPoint = CoordinateConvert.fromGpsToAMap(rawLatitude, rawLongitude);

			double s_latitude = sPoint.getLatitudeE6() - 1e6 * rawLatitude;
			double s_longtitude = sPoint.getLongitudeE6() - 1e6 * rawLongitude;

			latitude = (1e6 * rawLatitude - s_latitude) / 1e6;
			longtitude = (1e6 * rawLongitude - s_longtitude) / 1e6;
			speed = location.getSpeed();
			Log.i(TAG, "纠偏后的经纬度" + latitude + "--" + longtitude);

			// The heading is updated before the broadcast and the upload, so getDirection in
			// requestUpload sees the new value.
			calculateOrientation();
			Intent intent = new Intent();
			intent.setAction("com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION");
			LocalBroadcastManager.getInstance(MyActivityManager.getInstance()).sendBroadcast(intent);
			uploadPosition();
		}
		
		
	}
	
	/**
	 * Raw coordinates of the latest upload request, saved to preferences when its reply reports
	 * success.
	 */
	private double latitude_send = 0;  //最近一次上传定位的位置
	private double longtitude_send = 0;  
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longtitude;
	}

	public double getOrientation() {
		return orientation;
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public static AMapLocation getAmapLocation(){
		return aMapLocation;
	};

	/**
	 * 按 45 度一个区间把朝向换算为方向编号
	 * @return 1 到 7 的方向编号，其余角度为 0
	 */
	public int getDirection() {
		// Example: 90 degrees gives 2, while 350 or 10 degrees gives 0, as does a NaN heading.
		int driection = 0;

		if (orientation >= 22.5 && orientation < 67.5) {
			driection = 1;
		} else if (orientation >= 67.5 && orientation < 112.5) {
			driection = 2;
		} else if (orientation >= 112.5 && orientation < 157.5) {
			driection = 3;
		} else if (orientation >= 157.5 && orientation < 202.5) {
			driection = 4;
		} else if (orientation >= 202.5 && orientation < 247.5) {
			driection = 5;
		} else if (orientation >= 247.5 && orientation < 292.5) {
			driection = 6;
		} else if (orientation >= 292.5 && orientation < 337.5) {
			driection = 7;
		}
		
		return driection;
	}
	

	/**
	 * 计算俩个坐标的角度
	 * @param lat_a 上一个点的纬度
	 * @param lng_a 上一个点的经度
	 * @param lat_b 当前点的纬度
	 * @param lng_b 当前点的经度
	 * @return double
	 * @see 当前点相对于前一个点的角度
	 */
	public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {

		// The law of cosines gives the cosine of the central angle, the square root turns it into
		// a sine, and asin yields an angle of -90 to 90 that the branches below move into 0 to
		// 360. From (0,0) to (0,1) the result is 90, and to (1,0) it is 0. Identical points divide
		// zero by zero, giving NaN.
		double d = 0;
		lat_a = lat_a * Math.PI / 180;
		lng_a = lng_a * Math.PI / 180;
		lat_b = lat_b * Math.PI / 180;
		lng_b = lng_b * Math.PI / 180;

		d = Math.sin(lat_a) * Math.sin(lat_b)
			+ Math.cos(lat_a) * Math.cos(lat_b) * Math.cos(lng_b - lng_a);
		d = Math.sqrt(1 - d * d);
		d = Math.cos(lat_b) * Math.sin(lng_b - lng_a) / d;
		d = Math.asin(d) * 180 / Math.PI;

		// The comparisons use radian values, which order the same way as the degrees passed in.
		if (lat_b >= lat_a && lng_b >= lng_a) {
			//当前点在前一个点的东北方
			
		} else if (lat_b < lat_a && lng_b >= lng_a) {
			//当前点在前一个点的东南方
			d = 180 - d;
		} else if (lat_b < lat_a && lng_b <= lng_a) {
			//当前点在前一个点的西南方
			d = 180 + Math.abs(d);
		} else if (lat_b >= lat_a && lng_b <= lng_a) {
			//当前点在前一个点的西北方
			d = 360 - Math.abs(d);
		}
		return d;
	}
	
	/**
	 * 偏向角计算
	 */
	public void calculateOrientation() {
		// The previous point is updated only after use, so the first fix is measured from (0,0).
		orientation = gps2d(preLatitude, preLongtitude, latitude, longtitude); 
		preLatitude = latitude;
		preLongtitude = longtitude;

	}

	/**
	 * 计算俩点的距离
	 * @param lat1 点1的纬度
	 * @param lon1 点1的经度
	 * @param lat2 点2的纬度
	 * @param lon2 点2的经度
	 * @return
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		// Location.distanceBetween writes the distance in metres to results[0], and the float is
		// widened to double.
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
	// 我的位置信息 ---- 结束
	
	

	private void acquireWakeLock() {
		// A partial wake lock keeps the CPU running while the screen is off; it is taken at most
		// once and released in onDestroy.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	// Release the CPU wake lock
	private void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private PowerManager.WakeLock wakeLock = null;
	
	//将时间字符串转换为时间戳
	public long timeL(String time){
		// Uses the same pattern as time_str and parses in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 得到 毫秒数(时间戳)
		return date.getTime();
		
	}
	
	private void setSpeed(){
		Log.d(TAG, "============Socket 1 setSpeed ============");
		// Sends code D001 with the speed value from the static fields set by start, together with
		// the current session id.
		RequestBody request = SocketHelper.getSpeedLimitRequest(shebeibianma, "D001", sudu+"", mSessionId);
		if(request != null) {
			try {
				byte[] bytes = JavaStruct.pack(request);
				Log.d(TAG, "bytes-----setSpeed  " + ByteUtil.byte2hex(bytes) +"---mSessionId=="+mSessionId+"--shebeibianma"+shebeibianma);
				mSocketClient.sendData(bytes);
			} catch (StructException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void setVolume(){
		Log.d(TAG, "============Socket 1 setSpeed ============");
		// Sends code D002 with yinliang turned into a string, through the same request builder as
		// setSpeed.
		RequestBody request = SocketHelper.getSpeedLimitRequest(shebeibianma, "D002", yinliang+"", mSessionId);
		if(request != null) {
			try {
				byte[] bytes = JavaStruct.pack(request);
				Log.d(TAG, "bytes-----setYinLiang  " + ByteUtil.byte2hex(bytes) +"---mSessionId=="+mSessionId+"--shebeibianma" +
						""+shebeibianma);
				mSocketClient.sendData(bytes);
			} catch (StructException e) {
				e.printStackTrace();
			}
		}
		
	}

}
