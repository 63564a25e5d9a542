/*
 * Shows the signed-in user's own location on an AMap map. getFriend loads the location record for
 * fid, first from a cache and then from the server. The main-thread handler turns that JSON into
 * the address and time panel, a start marker and an info-window marker. Local broadcasts of the
 * user's new position then move the camera, extend a polyline path and add to the running distance
 * and time shown in the info window, through SetCarData and setMarkerView. The enclosure_address
 * flag is cleared only by a successful load, and it gates the profile, fence and trace buttons,
 * which pass the loaded location and ids on to other screens.
 */
package com.caldadex.soo8.myinformation;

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
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SAddressMessageActivity;
import com.caldadex.soo8.SAddressOffActivity;
import com.caldadex.soo8.SouEnclosureActivity;
import com.caldadex.soo8.SouTraceSettingActivity;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class MyselfLocationSouActivity extends BaseActivity implements
		View.OnClickListener,AMap.OnMarkerClickListener, AMap.OnMapLoadedListener ,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter{
	private TextView textView_title, tv_time, tv_address, tv_name, tv_f_second_kilometer,tv_f_third,tv_s_second_minute,unread_address;
	private TextView unread_address_number_,unread_address_number;
	private ImageView imageView_back, imageView_information,imageView_location,
					  imageView_zoom_out,imageView_zoom_in,imageView_traffic,imageView_enclosure,
					  imageView_trace;
	private ImageView iv_message,iv_phone;
	private ImageView iv_photo;
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	// 路况图层开关标识
	private boolean flag_traffic = true;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private Marker marker;
	/**
	 * Holds the last loaded location, at most one point after showCareInformation, used for
	 * recentering and camera fitting.
	 */
	private ArrayList<LatLng> list_latLng = new ArrayList<LatLng>();
	/**
	 * Vertices of the drawn path; being static, the list is shared by every instance of this
	 * activity.
	 */
	private static ArrayList<LatLng> arrayList_latLng;
	/**
	 * Stays true until a location load succeeds; while true, the profile, fence and trace buttons
	 * only show a toast.
	 */
	private boolean enclosure_address = true;
	private String careName;
	private String token;
	private HttpURLConnection conn = null;
	/**
	 * True until the first successful load has set the camera in setMarkerVisible.
	 */
	private boolean first = true;
	// 位置信息
	private String Longitude;
	private String Latitude;
	private String Address;
	private String Time;
	private String Direction;
	// 被关注人的用户id
	private String fid;
	private String deviceid;
	private String myNickname;
	private LatLng latLng_position;
	private MyCareRunningInformation myCareRunningInformation;
	private String ftrastate,portraitUrl;
	private LatLng pre_latLng;

	/**
	 * Runs on the main thread, and every message first closes the progress dialog opened in
	 * initData. Message 100 carries JSON text from getFriend, either the cached copy or the live
	 * reply, so a cache hit followed by a network reply is handled twice. Message 200 marks a
	 * failed or offline request.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				case 100:
					String data = (String) msg.obj;

					try {
						HashMap<String, String> hashMap = JsonUtils
								.parseJSON2Map(data);

						if (hashMap != null) {

							// A successful load shows the data, sets the camera and unlocks the
							// buttons guarded by enclosure_address; any other status keeps them
							// locked and shows the server's message.
							if ("OK".equals(hashMap.get("status"))) {

								showCareInformation(hashMap);
								setMarkerVisible();
								enclosure_address = false;

							} else {
								enclosure_address = true;
								ToastUtil.toast(MyselfLocationSouActivity.this, hashMap.get("message"));

							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
					break;
				case 200:
					enclosure_address = true;
					ToastUtil.toast(MyselfLocationSouActivity.this, "请检查网络");
					break;
				// Message 103 carries fence JSON; the badge shows only when status is OK and
				// fenceid is non-empty and not the literal text "null", e.g. "12" shows it and
				// "null" hides it.
				case 103:
					String data1 = (String) msg.obj;
					HashMap<String, String> hashMap1 = null;
					try {
						hashMap1 = JsonUtils
								.parseJSON2Map(data1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (hashMap1 != null) {
						Log.i("0806",hashMap1.toString());
						if (hashMap1.get("status").equals("OK")) {
							String fenceid = hashMap1.get("fenceid");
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
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriendlocationsouactivity);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		imageView_information = (ImageView) findViewById(R.id.imageView_information);
		unread_address = (TextView)findViewById(R.id.unread_address);
		imageView_information.setOnClickListener(this);
		imageView_information
				.setImageResource(R.drawable.image_person_information_status);
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("关注我");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// 获取当前用户昵称
		if(PublicMethodUtils.isMobileNum(sharedPreferencesUtils.getValue("phone"))
				&& sharedPreferencesUtils.getValue("nickname").startsWith("F")
				&& sharedPreferencesUtils.getValue("nickname").length()==11)
		{
			// When the stored phone is a mobile number and the nickname is 11 characters starting
			// with F, the phone is shown instead of the nickname; onResume repeats the same test.
			myNickname=sharedPreferencesUtils.getValue("phone");
		}else
		{
			myNickname=sharedPreferencesUtils.getValue("nickname");
		}
			// initView must run before initData, which writes to tv_name and iv_photo; initAMap
			// must run first as well, because the replies posted by getFriend draw on aMap.
			initAMap();//初始化地图

			initView();
			initData();

	}

	//初始化数据
	private void initData() {


		showProgressDialog(null);
		arrayList_latLng = new ArrayList<LatLng>();
		// 获取用户token
		token = sharedPreferencesUtils.getValue("token");
		// 获取由上一界面传送过来的被关注人的昵称和用户id
		Intent intent = getIntent();
		careName = intent.getStringExtra("Nickname");
		fid = intent.getStringExtra("Fid");
		// Falls back to the "cid" extra when no "Fid" extra was sent.
		if (TextUtils.isEmpty(fid))
		fid=intent.getStringExtra("cid");
		portraitUrl = sharedPreferencesUtils.getValue("portraitUrl");
		unread_address_number_ = (TextView) findViewById(R.id.unread_address_number_);
		unread_address_number_.setVisibility(View.INVISIBLE);
		unread_address_number = (TextView) findViewById(R.id.unread_address_number);
		SoueightActivity.updateUnreadLabel(unread_address_number,false);

		// A cached reply is posted at once, but the handler runs it later on the main thread,
		// after careName below has become myNickname, so the marker title is the user's own name.
		getFriend();
		//显示自己昵称
		tv_name.setText(myNickname);
		careName = myNickname;

		// The portrait is cropped to a circle and scaled to a square of the f_sou_my_position_size
		// dimension; a failed load leaves iv_photo unchanged.
		ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(),new SimpleImageListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					Bitmap src =BitmapUtils.getCircleBitmap(loadedImage);
					int size = getResources().getDimensionPixelSize(
							R.dimen.f_sou_my_position_size);
					        Bitmap mPostionBitmap = Bitmap.createScaledBitmap(src, size, size, true);
							iv_photo.setImageBitmap(mPostionBitmap);
				}
			}
		});
		// 移动自己的位置广播
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy; each broadcast runs moveToMyPosition.
		filter.addAction("com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				receiver, filter);

	}

	//初始化视图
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
		//地址切换
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		iv_message.setImageResource(R.drawable.f_iv_address_switch);
		iv_phone= (ImageView) findViewById(R.id.iv_phone);
		iv_phone.setOnClickListener(this);
		iv_phone.setImageResource(R.drawable.f_iv_myself_message);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name =  (TextView) findViewById(R.id.tv_name);
		iv_photo =  (ImageView) findViewById(R.id.badge);
		tv_name.setText("");
		tv_time.setText("");
		tv_address.setText("");


	}

	//初始化地图数据。UI数据
	private void initAMap() {
		// 初始AMap对象
		if (aMap == null) {
			// Listeners and UI settings are attached only when aMap is still null, so a repeat
			// call does not attach them again.
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
			aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
			aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
			aMap.setOnMapLoadedListener(this);
			mUiSettings = aMap.getUiSettings();
			// 设置显示指南针
			mUiSettings.setCompassEnabled(true);
			mUiSettings.setScaleControlsEnabled(true);// 显示比例尺
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);

		}
		// 自定义定位蓝点图标

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.mypicture_homepage));
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5); // 设置圆形的边框粗细

	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if(PublicMethodUtils.isMobileNum(sharedPreferencesUtils.getValue("phone"))
				&& sharedPreferencesUtils.getValue("nickname").startsWith("F")
				&& sharedPreferencesUtils.getValue("nickname").length()==11)
		{
			myNickname=sharedPreferencesUtils.getValue("phone");
		}else
		{
			myNickname=sharedPreferencesUtils.getValue("nickname");
		}
			tv_name.setText(myNickname);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the fence flag that showCareInformation stored under the fid key; a value other
		// than "true" or "false" leaves the badge as it is.
		String data = sharedPreferencesUtils.getData(fid, "fasle");
		if (data.equals("false")) {
			unread_address.setVisibility(View.GONE);
		}else if(data.equals("true")){
			unread_address.setVisibility(View.VISIBLE);
		}
		SoueightActivity.updateUnreadLabel(unread_address_number,false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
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
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				receiver);
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_phone:
				Intent intent_saddress = new Intent(this, SAddressMessageActivity.class);
				startActivity(intent_saddress);
				break;

			case R.id.imageView_back:
				// 返回
				finish();
				break;
			case R.id.imageView_information:
				// 查看个人资料信息
				if (!enclosure_address) {
					Intent intent = new Intent(this, MyInformation.class);
					startActivityForResult(intent, 200);
				} else {
					ToastUtil.toast(this, "没有最后位置不能点击");
				}
				break;
			case R.id.imageView_location:
				// Pans to the last loaded location at the current zoom; nothing happens before a
				// load or when its latitude is exactly 0.
				if (list_latLng != null && list_latLng.size()!=0){
					if (list_latLng.get(0).latitude != 0) {
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng
								.get(0)));
					}
				}
				break;
			// 该监护人周围路况
			case R.id.imageView_traffic:
				// flag_traffic true means the traffic layer is off, so each tap flips both the
				// layer and the flag.
				if (flag_traffic) {

					aMap.setTrafficEnabled(true);
					flag_traffic = false;
				} else {
					aMap.setTrafficEnabled(false);
					flag_traffic = true;
				}
				break;
			// 缩小地图视图
			case R.id.imageView_zoom_out:
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				break;
			// 放大地图视图
			case R.id.imageView_zoom_in:
				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				break;
			// 圈地
			case R.id.imageView_enclosure:
				// The fence screen gets the loaded ids and address; latitude and longitude are
				// added only once myCareRunningInformation exists, and doSearchQuery is stored as
				// "false" before it opens.
				if (!enclosure_address) {
					Intent intent_enclosure = new Intent(this,
							SouEnclosureActivity.class);
					intent_enclosure.putExtra("fid", fid);
					intent_enclosure.putExtra("deviceId",deviceid);
					intent_enclosure.putExtra("tv_address",tv_address.getText().toString());
					if (myCareRunningInformation!=null){
						intent_enclosure.putExtra("latitude",myCareRunningInformation.getLatitude());
						intent_enclosure.putExtra("longitude",myCareRunningInformation.getLongitude());
					}
					intent_enclosure.putExtra("type","MOBILE");
					intent_enclosure.putExtra("carename",careName);
					intent_enclosure.putExtra("portraitUrl",portraitUrl);
					intent_enclosure.putExtra("flag",true);
					intent_enclosure.putExtra("genre","person");
					sharedPreferencesUtils.putData("doSearchQuery","false");
					startActivity(intent_enclosure);
				} else {
					ToastUtil.toast(this, "没有最后位置不能点击围栏");
				}
				break;
			// 设置轨迹跟踪
			case R.id.imageView_trace:
				if (!enclosure_address) {
					Intent traceSetting = new Intent(this,
							SouTraceSettingActivity.class);

					// trject_status is sent only for ftrastate "1" (true) or "0" (false); any
					// other value, null included, omits the extra.
					if (ftrastate != null && ftrastate.equals("1"))
						traceSetting.putExtra("trject_status", true);
					else if (ftrastate != null && ftrastate.equals("0"))
						traceSetting.putExtra("trject_status", false);
					traceSetting.putExtra("careName", careName);
					traceSetting.putExtra("deviceId", deviceid);
					traceSetting.putExtra("token", token);
					traceSetting.putExtra("genre", "person");
					traceSetting.putExtra("Latitude", Latitude);
					traceSetting.putExtra("Longitude", Longitude);
					traceSetting.putExtra("Address", Address);
					traceSetting.putExtra("Time", Time);
					traceSetting.putExtra("Direction", Direction);
					traceSetting.putExtra("fid",fid);
					traceSetting.putExtra("portraitUrl",portraitUrl);
					traceSetting.putExtra("friend","true");
					traceSetting.putExtra("phone",deviceid);
					startActivity(traceSetting);

				} else {
					ToastUtil.toast(this, "没有最后位置不能点击");
				}
				break;
			// 地址切换
			case R.id.iv_message:
				// Opens the address screen for the user's own uid, passed as cid.
				Intent intents = new Intent();
				String uid =sharedPreferencesUtils.getValue("uid");
				intents.putExtra("type","MOBILE");
				intents.putExtra("genre","friends");
				intents.putExtra("flag_share", false);
				intents.putExtra("cid", uid);
				intents.setClass(this, SAddressOffActivity.class);
				startActivity(intents);
				break;
			default:
				break;
		}
	}
	//请求关注我返回
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result for request code 200 updates careName, which then titles the marker on the
		// next redraw.
		if (resultCode == this.RESULT_OK && requestCode == 200) {

			careName = data.getStringExtra("nickname");

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 在地图上添加marker
	 * @param latLng  添加点坐标位置
	 */
	private void addMarkersToMap(LatLng latLng,
								 MyCareRunningInformation myCareRunningInformation) {

		// Clearing the map removes every marker and polyline, so the path drawn by
		// moveToMyPosition starts over from this point.
		if (aMap != null) {
			aMap.clear();
		}
		// 添加监护人位置
		MarkerOptions markerOption_start = new MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_address_start))
				.perspective(true).draggable(false).period(50).visible(true);

		if (arrayList_latLng != null) {
			arrayList_latLng.clear();
		}
		// The path list is reset to this single start point, which becomes the first vertex of
		// every later polyline.
		arrayList_latLng.add(latLng);
		aMap.addMarker(markerOption_start);

		MarkerOptions markerOption1 = new MarkerOptions()
				.position(latLng).title(careName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_sou_address))
				.perspective(true).draggable(false).period(50).visible(true);
		// The marker carries the location object and opens its info window at once; that calls
		// getInfoWindow, which binds the TextViews setMarkerView writes, and SetCarData later
		// moves this marker.
		marker = aMap.addMarker(markerOption1);
		marker.setObject(myCareRunningInformation);
		marker.showInfoWindow();
	}



	/**
	 * 设置弹出框数据
	 */
	public void setMarkerView(LatLng latLonPoint, float walked,long total_time) {
		// walked is in kilometres: above 1 it shows whole kilometres (2.7 shows 2 公里), above 0
		// whole metres (0.35 shows 350 米), otherwise 0.0 米. total_time is in minutes, and zero or
		// less shows 0.
		if (walked > 1) {
			tv_f_second_kilometer.setText((int) walked + "");//公里
			tv_f_third.setText("公里");
		}else if (walked > 0){
			tv_f_second_kilometer.setText((int)(walked*1000) + "");//米
			tv_f_third.setText("米");
		}else {
			tv_f_second_kilometer.setText(0.0 + "");
			tv_f_third.setText("米");
		}
		if (total_time > 0){
			tv_s_second_minute.setText(total_time + "");
		}else {
			tv_s_second_minute.setText(0 + "");
		}
	}

	/**
	 * 将地图视角移动到位置点
	 */
	private void setMarkerVisible() {
		// Bounds come from list_latLng; the early return comes before builder.build(), so an empty
		// list never reaches it, and no camera move happens while offline.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng tempLat : list_latLng) {
			builder.include(tempLat);
		}
		if (!PublicMethodUtils.isNetworkAvalible(this)
				|| list_latLng.size() == 0) {
			return;
		}
		// On the first load the bounds fit is at once replaced by a position at zoom 16, tilt 30,
		// bearing 0, so that position is what stays; later loads only pan and keep the user's
		// zoom.
		if (first) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
			first = false;
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(list_latLng.get(0),
							16f, 30f, 0f)));
		} else {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_latLng.get(0)));

		}

	}


	//增加点击事件方法
	@Override
	public boolean onMarkerClick(Marker marker) {
		LatLng latLng = marker.getPosition();
		aMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latLng,
						16f, 30f, 0f)));
		// Returning false lets the map's default marker handling run after this camera move.
		return false;
	}



	@Override
	public void onMapLoaded() {


	}

	private void getFriend() {

		// A cached reply, if any, is posted first so the screen fills before the network reply
		// arrives.
		String res = JsonNet.readCache("http://203.0.113.10/m/care/friends/"
				+ token
				+ "/"
				+ fid
				+ sharedPreferencesUtils.getValue("phone"));
		if (res != null && !res.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(100, res));
		}
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			// The request runs on a one-off single-thread executor; shutdown lets the queued task
			// finish and then ends the thread. Any exception becomes message 200, as does having
			// no network.
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute(new Runnable() {

				public void run() {

					Message message;
					try {
						String dataByPost = JsonNet.getDataByGet("http://203.0.113.10/m/care/friends/"
								+ token
								+ "/"
								+ fid, "utf-8",true,conn);
						Log.d("datamys", dataByPost+"--");
						message = handler.obtainMessage(100,
								dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			});
			exec.shutdown();
		} else {
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	/**
	 * 显示关注人信息
	 * 设置底部显示数据
	 * @param hashMap
	 */
	private void showCareInformation(HashMap<String, String> hashMap) {
		// Values come from the parsed map as strings; Latitude and Longitude are parsed as doubles
		// to build the point that becomes the only entry of list_latLng.
		Latitude = hashMap.get("Latitude");
		Longitude = hashMap.get("Longitude");
		Address = hashMap.get("Address");
		Time = hashMap.get("Time");
		Direction = hashMap.get("Direction");
		deviceid = hashMap.get("DeviceId");
		ftrastate = hashMap.get("ftrastate");
		latLng_position = new LatLng(Double.valueOf(Latitude).doubleValue(),
				Double.valueOf(Longitude).doubleValue());
		if (list_latLng != null) {
			list_latLng.clear();

		}
		list_latLng.add(latLng_position);
		// The fence flag is saved under the fid key as "true" or "false" for onRestart; any
		// hasfence value other than "false" (case ignored) counts as true.
		if (hashMap.get("hasfence").equalsIgnoreCase("false")) {
			sharedPreferencesUtils.putData(fid+"","false");
			unread_address.setVisibility(View.GONE);
		} else {
			sharedPreferencesUtils.putData(fid+"","true");
			unread_address.setVisibility(View.VISIBLE);
		}
		tv_address.setText(Address);
		MyCareLocationSouActivity.setTime(Time,tv_time);
		myCareRunningInformation =new MyCareRunningInformation(Latitude , Longitude ,Address , Time ,Direction,deviceid);
		// addMarkersToMap clears the map first, so this redraw also erases any path drawn so far.
		addMarkersToMap(latLng_position,myCareRunningInformation);
		// 地图跳到指定中心点
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
						latLng_position, 16f, 30f, 0)));

	}

	//自己位置更新的本地广播
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION".equals(action)) {
				moveToMyPosition();
			}
		}
	};

	/**
	 * Running trip totals for SetCarData: distance in metres, a first-call counter, the last
	 * sample time and elapsed milliseconds.
	 */
	private int total_mileage=0;
	private int total_sum =0;
	private long pre_time = 0;
	private long total_time = 0;
	//移动自己位置方法
	private void moveToMyPosition() {
		// Uses the location last stored in SoueightActivity.aMapLocation; when there is none,
		// nothing happens.
		if (SoueightActivity.aMapLocation != null) {
			double d = SoueightActivity.aMapLocation.getLatitude();
			// A latitude of exactly 0.0 skips only the camera move; the point is still added to
			// the path and to the trip totals below.
			if (!String.valueOf(d).equals("0.0")) {
				LatLng latLng = new LatLng(
						SoueightActivity.aMapLocation.getLatitude(),
						SoueightActivity.aMapLocation.getLongitude());
				float zoom = aMap.getCameraPosition().zoom;
				// 地图跳到自己的位置
				aMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(latLng, zoom, 30f, 0)));
			}
			setAddress(SoueightActivity.aMapLocation);
			setTime();
			long now_time = System.currentTimeMillis();
			LatLng latLng = new LatLng(SoueightActivity.aMapLocation.getLatitude(),
					SoueightActivity.aMapLocation.getLongitude());
			// Each broadcast adds another polyline through all path points so far, starting at the
			// point set in addMarkersToMap.
			arrayList_latLng.add(latLng);
			aMap.addPolyline((new PolylineOptions())
					.addAll(arrayList_latLng).width(18)
					.color(getResources().getColor(R.color.f_map_line_color)));
			SetCarData(latLng,now_time,true);
		}
	}

	private String desc = "";
	/**
	 * 显示自己当前位置的地址
	 * @param amapLocation
	 */
	private void setAddress(AMapLocation amapLocation) {
		if (amapLocation != null) {
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				// desc keeps its previous value when the location has no extras; spaces become
				// commas before display.
				desc = locBundle.getString("desc");
			}
			if (desc != null) {
				desc = desc.replace(" ", ",");
			tv_address.setText(desc);
			}
		}
	}
	private void setTime() {
		// The time shown is the device clock when the broadcast arrives, formatted as
		// year/month/day and 24-hour time.
		long myLocationTime = System.currentTimeMillis();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sysDatetime = fmt.format(new Date(myLocationTime));
		MyCareLocationSouActivity.setTime(sysDatetime, tv_time);
	}

	@Override
	public View getInfoContents(Marker marker) {


		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Each call inflates a fresh view and rebinds the three TextView fields, so setMarkerView
		// writes to the window built last; both counters start at 0.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents_soueight_myself, null);

		tv_f_second_kilometer = (TextView) infoContent.findViewById(R.id.tv_f_second);
		tv_f_third= (TextView) infoContent.findViewById(R.id.tv_f_third);
		tv_s_second_minute= (TextView) infoContent.findViewById(R.id.tv_s_second);
		tv_f_second_kilometer.setText("0");
		tv_s_second_minute.setText("0");

		return infoContent;
	}
	/**
	 * 监听点击infowindow窗口事件回调
	 */

	@Override
	public void onInfoWindowClick(Marker marker) {
	}
	private void SetCarData(LatLng latLng,long now_time,boolean get_time){
		// The first call only records the start point and, when get_time is true, its time;
		// total_sum then stays 1, so each later call adds the straight-line distance in metres,
		// truncated per segment, and the milliseconds since the previous call.
		if (total_sum == 0) {
			pre_latLng = latLng;
			if (get_time) {
				pre_time = now_time;
			}
			total_sum++;
		} else {
			total_mileage += (int) AMapUtils.calculateLineDistance(pre_latLng,
					latLng);
			pre_latLng = latLng;
			if (now_time - pre_time > 0) {
				total_time += now_time - pre_time;
				pre_time = now_time;
			}
			Log.d("data", "total_time:" + total_time);

			// For example, total_time 150000 ms gives 150 s and 2 whole minutes, and total_mileage
			// 2350 m gives walked 2.35, shown as 2 公里.
			int show_time = (int) Math
					.floor((double) ((total_time / 1000) / 60));
			float  walked = total_mileage/1000f;
			// marker is null until a location has loaded; the exception this causes is caught, and
			// the totals above still accumulate.
			try {
				marker.setPosition(latLng);
				setMarkerView(latLng, walked, show_time);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
