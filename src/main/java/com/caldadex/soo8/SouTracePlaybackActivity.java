/*
 * Replays a recorded track on a map, point by point, with play, pause, fast-forward and rewind.
 * Startup runs initView, then initAMap, then initData. initData reads the intent extras. It then
 * starts a background task that parses a JSON array of route points from shared preferences into
 * two lists that share the same index. After that, preparePlay draws the full route, places a
 * moving marker and sets the index to the first point. Each message delivered to playbackHandler
 * moves one point in the current direction. It draws or removes a red passed segment, updates the
 * address and time, and adds to running distance and time totals that appear in the marker's
 * custom info window.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.RoutePointBean;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyCareRunningInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click handler, marker and info-window listener, and info-window adapter, so all
 * map callbacks land in this activity.
 */
public class SouTracePlaybackActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,
AMap.InfoWindowAdapter{

	private AMap aMap;
	private MapView mMapView;

	/**
	 * Last cumulative distance in meters returned by getDirectionCar; it keeps its value between
	 * ticks and is zeroed when playback restarts from the end.
	 */
	private float k;

	/**
	 * Moving marker whose info window shows the running figures; it stays null until preparePlay
	 * adds it, and the handler stops playback if it is still null.
	 */
	private Marker marker_information;
	private MarkerOptions mMarkerOption;
	//当前速度等相关信息
	private MyCareRunningInformation myCareRunningInformation;
	//监护对象相关信息
	private String portraitUrl;
	private String Latitude;
	private String Longitude;
	private String Address;
	private String Time;
	private String Direction;
	/**
	 * Holds the map positions that survive filtering, in the same order and at the same index as
	 * the beans in mRoutePointList.
	 */
	private List<LatLng> mLatLngList;
	private ArrayList<RoutePointBean> mRoutePointList;
	private TextView tv_f_second_kilometer;
	private TextView tv_t_third;
	private TextView tv_s_second_minute;//时间
	private TextView tv_t_second;
	private TextView tv_fh_s_second;
	private TextView tv_f_third;//公里
	private ImageView iv_f_sou_photo;
	private TextView tv_fh_first_speed;
	private String run_guiji;
	private String careName;
	private RelativeLayout rl_fh_second;
	private RelativeLayout rl_fh_fourth;
	private RelativeLayout rl_fourth;
	private ImageView iv_phone;
	private String mPhone;
	private String is_play;
	private List<LatLng> mLatLngList_line;
	private ArrayList<Marker> mPersonMarker;
	private String mDeviceId;
	private String allMileage;
	private List<Polyline> mPassedPolyline;
	private LatLng ll;
	/**
	 * The previous and current point coordinates are fields so that a tick that does not refresh
	 * them reuses the last values.
	 */
	private double oldLatitude;
	private double oldLongitude;
	private double newLongitude;
	private double newLatitude;
	
	private SharedPreferencesUtils mSharedPreUtils;
	
	private String mStartTime;
	private String mEndTime;
	// 轨迹详情播放速度
	public static final int MAX_STEP = 8;
	/**
	 * Playback speed multiplier: each tick waits carDurationMs / mStep, so 4 gives 1000 ms and 8
	 * gives 500 ms.
	 */
	private int mStep;
	// 轨迹和起始点的线宽
	public static final int LINE_WIDTH = 18;
	// 指定某个位置停顿时间
	private final long carDurationMs = 4000;
	private final long personDurationMs = 2000;
	private LatLng latLng_position;
	private ImageView mBackBtn;
	private ImageView mPlayBtn;
	private ImageView mForwardBtn;
	/**
	 * Current index into mLatLngList and mRoutePointList; the handler keeps it between 0 and size
	 * - 1.
	 */
	private int mPosIndex = 0;
	private boolean isPlaying = false;
	private boolean isForward = true;
	/**
	 * Set only by preparePlay when at least one point was loaded; startPlay does nothing until it
	 * is true.
	 */
	private boolean isPrepared = false;
	static String[] test_tv = {"40.08727,116.36508", "40.085049,116.33048", "40.082014,116.321053",};
	private TextView tv_address;
	private TextView tv_name;
	private ImageView badge;
	private ImageView imageView_location,imageView_zoom_out,imageView_zoom_in;
	private ImageView imageView_information;
	private TextView textView_share;
	private String genre;
	private String intotype;
	private String mGenre;
	private boolean hideShare;
	/**
	 * Current playback position; it starts at (0,0), so the location button checks for latitude
	 * "0.0" to skip centering before any point is known.
	 */
	private LatLng latLng = new LatLng(0, 0);
	private long nowtime = 0;
	/**
	 * Receives only the position taken from the intent in showCareInformation.
	 */
	private ArrayList<LatLng> list_latLng = new ArrayList<LatLng>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soutraceplaybackactivity);

		// The MapView's onCreate must run before initAMap calls getMap, and initView must run
		// before initData because initData writes into the views it finds.
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		initView();
		initAMap();
		initData();

	}

	private void initView(){
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		imageView_location = (ImageView)findViewById(R.id.imageView_location);
		imageView_location.setOnClickListener(this);
		imageView_zoom_out = (ImageView)findViewById(R.id.imageView_zoom_out);
		imageView_zoom_out.setOnClickListener(this);
		imageView_information = (ImageView)findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		imageView_information.setVisibility(View.GONE);
		imageView_zoom_in = (ImageView)findViewById(R.id.imageView_zoom_in);
		imageView_zoom_in.setOnClickListener(this);
		textView_share = (TextView)findViewById(R.id.textView_share);
		textView_share.setOnClickListener(this);
		mBackBtn = (ImageView)findViewById(R.id.imageView_FF_back);
		mBackBtn.setOnClickListener(this);
		mPlayBtn = (ImageView)findViewById(R.id.imageView_play);
		mPlayBtn.setOnClickListener(this);
		mForwardBtn = (ImageView)findViewById(R.id.imageView_fast);
		mForwardBtn.setOnClickListener(this);
		
		people_time_str = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		badge = (ImageView) findViewById(R.id.badge);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// The map and its listeners are set up only on the first call; the touch listener below is
		// registered on every call.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setScaleControlsEnabled(true);
		}
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg0) {
				// isMapTouch is true between finger down and finger up, and the handler skips
				// camera following while it is true.
				if(arg0.getAction()==MotionEvent.ACTION_DOWN)
					isMapTouch = true;
				else if (arg0.getAction()==MotionEvent.ACTION_UP) {
					isMapTouch = false;
				}
			}
		});
	}
	
	/**
	 * Copies all extras into fields first, because showCareInformation and the share button read
	 * Latitude, Longitude, Address, Time and Direction from those fields.
	 */
	private void initData(){
		Intent intent = getIntent();
		is_play = intent.getStringExtra("is_play");
		run_guiji= intent.getStringExtra("run_guiji");
		genre = intent.getStringExtra("genre");
		mGenre = intent.getStringExtra("genre");
		Direction = intent.getStringExtra("Direction");
		Latitude = intent.getStringExtra("Latitude");
		Longitude = intent.getStringExtra("Longitude");
		Time = intent.getStringExtra("Time");
		mPhone = intent.getStringExtra("phone");
		Log.d("0706", "6...轨迹页拿到的电话号码是"+mPhone);
		Address = intent.getStringExtra("Address");
		mDeviceId = intent.getStringExtra("deviceId");
		mStartTime = intent.getStringExtra("start_time");
		mEndTime = intent.getStringExtra("end_time");
		allMileage = intent.getStringExtra("mileage");
		intotype = intent.getStringExtra("intotype");
		careName = intent.getStringExtra("careName");
		portraitUrl = intent.getStringExtra("portraitUrl");
		// A true flagCanShare extra hides the share button; the default is false.
		hideShare = intent.getBooleanExtra("flagCanShare", false);
		if(hideShare == true)
			textView_share.setVisibility(View.GONE);
		showCareInformation();//当前速度等相关信息

		iv_phone.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// An empty or missing number shows a toast instead of starting the call intent.
				if(TextUtils.isEmpty(mPhone)){
					ToastUtil.toast(getApplicationContext(), "没有获取到手机号");
				}else{
					intent.setData(Uri.parse("tel:"+mPhone));
					startActivity(intent);}
			}
		});


		if(this.isCar()){
		}else{
		}

		if(!TextUtils.isEmpty(allMileage)){
			if(allMileage.equals("")){
			}else{
			}
		}
		
		// The lists must be created before getVideoPoint, whose background task appends to them.
		mSharedPreUtils = SharedPreferencesUtils.getInstance(this);
		mRoutePointList = new ArrayList<RoutePointBean>();
		mLatLngList = new ArrayList<LatLng>();
		mLatLngList_line = new ArrayList<LatLng>();
		mPassedPolyline = new ArrayList<Polyline>();

		tv_name.setText(careName);
		// The portrait loads asynchronously, is cropped to a circle and scaled to a square of the
		// f_sou_my_position_size dimension; a null bitmap leaves the badge unchanged.
		ImageLoader.getInstance().loadImage(portraitUrl, MyActivityManager.getInstance().getDefaultDisplayOptions(), new SimpleImageListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null) {
					Bitmap mPostionBitmap = BitmapUtils.getCircleBitmap(loadedImage);
					int size = getResources().getDimensionPixelSize(R.dimen.f_sou_my_position_size);
					mPostionBitmap = Bitmap.createScaledBitmap(mPostionBitmap, size, size, true);
					badge.setImageBitmap(mPostionBitmap);
				}
			}
		});

		// Playback data is loaded only when run_guiji is non-null, non-empty and not the literal
		// text "null"; the points themselves come from shared preferences, not from this string.
		if(run_guiji!=null&&!run_guiji.equals("")&&!run_guiji.equals("null")){
			// 解析数据并显示
			Log.i("0701", "拿到轨迹详情啦，准备画画啦"+run_guiji);
			getVideoPoint();
		} 
	}
	
	 /**
	  * Matches only the exact uppercase "CAR", while several other checks use
	  * genre.equalsIgnoreCase("car"); both fields hold the same extra.
	  */
	 private boolean isCar() {
			return "CAR".equals(mGenre);
	    }
	 
	 private boolean isMapTouch = false;
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Pending ticks and posted tasks are removed so the handler stops touching the map after it is destroyed.
		playbackHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.imageView_back:
			this.finish();
			break;
			
		case R.id.imageView_location:
			// Recenters on the current playback position, keeping the zoom and using a tilt of 30;
			// before any point is known the latitude text is "0.0" and nothing moves.
			double litPosi_lat = latLng.latitude;
			String nowPosi_lat = String.valueOf(litPosi_lat);
			if(!nowPosi_lat.equals("0.0")){
			float zoom =aMap.getCameraPosition().zoom;
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,zoom,30, 0)));}
			break;
		case R.id.imageView_zoom_out:

			// The imageView_zoom_out button moves the camera one level closer, and
			// imageView_zoom_in moves it one level farther out.
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.imageView_zoom_in:
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.textView_share:
			Log.d("data", mStartTime+"-"+mEndTime);
			startActivity(new Intent(this, TrackShareActivity.class)
			.putExtra("start_time", mStartTime)
			.putExtra("end_time", mEndTime)
			.putExtra("deviceId", mDeviceId)
			.putExtra("time", Time)
			.putExtra("careName", careName)
			.putExtra("phone", mPhone)
			.putExtra("Address", Address)
			.putExtra("Direction", Direction)
			.putExtra("genre", genre)
			.putExtra("Latitude", Latitude)
			.putExtra("portraitUrl",portraitUrl)
			.putExtra("Longitude", Longitude));
			break;
		case R.id.imageView_FF_back:
			// Only changes direction and speed; ticks already scheduled pick up the change, but
			// this does not start playback.
			backPlay();
			break;
		case R.id.imageView_play:
			// The play button toggles playback only when the is_play extra equals "is_play";
			// otherwise it does nothing.
			if(is_play!=null&&is_play.equals("is_play")){if (isPlaying) pausePlay();
			else startPlay();}
			break;
		case R.id.imageView_fast:
			forwardPlay();
			break;
			 default:
				 break;
		}
	}
	
	private TextView people_time_str;
	/**
	 * With no points it only dismisses the dialog and isPrepared stays false. Otherwise it draws
	 * the whole route, adds the moving marker and a start-flag marker at the first point, shows
	 * that point's time and address, and sets the initial speed. It then leaves playback paused
	 * and forward at index 0.
	 */
	private void preparePlay() {
		if(mLatLngList.size() == 0) {
			dismissProgressDialog();
		} else {
			if(mLatLngList.size()>400) showProgressDialog(null);
			dismissProgressDialog();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLngList.get(0)));
			aMap.addPolyline(new PolylineOptions().addAll(mLatLngList).geodesic(true).width(LINE_WIDTH).color(getResources().getColor(R.color.trace_line)));
			addMarkersToMap(mLatLngList.get(0),myCareRunningInformation, "0.0");
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLngList.get(0),16, 30, 0)));
			mMarkerOption = new MarkerOptions();
			mMarkerOption.position(mLatLngList.get(0));
			latLng = mLatLngList.get(0);
			// Index 0 of the bean list matches index 0 of the position list because getVideoPoint
			// always adds to both together.
			RoutePointBean bean = mRoutePointList.get(0);
			MyCareLocationSouActivity.setTime(PublicMethodUtils.stringToDate(String.valueOf(bean.getTime())), people_time_str);
			tv_address.setText(bean.getAddress()+"");
			mMarkerOption.perspective(true);
			mMarkerOption.draggable(true);
			mMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.f_address_start)));
			mMarkerCar = aMap.addMarker(mMarkerOption);
			// Initial multiplier is 4 for CAR and 1 otherwise, so the first car tick waits 1000 ms
			// and the first person tick 4000 ms.
			if(isCar()) {
				mStep = 4;
			} else {
				mStep = 1;
			}
			setPlayState(false);
			isForward = true;
			mPosIndex = 0;
			isPrepared = true;
			if(mLatLngList.size()>1000) dismissProgressDialog();
		}
	}
	/**
	 * Runs only when prepared and not already playing. If playback is forward and sits on the last
	 * index, it restarts from the beginning.
	 */
	public void startPlay() {
		Log.i("20150108", "startPlay");
		if(!isPlaying && isPrepared) {
			
			// With a single point, size - 1 is 0, so index 0 already counts as the end and the
			// restart branch runs.
			if(isForward && mPosIndex >= mLatLngList.size() - 1 ) {
				// 重新开始
				mPosIndex = 0;
				if(mPosIndex < 1){
					mLatLngList_line.clear();
					 // Zeroing the distance and time totals makes the info window count again from
					 // the first point.
					 allDir=0;
					 alltime=0;
					 nowtime=0;
					 allDir_people=0;
					 allDir_bu=0;
					 k=0;
					 mKilometer=0;
				}
				 ll= latLng = mLatLngList.get(mPosIndex);
				 marker_information.setPosition(ll);
					if(genre.equalsIgnoreCase("car")&&tv_fh_first_speed!=null){
						tv_fh_first_speed.setText("");
					}
				// Duration is personDurationMs / mStep * 2, for example 2000 / 4 * 2 = 1000 ms.
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(mLatLngList.get(0)),personDurationMs/mStep * 2,null);
				// 清空以前已经存在的轨迹线段
				if(isCar()) {
					if(mPassedPolyline != null) {
						for(Polyline line : mPassedPolyline) {
							line.remove();
						}
						mPassedPolyline.clear();
					}
				} else {
					// Removes every red passed segment from the map so the replay redraws them
					// from the start.
					for(Polyline line : mPassedPolyline) {
						line.remove();
					}
					mPassedPolyline.clear();
					if(mPersonMarker != null && mPersonMarker.size() > 0) {
						for(Marker marker : mPersonMarker) {
							marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_position_point)));
						}
					}
				}
			}
			setPlayState(true);
			// Message what 0 is the one pausePlay removes; the first tick waits 1000 / mStep ms,
			// for example 250 ms at mStep 4.
			playbackHandler.sendEmptyMessageDelayed(0, 1000 / mStep);
			
		}
			
	}


	private Marker mMarkerCar;
	private double mKilometer;
	/**
	 * Each message moves mPosIndex one step in the current direction. It updates the time, address
	 * and running totals, and moves the camera and marker. It then adds or removes a passed
	 * segment and schedules the next message. Reaching either end stops playback without
	 * rescheduling.
	 */
	Handler playbackHandler = new Handler() {
		private long newtime;
		private long oldtime;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Without the moving marker there is nothing to animate, so playback is marked stopped
			// and no further message is sent.
			if(marker_information==null){
				setPlayState(false);
			}else
			if(isPlaying) {
				if(isForward) {
					if(mPosIndex >= mLatLngList.size() - 1) {
						setPlayState(false);
						return;
					}
					mPosIndex += 1;
				} else {
					// Reaching the first point while rewinding also switches back to forward, so
					// the next play starts forward.
					if(mPosIndex <= 0) {
						mPosIndex = 0;
						isForward = true;
						setPlayState(false);
						return;
					}
					mPosIndex -= 1;
				}
				ll = mLatLngList.get(mPosIndex);
				latLng = ll;
				
				RoutePointBean bean = mRoutePointList.get(mPosIndex);
				// 设置每个点的时间
				MyCareLocationSouActivity.setTime(PublicMethodUtils.stringToDate(String.valueOf(bean.getTime())), people_time_str);
				tv_address.setText(new StringBuilder().append(bean.getAddress()).toString());
				// Only the start-flag marker's title and snippet change here; its info window is
				// kept hidden.
				mMarkerCar.setTitle(bean.getDeviceName());
				mMarkerCar.setSnippet(bean.getAddress());
				mMarkerCar.hideInfoWindow();
				//计算每一段轨迹路程，并显示更新；
				if(!"CAR".equals(genre)){
					if(mPosIndex > 0) {
						newLatitude = bean.getLatitude();
						newLongitude = bean.getLongitude();
						if(isForward){
							// When rewinding, the previous point in time order is at mPosIndex +
							// 1, because the index is moving toward lower values.
							oldLatitude = mRoutePointList.get(mPosIndex-1).getLatitude();
							oldLongitude = mRoutePointList.get(mPosIndex-1).getLongitude();
						}else{
							oldLatitude = mRoutePointList.get(mPosIndex+1).getLatitude();
							oldLongitude = mRoutePointList.get(mPosIndex+1).getLongitude();
						}
					}
					if(isForward){
						if(mPosIndex > 0) {
							newtime = bean.getTime();
							oldtime = mRoutePointList.get(mPosIndex-1).getTime();
							
						}
					}else{
						if(mPosIndex > 0) {
							newtime = bean.getTime();
							oldtime = mRoutePointList.get(mPosIndex+1).getTime();
						}
					}
					// A fixed speed of 2.0 is passed, so person steps always pass the sp >= 1 test
					// and always add to or subtract from the distance.
					mKilometer = getDirectionCar(newLatitude,newLongitude,oldLatitude,oldLongitude,2.0,"person");
					// mKilometer is in meters; fnum shows it as kilometers with two decimals, for
					// example 1234.5 m becomes "1.23".
					if(mKilometer>1000) tv_f_third.setText("公里");
					String mKilo=null;
					mKilo = fnum.format(mKilometer/1000);
					if(tv_f_second_kilometer!=null){
						tv_f_second_kilometer.setText(String.valueOf(mKilo));
					}
					
					if(tv_t_second!=null){
						float f_distance=0;
						// The value from calculateDistance is divided by 1000 and truncated to an
						// int before display.
						f_distance = SoueightActivity.calculateDistance(ll, f_distance, sharedPreferencesUtils)/1000;
						tv_t_second.setText((int)f_distance+"");
					}
					if(tv_s_second_minute!=null){
						tv_s_second_minute.setText(getRunTime(newLatitude,newLongitude,oldLatitude,oldLongitude,newtime,oldtime,bean.getSpeed(),"person"));
					}
					
				}else{
					if(mPosIndex > 0&&bean.getSpeed()<=200&&bean.getSpeed()>=1) {
						newLatitude = bean.getLatitude();
						newLongitude = bean.getLongitude();
						if(isForward){
							oldLatitude = mRoutePointList.get(mPosIndex-1).getLatitude();
							oldLongitude = mRoutePointList.get(mPosIndex-1).getLongitude();
						}else{
							oldLatitude = mRoutePointList.get(mPosIndex+1).getLatitude();
							oldLongitude = mRoutePointList.get(mPosIndex+1).getLongitude();
						}
					}
					if(isForward){
						if(mPosIndex > 0&&bean.getSpeed()<=200&&bean.getSpeed()>=1) {
							newtime = bean.getTime();
							// oldtime is refreshed only when the neighbouring point also has speed
							// of at least 1; otherwise the earlier value is kept.
							if (mRoutePointList.get(mPosIndex-1)
									.getSpeed()>=1)
							oldtime = mRoutePointList.get(mPosIndex-1).getTime();
						}
					}else{
						if(mPosIndex > 0&&bean.getSpeed()<=200&&bean.getSpeed()>=1) {
							newtime = bean.getTime();
							if (mRoutePointList.get(mPosIndex+1)
									.getSpeed()>=1)
							oldtime = mRoutePointList.get(mPosIndex+1).getTime();
						}
					}
					// The point's real speed is passed, so a speed below 1 leaves the distance
					// total unchanged for this step.
					mKilometer = getDirectionCar(newLatitude,newLongitude,oldLatitude,oldLongitude,bean.getSpeed(),"car");
					if(mKilometer>1000) tv_f_third.setText("公里");
					String mKilo=null;
					mKilo = fnum.format(mKilometer/1000);
					if(tv_f_second_kilometer!=null){
						tv_f_second_kilometer.setText(String.valueOf(mKilo));
					}
					if(tv_fh_first_speed!=null){
						tv_fh_first_speed.setText(String.valueOf(bean.getSpeed()));
					}
					if(tv_s_second_minute!=null){
						tv_s_second_minute.setText(getRunTime(newLatitude,newLongitude,oldLatitude,oldLongitude,newtime,oldtime,bean.getSpeed(),"car"));
					}

				}
				// The camera follows only while no finger is on the map. A car animates 4000 ms at
				// mStep 2, otherwise 4000 / mStep * 2 (1000 ms at 8). A person animates 2000 ms at
				// mStep 1, otherwise 2000 / mStep * 2 (500 ms at 8).
				if(!isMapTouch){
					if("CAR".equals(genre)){
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll), mStep == 2 ? carDurationMs : carDurationMs / mStep * 2, null);
					}else{
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll), mStep == 1 ? personDurationMs : personDurationMs / mStep * 2, null);
					}
				}
				marker_information.setPeriod(10);
				marker_information.setPosition(ll);
				// Moving forward adds one red segment from the previous point to the current one,
				// so at index n the list holds one segment per step taken since the start.
				if(isForward) {
					if(mPosIndex > 0) {
						PolylineOptions opts = new PolylineOptions();
						opts.add(mLatLngList.get(mPosIndex - 1));
						opts.add(mLatLngList.get(mPosIndex));
						opts.geodesic(true).width(LINE_WIDTH);
						opts.color(0xFFFF0000);
						mPassedPolyline.add(aMap.addPolyline(opts));
					}
				} else {
					if(!isForward) {
						// Rewinding removes the entry at mPosIndex from mPassedPolyline and takes
						// that line off the map.
						mPassedPolyline.remove(mPosIndex).remove();
					}
				}
				// Next tick waits carDurationMs / mStep, for example 4000 / 2 = 2000 ms.
				sendEmptyMessageDelayed(0, carDurationMs / mStep);
			}
		}
	};
	
	/**
	 * Removing pending what-0 messages stops ticking at once; the index is kept, so play resumes
	 * from the same point.
	 */
	public void pausePlay() {
		Log.i("20150108", "pausePlay");
		if(isPlaying) {
			setPlayState(false);
			playbackHandler.removeMessages(0);
		}
	}
	
	/**
	 * When already moving forward below the cap, the speed doubles, for example 1, 2, 4, 8. At the
	 * cap, or when switching from rewind, it resets to 2 for a car or 1 otherwise and turns
	 * forward. For example, a car at 8 goes back to 2.
	 */
	public void forwardPlay() {
		Log.i("20150108", "forwardPlay");
		if((isForward && mStep != MAX_STEP)) {
			mStep = mStep * 2;
			if(mStep > MAX_STEP) mStep = MAX_STEP;
		} else {
			if(isCar()) {
				mStep = 2;
			} else {
				mStep = 1;
			}
			isForward = true;
		}
		ToastUtil.toast(this, "快进播放 X" + mStep);
	}
	
	/**
	 * Mirror of forwardPlay: while already rewinding below the cap the speed doubles; otherwise it
	 * resets to the base speed and switches to rewind.
	 */
	public void backPlay() {
		Log.i("20150108", "backPlay");
		if(!isForward && mStep != MAX_STEP) {
			mStep = mStep * 2;
			if(mStep > MAX_STEP) mStep = MAX_STEP;
		} else {
			if(isCar()) {
				mStep = 2;
			} else {
				mStep = 1;
			}
			isForward = false;
		}
		ToastUtil.toast(this, "快退播放 X" + mStep);
	}
	/**
	 * 设置播放暂停机制
	 * @param isPlay
	 */
	private synchronized void setPlayState(boolean isPlay) {
		isPlaying = isPlay;
		if(isPlaying) {
			mPlayBtn.setImageResource(R.drawable.icon_pause_normal);
		} else {
			mPlayBtn.setImageResource(R.drawable.trace_play);
		}
	}
	/**
	 * Running totals shared by getDirectionCar and getRunTime; startPlay zeroes them on a restart.
	 */
	float allDir=0;
	int dir;
	int allDir_people=0;
	int allDir_bu=0;
	long alltime=0;
	/**
	 * Straight-line distance in meters between the old and new point. When sp is at least 1 it is
	 * added to allDir going forward or subtracted going back. Example: allDir 120 and a 30 m step
	 * gives 150 forward or 90 backward. When sp is below 1, the previous k is returned unchanged.
	 */
	private float getDirectionCar(double newLatitude,double newLongitude, double oldLatitude, double oldLongitude,double sp, String genre){
		LatLng m2 = new LatLng(oldLatitude, oldLongitude);
		LatLng m3 = new LatLng(newLatitude, newLongitude);

		float dir = AMapUtils.calculateLineDistance(m2, m3);

		if(sp>=1){
			if (genre.equalsIgnoreCase("person")) {
				if(isForward)
				k = allDir+=dir;
				else
					k = allDir-=dir;
			}else{
				if(isForward)
				k = allDir+=dir;
				else
					k = allDir-=dir;
			}
		}
		// Only the returned k is clamped at zero; allDir keeps whatever value the subtraction
		// left.
		if(k < 0) k = 0;
		return k;
	}
	/**
	 * Time gap between the two points, positive in either direction. It is added to alltime
	 * forward or subtracted backward. Person gaps count only under 5 minutes. Car gaps count only
	 * under 40 seconds with speed of at least 1. Example: a 90000 ms gap gives 90000 / 1000 / 60 =
	 * 1, so it counts for a person, but 90 seconds is too long for a car.
	 */
	private String getRunTime(double newLatitude,double newLongitude, double oldLatitude, double oldLongitude,long newtime, long oldtime,double sp, String genre){
		LatLng m2 = new LatLng(oldLatitude, oldLongitude);
		LatLng m3 = new LatLng(newLatitude, newLongitude);
		dir = (int) AMapUtils.calculateLineDistance(m2, m3);
		if(isForward)
		nowtime= newtime-oldtime;
		else
			nowtime= oldtime-newtime;
					if (genre.equalsIgnoreCase("person")) {
				if((nowtime/1000/60)<5){
					if(isForward)
					alltime+=nowtime;
					else
						alltime-=nowtime;
				}
					}else{
						if(nowtime/1000<40&&sp>=1){
							if(isForward)
							alltime+=nowtime;
							else
								alltime-=nowtime;
						}
					}
		// Clamping keeps the formatted time from going negative after rewinding past the start.
		if(alltime < 0) alltime = 0;
		return Utils.formatTmime(alltime);
	}

	
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * In the background it reads a JSON array from shared preferences under shareurivideo when
	 * intotype is "isShare", otherwise under TraceBackByteHisData. It keeps points with positive
	 * coordinates and an empty attachment id, and for a car also speed of at least 1. Then
	 * preparePlay runs on the main thread.
	 */
	private void getVideoPoint(){
						showProgressDialog(null);
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								String result = null;
								if (intotype.equals("isShare"))
									result = mSharedPreUtils.getData(
											"shareurivideo", null);
								else
									result = mSharedPreUtils.getData(
											"TraceBackByteHisData", null);
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONArray jsonArray = new JSONArray(
												result);
										double pre_lat = 0,pre_lon = 0;

										if (jsonArray != null) {
											for (int i = 0; i < jsonArray
													.length(); i++) {
												RoutePointBean bean = RoutePointBean
														.parseJSON(jsonArray
																.optJSONObject(i));
												Log.d("data", "bean"
														+ bean.toString());
												double cur_lat = bean
														.getLatitude();
												double cur_lon = bean
														.getLongitude();
												// The car filter also requires speed of at least 1.
												if ("CAR".equals(genre)) {
													if (bean != null
															&& bean.getSpeed() >= 1
															&& cur_lat > 0
															&& cur_lon > 0
															&& TextUtils
																	.isEmpty(bean
																			.getAttachmentId())) {
														LatLng mLatLng = new LatLng(
																cur_lat,
																cur_lon);
														LatLng mLatLng1 = new LatLng(
																pre_lat,
																pre_lon);
														int mDistance = (int) AMapUtils
																.calculateLineDistance(
																		mLatLng1,
																		mLatLng);
														// 与上一点相距不超过5米的点不加入轨迹
														if (mDistance > 5) {
															mRoutePointList
																	.add(bean);
															mLatLngList
																	.add(mLatLng);
														}
														// pre_lat and pre_lon advance for every point that
														// passes the filter, even one dropped as too close.
														// Points moving 3 m at a time are therefore each
														// measured against the one before, and all of them
														// are dropped.
														pre_lat = cur_lat;
														pre_lon = cur_lon;
													}
												} else {
													if (bean != null
															&& cur_lat > 0
															&& cur_lon > 0
															&& TextUtils
																	.isEmpty(bean
																			.getAttachmentId())) {
														LatLng mLatLng = new LatLng(
																cur_lat,
																cur_lon);
														LatLng mLatLng1 = new LatLng(
																pre_lat,
																pre_lon);
														int mDistance = (int) AMapUtils
																.calculateLineDistance(
																		mLatLng1,
																		mLatLng);
														if (mDistance > 5) {
															mRoutePointList
																	.add(bean);
															mLatLngList
																	.add(mLatLng);
														}
														pre_lat = cur_lat;
														pre_lon = cur_lon;
													}
												}
											}
										}
									} catch (JSONException e) {
										dismissProgressDialog();
										e.printStackTrace();
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// Posting through playbackHandler runs preparePlay on the main
								// thread after 500 ms, and onDestroy's removeCallbacksAndMessages
								// also cancels it.
								playbackHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										preparePlay();

										
									}
								}, 500);
							}
						}.execute();
					}

	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);

	/**
	 * Two decimal places, for example 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
	 */
	private DecimalFormat fnum = new DecimalFormat("##0.00");
	private void showCareInformation() {
		try {
			// Double.valueOf throws on a missing or non-numeric extra. The catch then only prints
			// the stack trace, and the address, time and myCareRunningInformation stay unset.
			latLng_position = new LatLng(Double.valueOf(Latitude),Double.valueOf(Longitude));
		list_latLng.add(latLng_position);
		tv_address.setText(new StringBuilder().append(Address).toString());
		MyCareLocationSouActivity.setTime(Time, people_time_str);
		myCareRunningInformation = new MyCareRunningInformation(Latitude,Longitude,Address,Time,Direction,mDeviceId);
		} catch (Exception e) {
		e.printStackTrace();
	}}

	/**
	 * Creates the moving marker with a car icon when genre is "car" in any case, and a person icon
	 * otherwise. Showing its info window makes the map build the window through getInfoWindow.
	 */
	private void addMarkersToMap(LatLng latLng, MyCareRunningInformation myCareRunningInformation, final String kilometer) {
		MarkerOptions markerOption1 = new MarkerOptions().position(latLng).title(careName).draggable(false).period(50).visible(true);
		if(genre.equalsIgnoreCase("car")){
			markerOption1.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_sou_address_car));
		}else{
			markerOption1.icon(BitmapDescriptorFactory.fromResource(R.drawable.f_sou_address));
		}
		marker_information = aMap.addMarker(markerOption1);
		// Until this window is built, the tv_* fields are null, which is why the handler
		// null-checks them before writing.
		marker_information.showInfoWindow();
		marker_information.setVisible(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Inflates a new window on each call and rebinds the tv_* fields to it, so the handler always
	 * writes to the latest window. All figures start at zero. For genre "car" in any case, the
	 * speed row is shown and the rl_fourth row is hidden.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents_soueight, null);
		tv_f_second_kilometer = (TextView)infoContent.findViewById(R.id.tv_f_second);
		tv_t_third = (TextView)infoContent.findViewById(R.id.tv_t_third);
		tv_f_third=(TextView)infoContent.findViewById(R.id.tv_f_third);
		tv_s_second_minute = (TextView)infoContent.findViewById(R.id.tv_s_second);
		tv_t_second = (TextView)infoContent.findViewById(R.id.tv_t_second);
		tv_fh_s_second = (TextView)infoContent.findViewById(R.id.tv_fh_s_second);
		rl_fh_second = (RelativeLayout)infoContent.findViewById(R.id.rl_fh_second);
		rl_fh_second.setVisibility(View.GONE);
		rl_fh_fourth=(RelativeLayout)infoContent.findViewById(R.id.rl_fh_fourth);
		rl_fourth=(RelativeLayout)infoContent.findViewById(R.id.rl_fourth);

		iv_f_sou_photo = (ImageView)infoContent.findViewById(R.id.iv_f_sou_photo);
		tv_fh_first_speed = (TextView)infoContent.findViewById(R.id.tv_fh_first);
		tv_fh_first_speed.setText("0");
		tv_f_second_kilometer.setText("0.0");
		tv_s_second_minute.setText("0");
		tv_t_second.setText("0");

		tv_fh_s_second.setText("0");
		if(genre.equalsIgnoreCase("car")){
			rl_fh_fourth.setVisibility(View.VISIBLE);
			rl_fourth.setVisibility(View.GONE);
			iv_f_sou_photo.setImageResource(R.drawable.f_sou_address_car);
		}
		return infoContent;
	}
	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

}
