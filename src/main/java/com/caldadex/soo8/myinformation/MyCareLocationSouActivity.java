/*
 * Shows a followed car or person on an AMap map, along with its address, time, speed, distance and
 * accumulated trip totals. onCreate sets up the map and views, then initData posts a cached server
 * answer and a fresh network answer to the handler. The handler parses each answer in
 * showCareInformation, which places markers and sets flag_lastAddress. That flag gates most
 * buttons in onClick. Between onResume and onPause, a local broadcast receiver feeds socket
 * position packs to addMarkersToMapRealTime, which moves the marker, extends the trail and
 * accumulates mileage and time through SetCarData or SetPersonData. setMarkerView writes those
 * totals into the views that getInfoWindow last inflated, and several MyActivityManager static
 * lists are updated along the way.
 */
package com.caldadex.soo8.myinformation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.activity.VoiceCallActivity;
import com.caldadex.soo8.MyDevicesActivity;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SouEnclosureActivity;
import com.caldadex.soo8.SouTraceSettingActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.bean.MyFriendLocationBean;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.socket.bean.PositionPack;
import com.caldadex.soo8.socketutils.ByteUtil;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map marker, info-window and click listener, so the views bound in
 * getInfoWindow are the same fields that setMarkerView writes later.
 */
public class MyCareLocationSouActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	/**
	 * These are bound only in getInfoWindow, so they stay null until an info window has been
	 * inflated and always point at the newest window.
	 */
	private TextView tv_fh_first_speed, tv_fh_s_second, tv_t_third, tv_f_second_kilometer, tv_s_second_minute, tv_t_second, tv_f_third;

	/**
	 * Filled in handler case 1011 just before ElectronicWayBillActivity is started; the parsed
	 * list is passed through this static field rather than in the intent.
	 */
	public static List<ElectronicWayBillInformation> list;

	private String deviceid;

	private ImageView iv_message, iv_phone;
	// info
	private ImageView imageView_back, imageView_information, imageView_enclosure, imageView_trace,
			imageView_traffic, imageView_location, imageView_electronicwaybill, imageView_zoom_out, imageView_zoom_in;

	private RelativeLayout rl_fh_fourth, rl_fourth;

	private TextView textView_title;

	private ImageView iv_photo;
	private ImageView iv_f_sou_photo;

	/**
	 * Fence badge, shown or hidden from the server's hasfence value and from the per-cid flag
	 * cached in preferences.
	 */
	private static TextView unread_address;
	private static TextView unread_address_trace;
	private TextView tv_address, tv_time;
	private TextView tv_name;
	// 地图
	private AMap aMap;
	/**
	 * True means the traffic layer is currently off; each press of the traffic button flips it.
	 */
	private boolean flag_traffic = true;
	private UiSettings mUiSettings;
	private MapView mapView;
	/***** 参数 *****/
	private String Latitude;/** 纬度 */
	private String Longitude;/** 经度 */
	private String Address;/** 地址 */
	private String Time;/** 时间 */
	private String Direction;/** 实时方向 */
	/**
	 * Kept as raw strings from the server and compared case-insensitively against "true" or
	 * "false".
	 */
	private String hastrajectory, hasfence;
	private MyFriendLocationBean myFriendLocationBean;
	private String portraitUrl;
	private String cid, careName;
	/**
	 * marker is the current-position marker that carries the info window; markerStart is pinned to
	 * the first point of the trail.
	 */
	private Marker marker, markerStart;
	private TextView unread_address_number_;
	/**
	 * Latest server position, used by getInfoWindow to compute the distance shown in the window.
	 */
	private LatLng latLng_position;
	/**
	 * Trail of every position seen since initData reset it, from server answers and socket packs
	 * alike; index 0 anchors markerStart and the whole list feeds the polyline.
	 */
	private static ArrayList<LatLng> arrayList_latLng;
	private MyCareRunningInformation myCareRunningInformation;
	private Intent intent;
	private String token;// 请求参数
	private String car_person;
	/**
	 * Passed on to the info screens; for cars it is recomputed from ismycare when that screen
	 * opens.
	 */
	private boolean flag_click;
	private boolean flagcanshare;
	private String licensePlateNumber;
	/**
	 * Becomes true only after a server answer with status OK, and false on a non-OK answer or a
	 * network failure; phone, info, fence, trace, waybill and chat all require it.
	 */
	private boolean flag_lastAddress;
	private String carSpeed, uid, phone;// 请求参数
	private String note;// 备注
	private String sid;
	/**
	 * The receiver registered in onResume accepts only this action and reads an ArrayList of
	 * PositionPack under the extra key below.
	 */
	private static final String ACTION_SOCKET_RESP_LOCATION = "com.caldadex.soo8.action.SOCKET_RESP_LOCATION";
	private static final String EXTRA_LOCATION_DATA = "com.caldadex.soo8.extra.DATA";
	/**
	 * Server string; only "false", in any case, turns flag_click off when the car info screen
	 * opens.
	 */
	private String ismycare;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(MyCareLocationSouActivity.this);
	/**
	 * Holds just the latest position: both update paths empty it before adding one point, and
	 * centering reads index 0.
	 */
	private ArrayList<LatLng> list_latLng = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriendlocationsouactivity);
		// 获取Intent
		intent = getIntent();
		token = sharedPreferencesUtils.getValue("token");
		cid = intent.getStringExtra("cid");
		sid = intent.getStringExtra("sid");
		// An extra holding the literal string "null" is replaced by the "fid" extra; a missing cid
		// stays null.
		if (cid != null) {
			cid = cid.equals("null") ? intent.getStringExtra("fid") : cid;
		}
		mapView = (MapView) findViewById(R.id.map);// 初始化地图
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initAMap();
		initView();
		initData();
	}

	private void initData() {
		// The static trail is reset each time the screen opens, so the polyline starts fresh
		// instead of continuing from an earlier visit.
		arrayList_latLng = new ArrayList<LatLng>();// 显示关注对象的位置点
		showProgressDialog(null);
		note = intent.getStringExtra("note");// 备注
		car_person = intent.getStringExtra("CAR_PERSON");
		car_person = car_person == null ? "" : car_person;
		myFriendLocationBean = new MyFriendLocationBean();// 对象
		// Only an exact "CAR" selects the car query and the waybill button; any other value,
		// including a missing extra normalised to "", is handled as a person.
		if (car_person.equals("CAR")) {// 关注对象为车
			searchCareCar();
			imageView_electronicwaybill.setVisibility(View.VISIBLE);
		} else {
			searchCarePerson();
			imageView_information.setImageResource(R.drawable.image_person_information_status);
		}
		careName = intent.getStringExtra("CareName");
		textView_title.setText("关注中");
		deviceid = intent.getStringExtra("deviceid");
		flagcanshare = intent.getBooleanExtra("flagcanshare", true);
		portraitUrl = intent.getStringExtra("portraitUrl");
		licensePlateNumber = intent.getStringExtra("licensePlateNumber");
		flag_click = intent.getBooleanExtra("flagClick", true);
		carSpeed = intent.getStringExtra("speed");
		uid = intent.getStringExtra("uid");
		phone = intent.getStringExtra("phone");
		// Maintains the shared recent list: matching entries are removed, then the new bean is
		// appended and the list's toString is saved to preferences. Cars match only on careName;
		// persons also match on nickname, cid or uid.
		if (MyActivityManager.myFriendBeanlist != null) {
			myFriendLocationBean.setCid(cid);
			myFriendLocationBean.setGenre(car_person);
			myFriendLocationBean.setFid(cid);
			myFriendLocationBean.setFriendid("null");
			myFriendLocationBean.setNickname("null");
			myFriendLocationBean.setCareName(careName);
			myFriendLocationBean.setPhone(phone);
			myFriendLocationBean.setPortraitUrl(portraitUrl);
			myFriendLocationBean.setNote(note);
			myFriendLocationBean.setSid(sid);
			myFriendLocationBean.setUid(uid);
			myFriendLocationBean.setDeviceid(deviceid);
			myFriendLocationBean.setLicensePlateNumber(licensePlateNumber);
			myFriendLocationBean.setCarSpeed(carSpeed);
			// Stamped with the current time in milliseconds, as a decimal string.
			myFriendLocationBean.setTime(System.currentTimeMillis() + "");
			/** 防止重复 */
			if (car_person.equals("CAR")) {
				for (int i = 0; i < MyActivityManager.myFriendBeanlist.size(); i++) {
					if (MyActivityManager.myFriendBeanlist.size() != 0) {
						if (MyActivityManager.myFriendBeanlist.get(i).getCareName().equals(careName)) {
							MyActivityManager.myFriendBeanlist.remove(i);
						}
					}
				}
			} else {
				for (int i = 0; i < MyActivityManager.myFriendBeanlist.size(); i++) {
					if (MyActivityManager.myFriendBeanlist.size() != 0) {
						if (MyActivityManager.myFriendBeanlist.get(i).getCareName().equals(careName)
								|| MyActivityManager.myFriendBeanlist.get(i).getNickname().equals(careName)
								|| MyActivityManager.myFriendBeanlist.get(i).getCid().equals(cid)
								|| MyActivityManager.myFriendBeanlist.get(i).getUid().equals(uid)) {
							MyActivityManager.myFriendBeanlist.remove(i);
						}
					}
				}
			}
			MyActivityManager.myFriendBeanlist.add(myFriendLocationBean);
			sharedPreferencesUtils.putData("myFriendBeanlist", MyActivityManager.myFriendBeanlist.toString());
		}
		unread_address_number_ = (TextView) findViewById(R.id.unread_address_number_);
		setUnreadMsg(unread_address_number_, uid);
		tv_name.setText(careName);

		// The avatar loads asynchronously; when it arrives it is cropped to a circle and scaled to
		// a square whose side comes from the f_sou_my_position_size dimension.
		ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new BaseActivity.SimpleImageListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					Bitmap src = BitmapUtils.getCircleBitmap(loadedImage);
					int size = getResources().getDimensionPixelSize(R.dimen.f_sou_my_position_size);
					Bitmap mPostionBitmap = Bitmap.createScaledBitmap(src, size, size, true);
					iv_photo.setImageBitmap(mPostionBitmap);
				}
			}
		});
	}

	/**
	 * Reads the unread count of the chat conversation keyed by uid and shows it on the badge. At
	 * zero the badge becomes INVISIBLE, keeping its layout space. Called from initData and again
	 * from onRestart after returning from chat.
	 */
	public static void setUnreadMsg(TextView unread_address_number_, String uid) {
		int msgCount = EMChatManager.getInstance().getConversation(uid).getUnreadMsgCount();
		if (msgCount > 0) {
			unread_address_number_.setVisibility(View.VISIBLE);
			unread_address_number_.setText(String.valueOf(msgCount));
		} else {
			unread_address_number_.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Binds the screen views and routes their clicks to onClick; name, time and address start
		// empty until a server answer fills them.
		unread_address = (TextView) findViewById(R.id.unread_address);
		unread_address_trace = (TextView) findViewById(R.id.unread_address_trace);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		textView_title = (TextView) findViewById(R.id.textView_title);
		imageView_enclosure = (ImageView) findViewById(R.id.imageView_enclosure);
		imageView_enclosure.setOnClickListener(this);
		imageView_trace = (ImageView) findViewById(R.id.imageView_trace);
		imageView_trace.setOnClickListener(this);
		imageView_traffic = (ImageView) findViewById(R.id.imageView_traffic);
		imageView_traffic.setOnClickListener(this);
		imageView_location = (ImageView) findViewById(R.id.imageView_location);
		imageView_location.setOnClickListener(this);
		imageView_electronicwaybill = (ImageView) findViewById(R.id.imageView_electronicwaybill);
		imageView_electronicwaybill.setOnClickListener(this);
		imageView_zoom_out = (ImageView) findViewById(R.id.imageView_zoom_out);
		imageView_zoom_out.setOnClickListener(this);
		imageView_zoom_in = (ImageView) findViewById(R.id.imageView_zoom_in);
		imageView_zoom_in.setOnClickListener(this);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);

		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		iv_phone.setOnClickListener(this);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_photo = (ImageView) findViewById(R.id.badge);

		tv_name.setText("");
		tv_time.setText("");
		tv_address.setText("");
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// The guard keeps listeners and UI settings from being registered twice, while the
		// my-location style is applied on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);// 注册信息窗口点击事件监听
			aMap.setInfoWindowAdapter(this);// 注册信息窗口样式监听
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setScaleControlsEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(false);//去掉定位按钮
			mUiSettings.setZoomControlsEnabled(false);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(2);// 设置定位的类型为跟随模式
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mypicture_homepage));
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// needBusinessSocket is raised before the socket service starts and cleared in onStop. The
		// receiver is registered here and unregistered in onPause, so live updates arrive only
		// while the screen is in the foreground.
		super.onResume();
		mapView.onResume();
		MyActivityManager.needBusinessSocket = true;
		SocketService.start(MyCareLocationSouActivity.this, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SOCKET_RESP_LOCATION);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	/**
	 * LocalBroadcastManager delivers on the main thread, so the position handling below can touch
	 * views and the map directly.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SOCKET_RESP_LOCATION.equals(action)) {
				@SuppressWarnings("unchecked")
				ArrayList<PositionPack> list = (ArrayList<PositionPack>) intent.getSerializableExtra(EXTRA_LOCATION_DATA);
				addMarkersToMapRealTime(list);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reads the per-cid fence flag stored by showCareInformation. Stored "false" or "true"
		// hides or shows the badge; if nothing was stored, the default matches neither branch and
		// the badge is left as it was.
		String data = sharedPreferencesUtils.getData(cid, "fasle");
		if (data.equals("false")) {
			unread_address.setVisibility(View.GONE);
		} else if (data.equals("true")) {
			unread_address.setVisibility(View.VISIBLE);
		}
		setUnreadMsg(unread_address_number_, uid);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyActivityManager.needBusinessSocket = false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Passed to every JsonNet.getDataByGet call and disconnected in onDestroy when it is non-null.
	 */
	private HttpURLConnection conn = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:// 呼叫
			if (flag_lastAddress) {
				if (!EMChatManager.getInstance().isConnected()) {
					Toast.makeText(this, "尚未连接至服务器，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				} else {
					startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", uid).putExtra("isComingCall", false));
				}
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_information:/** 关注信息 */
			if (flag_lastAddress) {
				if (car_person.equals("CAR")) {
					Intent intent = new Intent(MyCareLocationSouActivity.this, MyCareInformation.class);
					intent.putExtra("careName", careName);
					intent.putExtra("portraitUrl", portraitUrl);
					intent.putExtra("licensePlateNumber", licensePlateNumber);
					// Only ismycare equal to "false", ignoring case, disables clicking; null or
					// any other value enables it.
					flag_click = "false".equalsIgnoreCase(ismycare) ? false : true;
					intent.putExtra("flagClick", flag_click);
					intent.putExtra("token", sharedPreferencesUtils.getData("token", ""));
					intent.putExtra("sid", sid);
					intent.putExtra("cid", cid);
					intent.putExtra("note", note);
					// Request code 200 is matched in onActivityResult, which takes the edited
					// name, plate and avatar from the result.
					startActivityForResult(intent, 200);
				} else {
					Intent intent = new Intent(MyCareLocationSouActivity.this, MyCareInformationPerson.class);
					intent.putExtra("careName", careName);
					intent.putExtra("portraitUrl", portraitUrl);
					intent.putExtra("licensePlateNumber", licensePlateNumber);
					intent.putExtra("flagClick", flag_click);
					intent.putExtra("cid", cid);
					intent.putExtra("token", token);
					intent.putExtra("sid", sid);
					intent.putExtra("note", note);
					startActivityForResult(intent, 200);
				}
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		case R.id.imageView_location:/** 定位 */
			// Does nothing when no position has arrived yet or the latest latitude is exactly 0,
			// which is treated as no fix.
			if (list_latLng == null || list_latLng.size() == 0 || list_latLng.get(0).latitude == 0d) {// 如果为空
				return;
			}
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng.get(0)));
			break;
		case R.id.imageView_traffic:/** 交通状况 */
			if (flag_traffic) {
				aMap.setTrafficEnabled(true);
				flag_traffic = false;
			} else {
				aMap.setTrafficEnabled(false);
				flag_traffic = true;
			}
			break;
		case R.id.imageView_zoom_out:/** 放大 */
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.imageView_zoom_in:/** 缩小 */
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.imageView_enclosure:
			if (flag_lastAddress) {
				String type_car;
				// Unlike the exact "CAR" checks elsewhere, this comparison ignores case when
				// choosing "car" or "person".
				if (car_person.equalsIgnoreCase("car")) {
					// car
					type_car = "car";
				} else {
					// person
					type_car = "person";
				}
				Intent intent_enclosure = new Intent(MyCareLocationSouActivity.this, SouEnclosureActivity.class);
				intent_enclosure.putExtra("deviceId", deviceid);
				intent_enclosure.putExtra("fid", cid);
				intent_enclosure.putExtra("tv_address", tv_address.getText().toString());
				// Coordinates are sent only once a running-info object exists, that is after at
				// least one successful server answer.
				if (flag_lastAddress && (myCareRunningInformation != null)) {// 最后地址位置
					intent_enclosure.putExtra("latitude", myCareRunningInformation.getLatitude());
					intent_enclosure.putExtra("longitude", myCareRunningInformation.getLongitude());
				}
				intent_enclosure.putExtra("portraitUrl", portraitUrl);
				intent_enclosure.putExtra("type", "EQUIPMENT");// 设备
				intent_enclosure.putExtra("type_car", type_car);// 设备
				intent_enclosure.putExtra("carename", careName);// 电子围栏
				intent_enclosure.putExtra("flag", false);// 电子围栏

				// Stores "false" under doSearchQuery before the fence screen opens.
				sharedPreferencesUtils.putData("doSearchQuery", "false");
				startActivity(intent_enclosure);
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		case R.id.imageView_trace:// 轨迹追踪
			if (flag_lastAddress) {
				Intent traceSetting = new Intent(MyCareLocationSouActivity.this, SouTraceSettingActivity.class);
				traceSetting.putExtra("careName", careName);
				traceSetting.putExtra("deviceId", deviceid);
				traceSetting.putExtra("token", token);
				traceSetting.putExtra("Latitude", Latitude);
				traceSetting.putExtra("Longitude", Longitude);
				traceSetting.putExtra("Address", Address);
				traceSetting.putExtra("Time", Time);
				traceSetting.putExtra("isfriend", true);
				traceSetting.putExtra("genre", car_person);
				traceSetting.putExtra("Direction", Direction);
				traceSetting.putExtra("portraitUrl", portraitUrl);
				traceSetting.putExtra("friend", "true");
				traceSetting.putExtra("phone", phone);
				startActivity(traceSetting);
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		case R.id.imageView_electronicwaybill:
			if (flag_lastAddress) {
				// The waybill query needs a licence plate, so an empty plate stops here with a
				// toast.
				if (!TextUtils.isEmpty(licensePlateNumber)) {
					getSubscribeId();
				} else {
					ToastUtil.toast(MyCareLocationSouActivity.this, "车牌号不能为空");
				}
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		case R.id.iv_message:
			if (flag_lastAddress) {
				// An empty uid gives no chat target, so the press does nothing.
				if (TextUtils.isEmpty(uid)) {
				} else {
					Intent intent_chat = new Intent();
					intent_chat.setClass(MyCareLocationSouActivity.this, ChatActivity.class);
					// The chat title uses the note stored for this uid when there is one,
					// otherwise careName.
					if (TextUtils.isEmpty(PublicMethodUtils.queryNotesByUID(uid))) {
						intent_chat.putExtra("nickname", careName);
					} else {
						intent_chat.putExtra("nickname", PublicMethodUtils.queryNotesByUID(uid));
					}
					intent_chat.putExtra("uid", uid);
					intent_chat.putExtra("portraitUrl", portraitUrl);
					startActivity(intent_chat);
				}
			} else {
				ToastUtil.toast(this, "没有获取到最后位置");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 200) {
				careName = data.getStringExtra("nickname");
				licensePlateNumber = data.getStringExtra("licensePlateNumber");
				portraitUrl = data.getStringExtra("portraitUrl");
			}
		default:
			break;
		}
	}

	/**
	 * 格式化时间，输入格式为 yyyy/MM/dd HH:mm:ss
	 * 
	 * @param tv_time
	 */
	public static void setTime(String time, TextView tv_time) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-M-d");
		SimpleDateFormat fmt3 = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = fmt.parse(time);
			String sysDatetime = fmt2.format(date.getTime());
			String hour = fmt3.format(date.getTime());
			tv_time.setText(sysDatetime + "    " + hour);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加起点标记和当前位置标记
	 */
	private void addMarkersToMap(LatLng latLng, MyCareRunningInformation myCareRunningInformation) {
		if (aMap != null) {// aMap不为空时
			aMap.clear();
		}
		MarkerOptions markerOption_start = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.f_address_start)).perspective(true).draggable(false)
				.period(50).visible(true);
		markerStart = aMap.addMarker(markerOption_start);
		MarkerOptions markerOption1 = new MarkerOptions().position(latLng).title(careName).icon(BitmapDescriptorFactory.fromResource(R.drawable.f_sou_address_car)).perspective(true)
				.draggable(false).period(50).visible(true);
		marker = aMap.addMarker(markerOption1);
		marker.setObject(myCareRunningInformation);
		marker.showInfoWindow();// 显示信息窗口
	}

	/**
	 * Fills the info-window views from the live totals; speed is shown only for cars.
	 */
	public void setMarkerView(Marker marker, String careName, LatLng latLonPoint, float carSpeed, float walked, long show_time_integer, float show_time_decimal) {
		if (car_person.equalsIgnoreCase("car")) {
			rl_fh_fourth.setVisibility(View.VISIBLE);
			rl_fourth.setVisibility(View.GONE);
			iv_f_sou_photo.setImageResource(R.drawable.f_sou_address_car);
			tv_fh_first_speed.setText(carSpeed + "");
		}
		// 里程
		float f_distance = 0, f_distance_origin = SoueightActivity.calculateDistance(latLonPoint, f_distance, sharedPreferencesUtils);
		f_distance = f_distance_origin / 1000f;

		if (f_distance > 1) {
			tv_t_second.setText((int) f_distance + "");
			tv_fh_s_second.setText((int) f_distance + "");
			tv_t_third.setText("公里");
		} else {
			tv_t_second.setText((int) (f_distance_origin) + "");
			tv_fh_s_second.setText((int) (f_distance_origin) + "");
			tv_t_third.setText("米");
		}
		// 总行程
		if (walked > 1) {
			tv_f_second_kilometer.setText((int) walked + "");
			tv_f_third.setText("公里");
		} else {
			if (walked > 0) {
				tv_f_second_kilometer.setText((int) (walked * 1000) + "");
				tv_f_third.setText("米");
			} else {
				tv_f_second_kilometer.setText("0.0");
				tv_f_third.setText("米");
			}
		}
		// 总时间，剩余部分以毫秒计，超过半分钟显示 .5
		String show_time_decimal_s = "";
		// The remainder is in milliseconds and only values above 30000 add ".5". Example: 150000
		// ms total gives 2 minutes with remainder 30000, shown as "2"; 155000 ms is shown as
		// "2.5".
		if (show_time_decimal > 30 * 1000) {
			show_time_decimal_s = ".5";
		}
		if (show_time_integer > 0) {
			tv_s_second_minute.setText(show_time_integer + show_time_decimal_s);
		} else {
			// With zero whole minutes, any movement is still shown as "0.5" so a short trip does
			// not read as zero time.
			if (walked > 0) {
				tv_s_second_minute.setText("0.5");
			} else {
				tv_s_second_minute.setText("0");
			}
		}
	}

	// 是否首次移动地图
	private boolean first = true;

	/**
	 * 将关注对象的位置显示在地图中间
	 */
	private void setMarkerVisible() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng l : list_latLng) {
			builder.include(l);
		}
		// Offline or with no position, the camera is left untouched.
		if (!PublicMethodUtils.isNetworkAvalible(MyCareLocationSouActivity.this) || list_latLng.size() == 0) {

		} else if (first) {
			// The first move fits the bounds with 150 px padding, then immediately resets to zoom
			// 16, tilt 30, centred on the latest point.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
			first = false;
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(list_latLng.get(0), 16, 30, 0)));
		} else {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng.get(0)));
		}
	}

	/***
	 * 当覆盖物被点击的时候回调 Marker 被点击的覆盖物 return 是否继续执行地图原本的marker点击操作。
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Centres on the tapped marker at zoom 16 and tilt 30; returning false lets the map's
		// default marker handling run as well.
		LatLng latLng = marker.getPosition();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 30, 0)));
		return false;
	}

	/**
	 * AMap地图完成加载 AMap地图完成加载回调
	 */
	@Override
	public void onMapLoaded() {

	}

	/**
	 * Finds the shared care entry whose cid matches, ignoring case, and copies the time, address
	 * and coordinates into it. When flag is set and the last entry also fails to match,
	 * MyDevicesActivity.flag_deleteCareCar is raised. An empty or null list does nothing.
	 */
	public static void ifFirstPageShowIt(String cid, MyCareRunningInformation myCareRunningInformation, boolean flag) {
		if (MyActivityManager.list_careInformation != null && MyActivityManager.list_careInformation.size() > 0) {
			int size = MyActivityManager.list_careInformation.size();
			for (int i = 0; i < size; i++) {
				if (cid.equalsIgnoreCase(MyActivityManager.list_careInformation.get(i).getCid())) {
					MyActivityManager.list_careInformation.get(i).setTime(myCareRunningInformation.getTime());
					MyActivityManager.list_careInformation.get(i).setAddress(myCareRunningInformation.getAddress());
					MyActivityManager.list_careInformation.get(i).setLatitude(myCareRunningInformation.getLatitude());
					MyActivityManager.list_careInformation.get(i).setLongitude(myCareRunningInformation.getLongitude());
					return;
				} else if (flag && i == (size - 1)) {
					MyDevicesActivity.flag_deleteCareCar = true;
				}
			}

		}

	}

	// 查询关注对象人的详细信息
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				String data = (String) msg.obj;
				HashMap<String, String> hashMap;
				try {
					// The answer is flattened into a string map, and only status "OK" counts as
					// success.
					hashMap = JsonUtils.parseJSON2Map(data);
					String status = hashMap.get("status");
					if ("OK".equals(status)) {
						showCareInformation(hashMap);
						flag_lastAddress = true;
						ifFirstPageShowIt(cid, myCareRunningInformation, true);
					} else {
						ToastUtil.toast(MyCareLocationSouActivity.this, hashMap.get("message"));
						flag_lastAddress = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// In the person branch the camera update runs after success, failure or a parse
				// error alike; the car branch below moves the camera only on success.
				setMarkerVisible();
				break;
			case 101:
				String data2 = (String) msg.obj;
				try {
					HashMap<String, String> hashMap2 = JsonUtils.parseJSON2Map(data2);
					String status = hashMap2.get("status");
					if ("OK".equals(status)) {
						showCareInformation(hashMap2);
						setMarkerVisible();
						flag_lastAddress = true;
						ifFirstPageShowIt(cid, myCareRunningInformation, true);
					} else {
						ToastUtil.toast(MyCareLocationSouActivity.this, hashMap2.get("message"));
						flag_lastAddress = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 200:
				flag_lastAddress = false;
				ToastUtil.toast(MyCareLocationSouActivity.this, "请检查网络");
				break;
			case 1011:
				String dataele = (String) msg.obj;
				// An empty body is ignored. On OK the parsed list is stored in the static field,
				// and the waybill screen opens only when parsing returned a list.
				if (!TextUtils.isEmpty(dataele)) {
					try {
						JSONObject jsonObject = new JSONObject(dataele);
						String status = jsonObject.optString("status");
						if ("OK".equals(status)) {
							list = JsonUtils.getElectronicWayBill(dataele);
							if (list != null) {
								Intent intent = new Intent(MyCareLocationSouActivity.this, ElectronicWayBillActivity.class);
								intent.putExtra("licensePlateNumber", licensePlateNumber);
								startActivity(intent);
							}
						} else {
							ToastUtil.toast(MyCareLocationSouActivity.this, new StringBuilder(String.valueOf(jsonObject.optString("message"))).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * First posts the cached answer, whose cache key is the request URL with the user's phone
	 * appended, then fetches the live answer. Both arrive as message 100, so the screen can update
	 * twice, with the network result last. Each update appends a point to the trail.
	 */
	private void searchCarePerson() {
		String res = JsonNet.readCache("http://203.0.113.10/m/care/peoplesubscribe/" + token + "/" + cid + sharedPreferencesUtils.getValue("phone"));// 显示上次的缓存
		if (res != null && !res.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, res));
		}
		if (PublicMethodUtils.isNetworkAvalible(MyCareLocationSouActivity.this)) {
			// shutdown lets the single queued task finish and then frees the thread.
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				@Override
				public void run() {
					Message message;
					String dataByPost;
					try {
						dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/peoplesubscribe/" + token + "/" + cid, "utf-8", true, conn);
						message = handler.obtainMessage(100, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			exec.shutdown();
		} else {
			// Offline, a cached answer posted earlier already set flag_lastAddress; this message
			// clears it again, so the position is shown but the gated buttons only show a toast.
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * Same cache-then-network flow as searchCarePerson, but it posts message 101 and runs the
	 * request on a plain thread.
	 */
	private void searchCareCar() {
		String res = JsonNet.readCache("http://203.0.113.10/m/care/carsubscribe/" + token + "/" + cid + sharedPreferencesUtils.getValue("phone"));// 显示上次的缓存
		if (res != null && !res.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(101, res));
		}
		if (PublicMethodUtils.isNetworkAvalible(MyCareLocationSouActivity.this)) {
			new Thread() {
				public void run() {
					Message message;
					String dataByPost;
					try {
						dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/carsubscribe/" + token + "/" + cid, "utf-8", true, conn);
						Log.d("dataByPost查询关爱对象车详细信息-->>>", dataByPost);
						message = handler.obtainMessage(101, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			}.start();
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * Copies the answer into the fields the buttons forward, toggles the fence badge and caches
	 * its flag per cid for onRestart, adds the position to the trail, refreshes the matching
	 * shared list entry, rebuilds the markers and centres the camera.
	 */
	private void showCareInformation(HashMap<String, String> hashMap) {
		Latitude = hashMap.get("Latitude");// 纬度
		Longitude = hashMap.get("Longitude");// 经度
		Address = hashMap.get("Address");
		Time = hashMap.get("Time");// 时间
		Direction = hashMap.get("Direction");// 方向
		hastrajectory = hashMap.get("hastrajectory");
		hasfence = hashMap.get("hasfence");

		if (hasfence.equalsIgnoreCase("false")) {
			unread_address.setVisibility(View.GONE);
			sharedPreferencesUtils.putData(cid + "", "false");
		} else {
			sharedPreferencesUtils.putData(cid + "", "true");
			unread_address.setVisibility(View.VISIBLE);
		}
		ismycare = hashMap.get("ismycare");
		carSpeed = hashMap.get("Speed");// 速度
		deviceid = hashMap.get("DeviceId");
		latLng_position = new LatLng(Double.valueOf(Latitude), Double.valueOf(Longitude));
		// The static trail keeps growing, while list_latLng is reduced to just this point.
		arrayList_latLng.add(latLng_position);// 点加到点集合中
		if (list_latLng != null) {
			list_latLng.clear();
		}
		list_latLng.add(latLng_position);
		tv_address.setText(Address);
		// Updates only the first entry with the same device id, and skips time, speed or address
		// values that are empty or the string "null".
		if (MyActivityManager.list_careInformation != null && deviceid != null) {
			int size = MyActivityManager.list_careInformation.size();
			for (int i = 0; i < size; i++) {
				if (deviceid.equals(MyActivityManager.list_careInformation.get(i).getDeviceId())) {
					if (!TextUtils.isEmpty(Time) && !Time.equals("null")) {
						MyActivityManager.list_careInformation.get(i).setTime(Time);
					}
					if (!TextUtils.isEmpty(carSpeed) && !carSpeed.equals("null")) {
						MyActivityManager.list_careInformation.get(i).setSpeed(carSpeed);
					}
					if (!TextUtils.isEmpty(Address) && !Address.equals("null")) {
						MyActivityManager.list_careInformation.get(i).setAddress(Address);
					}
					break;
				}
			}
		}

		MyCareLocationSouActivity.setTime(Time, tv_time);
		myCareRunningInformation = new MyCareRunningInformation(Latitude, Longitude, Address, Time, Direction, deviceid);
		addMarkersToMap(latLng_position, myCareRunningInformation);// 添加标记
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng_position, 16, 30, 0)));
		// The trace badge is only ever hidden here: when hastrajectory is not "true", and always
		// for cars.
		if (!hastrajectory.equalsIgnoreCase("true")) {
			unread_address_trace.setVisibility(View.GONE);
		}
		if (car_person.equals("CAR")) {
			unread_address_trace.setVisibility(View.GONE);// 隐藏标签
		}
	}

	/**
	 * Handles only the first pack whose device id matches the current running info, then stops.
	 * Before any successful server answer there is no running info and the loop exits at the first
	 * pack.
	 */
	private void addMarkersToMapRealTime(List<PositionPack> mlist) {
		for (PositionPack positionPack : mlist) {
			float speed = positionPack.mPositionGeneralPack.Speed;
			byte[] bytes = positionPack.mPositionGeneralPack.DeviceId;
			// The trimmed device-id bytes are decoded with the platform default charset and
			// compared as text.
			String deviceId = new String(ByteUtil.cutToByte(bytes));
			if (myCareRunningInformation == null) {
				break;
			}
			if (myCareRunningInformation.getDeviceid().equals(deviceId)) {
				// Coordinates arrive as integers scaled by one million, so 116397000 becomes
				// 116.397.
				int temp = ByteUtil.toInt(positionPack.mPositionGeneralPack.Longitude);
				double Longitude = temp / 1000000.0;
				temp = ByteUtil.toInt(positionPack.mPositionGeneralPack.Latitude);
				double Latitude = temp / 1000000.0;

				byte[] time = positionPack.mPositionGeneralPack.Time;
				// Time bytes are read as two-digit year, month, day, hour, minute and second. Each
				// gets "20" or zero-padding as needed, so a byte 7 becomes "07" and 12 stays "12".
				// The separators produce the yyyy/MM/dd HH:mm:ss text that setTime and the parser
				// below expect.
				StringBuilder sb = new StringBuilder();
				sb.append("20");
				for (int i = 0; i < time.length; i++) {
					if (time[i] < 10)
						sb.append(0).append(time[i]);
					else
						sb.append(time[i]);

					if (i == 0 || i == 1)
						sb.append("/");
					if (i == 2)
						sb.append(" ");
					if (i == 3 || i == 4)
						sb.append(":");
				}
				String address_str = "";
				try {
					// The address bytes are GBK text; an empty result keeps the previous address
					// on screen.
					address_str = new String(ByteUtil.cutToByte(positionPack.mPositionExtensionPack.Address), "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				final String longitude = String.valueOf(Longitude);
				final String latitude = String.valueOf(Latitude);
				if (list_latLng != null) {
					// Passing the list to its own removeAll empties it before the new point is
					// added.
					list_latLng.removeAll(list_latLng);
				}

				myCareRunningInformation.setLatitude(latitude);
				myCareRunningInformation.setLongitude(longitude);
				myCareRunningInformation.setTime(sb.toString());
				MyCareLocationSouActivity.setTime(sb.toString(), tv_time);
				if (!address_str.equals("")) {
					myCareRunningInformation.setAddress(address_str);
					tv_address.setText(address_str);
				}

				final LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
				list_latLng.add(latLng);// 点加到点集合中
				marker.setObject(myCareRunningInformation);
				marker.setPeriod(10000);
				marker.setPosition(latLng);
				// markerStart is re-pinned to the first trail point on every update.
				if (arrayList_latLng != null && arrayList_latLng.size() > 0) {
					markerStart.setPosition(arrayList_latLng.get(0));
				}

				arrayList_latLng.add(latLng);

				// Each update adds a new polyline covering the whole trail; older polylines stay
				// on the map until addMarkersToMap clears it.
				aMap.addPolyline(new PolylineOptions().addAll(arrayList_latLng).width(18).color(getResources().getColor(R.color.f_map_line_color)));
				long now_time = 0;
				// Converts the rebuilt time back to milliseconds. If parsing fails, get_time stays
				// false and now_time stays 0.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 日期格式
				String format_old = sb.toString();
				Date date;
				boolean get_time = false;
				try {
					date = simpleDateFormat.parse(format_old);
					now_time = date.getTime();
					get_time = true;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (car_person.equals("CAR")) {
					SetCarData(speed, latLng, now_time, get_time);
				} else {
					SetPersonData(latLng, now_time, get_time);
				}
				break;
			}
		}

	}

	/**
	 * The first sample only records a baseline position and time. Later samples with a parsed time
	 * add the straight-line metres, truncated to an int, and any positive time gap, then refresh
	 * the window. Example: 250.7 m and 90 s after the baseline give mileage 250 and total_time
	 * 90000, shown as "1" minute and "250" metres. Samples without a parsed time change nothing,
	 * not even pre_latLng.
	 */
	private void SetPersonData(final LatLng latLng, long now_time, boolean get_time) {
		if (total_sum == 0) {
			pre_latLng = latLng;
			total_sum++;
			if (get_time) {
				pre_time = now_time;
			}
			return;
		}
		AMapUtils.calculateLineDistance(pre_latLng, latLng);
		if (get_time) {
			total_mileage = total_mileage + (int) AMapUtils.calculateLineDistance(pre_latLng, latLng);
			pre_latLng = latLng;
			// 一次采样
			if ((now_time - pre_time) > 0) {
				total_time = total_time + now_time - pre_time;
				pre_time = now_time;
			}
			// 获取这个时间的整数
			int show_time_integer = (int) Math.floor(total_time / 1000L / 60L);
			// 获取这个时间的剩余时间 ms
			float show_time_decimal = (float) (total_time % (1000 * 60));
			float walked = (float) total_mileage / 1000f;
			marker.setPosition(latLng);
			setMarkerView(null, null, latLng, 0f, walked, show_time_integer, show_time_decimal);
		}
	}

	/**
	 * 车 数据填充
	 * 
	 * @param speed
	 * @param latLng
	 * @param now_time
	 * @param get_time
	 */
	private void SetCarData(float speed, final LatLng latLng, long now_time, boolean get_time) {
		if (total_sum == 0) {
			pre_latLng = latLng;
			if (get_time) {
				pre_time = now_time;
			}
			total_sum++;
		} else {
			total_mileage = total_mileage + (int) AMapUtils.calculateLineDistance(pre_latLng, latLng);
			pre_latLng = latLng;
			// 一次采样
			if ((now_time - pre_time) > 0) {
				total_time = total_time + now_time - pre_time;
				pre_time = now_time;
			}
			// 获取这个时间的整数
			int show_time_integer = (int) Math.floor(total_time / 1000L / 60L);
			// 获取这个时间的剩余时间 ms
			float show_time_decimal = (float) (total_time % (1000 * 60));
			float walked = (float) total_mileage / 1000f;
			marker.setPosition(latLng);
			setMarkerView(null, null, latLng, speed, walked, show_time_integer, show_time_decimal);
		}
	}

	/**
	 * Trip totals live for the whole activity and are shared by the car and person paths;
	 * total_sum only ever moves from 0 to 1 to mark that a baseline exists.
	 */
	private int total_mileage = 0;
	// 第一次进入判断,lat并标记
	private int total_sum = 0;
	// 里程
	private LatLng pre_latLng;
	// 总时间
	private long pre_time = 0l;
	private long total_time = 0l;

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents_soueight, null);
		// 里程
		tv_f_second_kilometer = (TextView) infoContent.findViewById(R.id.tv_f_second);
		tv_t_third = (TextView) infoContent.findViewById(R.id.tv_t_third);
		tv_f_third = (TextView) infoContent.findViewById(R.id.tv_f_third);
		// 总时间
		tv_s_second_minute = (TextView) infoContent.findViewById(R.id.tv_s_second);
		// 总里程
		tv_t_second = (TextView) infoContent.findViewById(R.id.tv_t_second);
		tv_fh_s_second = (TextView) infoContent.findViewById(R.id.tv_fh_s_second);

		rl_fh_fourth = (RelativeLayout) infoContent.findViewById(R.id.rl_fh_fourth);
		rl_fourth = (RelativeLayout) infoContent.findViewById(R.id.rl_fourth);

		iv_f_sou_photo = (ImageView) infoContent.findViewById(R.id.iv_f_sou_photo);
		tv_fh_first_speed = (TextView) infoContent.findViewById(R.id.tv_fh_first);
		tv_fh_first_speed.setText("0");
		tv_f_second_kilometer.setText("0.0");
		tv_s_second_minute.setText("0");
		tv_t_second.setText("0");
		tv_fh_s_second.setText("0");

		if (car_person.equalsIgnoreCase("car")) {
			rl_fh_fourth.setVisibility(View.VISIBLE);
			rl_fourth.setVisibility(View.GONE);
			iv_f_sou_photo.setImageResource(R.drawable.f_sou_address_car);
			tv_fh_first_speed.setText(carSpeed + "");
		}
		// 里程
		float f_distance = 0, f_distance_origin = SoueightActivity.calculateDistance(latLng_position, f_distance, sharedPreferencesUtils);
		f_distance = f_distance_origin / 1000f;
		if (f_distance > 1) {
			tv_t_second.setText((int) f_distance + "");
			tv_fh_s_second.setText((int) f_distance + "");
			tv_t_third.setText("公里");
		} else {
			tv_t_second.setText((int) (f_distance_origin) + "");
			tv_fh_s_second.setText((int) (f_distance_origin) + "");
			tv_t_third.setText("米");
		}
		return infoContent;
	}

	/**
	 * 监听点击infiowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * Reloads the token, URL-encodes the licence plate as UTF-8 and requests the waybill on a
	 * background thread. The answer is posted as message 1011. A failure posts 200, which also
	 * clears flag_lastAddress, so the gated buttons stay off until a later successful answer.
	 */
	private void getSubscribeId() {
		showProgressDialog(null);
		token = sharedPreferencesUtils.getValue("token");
		new Thread() {

			@Override
			public void run() {
				String dataByPost;
				String car_number = null;
				try {
					car_number = URLEncoder.encode(licensePlateNumber, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Message message;
				Log.d("dataele", "dataByPost = http://203.0.113.10/m/care/readBill/" + car_number + "/" + sharedPreferencesUtils.getValue("phone"));
				try {
					dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/readBill/" + token + "/" + car_number + "/" + sharedPreferencesUtils.getValue("phone"), "utf-8", false,
							conn);
					Log.d("dataele", "dataByPost = " + dataByPost);
					message = handler.obtainMessage(1011, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();

	}

}
