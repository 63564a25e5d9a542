/*
 * Lets the user pick a day on a month calendar and an hour window on two radial dials, then
 * fetches trajectory data for one device over that window and opens either a playback screen or a
 * share screen with the result. Calendar and dial callbacks write into the shared
 * mStartTime/mEndTime and start_time/end_time fields, and selectDays merges them just before the
 * request URL is built. Tapping the title sends a background request to switch trajectory
 * visibility on or off. The reply comes back through a Handler, which updates is_open and the
 * title only when the server answers with status OK.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.soo8.month.MonthFragment;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;
import com.caldadex.soo8.view.RadialProgressWidget;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SouTraceSettingActivity extends FragmentActivity implements
		MonthFragment.OnDateSelectedListener, View.OnClickListener {
	/**
	 * Calendar fragment created in onCreate; it reports day taps back through onDateSelected.
	 */
	private MonthFragment mMonthFragment;
	private LinearLayout ll_selectdays;
	/**
	 * Start and end of the query window; initData must run before onDateSelected or selectDays,
	 * because it creates both objects.
	 */
	private Time mStartTime;
	private Time mEndTime;
	/**
	 * Formats window bounds for the URL path and for intent extras, without a time zone suffix.
	 */
	SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
			Locale.getDefault());
	/**
	 * Reused buffer for building the trace URL; cleared on each use.
	 */
	StringBuilder sb = new StringBuilder();
	/**
	 * Values from the launching intent, passed on unchanged to the playback or share screen.
	 */
	private String Longitude;
	private String Latitude;
	private String type;
	private String Address;
	private String deviceId;
	private String phone;
	private String portraitUrl;
	private String fid;
	private String Direction;
	private String careName;
	private String genre;

	private TextView textView_title;
	private ImageView iv_s_trace_play;
	private ImageView iv_s_trace_share;
	// 运行时间
	private String mRunningTime;
	// 最大速度
	private String sMaxspeed;
	// 运行里程
	private String mileage;

	private RadialProgressWidget radialProgressWidgetStart;
	private RadialProgressWidget radialProgressWidgetEnd;
	ProgressiveDialog dialog;
	/**
	 * Whole hours chosen on the dials, from 0 to 24. The defaults match the end dial being set to
	 * 100 in initView.
	 */
	private int start_time = 0;
	private int end_time = 24;
	private String Time;
	/**
	 * Current visibility state. It starts from the intent's trject_status and is flipped only
	 * after a confirmed OK reply.
	 */
	private boolean is_open;
	private boolean isFriend;
	private boolean trject_status;
	private String tracestate;
	
	Map<String, String> modifyTraStateparams;
	/**
	 * Preferences helper supplying the login token for every request. It is also the channel that
	 * hands trajectory data to playback.
	 */
	private SharedPreferencesUtils mSharedPreUtils = SharedPreferencesUtils
			.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soutracesettingactivity);
		Longitude = getIntent().getStringExtra("Longitude");
		Latitude = getIntent().getStringExtra("Latitude");
		type = getIntent().getStringExtra("type");
		Address = getIntent().getStringExtra("Address");
		deviceId = getIntent().getStringExtra("deviceId");
		Time = getIntent().getStringExtra("Time");
		phone = getIntent().getStringExtra("phone");
		isFriend = getIntent().getBooleanExtra("isfriend", false);
		trject_status = getIntent().getBooleanExtra("trject_status", false);
		is_open = trject_status;
		fid = getIntent().getStringExtra("fid");
		portraitUrl = getIntent().getStringExtra("portraitUrl");
		Direction = getIntent().getStringExtra("Direction");
		careName = getIntent().getStringExtra("careName");
		genre = getIntent().getStringExtra("genre");

		mMonthFragment = new MonthFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Puts the calendar into its container. initData below relies on mMonthFragment already
		// existing.
		ft.replace(R.id.month_frame1, mMonthFragment);
		ft.commit();
		mMonthFragment.setOnDateSelectedListener(this);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_selectdays = (LinearLayout) findViewById(R.id.ll_selectdays);
		ll_selectdays.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		imageView_information.setImageResource(R.drawable.s_trace_play);

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		if (trject_status) {
			textView_title.setText("轨迹开");
		} else {
			textView_title.setText("轨迹关");
		}
		// Friends cannot toggle visibility, so the clickable title is hidden.
		if (isFriend) {// 如果是好友、则不制作轨迹
			textView_title.setVisibility(View.GONE);
		}
		iv_s_trace_play = (ImageView) findViewById(R.id.iv_s_trace_play);
		iv_s_trace_share = (ImageView) findViewById(R.id.iv_s_trace_share);


		iv_s_trace_play.setOnClickListener(this);
		textView_title.setOnClickListener(this);
		iv_s_trace_share.setOnClickListener(this);

		radialProgressWidgetStart = (RadialProgressWidget) findViewById(R.id.radial_view_start);
		radialProgressWidgetEnd = (RadialProgressWidget) findViewById(R.id.radial_view_end);
		radialProgressWidgetStart
				.setOnRadialViewValueChanged(new RadialProgressWidget.OnRadialViewValueChanged() {
					@Override
					public void onValueChanged(int value) {
						// Maps the dial's 0 to 100 range onto hours with integer division. For
						// example, 50 becomes 50*24/100 = 12, and 99 becomes 23.
						start_time = value * 24 / 100;
					}
				});
		// End dial starts at 100, which maps to hour 24, matching end_time's default.
		radialProgressWidgetEnd.setCurrentValue(100);
		radialProgressWidgetEnd
				.setOnRadialViewValueChanged(new RadialProgressWidget.OnRadialViewValueChanged() {
					@Override
					public void onValueChanged(int value) {
						end_time = value * 24 / 100;
					}
				});

	}

	private String formatTime(Time time) {
		// toMillis(true) ignores the DST flag, so the epoch value comes from the field values
		// alone.
		return formator.format(new Date(time.toMillis(true)));
	}

	/**
	 * 点击查看日期的行程的时候
	 * 
	 * @param share
	 */
	protected void selectDays(int share) {
		// Only the start date is range-checked. The end always lies on the same day, as set by
		// onDateSelected.
		if (mStartTime.toMillis(true) > System.currentTimeMillis()) {
			ToastUtil.toast(this, "选择日期不能超过当前日期");
		} else if (mStartTime.toMillis(true) < System.currentTimeMillis()
				- (90 * (24 * 3600 * 1000L))) {
			ToastUtil.toast(this, "只能查看3个月内的轨迹数据");
		} else {
			if (start_time > end_time) {
				ToastUtil.toast(this, "开始时间不能大于结束时间");
			} else {
				
			showProgressDialog(null);
			// Applies the dial hours to the chosen day only at request time, so dial changes after
			// a date tap still take effect.
			mStartTime.hour= start_time;
			int endHour = end_time;
			// Hour 24 cannot be stored, so it becomes 23:59 to cover the whole day. Any other end
			// hour is on the hour: dial value 75 gives 18, so the end is 18:00.
			if (endHour==24) {
				endHour = 23;
				mEndTime.minute = 59;
			}else{
				mEndTime.minute = 0;
			}
			mEndTime.hour = endHour;
			getTraceInformation(share);

			}
		}
	}

	/**
	 * 默认时间是当前的00:00 ----23:59
	 */
	private void initData() {
		// Normalizing after zeroing the fields recomputes derived fields such as weekday, giving
		// today 00:00:00 as the default start.
		mStartTime = new Time(); 
		mStartTime.setToNow();
		mStartTime.hour = 0;
		mStartTime.minute = 0;
		mStartTime.second = 0;
		mStartTime.normalize(true); 

		// Default end is today 23:59:00, so an untouched selection covers the full current day.
		mEndTime = new Time();
		mEndTime.setToNow();
		mEndTime.hour = 23;
		mEndTime.minute = 59;
		mEndTime.second = 0;
		mEndTime.normalize(true); 

		// Highlights today in the calendar and scrolls it there.
		mMonthFragment.setSelectedTime(mStartTime.toMillis(true));
		mMonthFragment.goTo(mStartTime, true, true);
		if (type != null) {
			if (type.contains("guiji")) {// 看轨迹
			}
		}
	}

	@Override
	public void onDateSelected(int year, int month, int day) {
		// Moves both bounds to the tapped day while keeping their hour and minute fields.
		mStartTime.year = year;
		mStartTime.month = month;
		mStartTime.monthDay = day;
		mStartTime.normalize(true); 
		mEndTime.year = year;
		mEndTime.month = month;
		mEndTime.monthDay = day;
		mEndTime.normalize(true); 
		// Guard for a start later than the end: the end is pushed two hours past the start.
		// Normalize carries overflow, so a start at 23:00 gives an end at 01:00 the next day.
		if (mStartTime.toMillis(true) > mEndTime.toMillis(true)) {
			mEndTime.hour = mStartTime.hour + 2;
			mEndTime.minute = mStartTime.minute;
			mEndTime.second = mStartTime.second;
			mEndTime.normalize(true); 
		}
	}

	private String getTraceRequestUrl() {
		// Without clearing, each call would append to the previous URL.
		sb.setLength(0);
		// Path segments in order: token, deviceId, constant "2", formatted start, formatted end.
		sb.append("http://203.0.113.1/m")
				.append("/care/trajectory/")
		.append(mSharedPreUtils.getValue("token"))
		.append("/").append(deviceId)
		.append("/2").append("/")
				.append(formatTime(mStartTime)).append("/")
				.append(formatTime(mEndTime));

		String url = sb.toString();
		Log.d("data", "5-开始请求网络来获取轨迹信息啊");
		return url;
	}

	private void getTraceInformation(final int share) {
		 // The share argument selects the outcome: 0 means the share screen and share-specific
		 // messages, and any other value means playback.
		 JsonNet.getDataByGet(getTraceRequestUrl(), new JsonNet.INetCallback() {
			
		// Held in the callback so the UI-thread Runnable below can read the parsed points.
		private JSONArray array;

		@Override
		public void onSuccess(JSONObject json) {
			JSONObject msg;
			msg = json.optJSONObject("message");
			// A missing "message" object is treated as no result. The progress dialog still has to
			// be dismissed on every path.
			if (msg == null) {
				// Dialogs, toasts and activity launches are posted with runOnUiThread so they run
				// on the main thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						if (share == 0) {
							ToastUtil.toast(SouTraceSettingActivity.this,
									R.string.no_result_share);
						} else {
							ToastUtil.toast(SouTraceSettingActivity.this,
									R.string.no_result);
						}
					}
				});
			} else {
				array = msg.optJSONArray("ByteHisData");
				if (array == null || array.equals("null")
						|| array.equals("")
						|| array.length() == 0) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissProgressDialog();
							if (share == 0) {
								ToastUtil.toast(
										SouTraceSettingActivity.this,
										R.string.route_empty_share);
							} else {
								ToastUtil.toast(SouTraceSettingActivity.this,
										getString(R.string.route_empty));
							}
						}
					});
					// Stops here so an empty trajectory never opens a viewer.
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (share == 0) {
							startActivity(new Intent(
									SouTraceSettingActivity.this, TrackShareActivity.class)
									.putExtra("start_time",
											formatTime(mStartTime))
									.putExtra("end_time",
											formatTime(mEndTime))
									.putExtra("deviceId", deviceId)
									.putExtra("time", Time)
									.putExtra("careName", careName)
									.putExtra("phone", phone)
									.putExtra("Address", Address)
									.putExtra("Direction", Direction)
									.putExtra("genre", genre)
									.putExtra("Latitude", Latitude)
									.putExtra("Longitude", Longitude));
						} else {
							Intent trace = new Intent(
									SouTraceSettingActivity.this,
									SouTracePlaybackActivity.class);
							trace.putExtra("type", "guiji");
							trace.putExtra("deviceId", deviceId);
							trace.putExtra("careName", careName);
							trace.putExtra("genre", genre);
							trace.putExtra("token",mSharedPreUtils.getValue("token"));
							trace.putExtra("Latitude", Latitude);
							trace.putExtra("phone", phone);
							trace.putExtra("Longitude", Longitude);
							trace.putExtra("Address", Address);
							trace.putExtra("Time", Time);
							trace.putExtra("Direction", Direction);
							trace.putExtra("fid", fid);
							trace.putExtra("portraitUrl", portraitUrl);
							trace.putExtra("is_play", "is_play");
							trace.putExtra("mRunningTime", mRunningTime);
							trace.putExtra("sMaxspeed", sMaxspeed);
							trace.putExtra("mileage", mileage);
							trace.putExtra("start_time",formatTime(mStartTime));
							trace.putExtra("end_time",formatTime(mEndTime));
							// The point array goes through shared preferences rather than the
							// intent, so the playback screen reads it from storage under this key.
							mSharedPreUtils.putData("TraceBackByteHisData", array.toString());
							trace.putExtra("intotype", "mytrace");
							trace.putExtra("run_guiji", "run");
							startActivity(trace);
						}
					}
				});
			}
		}	

			@Override
			public void onFailed(Exception e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						if (share == 0) {
							ToastUtil.toast(SouTraceSettingActivity.this,
							"获取轨迹信息失败不能分享");
					} else {
						ToastUtil.toast(SouTraceSettingActivity.this,
								"获取轨迹信息失败");
					}
					}
				});
				
			}
		});
	}

	public void showProgressDialog(String msg) {
		// The dialog is created once and reused. Its message is replaced only when a non-empty
		// text is given.
		if (dialog == null) {
			if (this != null && !isFinishing()) {
				dialog = new ProgressiveDialog(this);
			}
		}
		// Exceptions from showing the dialog are swallowed, so display errors never interrupt the
		// request that follows.
		try {
			if (!TextUtils.isEmpty(msg)) {
				dialog.setMessage(msg);
			}
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_title:
			modifyTraStateparams = new HashMap<String, String>();
			modifyTraStateparams.put("token", mSharedPreUtils.getValue("token"));
			// Requests the opposite of the current state: "1" to open, "0" to close. The field
			// tracestate is read again later by the handler.
			if (!is_open) {
				tracestate = "1";
			} else {
				tracestate ="0";
			}
			modifyTraState(tracestate) ;
			break;
		case R.id.imageView_information:
			// The information icon always starts the playback path; share stays 1.
			selectDays(1);
			break;

		default:
			break;
		}
	}
	/**
	 * Created on the main thread, so handleMessage can update views that the worker thread in
	 * modifyTraState cannot touch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 102 carries the raw response string. The UI changes only when status is OK,
			// using the tracestate value that was requested.
			case 102://如果返回的是ok那么成功
				dismissProgressDialog();
				String data = (String) msg.obj;
				if(data!=null){
					try {
						JSONObject json = null;
						json = new JSONObject(data);
						 String status = json.optString("status");
						 if(status!=null && status.equals("OK")){
							 if ("0".equals(tracestate)) {
									is_open = false;
									textView_title.setText("轨迹关");
									ToastUtil.toast(SouTraceSettingActivity.this,"轨迹对所有好友可见关闭");
								}else if("1".equals(tracestate)){
									is_open = true;
									textView_title.setText("轨迹开");
									ToastUtil.toast(SouTraceSettingActivity.this,"轨迹对所有好友可见开启");
								}
						 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				// Message 200 is posted when the request throws.
				case 200:
					dismissProgressDialog();
					//如果结果message不为空、那么返回的是失败
					if (null != msg.obj) {
						ToastUtil.toast(SouTraceSettingActivity.this, "修改轨迹状态失败");
					}
					break;
			default:
				break;
			}
		};
	};

	/**
	 * 点击轨迹修改状态
	 * @param tracestate
	 */
	private void modifyTraState(final String tracestate) {
		// The worker thread takes the requested state as a parameter. The result is always
		// delivered as one handler message, 102 on success or 200 on exception.
		final HttpURLConnection conn = null;
		new Thread(){
			@Override
			public void run() {
				Message message;
				try {
					Log.i("1008", "...");
					// Runs off the main thread because getDataByGet here returns the response body
					// directly.
					String dataByPost = JsonNet.getDataByGet("http://203.0.113.1/m"
							+ "/user/modifyTraState/"
							+ mSharedPreUtils.getValue("token")
							+ "/" + tracestate,
							"utf-8", false, conn);
					message = handler.obtainMessage(102, dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				handler.sendMessage(message);
			}
		}.start();
		
	}
}
