/*
 * Shows the members of one chat group as markers on a map, together with the user's own position
 * and an info window about it. onCreate sets up the map, the buttons and the own user record, and
 * registers a local receiver for own-location updates. When the map has loaded, onMapLoaded places
 * the own marker and getAddressCareObject fetches the member list on a background thread, or reads
 * it from cache when offline. The main-thread handler parses the list, adds one marker per member,
 * refreshes their icons and fits the camera. The activity keeps list_careInformation, list_marker
 * and marker_myself, and reads and writes the static location and online flag on SoueightActivity.
 */
package com.caldadex.soo8.chatgroup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.MainCareInformation;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.myinformation.MyselfLocationSouActivity;
import com.caldadex.soo8.socket.SocketService;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.Constants;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.zxing.view.CareObjectForSoueightDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在地图上显示群成员的位置
 */
public class ChatGroupAddressActivity extends BaseActivity implements
		OnClickListener, OnMarkerClickListener, OnMapLoadedListener,
		OnInfoWindowClickListener, InfoWindowAdapter, OnCameraChangeListener {

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private static final String TAG = "FragmentSoueight";// 统计页面名

	boolean isRegFilter = false;

	/**
	 * Own position used by the own marker; stays at (0,0) until onMapLoaded or a successful
	 * onLocationChanged sets it.
	 */
	private LatLng latLng = new LatLng(0, 0);
	
	private ImageView imageView_back;//返回按钮
	
	private ImageView imageView_traffic;//路况依据
	
	private ImageView imageView_location;//定位
	
	private ImageView imageView_zoom_out;//放大
	
	private ImageView imageView_zoom_in;//缩小

	private AMap aMap;//地图
	
	/**
	 * Set in onMapLoaded; until then setMarkerVisible does not touch the camera.
	 */
	private boolean flag_mapLoaded;//地图加载完毕
	
	
	/**
	 * true fits the camera around every member plus self; false centres on the own position. The
	 * location button flips it.
	 */
	private boolean  flag_all=true;

	private UiSettings mUiSettings;// 定义一个UiSettings对象

	private MapView mapView;

	/**
	 * Location passed on the previous onLocationChanged call, used to measure how far the user has
	 * moved since then.
	 */
	private AMapLocation aMapLocation_previous;//定位成功的上一个

	/**
	 * Most recently created member marker; each addMarkerToMapJudge call overwrites it.
	 */
	private Marker marker;
	
	private MarkerOptions markerOption;

	/**
	 * Own marker; created once, then moved and given a new icon on later updates.
	 */
	private Marker marker_myself;
	
	/**
	 * Set true in initData and cleared by setMarkerVisible after the first public-account member
	 * has been added to the bounds while not showing all.
	 */
	private boolean firstTimeEntry;

	/**
	 * Static, so it keeps its value across instances of this activity; becomes 1 on the first
	 * successful location fix.
	 */
	private static int myLocationMove = 0;// 0:初始化没有移动;
	
	private MyLocationStyle myLocationStyle;
	
	private AlphaAnimation animation2;

	private Animation animation;

	private int screenWidth;
	
	private CareObjectForSoueightDialog dialog;
	
	private ImageView tv_status;
	private ImageView tv_status_off;
	
	/**
	 * Group members parsed from the server response or the cache; null until the handler has
	 * parsed data.
	 */
	private List<MainCareInformation> list_careInformation;

	private Context context;

	private MainCareInformation user;

	/**
	 * One marker per member, each carrying its MainCareInformation as the marker object;
	 * addMarkersToMap matches entries by cid and refreshMarker matches them by device id.
	 */
	private  List<Marker> list_marker =new ArrayList<Marker>();;

	/**
	 * Assigned in onCreate; supplies the stored phone, uid, token, nickname, portrait and online
	 * flag.
	 */
	private static SharedPreferencesUtils sharedPreferencesUtils;
	
	/**
	 * Sent as gid in the member-location request and passed on when opening the group chat.
	 */
	private String groupID;
	private String groupName;
	private String groupPortraitUrl;
	
/**
 * The three extras are read back in onCreate under the same keys.
 */
public static void startChatGroupAddressActivity(Context context,String groupId,String groupName,String groupPortraitUrl){
	Intent intent =new Intent(context,ChatGroupAddressActivity.class);
	intent.putExtra("groupId", groupId);
	intent.putExtra("groupName", groupName);
	intent.putExtra("groupPortraitUrl", groupPortraitUrl);
	context.startActivity(intent);
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatgroupaddressactivity);
		context = this ;
		Intent intent = getIntent();
		groupID = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		groupPortraitUrl = intent.getStringExtra("groupPortraitUrl");
		sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(context);
		MobclickAgent.openActivityDurationTrack(false);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before initAMap calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		// Closed by the handler when any message arrives.
		showProgressDialog(null);
		// context was set above, and initAMap reads resources through it.
		initAMap();
		initView();
		initData();
	}

	private void initData() {
		firstTimeEntry = true;
		user = new MainCareInformation();
		// Own user record; its device id is the stored phone, which onMarkerClick and the receiver
		// compare against to recognise the user.
		user.setDeviceId(sharedPreferencesUtils
				.getValue("phone"));
		user.setUid(sharedPreferencesUtils.getValue("uid"));
		user.setPortraitUrl(sharedPreferencesUtils
				.getValue("portraitUrl"));
		user.setCareName(sharedPreferencesUtils
				.getValue("nickname"));
		user.setType("MOBILE");
		Constants.FLAG_SHOWNOTIFICATION=true;
		
		//开启自身位置更新的接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION");
		// Unregistered in onDestroy; the receiver reacts only to this one action.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		
		// Used by render to size the address box to two-thirds of the screen.
		screenWidth = PublicMethodUtils.getScreenWidth(this);
	}

	private void initView() {
		
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageView_traffic = (ImageView) findViewById(R.id.imageView_traffic);
		imageView_traffic.setOnClickListener(this);
		
		imageView_location = (ImageView) findViewById(R.id.imageView_location);
		imageView_location.setOnClickListener(this);
		
		imageView_zoom_out = (ImageView) findViewById(R.id.imageView_zoom_out);
		imageView_zoom_out.setOnClickListener(this);
		
		imageView_zoom_in = (ImageView) findViewById(R.id.imageView_zoom_in);
		imageView_zoom_in.setOnClickListener(this);
		
		ImageView imageView_information= (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setImageResource(R.drawable.ivchatgroup_status);
		imageView_information.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group chat with the same id, name and portrait this activity was
				// started with.
				ChatActivity.startChatActivity(context, groupID, groupName, groupPortraitUrl);
			}
		});
		TextView textView_title= (TextView) findViewById(R.id.textView_title);
		textView_title.setText("群成员位置");
		
		
		
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// Listeners, UI settings and the location style are set only once per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
			aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
			aMap.setOnMapLoadedListener(this);// 添加加载地图成功事件监听器
			aMap.setOnCameraChangeListener(this);// 添加地图改变的监听事件

			// 通过aMap对象获取地图的UiSettings类对象
			mUiSettings = aMap.getUiSettings();// 获取地图的UiSettings类对象
			mUiSettings.setCompassEnabled(true);// 显示地图指南针
			mUiSettings.setScaleControlsEnabled(true);//// 控制比例尺控件是否显示
			mUiSettings.setZoomControlsEnabled(false);//// 设置地图默认的缩放按钮是否显示
			
			// Own-location layer draws a custom icon with an invisible accuracy circle:
			// transparent stroke and fill, zero stroke width.
			myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.point1));
			myLocationStyle.strokeColor(context.getResources().getColor(
					R.color.transparent));// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(context.getResources().getColor(
					R.color.transparent));// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

			// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	/** 生命周期函数 **/

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs each lifecycle call forwarded to it.
		mapView.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Map state goes into the same bundle that onCreate later hands back to mapView.onCreate.
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_location:
			// Toggles between fitting everyone and centring on self, then applies the camera again
			// through setMarkerVisible.
			flag_all=!flag_all;
			setMarkerVisible(list_careInformation,flag_all,SoueightActivity.aMapLocation);
			break;
		case  R.id.imageView_zoom_out:
			// The view imageView_zoom_out, labelled 放大, zooms in; imageView_zoom_in zooms out.
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.imageView_zoom_in:
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		}
	}

	/**
	 * Handles a new own location from the receiver. An error code of 0 counts as a successful fix
	 * and is stored in the shared static location and in latLng. The own marker is then redrawn
	 * from the shared last good fix.
	 */
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				SoueightActivity.aMapLocation = amapLocation;// 定位成功，记录下来定位的各个信息
				LatLng latLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());//定位成功回调信息，设置相关消息
				this.latLng = latLonPoint;//设置latlng
				if (myLocationMove == 0) {
					myLocationMove = 1;
				}
			}
			//设置自己的标注信息
			onMarkerClickSelf(SoueightActivity.aMapLocation, false);

			//移动距离大于100米;
			if (aMapLocation_previous != null) {
				// Straight-line distance in metres between the latest good fix and the previous
				// input. Example: 150 m exceeds 100, so refreshMarkerAll rebuilds every member
				// icon and recomputes the distance shown on it; a 60 m move leaves the icons
				// unchanged.
				float distance = AMapUtils.calculateLineDistance(new LatLng(SoueightActivity.aMapLocation.getLatitude(), SoueightActivity.aMapLocation
						.getLongitude()),new LatLng(aMapLocation_previous.getLatitude(), aMapLocation_previous.getLongitude()));
				if (distance > 100) {
					 refreshMarkerAll(list_careInformation);//刷新所有的地址薄点位
				}
			}
			// Saved after the comparison so that the next call measures from this location.
			aMapLocation_previous = amapLocation;
		}
	}

	/**
	 * 添加所有的点位
	 * @param list_careInformation
	 * @param flag_all 
	 */
	private void addAllMakersOnMap(List<MainCareInformation> list_careInformation, boolean flag_all) {
		// Used for cached data. Members whose latitude string is null or at most two characters
		// long get no marker, and the camera is fitted afterwards.
		if (list_careInformation != null) {
			for (int j = 0; j < list_careInformation.size(); j++) {
				String lat = list_careInformation.get(j).getLatitude();
				if(lat!=null&&lat!=""&&lat.length()>2){
					addMarkersToMap(list_careInformation.get(j));
				}
			}
		}
		setMarkerVisible(list_careInformation,flag_all,SoueightActivity.aMapLocation);
	}
	/**
	 * Fits the camera. It does nothing before the map has loaded or when the list is empty, not
	 * even centring on self. Example: flag_all true, three members with coordinates plus an own
	 * fix gives bounds of four points, animated with 150 px padding. With flag_all false, only the
	 * first public-account member (once per activity) and self are included, the camera jumps to
	 * self, and no bounds animation runs.
	 */
	private void setMarkerVisible(List<MainCareInformation> list_careInformation,boolean flag_all,AMapLocation aMapLocation) {
		if(flag_mapLoaded){
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (list_careInformation == null || list_careInformation.size() == 0) {
				return;
			}
			int size = list_careInformation.size();
			for (int i = 0; i < size; i++) {
				String lat_string = list_careInformation.get(i).getLatitude();
			
				if(lat_string==null||lat_string==""||lat_string.length()<=2){
					continue ;
				}
				// Double.valueOf throws NumberFormatException on a non-numeric string, and nothing
				// here catches it.
				Double lat = Double.valueOf(lat_string);
				Double lng = Double.valueOf(list_careInformation.get(i).getLongitude());
				LatLng latLonPoint = new LatLng(lat, lng);
				String userType = list_careInformation.get(i).getUserType();
			
				if(flag_all){//显示所有
					builder.include(latLonPoint);
				}else{//只显示公众号的内容
					if(!TextUtils.isEmpty(userType)&&userType.equalsIgnoreCase("PUBLICNO")&&firstTimeEntry){
						
						builder.include(latLonPoint);
						
						firstTimeEntry = false ;
					}
					
				}
			}
			if (aMapLocation != null) {
				LatLng latLonPoint = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
				builder.include(latLonPoint);
				if(!flag_all){//只显示自己时，视角移动到自己的位置
					// Target is self at zoom 18, tilt 30 degrees and bearing 0.
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLonPoint,18, 30, 0)));
				}
			}
			// size is already non-zero at this point, because an empty list returned earlier.
			if (size != 0&&flag_all) {
				// Any exception from building or applying the bounds is swallowed, and the camera
				// stays where it was.
				try {
					aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
							builder.build(), 150));// 居中显示
				} catch (Exception e) {
	
				}
			}
		}
		
	}

	/**
	 * 自身位置更新广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 自己的位置更新的值
			if ("com.caldadex.soo8.action.SOCKET_UPDATE_MYLOCATION".equals(action)) {
				// Acts only when the own record's device id matches the stored phone; it then
				// takes the latest location held by the socket service.
				if (user != null
						&& user.getDeviceId().equals(
								sharedPreferencesUtils
										.getValue("phone"))) {// 自己
					onLocationChanged(SocketService.getAmapLocation());
					}
				}
			}
	};
	/**
	 * 添加点位
	 * @param careInformationValue
	 */
	private void addMarkersToMap(MainCareInformation careInformationValue) {
		// Adds a marker unless one whose object has the same cid already exists. The scan returns
		// on the first match and adds only when the last entry also differs. Example: existing
		// cids [a, b]; adding c reaches i=1 without a match and adds it, while adding a returns at
		// i=0. A null cid never matches, so that member is always added.
		int size = 0;
		if(list_marker!=null){
			size =list_marker.size();
		}
		if (list_marker != null && size > 0) {
			String cid_list = careInformationValue.getCid();
			for (int i = 0; i < size; i++) {
				MainCareInformation careInformation = (MainCareInformation) list_marker
						.get(i).getObject();
				String cid =careInformation.getCid(); 
				if (cid != null && cid.equals(cid_list)) {
					return;
				} else if (i == size - 1){
					addMarkerToMapJudge(careInformationValue);
				}
			}
		} else {
			this.addMarkerToMapJudge(careInformationValue);
		}

	}

	/**
	 * 添加点位
	 * @param careInformation
	 */
	private void addMarkerToMapJudge(MainCareInformation careInformation) {
				// Creates the marker at the member's coordinates, with an icon rendered from the
				// friend view. The member record is stored as the marker object so that clicks and
				// refreshes can read it back.
				LatLng latLonPoint = new LatLng(
						Double.valueOf(careInformation.getLatitude()),
						Double.valueOf(careInformation.getLongitude()));
				MarkerOptions markerOption = new MarkerOptions().position(latLonPoint)
						.perspective(true).draggable(false).period(20)
						.visible(true);
				markerOption.icon(BitmapDescriptorFactory.fromView(setMarkerViewFriend(null,careInformation)));
				marker = aMap.addMarker(markerOption);
				marker.setObject(careInformation);
				marker.setVisible(true);
				list_marker.add(marker);
	}

	/**
	 * 添加自己;每次更新地址需要调用这个方法
	 * @param aMapLocation 
	 * @param changeInfoWindow 
	 */
	private void addMarkersToMapForMySelf(MainCareInformation user, AMapLocation aMapLocation, boolean changeInfoWindow) {
		// An existing own marker is moved to latLng and given the online or offline icon;
		// otherwise one is created, titled with the street, but only when a location is given. In
		// both cases the object is set to the own user so onMarkerClick recognises it. The info
		// window is toggled only on request, and the marker is raised above the member markers.
		int i = R.drawable.so_new_myaddress;
		if (marker_myself != null) {
			marker_myself.setPosition(this.latLng);// 设置
			marker_myself.setIcon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
							SoueightActivity.flag_status_alive ? i : R.drawable.new_off_line)));
		} else if ( aMapLocation != null) {
			markerOption = new MarkerOptions().position(latLng)
					.title(aMapLocation.getStreet())
					.perspective(true)
					.draggable(false)
					.period(20)
					.visible(true)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									 SoueightActivity.flag_status_alive ? i
											: R.drawable.new_off_line)));
			marker_myself = aMap.addMarker(markerOption);
		}
		if(marker_myself!=null){
			marker_myself.setObject(user);
			marker_myself.setVisible(true);
			if (changeInfoWindow) {//true:切换状态
				this.myInfoWindowShown( changeInfoWindow, aMapLocation) ;
			}
			marker_myself.setToTop();
		}
		
	}
	
	/**
	 * 点击自己的时候，进行消息弹框的显示或者隐藏
	 * @param flag true-切换状态
	 * @param aMapLocation 
	 */
	private void myInfoWindowShown(boolean flag,AMapLocation aMapLocation) {
		// Toggle: a shown window loses its title and is hidden; a hidden one gets the street as
		// its title, when a location is given, and is shown. getInfoWindow supplies the view.
		if(flag){//true:切换状态
			if (marker_myself.isInfoWindowShown()) {//info window is shown now from the method marker.isInfoWindowShown(),
				marker_myself.setTitle(null);
				marker_myself.hideInfoWindow();
			} else {//the info window hasn't been shown
				if(aMapLocation!=null)
					marker_myself.setTitle(aMapLocation.getStreet());
				marker_myself.showInfoWindow();
			}
		
		}
		
	
	}
	

	
	/*** 设置标注信息  ***/
	public View setMarkerViewFriend(final Marker marker,MainCareInformation careInformation) {
		// Builds the icon view for one member. Genre "car" uses the car layout and any other genre
		// uses the friend layout. The rating bar is hidden for car and person and visible
		// otherwise. The portrait comes from the local cache if present, otherwise it is loaded
		// asynchronously.
		final String portraitUrl = careInformation.getPortraitUrl();
		String genre =careInformation.getGenre();
		String address =careInformation.getAddress();
		String time_d =careInformation.getTime();
		String speed =careInformation.getSpeed();
		LatLng latLonPoint = new LatLng(
				Double.valueOf(careInformation.getLatitude()),
				Double.valueOf(careInformation.getLongitude()));
		
		boolean flag_show_star = false ;
		if(genre.equalsIgnoreCase("car")||genre.equalsIgnoreCase("person")){
			flag_show_star= true ;
		}else{
			flag_show_star = false ;
		}
		boolean flag_car = genre.equalsIgnoreCase("car");
		
		View view;
		if(flag_car){
			view = getLayoutInflater().inflate(
					R.layout.custom_info_contents_forcar, null);
		}else{
			view = getLayoutInflater().inflate(
					R.layout.custom_info_contents_forfriend, null);
		}
		final ImageView imageView=(ImageView)view.findViewById(R.id.badge);
		TextView tv_name =(TextView)view.findViewById(R.id.tv_name);
		TextView tv_time =(TextView)view.findViewById(R.id.tv_time);
		TextView tv_address =(TextView)view.findViewById(R.id.tv_address);
		TextView tv_meter =(TextView)view.findViewById(R.id.tv_meter);
		TextView tv_meter_next =(TextView)view.findViewById(R.id.tv_meter_next);
		TextView tv_meter_previous =(TextView)view.findViewById(R.id.tv_meter_previous);
		RatingBar rb_show = (RatingBar)view.findViewById(R.id.rb_show);
//		手机用户头像
		Bitmap bitmap_standard = ImageUtil.getImageFromLocalFirst(
				portraitUrl, this, false, null);
		if (bitmap_standard != null) {
			showPortrait(imageView, bitmap_standard);
			
		} else {
			setPhoto(marker, portraitUrl, view, imageView, flag_car);//设置图片信息

		}
		if(flag_show_star){
			rb_show.setVisibility(View.INVISIBLE);
		}else{
			rb_show.setVisibility(View.VISIBLE);
		}
		/*** 设置地址信息 ***/
		ImageView iv_address =  (ImageView)view.findViewById(R.id.iv_address);
		
		tv_name.setText(SoueightActivity.getNote(careInformation.getNote(), careInformation.getCareName()));//标注上面设置友好名字
		
		// Age in milliseconds of the member's last reported time; showTimeAndStar sets the time
		// text, the rating and the address icon from it.
		long time_show = System.currentTimeMillis()-PublicMethodUtils.stringToLong(time_d);
		SoueightActivity.showTimeAndStar(tv_time,rb_show,iv_address,time_show);
		
         /*** 设置地址信息弹框 ***/
		try{
			if(!TextUtils.isEmpty(address)){
				// Keeps the text before the first full-width comma when that comma sits after
				// index 1, otherwise the first 10 characters. Example: "ABCD，EF" gives "ABCD".
				// substring(0,10) throws on shorter text; the exception is caught and the layout's
				// default text stays.
				if(address.indexOf("，")>1){
					tv_address.setText(address.substring(0,address.indexOf("，"))+"");
				}else{
					tv_address.setText(address.substring(0,10));
				}
			}
		}catch(Exception e){
		}
		
		
		/***设置速度信息弹框***/
		//车
		if((genre.equalsIgnoreCase("car"))&&(Integer.valueOf(speed)>=0)){
			tv_meter_previous.setVisibility(View.GONE);
			tv_meter.setText(speed+"");
			tv_meter_next.setText("公里/小时");
		}else{//非车:显示距离
			tv_meter_previous.setVisibility(View.VISIBLE);
			float f_distance =0;
			// The result is in metres; f_distance is passed as 0. Example: 2500 m gives 2.5 km,
			// shown as "2 公里"; 800 m gives 0.8, shown as "800 米". Exactly 1000 m is not above 1,
			// so it shows "1000 米".
			float f_distance_origin =SoueightActivity.calculateDistance(latLonPoint,
					f_distance, sharedPreferencesUtils);
			f_distance =f_distance_origin/1000;
			
			if(f_distance>1){
				tv_meter.setText((int)f_distance+"");
				tv_meter_next.setText("公里");
			}else{//<=1000米
				tv_meter.setText((int)f_distance_origin+"");
				tv_meter_next.setText("米");
			}
			
			tv_meter.setTextColor(Color.RED);
		}
		
		
		return view;
	}
	
	/**
	 * 设置图标
	 * @param marker
	 * @param portraitUrl
	 * @param view
	 * @param imageView
	 * @param flag_car
	 */
	private void setPhoto(final Marker marker, String portraitUrl,
			View view, final ImageView imageView, boolean flag_car) {
		// Nothing is loaded for a null URL, so the layout's default image stays; load failures are
		// ignored.
		if (portraitUrl != null) {
			ImageLoader
					.getInstance()
					.loadImage(
							portraitUrl,
							MyActivityManager.getInstance()
									.getDefaultDisplayOptions(),
							new SimpleImageListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View mview,
										Bitmap loadedImage) {
									if (loadedImage != null) {
										showPortrait(imageView, loadedImage);
									} 
								}
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}
							});
		}
	}
	
	/**
	 * 图标
	 * @param imageView 点图标
	 * @param loadedImage 设置显示的图标
	 */
	private void showPortrait(ImageView imageView,
			Bitmap loadedImage) {
		// Crops the image to a circle, scales it to a square of my_position_size pixels and shows
		// it. An OutOfMemoryError is logged and leaves the image view unchanged, and the
		// intermediate circular bitmap is recycled in finally.
		Bitmap mPostionBitmap = null;
		Bitmap src = null;
		try {
			src = BitmapUtils.getCircleBitmap(loadedImage);
			int size = context.getResources().getDimensionPixelSize(
					R.dimen.my_position_size);
			mPostionBitmap = Bitmap.createScaledBitmap(src, size,
					size, true);
			imageView.setImageBitmap(mPostionBitmap);
		} catch (OutOfMemoryError e) {
			Log.d("datasoueight", e.getMessage() + "");
		} finally {
			if (src != null && !src.isRecycled()) {
				src.recycle();//下载完毕：回收
			}
		}
	}
	/**
	 * 获取关注对象
	 */
	private void getAddressCareObject() {
		// Runs off the main thread. Online, it posts the token and gid to the member-location
		// endpoint and reports to the handler with what 100 on success or 200 on failure. Offline,
		// it only reads the cache when nothing has been loaded yet; the cache key is the endpoint
		// plus the own phone, and what 111 is sent only for a non-empty result.
		new Thread(){
			
			public void run() {
				if (PublicMethodUtils.isNetworkAvalible(context)) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", sharedPreferencesUtils
							.getValue("token"));
					params.put("gid", groupID);
					
					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute(new Runnable() {
						@Override
						public void run() {
							try {
								String url = "http://203.0.113.10/m/groupchat/subscribelocation";
								String result = JsonNet.getDataByPost(url,
										params, "utf-8", true, conn);
								// The response string travels as msg.obj, and handleMessage casts
								// it back.
								Message msg = handler.obtainMessage(100, result);
								handler.sendMessage(msg);
								
							} catch (Exception e) {
								e.printStackTrace();
								/*
								 * 如果有异常进入此，这传递错误信息;
								 */
								Message msg = handler.obtainMessage(200);
								handler.sendMessage(msg);
							}
						}
					});
					// shutdown lets the queued request finish and then ends the executor's thread.
					exec.shutdown();
				} else {
					if(list_careInformation==null||list_careInformation.size()<=0){
						String result = JsonNet.readCache("http://203.0.113.10/m/groupchat/subscribelocation"
								+ sharedPreferencesUtils
										.getValue("phone"));
						if (result != null && !result.isEmpty()) {
							Message msg_success = handler.obtainMessage(
									111, result);
							handler.sendMessage(msg_success);
						}
					}
				}
			};
		}.start();
	}

	/* 点击marker */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The own marker toggles its info window and returns false, which lets the map apply its
		// default click handling too. Any other marker opens the member details and returns true,
		// consuming the click.
		boolean flag = true;
		MainCareInformation user = (MainCareInformation) marker.getObject();
		if (TextUtils.equals(user.getDeviceId(), sharedPreferencesUtils.getValue("phone"))) {
			this.onMarkerClickSelf(SoueightActivity.aMapLocation, true);
			flag = false;
		} else {
			String genre = user.getGenre();
			showCareObject(genre,user,list_careInformation);

		}
		return flag;
	}
	
	
	
	/**
	 * 展现关注对象
	 * @param genre
	 * @param user 
	 * @param list_careInformation
	 */
	private void showCareObject(String genre, MainCareInformation user, List<MainCareInformation> list_careInformation) {
		// Projects the clicked member to screen pixels and collects every member within 300 px
		// horizontally and 200 px vertically, the clicked one included. Example: clicked at
		// (500,800) and another at (700,900) differ by 200 and 100, so both are grouped and a
		// dialog lists them. A lone member opens care location for the exact uppercase genres CAR,
		// PERSON and MATERIAL, and friend location otherwise.
		double lat = Double.valueOf(user.getLatitude());
		double lng = Double.valueOf(user.getLongitude());
		LatLng latLng_this = new LatLng(lat,lng);
		Projection projection =aMap.getProjection();
		Point point_my =projection.toScreenLocation(latLng_this);
		Point point_other = new Point();
		List<MainCareInformation> careInformations_show = new ArrayList<MainCareInformation>();
		for(MainCareInformation careInformation:list_careInformation){
			String latitude = careInformation.getLatitude();
			if(!TextUtils.isEmpty(latitude)){
				double latitude_d = Double.valueOf(careInformation.getLatitude());
				double longitude_d = Double.valueOf(careInformation.getLongitude());
				LatLng latLng_other = new LatLng(latitude_d,longitude_d);
				point_other =projection.toScreenLocation(latLng_other);
				
				if(Math.abs(point_my.x-point_other.x)<300&&Math.abs(point_my.y-point_other.y)<200){//位置在阀值以内的相关内容
					careInformations_show.add(careInformation);
				}
			}
		}
		if(careInformations_show.size()>1){
			dialog = new CareObjectForSoueightDialog(context, careInformations_show);
			dialog.show();
		}else {
			if(genre.equals("CAR")||genre.equals("PERSON")||genre.equals("MATERIAL") ){
				SoueightActivity.entryCareLocation(context, user);
			}else{
				SoueightActivity.entryFriendLocation(context, user,MyFriendLocationSouActivity.class);
			}
		}
	}


	
	/* 点击自己 */
	private void onMarkerClickSelf(AMapLocation aMapLocation, boolean changeInfoWindow) {
		// Requires a non-empty street that is not the literal "null", so no own marker exists
		// until a street is known.
		if (aMapLocation != null&&!TextUtils.isEmpty(aMapLocation.getStreet())&&!"null".equals(aMapLocation.getStreet())) {
			this.addMarkersToMapForMySelf( user,aMapLocation,changeInfoWindow);
		}
	}


	// 设置地图加载完成后要实现的方法
	@Override
	public void onMapLoaded() {
		// Set first so later setMarkerVisible calls can move the camera; the member fetch starts
		// only after the map has loaded.
		flag_mapLoaded =true;
		if (SoueightActivity.aMapLocation != null) {
			LatLng latLng = new LatLng(
					SoueightActivity.aMapLocation.getLatitude(),
					SoueightActivity.aMapLocation.getLongitude());// 定位成功回调信息，设置相关消息
			this.latLng = latLng;// 设置latlng
			onMarkerClickSelf(SoueightActivity.aMapLocation, false);
		}
		
		
		getAddressCareObject();//获取关注对象
		
	}

	
	

	/*** 生命周期函数 ***/
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in initData, and forwards destroy to the MapView.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		super.onDestroy();
		mapView.onDestroy();// 此方法必须调用
		if (isRegFilter) {
			isRegFilter = false;
		}
	}



	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/* 重写方法：自定义消息弹框的样式 */
	@Override
	public View getInfoWindow(Marker arg0) {
		 // The same own-location view is returned for any marker whose info window is shown.
		 return render(SoueightActivity.aMapLocation);
	}

	
	/**
	 * 自定义弹框的相关实现
	 * @param aMapLocation
	 * @return
	 */
	private View render(AMapLocation aMapLocation) {
		// Builds the own info window. The address box is two-thirds of the screen wide, and the
		// address line is focusable and scrolls horizontally for a marquee. Both status icons call
		// setOnline, and tapping the address opens the user's own location screen.
		View view = ((Activity) this.context).getLayoutInflater().inflate(
				R.layout.custom_info_contents_formyself_new, null);// 此视图中全部是自己的信息
		TextView my_address = (TextView) view
				.findViewById(R.id.my_address);
		RelativeLayout rl_address= (RelativeLayout) view
				.findViewById(R.id.rl_address);
		rl_address.setLayoutParams(new LayoutParams(screenWidth*2/3,LayoutParams.WRAP_CONTENT));
		TextView my_address_more = (TextView) view
				.findViewById(R.id.my_address_more);

		// 设置跑马灯对应设置如下
		my_address.setFocusableInTouchMode(true);
		my_address.setFocusable(true);

		my_address.setHorizontallyScrolling(true);

		tv_status=(ImageView)view.findViewById(R.id.tv_status);
		tv_status_off=(ImageView)view.findViewById(R.id.tv_status_off);

		// The stored flag defaults to "true" and is copied back into the static on each render, so
		// the icon matches the persisted state.
		String state_flag = sharedPreferencesUtils.getData("flag_status_alive", "true");
		if ("true".equals(state_flag)) {
			SoueightActivity.flag_status_alive = true;
		} else {
			SoueightActivity.flag_status_alive = false;
		}

		if (SoueightActivity.flag_status_alive) {
			tv_status.setVisibility(View.VISIBLE);
			tv_status_off.setVisibility(View.GONE);

		} else {
			tv_status.setVisibility(View.GONE);
			tv_status_off.setVisibility(View.VISIBLE);
		}
		tv_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setOnline();
			}
		});
		tv_status_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setOnline();
			}
		});
		
		//点击跳转之轨迹
		rl_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoueightActivity.entryFriendLocation(context, user,MyselfLocationSouActivity.class);//自己的位置
			}
		});
		my_address.setText("");
		my_address_more.setText("");
		boolean flag = false;
		if (aMapLocation != null) {
			String desc = null;
			try {
				Bundle locBundle = aMapLocation.getExtras();
				if (locBundle != null) {
					desc = locBundle.getString("desc");
				}
				if (desc != null) {

					// The first space-separated token ending in 街 or 路 becomes the address.
					// Example: "A市 B区 C路 D号" gives "我在  C路  ". Parsing errors are swallowed, and
					// the fallback below then applies.
					String[] address_list = desc.split(" ");
					boolean flag_street =false;//街标志
					boolean flag_road =false;//路标志
					for(String string_temp:address_list) {
						if(string_temp.contains("街")&&string_temp.lastIndexOf("街")==string_temp.length()-1){
							flag_street =true;
						}else{
							flag_street =false;
						}
						if(string_temp.contains("路")&&string_temp.lastIndexOf("路")==string_temp.length()-1){
							flag_road =true;
						}else{
							flag_road =false;
						}
						if(flag_street||flag_road){
							my_address.setText("我在  " + string_temp + "  ");
							flag =true;
							break ;
						}

					}

				}
			} catch (Exception e) {
			}
		}
		// Fallback: the street when known, otherwise the city.
		if(!flag){
			if (TextUtils.isEmpty(aMapLocation.getStreet())||"null".equals(aMapLocation.getStreet())) {// 如果取不到值，需要做特殊处理
				my_address.setText("我在  " + aMapLocation.getCity() + "  ");
			} else {
				my_address.setText("我在  " + aMapLocation.getStreet() + "  ");
			}
		}

		// The second line shows the street, or is hidden when there is none.
		if (TextUtils.isEmpty(aMapLocation.getStreet())||"null".equals(aMapLocation.getStreet())) {// 如果取不到值，需要做特殊处理
			my_address_more.setVisibility(View.GONE);
		} else {
			my_address_more.setText(aMapLocation.getStreet());
		}

		return view;
	}
	
	
   /**
	* 点击消息弹框之后的实现
	* */
	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}

	/*** 定义Maker坠落动画
	 * @param aMapLocation **/
	private void jumpPoint(final Marker marker, AMapLocation aMapLocation) {
		// Drop animation for the own marker, started by handler message 1234. It starts 100 px
		// above the target on screen, converts that point back to coordinates and interpolates for
		// 500 ms, reposting every 10 ms until t reaches 1. Example: at 250 ms, elapsed/duration is
		// 0.5 and the accelerating curve gives t=0.25, so the marker has fallen a quarter of the
		// way.
		final LatLng latLonPoint = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLonPoint);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new AccelerateInterpolator();
		marker.setVisible(true);
		marker.setToTop();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * latLonPoint.longitude + (1 - t)* startLatLng.longitude;
				double lat = t * latLonPoint.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 10);
				}
			}
		});
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
	}
	
	/*** AlphaAnimation（淡入淡出效果） **/
    public Animation getAlphaAnimation() {
        // Fades from 0.3 to 0.7 opacity over 100 ms; the animation is also kept in the field.
        animation = new AlphaAnimation(0.3f, 0.7f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(100);
        return animation;
    }
	
	public Animation getAlphaAnimation2() {
        // Fades from 0.7 to fully transparent over 100 ms.
        animation2 = new AlphaAnimation(0.7f, 0.0f);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation2.setDuration(100);
        return animation2;
    }

	/**
	 * 请求上线或下线
	 */
	private void setOnline() {
		 // true:准备下线;false:准备上线;
		if(SoueightActivity.flag_status_alive){//下线
			// Stored as the string "false" because render reads it back with getData. The own
			// marker is redrawn with the offline icon, and the status icons swap in the info
			// window view rendered last.
			sharedPreferencesUtils.putData("flag_status_alive", "false");
			SoueightActivity.flag_status_alive = false;
			onMarkerClickSelf(SoueightActivity.aMapLocation,false);
			tv_status.setVisibility(View.GONE);
			tv_status_off.setVisibility(View.VISIBLE);
			
		}else{//上线
			// Same steps in the other direction: persist "true", redraw with the online icon and
			// show the online status icon.
			sharedPreferencesUtils.putData("flag_status_alive", "true");
			SoueightActivity.flag_status_alive = true;
			onMarkerClickSelf(SoueightActivity.aMapLocation,false);
			tv_status.setVisibility(View.VISIBLE);
			tv_status_off.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 刷新所有点位
	 * @param list_careInformation
	 */
	private void refreshMarkerAll(
			List<MainCareInformation> list_careInformation) {
		// Uses the same latitude filter as adding, but only updates existing markers and never
		// creates new ones.
		if (list_careInformation != null) {
			for (MainCareInformation mainCareInformation : list_careInformation) {
				String lat = mainCareInformation.getLatitude();
				if(lat!=null&&lat!=""&&lat.length()>2){
					refreshMarker(mainCareInformation);	
				}
			}
		}
	}
	
	/**
	 * 刷新一个marker
	 * @param mainCareInformationBefore
	 */
	private synchronized void refreshMarker(MainCareInformation mainCareInformationBefore) {
		// Finds the first marker whose stored member has the same device id, moves it to the new
		// coordinates and rebuilds its icon. An OutOfMemoryError while rendering keeps the old
		// icon. Members with no marker are left alone.
		String deviceId = mainCareInformationBefore.getDeviceId();//此时的硬件id
		LatLng latLng_change = new LatLng(
				Double.valueOf(mainCareInformationBefore.getLatitude()),
				Double.valueOf(mainCareInformationBefore.getLongitude()));
		if (list_marker != null) {
			for (int m = 0; m < list_marker.size(); m++) {//刷新markers of friend
				MainCareInformation careInformation = (MainCareInformation) list_marker
						.get(m).getObject();
				if (deviceId.equals(careInformation.getDeviceId())) {
					 Marker marker  = list_marker.get(m);
					 marker.setPosition(latLng_change);
					 try{
						marker.setIcon(BitmapDescriptorFactory
								.fromView(setMarkerViewFriend(marker,mainCareInformationBefore)));
					 }catch (OutOfMemoryError e) {
						 Log.d("datasoueight", e.getMessage()+"--OutOfMemoryError");
					 }
					return;
				} 
			}
		}
	}
	
	 /**
	  * Created on the main thread, so map and view changes run there. Every message closes the
	  * progress dialog, including 200, which does nothing else.
	  */
	 private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch (msg.what) {
				case 100:
					String data = (String) msg.obj;
					list_careInformation = JsonUtils.getMainCare(data);
					if (list_careInformation != null) {
						for (int j=0;j<list_careInformation.size();j++) {
							String lat = list_careInformation.get(j).getLatitude();
							if(lat!=null&&lat!=""&&lat.length()>2){
								// Only members with no marker for their cid get a new one here.
								addMarkersToMap(list_careInformation.get(j));
							}
						}
						// Members that already had markers are moved and re-rendered here, and
						// then the camera is fitted.
						refreshMarkerAll(list_careInformation);//刷新所有的地址薄点位
						setMarkerVisible(list_careInformation,flag_all,SoueightActivity.aMapLocation);
					}
					
						break;
				case 111://从本地读取数据
					data = (String) msg.obj;
					list_careInformation = JsonUtils.getMainCare(data);
					if (list_careInformation != null) {
						// Cached data is added and fitted without the refresh pass.
						addAllMakersOnMap(list_careInformation,flag_all);
					}
					break;
				case 1234:
					jumpPoint(marker_myself,SoueightActivity.aMapLocation);
						break;
				}
			}

		};
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	
  /**
   * Listener adapter: start, failure and cancel all go to the no-argument onLoadingFailed hook,
   * and completion does nothing; callers override only what they need.
   */
  public static class  SimpleImageListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			onLoadingFailed();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			onLoadingFailed();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			onLoadingFailed();
		}
		
		public void onLoadingFailed(){
			
		}
		
	}
}
