/*
 * Lists the trace time ranges a friend has shared and opens playback for the one chosen. onCreate
 * takes identity and location fields from the intent, falls back to the stored token, and fills in
 * device id, phone, name and genre from MyActivityManager.LIST_IM when only a fid was sent.
 * getFriend fetches the shares in the background, and handler (what 100) turns them into one row
 * per item. Tapping a row, or a start_time extra in the intent, calls play, which builds the
 * playback intent and has getTraceInformation fetch the trace. Only a non-empty ByteHisData array
 * is stored in preferences and starts the playback activity.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.bean.ShareTrajectoryBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轨迹查询列表Activity
 * 
 */
public class TrajectoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String token;
	private String deviceid;
	private String fid;
	private String careName;
	private String genre;
	private String Latitude;
	private String Longitude;
	private String Address;
	private String Direction;
	private String Time;
	private String phone;
	/**
	 * Kept as a field so the request callback in getTraceInformation can start it once the trace
	 * arrives.
	 */
	private Intent toPlayintent;
	/**
	 * Flattened rows in the order the adapter shows them; onItemClick indexes into it.
	 */
	private List<ShareTrajectoryBean> newResult;
	private TrajectoryListAdapter adapter;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private TextView title;
	private ListView listView;
	private String portraitUrl;// 头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		careName = intent.getStringExtra("careName");
		deviceid = intent.getStringExtra("deviceId");
		token = intent.getStringExtra("token");
		genre = intent.getStringExtra("genre");
		Latitude = intent.getStringExtra("Latitude");
		Longitude = intent.getStringExtra("Longitude");
		Address = intent.getStringExtra("Address");
		Time = intent.getStringExtra("Time");
		Direction = intent.getStringExtra("Direction");
		portraitUrl = intent.getStringExtra("portraitUrl");
		phone = intent.getStringExtra("phone");
		// the message list (FriendAgreeActivity) sends only the sharing friend's uid: the trace of the friend's phone
		if (token == null) {
			token = sharedPreferencesUtils.getValue("token");
		}
		// Every friend whose fid matches overwrites the fields; a null fid matches none. For a
		// match with phone P, deviceid and phone both become P and genre becomes "person".
		if (deviceid == null && MyActivityManager.LIST_IM != null) {
			for (MyFriendBean friend : MyActivityManager.LIST_IM) {
				if (friend.getFid().equals(fid)) {
					deviceid = phone = friend.getPhone();
					careName = friend.getNickname();
					genre = "person";
				}
			}
		}

		setContentView(R.layout.activity_trajectory_list);
		// The reply is handled on the main looper after onCreate returns, so initView has set
		// listView by the time handler uses it.
		getFriend();
		initView();
		// a trace shared in a chat (ChatActivity) names its hours: play them at once
		if (intent.getStringExtra("start_time") != null) {
			// The extras are passed as they are; row taps instead build the range from a date and
			// times.
			play(intent.getStringExtra("start_time"), intent.getStringExtra("end_time"));
		}

	}

	private void initView() {
		findViewById(R.id.imageView_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.textView_title);
		title.setTextSize(20);
		title.setText(careName + "的轨迹");
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void getFriend() {
		// Closed by handler whether the request succeeds or fails.
		showProgressDialog(null);
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			ExecutorService exec = Executors.newSingleThreadExecutor();
			exec.execute((new Runnable() {
				Message message = null;

				@Override
				public void run() {
					try {
						// The token and the friend's fid are path segments of the GET URL.
						String url = "http://203.0.113.10/m/sharetrajectory/getShareTrajectoryByUid/" + token + "/" + fid;
						String result = JsonNet.getDataByGet(url, "utf-8", false, conn);
						message = handler.obtainMessage(100, result);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			}));
			exec.shutdown();
		} else {
			// Without a network, handler shows the check-network toast.
			handler.sendMessage(handler.obtainMessage(200));
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				String result = (String) msg.obj;
				try {
					// Each parsed bean holds a start date, a count and several items; the loop
					// splits it into one bean per item, each copying the date and count. A date
					// with 3 items gives 3 rows, and every row's single item is at index 0.
					List<ShareTrajectoryBean> list = JsonUtils.getShareTrajectoryList(result);
					newResult = new ArrayList<ShareTrajectoryBean>();
					for (ShareTrajectoryBean bean : list) {
						List<ShareTrajectoryBean.ShareItem> items = bean.getItems();
						for (ShareTrajectoryBean.ShareItem item : items) {
							List<ShareTrajectoryBean.ShareItem> newItems = new ArrayList<ShareTrajectoryBean.ShareItem>();
							newItems.add(item);
							ShareTrajectoryBean shareBean = new ShareTrajectoryBean();
							shareBean.setCount(bean.getCount());
							shareBean.setStartdate(bean.getStartdate());
							shareBean.setItems(newItems);
							newResult.add(shareBean);
						}
					}
					// A new adapter is built for each reply, not an update of the old one.
					adapter = new TrajectoryListAdapter(TrajectoryListActivity.this, newResult);
					listView.setAdapter(adapter);
					Log.i("LEE", "haha");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 200:
				ToastUtil.toast(TrajectoryListActivity.this, "请检查网络");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String date = newResult.get(position).getStartdate();// 当前天的时间
		// Index 0 is the row's only item after the flattening in handler.
		String start = newResult.get(position).getItems().get(0).getStartTime();
		String end = newResult.get(position).getItems().get(0).getEndTime();
		// A date D and times S and E give the range D + "T" + S to D + "T" + E.
		play(date + "T" + start, date + "T" + end);
	}

	/** Fetches the device's trace from start to end and plays it. */
	private void play(String start, String end) {
		toPlayintent = new Intent(TrajectoryListActivity.this, SouTracePlaybackActivity.class);
		getTraceInformation(start, end);
		toPlayintent.putExtra("is_play", "is_play");
		toPlayintent.putExtra("run_guiji", "run");
		toPlayintent.putExtra("genre", genre);
		toPlayintent.putExtra("Direction", Direction);
		toPlayintent.putExtra("Latitude", Latitude);
		toPlayintent.putExtra("Longitude", Longitude);
		toPlayintent.putExtra("Time", Time);
		toPlayintent.putExtra("phone", phone);
		toPlayintent.putExtra("Address", Address);
		toPlayintent.putExtra("deviceId", deviceid);
		toPlayintent.putExtra("intotype", "mytrace");
		toPlayintent.putExtra("token", token);
		toPlayintent.putExtra("fid", fid);
		toPlayintent.putExtra("careName", careName);
		toPlayintent.putExtra("portraitUrl", portraitUrl);

		toPlayintent.putExtra("token", token);
		toPlayintent.putExtra("start_time", start);
		toPlayintent.putExtra("end_time", end);
	}

	/**
	 * 获取轨迹信息
	 * 
	 * @param start
	 * @param end
	 */
	private void getTraceInformation(String start, String end) {
		// Closed on every outcome below except the no-result path, which closes it inside its own
		// UI runnable.
		showProgressDialog(null);
		JsonNet.getDataByGet(getTraceRequestUrl(start, end), new JsonNet.INetCallback() {
			private JSONArray array;

			@Override
			public void onSuccess(JSONObject json) {
				Log.d("data", "拿到的轨迹详情啊啊 " + "ByteHisData" + json.toString());
				JSONObject msg = json.optJSONObject("message");
				// A reply with no message object counts as no result.
				if (msg == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							ToastUtil.toast(TrajectoryListActivity.this, R.string.no_result);
						}
					});
				} else {
					array = msg.optJSONArray("ByteHisData");
					if (array == null || array.equals("null") || array.equals("") || array.length() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								ToastUtil.toast(TrajectoryListActivity.this, getString(R.string.route_empty));
							}
						});
					} else {
						// The trace goes through preferences under this key, not as an intent
						// extra.
						sharedPreferencesUtils.putData("TraceBackByteHisData", array.toString());
						dismissProgressDialog();
						startActivity(toPlayintent);
						Log.d("data", "拿到的轨迹详情啊啊 " + "ByteHisData" + array.toString());
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.toast(TrajectoryListActivity.this, "获取轨迹信息失败");
					}
				});
			}
		});
	}

	/**
	 * Shared builder, cleared by getTraceRequestUrl before each use.
	 */
	StringBuilder sb = new StringBuilder();

	private String getTraceRequestUrl(String start, String end) {
		sb.setLength(0);
		// Builds base/care/trajectory/{token}/{deviceid}/2/{start}/{end}, with start and end put
		// in the path as given.
		sb.append("http://203.0.113.10/m").append("/care/trajectory/").append(token).append("/").append(deviceid).append("/2/").append(start).append("/")
				.append(end);
		String url = sb.toString();
		// the URL carries the token, so only the time range is logged
		Log.d("data", "5-开始请求网络来获取轨迹信息啊" + start + "/" + end);
		return url;
	}
}
