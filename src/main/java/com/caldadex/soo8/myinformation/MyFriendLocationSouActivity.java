/*
 * Shows one friend's last known position on an AMap map and follows that position live while the
 * screen is in the foreground. On creation, getFriend delivers a cached JSON reply, and then a
 * network reply, to the handler as message 100. The handler passes a successful reply to
 * showCareInformation, which draws the marker, stores the coordinates and clears the
 * enclosure_address gate. From then on, socket position packets arrive through a local broadcast
 * and reach addMarkersToMapRealTime, which moves the marker, extends a polyline and totals
 * distance and elapsed time into the info window. The buttons for call, chat, profile, fence and
 * trace open other screens only after a successful reply has cleared enclosure_address.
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
import android.view.View;
import android.widget.ImageView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The activity is its own click listener, marker click listener, map-loaded listener, info-window
 * click listener and info-window adapter; initAMap registers it for all the map callbacks.
 */
public class MyFriendLocationSouActivity extends BaseActivity implements android.view.View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {

	private ImageView iv_phone, iv_message, imageView_back, imageView_zoom_out, imageView_zoom_in, imageView_traffic,
			imageView_location, imageView_enclosure, imageView_trace, imageView_information, iv_photo;
	private Marker marker, markerStart;
	private TextView tv_name, tv_time, tv_address, tv_s_second_minute, tv_f_second_kilometer,
			tv_t_second, tv_t_third, tv_f_third, unread_address, unread_address_trace, textView_title,
			unread_address_number_;
	/**
	 * True while the traffic layer is off, so the next tap on the traffic button turns the layer
	 * on.
	 */
	private boolean flag_traffic = true;

	/**
	 * Static, so every instance shares it; initData replaces it with a new list on each creation.
	 * It holds the position history: the loaded point first, then each live point, and the
	 * polyline and the start marker are drawn from it.
	 */
	private static ArrayList<LatLng> arrayList_latLng = null;
	private LatLng latLng_position;
	private String token, Latitude, Longitude, Time, Address, Direction, myId, phone;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private String fid, careName, deviceid, ftrastate, hastrajectory, portraitUrl, NoteName, friendid;
	/**
	 * Holds only the current position: showCareInformation and each live update empty it before
	 * adding one point.
	 */
	private ArrayList<LatLng> list_latLng = new ArrayList<LatLng>();
	/**
	 * Running distance in whole metres, summed from the distance between consecutive live points.
	 */
	private int total_mileage = 0;

	/**
	 * Becomes 1 after the first live point; that point only sets the baseline for distance and
	 * time.
	 */
	private int total_sum = 0;
	private long pre_time = 0;
	/**
	 * Running milliseconds between live points, counting only steps where the timestamp moved
	 * forward.
	 */
	private long total_time = 0;
	private LatLng pre_latLng;
	/**
	 * Stays true until a reply with status "OK" arrives; while true, the call, chat, profile,
	 * fence and trace buttons only show a toast.
	 */
	private boolean enclosure_address = true;
	private MyCareRunningInformation myCareRunningInformation;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Makes setMarkerVisible fit the bounds and set zoom only on its first call; later calls only
	 * pan.
	 */
	private boolean first = true;

	private UiSettings mUiSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriendlocationsouactivity);

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);

		unread_address = (TextView) findViewById(R.id.unread_address);
		unread_address_trace = (TextView) findViewById(R.id.unread_address_trace);

		imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		imageView_information.setImageResource(R.drawable.image_person_information_status);

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("关注中");

		// The map view must receive onCreate before initAMap calls getMap. initView and initData
		// must run after it, because the handler messages that initData triggers write to the
		// views and the map.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initAMap();

		initView();
		initData();
	}

	private void initData() {
		// A new history list for this screen, so earlier instances' points are not drawn into the
		// new polyline.
		arrayList_latLng = new ArrayList<LatLng>();
		token = sharedPreferencesUtils.getValue("token");
		myId = sharedPreferencesUtils.getValue("uid");
		Intent intent = getIntent();
		careName = intent.getStringExtra("Nickname");
		NoteName = intent.getStringExtra("NoteName");
		fid = intent.getStringExtra("Fid");
		friendid = intent.getStringExtra("friendid");
		phone = intent.getStringExtra("phone");
		portraitUrl = intent.getStringExtra("portraitUrl");
		phone = intent.getStringExtra("phone");
		unread_address_number_ = (TextView) findViewById(R.id.unread_address_number_);
		MyCareLocationSouActivity.setUnreadMsg(unread_address_number_, fid);

		// Records this friend in the shared recent list: any existing entry with the same care
		// name, cid or uid is removed, a new bean is appended, and the whole list is saved to
		// preferences as its toString text.
		if (MyActivityManager.myFriendBeanlist != null) {
			MyFriendLocationBean MyFriendLocationBean = new MyFriendLocationBean();
			MyFriendLocationBean.setCid(fid);
			MyFriendLocationBean.setFid(fid);
			MyFriendLocationBean.setFriendid(friendid);
			// The literal string "null" marks an absent value in the bean, here and in the fields
			// set below.
			if (NoteName != null) {
				MyFriendLocationBean.setNote(NoteName);
			} else {
				MyFriendLocationBean.setNote("null");
			}
			MyFriendLocationBean.setCareName(careName);
			MyFriendLocationBean.setNickname(careName);
			MyFriendLocationBean.setPhone(phone);
			MyFriendLocationBean.setPortraitUrl(portraitUrl);
			MyFriendLocationBean.setSid("null");
			MyFriendLocationBean.setUid(fid);
			MyFriendLocationBean.setGenre("null");
			MyFriendLocationBean.setDeviceid(deviceid);
			MyFriendLocationBean.setLicensePlateNumber("null");
			MyFriendLocationBean.setCarSpeed("null");
			MyFriendLocationBean.setTime(System.currentTimeMillis() + "");
			for (int i = 0; i < MyActivityManager.myFriendBeanlist.size()
					&& MyActivityManager.myFriendBeanlist.size() != 0; i++) {
				if (MyActivityManager.myFriendBeanlist.get(i).getCareName().equals(careName)
						|| MyActivityManager.myFriendBeanlist.get(i).getCid().equals(fid)
						|| MyActivityManager.myFriendBeanlist.get(i).getUid().equals(fid)) {
					MyActivityManager.myFriendBeanlist.remove(i);
				}
			}
			MyActivityManager.myFriendBeanlist.add(MyFriendLocationBean);
			sharedPreferencesUtils.putData("myFriendBeanlist", MyActivityManager.myFriendBeanlist.toString());
		}
		// The progress dialog is dismissed by the handler, which every path of getFriend reaches
		// through message 100 or 200.
		showProgressDialog(null);
		getFriend();

		// The portrait is cropped to a circle and scaled to a square of the f_sou_my_position_size
		// dimension before it is shown in the badge; if loading gives no bitmap, the badge is left
		// unchanged.
		ImageLoader.getInstance().loadImage(portraitUrl,
				MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {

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

	private void initView() {
		imageView_traffic = (ImageView) findViewById(R.id.imageView_traffic);
		imageView_traffic.setOnClickListener(this);

		imageView_zoom_out = (ImageView) findViewById(R.id.imageView_zoom_out);
		imageView_zoom_out.setOnClickListener(this);
		imageView_zoom_in = (ImageView) findViewById(R.id.imageView_zoom_in);
		imageView_zoom_in.setOnClickListener(this);
		imageView_enclosure = (ImageView) findViewById(R.id.imageView_enclosure);
		imageView_enclosure.setOnClickListener(this);
		imageView_trace = (ImageView) findViewById(R.id.imageView_trace);
		imageView_trace.setOnClickListener(this);
		imageView_location = (ImageView) findViewById(R.id.imageView_location);
		imageView_location.setOnClickListener(this);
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
		// The listeners and UI settings are applied only when aMap is first obtained, so a
		// repeated call does not register them twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapLoadedListener(this);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setCompassEnabled(true);// 是否显示指南针
			mUiSettings.setScaleControlsEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mypicture_homepage));
		myLocationStyle.strokeColor(Color.BLUE);
		myLocationStyle.strokeWidth(5);
	}

	/**
	 * Receives the socket service's position list and sends it to addMarkersToMapRealTime. It is
	 * registered only between onResume and onPause, so live updates are handled only while the
	 * screen is visible.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.caldadex.soo8.action.SOCKET_RESP_LOCATION".equals(action)) {
				ArrayList<PositionPack> list = (ArrayList<PositionPack>) intent
						.getSerializableExtra("com.caldadex.soo8.extra.DATA");
				addMarkersToMapRealTime(list);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Starts the socket service with needBusinessSocket set, so position packets flow; onStop
		// clears the flag.
		MyActivityManager.needBusinessSocket = true;
		SocketService.start(MyFriendLocationSouActivity.this, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caldadex.soo8.action.SOCKET_RESP_LOCATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// A note stored for this friend overrides the nickname, both on screen and in careName,
		// which later intents and the marker title use.
		if (TextUtils.isEmpty(PublicMethodUtils.queryNotesByUID(fid))) {
			tv_name.setText(careName);
		} else {
			tv_name.setText(PublicMethodUtils.queryNotesByUID(fid));
			careName = PublicMethodUtils.queryNotesByUID(fid);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// showCareInformation stores "true" or "false" under the friend's id. When nothing is
		// stored, the returned default matches neither branch below, and the badge is left as it
		// is.
		String data = sharedPreferencesUtils.getData(fid, "fasle");
		if (data.equals("false")) {
			unread_address.setVisibility(View.GONE);
		} else if (data.equals("true")) {
			unread_address.setVisibility(View.VISIBLE);
		}
		MyCareLocationSouActivity.setUnreadMsg(unread_address_number_, fid);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

		// Matches the registration in onResume; without it the receiver would keep updating a
		// paused screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyActivityManager.needBusinessSocket = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// conn is the connection object that getFriend hands to JsonNet.getDataByGet.
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 点击事件都在这里
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			// The call, profile, fence, trace and chat cases all first check enclosure_address,
			// which only a successful friend reply clears.
			if (!enclosure_address) {
				if (!EMChatManager.getInstance().isConnected()) {
					Toast.makeText(this, "尚未连接至服务器，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", fid)
							.putExtra("isComingCall", false));
				}
			} else {
				ToastUtil.toast(this, "没有最后位置不能点击");
			}
			break;
		case R.id.imageView_back:
			finish();
			break;
		case R.id.imageView_information:
			if (!enclosure_address) {
				// If the logged-in user's stored phone equals this friend's phone, the viewer is
				// looking at themselves and gets their own profile screen. Both paths use request
				// code 200, which onActivityResult reads.
				if (sharedPreferencesUtils.getValue("phone").equals(phone)) {
					Intent intent = new Intent(this, MyInformation.class);
					startActivityForResult(intent, 200);
				} else {
					Intent intent = new Intent(this, MyFriendInformation.class);
					intent.putExtra("nickname", careName);
					intent.putExtra("friendid", friendid);
					intent.putExtra("fid", fid);
					startActivityForResult(intent, 200);
				}
			} else {
				ToastUtil.toast(this, "没有最后位置不能点击");
			}
			break;
		case R.id.imageView_location:
			// list_latLng.get(0) is the latest known point; an exact latitude of 0 is treated as
			// having no position.
			if (list_latLng != null && list_latLng.size() != 0 && list_latLng.get(0).latitude != 0) {
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng.get(0)));
			}
			break;
		case R.id.imageView_traffic:
			if (flag_traffic) {
				aMap.setTrafficEnabled(true);
				flag_traffic = false;
			} else {
				aMap.setTrafficEnabled(false);
				flag_traffic = true;
			}
			break;
		case R.id.imageView_zoom_out:
			// The view with id imageView_zoom_out zooms in, and the one with id imageView_zoom_in,
			// below, zooms out.
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.imageView_zoom_in:
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.imageView_enclosure:
			if (!enclosure_address) {
				Intent intent_enclosure = new Intent(this, SouEnclosureActivity.class);
				intent_enclosure.putExtra("deviceId", deviceid);
				intent_enclosure.putExtra("fid", fid);
				intent_enclosure.putExtra("tv_address", tv_address.getText().toString());
				// Coordinates are added only once myCareRunningInformation exists, which
				// showCareInformation sets.
				if (myCareRunningInformation != null) {
					intent_enclosure.putExtra("latitude", myCareRunningInformation.getLatitude());
					intent_enclosure.putExtra("longitude", myCareRunningInformation.getLongitude());
				}
				intent_enclosure.putExtra("type", "MOBILE");
				intent_enclosure.putExtra("carename", careName);
				intent_enclosure.putExtra("portraitUrl", portraitUrl);
				intent_enclosure.putExtra("flag", true);
				intent_enclosure.putExtra("genre", "person");
				// Sets the doSearchQuery preference to "false" before the fence screen opens.
				sharedPreferencesUtils.putData("doSearchQuery", "false");
				startActivity(intent_enclosure);
			} else {
				ToastUtil.toast(this, "没有最后位置不能点击围栏");
			}
			break;
		case R.id.imageView_trace:
			if (!enclosure_address) {
				// Trace access: a shared trajectory ("true" in hastrajectory) opens the trace
				// screen. Viewing oneself (myId equals fid) omits isfriend and friendid; viewing
				// someone else adds them. Otherwise, a friend whose ftrastate is "1" opens it with
				// trject_status true, and anything else gets the not-shared toast. In all three
				// intents, the "phone" extra carries the device id.
				if (hastrajectory != null && hastrajectory.equalsIgnoreCase("true") && myId.equals(fid)) {
					Intent traceSetting = new Intent(this, SouTraceSettingActivity.class);
					traceSetting.putExtra("careName", careName);
					traceSetting.putExtra("deviceId", deviceid);
					traceSetting.putExtra("token", token);
					traceSetting.putExtra("genre", "person");
					traceSetting.putExtra("Latitude", Latitude);
					traceSetting.putExtra("Longitude", Longitude);
					traceSetting.putExtra("Address", Address);
					traceSetting.putExtra("Time", Time);
					traceSetting.putExtra("Direction", Direction);
					traceSetting.putExtra("fid", fid);
					traceSetting.putExtra("portraitUrl", portraitUrl);
					traceSetting.putExtra("friend", "true");
					traceSetting.putExtra("phone", deviceid);
					startActivity(traceSetting);
				} else if (hastrajectory != null && hastrajectory.equalsIgnoreCase("true") && !myId.equals(fid)) {
					Intent intent = new Intent(this, SouTraceSettingActivity.class);
					intent.putExtra("careName", careName);
					intent.putExtra("deviceId", deviceid);
					intent.putExtra("token", token);
					intent.putExtra("genre", "person");
					intent.putExtra("Latitude", Latitude);
					intent.putExtra("Longitude", Longitude);
					intent.putExtra("Address", Address);
					intent.putExtra("Time", Time);
					intent.putExtra("isfriend", true);
					intent.putExtra("Direction", Direction);
					intent.putExtra("fid", fid);
					intent.putExtra("friendid", friendid);
					intent.putExtra("portraitUrl", portraitUrl);
					intent.putExtra("friend", "true");
					intent.putExtra("phone", deviceid);
					startActivity(intent);
				} else if (ftrastate.equals("1") && !myId.equals(fid)) {
					Intent traceSetting = new Intent(this, SouTraceSettingActivity.class);
					if (ftrastate != null && ftrastate.equals("1")) {
						traceSetting.putExtra("trject_status", true);
					} else if (ftrastate != null && ftrastate.equals("0")) {
						traceSetting.putExtra("trject_status", false);
					}
					traceSetting.putExtra("careName", careName);
					traceSetting.putExtra("deviceId", deviceid);
					traceSetting.putExtra("token", token);
					traceSetting.putExtra("genre", "person");
					traceSetting.putExtra("isfriend", true);
					traceSetting.putExtra("Latitude", Latitude);
					traceSetting.putExtra("Longitude", Longitude);
					traceSetting.putExtra("Address", Address);
					traceSetting.putExtra("Time", Time);
					traceSetting.putExtra("Direction", Direction);
					traceSetting.putExtra("fid", fid);
					traceSetting.putExtra("portraitUrl", portraitUrl);
					traceSetting.putExtra("friend", "true");
					traceSetting.putExtra("phone", deviceid);
					startActivity(traceSetting);
				} else {
					ToastUtil.toast(this, "亲！好友没有分享轨迹");
				}
			} else {
				ToastUtil.toast(this, "没有最后位置不能点击");
			}

			break;
		case R.id.iv_message:
			if (!enclosure_address) {
				// The chat screen gets the same fid as both fid and uid, the note in place of the
				// nickname when one exists, and chatType 1.
				if (fid != null && !fid.equals("")) {
					Intent intent_chat = new Intent();
					intent_chat.setClass(this, ChatActivity.class);
					intent_chat.putExtra("fid", fid);
					intent_chat.putExtra("uid", fid);
					intent_chat.putExtra("friendid", friendid);
					if (TextUtils.isEmpty(PublicMethodUtils.queryNotesByUID(fid))) {
						intent_chat.putExtra("nickname", careName);
					} else {
						intent_chat.putExtra("nickname", PublicMethodUtils.queryNotesByUID(fid));
					}
					intent_chat.putExtra("portraitUrl", portraitUrl);
					intent_chat.putExtra("chatType", 1);
					startActivity(intent_chat);
				}
			} else {
				ToastUtil.toast(this, "没有最后位置不能点击");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both profile screens are started with request 200; on RESULT_OK, the returned nickname
		// replaces careName for later intents and marker titles.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				careName = data.getStringExtra("nickname");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addMarkersToMap(LatLng latLng, MyCareRunningInformation myCareRunningInformation) {
		if (aMap != null) {
			// Clearing removes every overlay, including polylines from earlier live updates,
			// before the start and main markers are redrawn at the same point.
			aMap.clear();
		}
		MarkerOptions markerOption_start = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_address_start)).perspective(true)
				.draggable(false).period(50).visible(true);
		markerStart = aMap.addMarker(markerOption_start);

		// The main marker carries the running information as its object, so the fence button and
		// live updates can read it back.
		MarkerOptions markerOption1 = new MarkerOptions().position(latLng).title(careName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_sou_address)).perspective(true)
				.draggable(false).period(50).visible(true);
		marker = aMap.addMarker(markerOption1);
		marker.setObject(myCareRunningInformation);

		// Showing the info window calls getInfoWindow. That call binds the distance and time
		// TextView fields that setMarkerView later writes to, so setMarkerView depends on this
		// step having run.
		marker.showInfoWindow();
	}

	/**
	 * Shows distance to the point, distance walked and elapsed minutes in the info window's views.
	 * For the point, calculateDistance's result is divided by 1000. For example, 2500 gives 2.5,
	 * shown as "2" with the kilometre label, while 800 gives 0.8, so the raw 800 is shown with the
	 * metre label.
	 */
	private void setMarkerView(LatLng latLonPoint, float walked, long show_time_integer, float show_time_decimal) {
		float f_distance_origin;
		float f_distance = 0;
		f_distance_origin = SoueightActivity.calculateDistance(latLonPoint, f_distance, sharedPreferencesUtils);
		f_distance = f_distance_origin / 1000;
		if (f_distance > 1) {
			tv_t_second.setText(((int) f_distance) + "");
			tv_t_third.setText("公里");
		} else {
			tv_t_second.setText(((int) f_distance_origin) + "");
			tv_t_third.setText("米");
		}
		// walked is in kilometres. Above 1 it is shown truncated, so 1.25 shows "1" kilometre;
		// between 0 and 1 it is shown in metres, so 0.35 shows "350"; 0 shows "0.0" metres.
		if (walked > 1) {
			tv_f_second_kilometer.setText(((int) walked) + "");
			tv_f_third.setText("公里");
		} else if (walked > 0) {
			tv_f_second_kilometer.setText(((int) (walked * 1000)) + "");
			tv_f_third.setText("米");
		} else {
			tv_f_second_kilometer.setText("0.0");
			tv_f_third.setText("米");
		}
		String show_time_decimal_s = "";
		// show_time_decimal is the milliseconds left over after whole minutes; more than 30000
		// adds ".5". For example, a total of 155000 ms gives 2 minutes and 35000 ms, shown as
		// "2.5"; a total of 150000 ms shows "2". With no whole minute but some distance walked,
		// "0.5" is shown.
		if (show_time_decimal > 30 * 1000) {
			show_time_decimal_s = ".5";
		} else {
			show_time_decimal_s = "";
		}
		if (show_time_integer > 0) {
			tv_s_second_minute.setText(show_time_integer + "" + show_time_decimal_s);
		} else if (walked > 0) {
			tv_s_second_minute.setText("0.5");
		} else {
			tv_s_second_minute.setText("0");
		}
	}

	private void setMarkerVisible() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng l : list_latLng)
			builder.include(l);
		// With no network, or no current point, the camera is left where it is. The first time,
		// the camera fits the points with 150 px padding, then moves at once to the first point at
		// zoom 16 and tilt 30.
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			if (list_latLng.size() != 0) {
				if (first) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
					first = false;
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(list_latLng.get(0), 16,
							30, 0)));
				} else {
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng.get(0)));
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		LatLng latLng = marker.getPosition();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 30, 0)));
		// Returning false lets the map's own marker-click handling still run after the camera
		// move.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here, together with a non-null getInfoWindow, leaves the whole window to
		// the custom layout.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new layout is inflated on every call, and its TextViews replace the fields, so
		// setMarkerView always writes to the most recently built window. The distance uses
		// latLng_position, set by showCareInformation, with the same kilometre and metre rule as
		// setMarkerView.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents_soueight, null);

		tv_f_second_kilometer = ((TextView) infoContent.findViewById(R.id.tv_f_second));
		tv_t_third = ((TextView) infoContent.findViewById(R.id.tv_t_third));
		tv_f_third = ((TextView) infoContent.findViewById(R.id.tv_f_third));
		tv_s_second_minute = ((TextView) infoContent.findViewById(R.id.tv_s_second));
		tv_t_second = ((TextView) infoContent.findViewById(R.id.tv_t_second));

		tv_f_second_kilometer.setText("0.0");
		tv_s_second_minute.setText("0");
		tv_t_second.setText("0");
		float f_distance_origin;
		float f_distance = 0;
		f_distance_origin = SoueightActivity.calculateDistance(latLng_position, f_distance, sharedPreferencesUtils);
		f_distance = f_distance_origin / 1000;
		if (f_distance > 1) {
			tv_t_second.setText(((int) f_distance) + "");
			tv_t_third.setText("公里");
		} else {
			tv_t_second.setText(((int) f_distance_origin) + "");
			tv_t_third.setText("米");
		}

		return infoContent;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Created as a field of the activity, this handler runs its messages on the main thread. The
	 * worker thread in getFriend posts its results here, so UI work happens on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, whether it carries a reply, a network
			// failure or fence data.
			dismissProgressDialog();
			switch (msg.what) {
			// A reply without status "OK" sets the gate and shows the server's message. A JSON
			// parse error leaves the gate unchanged. Because getFriend can post both a cached and
			// a network reply, showCareInformation may run twice.
			case 100:
				String data = (String) msg.obj;
				try {
					HashMap<String, String> hashMap = JsonUtils.parseJSON2Map(data);
					if (hashMap != null) {
						if ("OK".equals(hashMap.get("status"))) {
							showCareInformation(hashMap);
							enclosure_address = false;
						} else {
							enclosure_address = true;
							ToastUtil.toast(MyFriendLocationSouActivity.this, hashMap.get("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Network failure. This also sets the gate back to true when a cached reply has
			// already been shown.
			case 200:
				enclosure_address = true;
				ToastUtil.toast(MyFriendLocationSouActivity.this, "请检查网络");
				break;
			// A reply with status "OK" and a fenceid that is not empty and not the string "null"
			// shows the fence badge; any other parsed reply hides it.
			case 103:
				data = (String) msg.obj;
				HashMap<String, String> hashMap = null;
				try {
					hashMap = JsonUtils.parseJSON2Map(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (hashMap != null) {
					if ("OK".equals(hashMap.get("status"))) {
						String fenceid = hashMap.get("fenceid");
						if (fenceid != null && !fenceid.equals("") && !fenceid.equals("null")) {
							unread_address.setVisibility(View.VISIBLE);
						} else {
							unread_address.setVisibility(View.GONE);
						}
					} else {
						unread_address.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void getFriend() {
		// The cache is read under the request URL with the stored phone appended. If an entry
		// exists, it is shown at once as message 100, before the network request.
		String res = JsonNet.readCache("http://203.0.113.1/m/care/friends/" + token + "/" + fid
				+ sharedPreferencesUtils.getValue("phone"));
		if (res != null && !res.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, res));
		}
		// The request runs on a single-thread executor so that the network call stays off the main
		// thread. Its reply is posted as message 100; any exception is posted as 200.
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					Message message;
					String data;
					try {
						data = JsonNet.getDataByGet("http://203.0.113.1/m/care/friends/" + token + "/" + fid, "utf-8",
								true, conn);
						message = handler.obtainMessage(100, data);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			// shutdown lets the queued task finish, then releases the executor's thread.
			exec.shutdown();
		} else {
			// Without a network, only the failure message is sent.
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	private void showCareInformation(HashMap<String, String> hashMap) {
		Latitude = hashMap.get("Latitude");
		ftrastate = hashMap.get("ftrastate");
		Longitude = hashMap.get("Longitude");
		Address = hashMap.get("Address");
		Time = hashMap.get("Time");
		Direction = hashMap.get("Direction");
		deviceid = hashMap.get("DeviceId");
		hastrajectory = hashMap.get("hastrajectory");// 是否分享
		// Latitude and Longitude must parse as numbers; Double.valueOf throws on null or
		// non-numeric text, and the handler does not catch that.
		latLng_position = new LatLng(Double.valueOf(Latitude), Double.valueOf(Longitude));
		// The current point replaces any earlier one, while the history list keeps growing; its
		// first entry becomes the start marker's position.
		if (list_latLng != null) {
			list_latLng.clear();
		}
		arrayList_latLng.add(latLng_position);
		list_latLng.add(latLng_position);
		// The reply must contain hasfence. Its value is stored per friend as "true" or "false", so
		// onRestart can restore the fence badge.
		if (hashMap.get("hasfence").equalsIgnoreCase("false")) {
			sharedPreferencesUtils.putData(fid + "", "false");
			unread_address.setVisibility(View.GONE);
		} else {
			unread_address.setVisibility(View.VISIBLE);

			sharedPreferencesUtils.putData(fid + "", "true");
		}
		tv_address.setText(Address);
		// Copies the new time and address into the shared care-information entry with the same
		// device id, skipping empty values and values that read "null"; the loop stops at the
		// first match.
		if (MyActivityManager.list_careInformation != null && deviceid != null) {
			int size = MyActivityManager.list_careInformation.size();
			for (int i = 0; i < size; i++) {
				if (deviceid.equals(MyActivityManager.list_careInformation.get(i).getDeviceId())) {
					if (!TextUtils.isEmpty(Time) && !Time.equals("null")) {
						MyActivityManager.list_careInformation.get(i).setTime(Time);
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
		addMarkersToMap(latLng_position, myCareRunningInformation);
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng_position, 16, 30, 0)));
		// hastrajectory must be present in the reply; the trace badge is hidden unless it reads
		// "true".
		if (!hastrajectory.equalsIgnoreCase("true")) {
			unread_address_trace.setVisibility(View.GONE);
		}
		setMarkerVisible();
		MyCareLocationSouActivity.ifFirstPageShowIt(deviceid, myCareRunningInformation, false);
	}

	/**
	 * Applies only the first pack whose device id matches the loaded friend, then returns. Packs
	 * for other devices are ignored, and nothing happens before showCareInformation has set
	 * myCareRunningInformation.
	 */
	private void addMarkersToMapRealTime(List<PositionPack> mlist) {
		double Longitude;
		double Latitude;
		for (PositionPack pack : mlist) {// 通用位置包
			byte[] DeviceId = pack.mPositionGeneralPack.DeviceId;
			String deviceId = new String(ByteUtil.cutToByte(DeviceId));
			if (myCareRunningInformation == null) {
				return;
			}
			if (myCareRunningInformation.getDeviceid().equals(deviceId)) {
				// Coordinates arrive as integers scaled by one million; for example, 116397428
				// becomes 116.397428.
				Longitude = (double) ByteUtil.toInt(pack.mPositionGeneralPack.Longitude) / 1000000;
				Latitude = (double) ByteUtil.toInt(pack.mPositionGeneralPack.Latitude) / 1000000;
				byte[] data = pack.mPositionGeneralPack.Time;
				// Builds "20" plus each time byte as two digits, with "/" after the first two
				// bytes, a space after the third and ":" after the fourth and fifth. This gives
				// the yyyy/MM/dd HH:mm:ss text parsed below.
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("20");
				for (int i = 0; i < data.length; i++) {
					if (data[i] < 10) {
						stringBuilder.append(0).append(data[i]);
					} else {
						stringBuilder.append(data[i]);
					}
					if (i == 0 || i == 1) {
						stringBuilder.append("/");
					}
					if (i == 2) {
						stringBuilder.append(" ");
					}
					if (i == 3 || i == 4) {
						stringBuilder.append(":");
					}
				}
				String address_str = "";
				try {
					// The address is decoded as GBK. If decoding fails, it stays empty, and the
					// address already shown is kept.
					address_str = new String(ByteUtil.cutToByte(pack.mPositionExtensionPack.Address), "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String longitude = String.valueOf(Longitude);
				String latitude = String.valueOf(Latitude);
				// list_latLng is emptied and then given the new point, so the location button
				// recenters on the latest position.
				if (list_latLng != null) {
					list_latLng.removeAll(list_latLng);
				}
				myCareRunningInformation.setLatitude(latitude);
				myCareRunningInformation.setLongitude(longitude);
				MyCareLocationSouActivity.setTime(stringBuilder.toString(), tv_time);
				myCareRunningInformation.setTime(stringBuilder.toString());
				if (!address_str.equals("")) {
					myCareRunningInformation.setAddress(address_str);
					tv_address.setText(address_str);
				}
				LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
				list_latLng.add(latLng);
				marker.setObject(myCareRunningInformation);
				marker.setPosition(latLng);
				// The start marker is placed at the first point in the history, the position
				// loaded by showCareInformation.
				if (arrayList_latLng != null && arrayList_latLng.size() > 0) {
					markerStart.setPosition(arrayList_latLng.get(0));
				}
				arrayList_latLng.add(latLng);
				// Each update adds a new polyline through the whole history; only aMap.clear in
				// addMarkersToMap removes the earlier ones.
				aMap.addPolyline((new PolylineOptions()).addAll(arrayList_latLng).width(18)
						.color(getResources().getColor(R.color.f_map_line_color)));

				long now_time = 0;
				int show_time_integer;
				boolean get_time = false;
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String time = stringBuilder.toString();
				try {
					Date date = format.parse(time);
					get_time = true;
					now_time = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The first parsed live point only records its position and, if the time parsed,
				// its time as the baseline; it adds no distance or time.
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
					// Only a forward step in time is added, so a repeated or earlier timestamp
					// adds nothing to total_time. Distance is still added below, and if the time
					// text fails to parse, neither total nor baseline changes.
					if (now_time - pre_time > 0) {
						total_time += now_time - pre_time;
						pre_time = now_time;
					}

					total_mileage += (int) AMapUtils.calculateLineDistance(pre_latLng, latLng);
					pre_latLng = latLng;
					// total_time is split into whole minutes and leftover milliseconds. For
					// example, 95000 ms gives 1 minute and 35000 ms, and total_mileage 1250 gives
					// walked 1.25 km. These values go to setMarkerView.
					show_time_integer = (int) Math.floor(total_time / 1000 / 60);
					float show_time_decimal = total_time % (60 * 1000);
					float f_distance_origin = total_mileage;
					float walked = f_distance_origin / 1000;
					marker.setPosition(latLng);
					setMarkerView(latLng, walked, show_time_integer, show_time_decimal);
				}

				return;
			}
		}
	}
}
