/*
 * Lets the user pick a friend to share a device's trace for a time range with, then tells that
 * friend over chat. onCreate reads the range, the device id and the location fields from the
 * intent and calls getAddressFriend. getAddressFriend posts the cached friend list and then the
 * network result to handler as what 100, which fills list (every friend) and mList (the rows
 * shown). Typing in the search box filters list into mList. Tapping a row opens a confirm dialog;
 * confirming calls shareTrajectory, whose reply comes back as what 101, and on "OK" SendTrace
 * sends the chat message and the activity finishes.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.view.TrajectoryShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享轨迹
 *
 */
public class TrackShareActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	private ListView listView;
	private TrackShareAdapter adapter;
	private TextView title;
	/**
	 * Full friend list as last parsed from the server; the search filter reads from it and never
	 * changes it.
	 */
	private List<MyFriendBean> list;
	/**
	 * Rows currently shown, so onItemClick positions index into this list, not into list.
	 */
	private List<MyFriendBean> mList;// 保存一份MyFriendBean中数据
	private EditText search;
	/**
	 * Search text handed to the adapter with the rows; it starts empty.
	 */
	private String text = "";

	private TrajectoryShareDialog shareDialog;

	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private String token;
	/**
	 * Set on each row tap and read again when the dialog is confirmed and when SendTrace addresses
	 * the chat message.
	 */
	private String clickFid;// 分享对象的fid
	private String startTime, endTime;// 分享时间段
	private String deviceId;// 分享的对象的设备ID
	private String time, careName, Address, phone, genre, Latitude, Longitude, Direction, portraitUrl;// 发送分享信息的所需数据
	private SideBar sideBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = sharedPreferencesUtils.getValue("token");
		Intent share = getIntent();
		startTime = share.getStringExtra("start_time");
		endTime = share.getStringExtra("end_time");
		deviceId = share.getStringExtra("deviceId");
		// 分享轨迹时，需要向好友环信发送分享信息
		time = share.getStringExtra("time");
		careName = share.getStringExtra("careName");
		Address = share.getStringExtra("Address");
		phone = share.getStringExtra("phone");
		genre = share.getStringExtra("genre");
		Latitude = share.getStringExtra("Latitude");
		Longitude = share.getStringExtra("Longitude");
		Direction = share.getStringExtra("Direction");
		portraitUrl = share.getStringExtra("portraitUrl");
		// Started before the layout and the lists exist; this still works because handler runs on
		// the main looper, which cannot deliver the result until onCreate has returned.
		getAddressFriend();
		setContentView(R.layout.activity_track_share);
		list = new ArrayList<MyFriendBean>();
		mList = new ArrayList<MyFriendBean>();
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.imageView_information).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.textView_title);
		findViewById(R.id.imageView_back).setOnClickListener(this);
		search = (EditText) findViewById(R.id.et_search);
		search.addTextChangedListener(this);
		title.setText("分享轨迹");
		// The adapter starts with mList itself; later changes reach it through adddate and
		// updateListView.
		adapter = new TrackShareAdapter(this, mList, text);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter maps the touched letter to its first row; -1 means no friend falls
				// under that letter, so the list is not moved.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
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

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A non-empty query rebuilds mList from list, keeping friends whose nickname or phone
		// contains it as a case-sensitive substring; for example "138" keeps a friend whose phone
		// starts with 138 whatever the nickname.
		if (adapter != null && list != null && !TextUtils.isEmpty(s)) {
			mList.clear();
			for (MyFriendBean bean : list) {
				if (bean.getNickname().contains(s) || bean.getPhone().contains(s)) {
					mList.add(bean);
				}
			}
			adapter.updateListView(mList, s.toString());
		}

		// An empty query restores every friend; this and the branch above never both run.
		if (TextUtils.isEmpty(s)) {
			mList.clear();
			mList.addAll(list);
			adapter.updateListView(list, s.toString());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the box fires onTextChanged with empty text, so the list is unfiltered the next
		// time the screen is shown.
		search.setText("");
	}

	public void getAddressFriend() {
		new Thread() {
			public void run() {
				String content = null;
				String url = "http://203.0.113.10/m/friends/search/" + SharedPreferencesUtils.getInstance(null).getValue("phone");
				// Any cached reply is posted first so rows appear before the network answers; the
				// network reply then replaces them through a second what 100.
				if ((content = JsonNet.readCache(url)) != null) {
					if (!content.isEmpty()) {
						handler.sendMessage(handler.obtainMessage(100, content));
					}
				}
				if (PublicMethodUtils.isNetworkAvalible(TrackShareActivity.this)) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("query", "1");
					params.put("sorting", "nickname");
					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute((new Runnable() {
						Message message = null;

						@Override
						public void run() {
							try {
								// A thrown exception becomes what 200, which handler only uses to
								// dismiss the progress dialog.
								String result = JsonNet.getDataByPost("http://203.0.113.10/m/friends/search/", params, "utf-8", true);
								message = handler.obtainMessage(100, result);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
							}
							handler.sendMessage(message);
						}
					}));
					// shutdown does not cancel the queued task; it lets the executor's thread end
					// once that one request is done.
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Built once and reused; each tap rebinds the name, image and confirm listener for the
		// tapped friend.
		if (shareDialog == null) {
			shareDialog = new TrajectoryShareDialog(this);
			shareDialog.setCanceledOnTouchOutside(true);
		}

		shareDialog.setName(mList.get(position).getNickname());
		clickFid = mList.get(position).getFid();
		// The portrait loads asynchronously; only a completed load changes the dialog, and the
		// other callbacks do nothing.
		ImageLoader.getInstance().loadImage(mList.get(position).getPortraitUrl(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				shareDialog.setImage(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		shareDialog.setOnClickListener(new TrajectoryShareDialog.OnDeleteBtnClickListener() {
			@Override
			public void onDeleteShareOk() {
				// 发送分享轨迹请求
				shareTrajectory(clickFid);// 分享轨迹
			}

			@Override
			public void onDeleteShareCancel() {
				if (shareDialog != null)
					shareDialog.dismiss();
			}
		});
		shareDialog.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, first closes the progress dialog.
			dismissProgressDialog();
			switch (msg.what) {
			case 100:
				String json = (String) msg.obj;
				if (json != null) {
					if (list != null) {
						list.clear();
					}
					// The parsed list replaces list; if it parses to nothing, mList and the
					// adapter keep the rows they had.
					list = JsonUtils.getFriendList(json);

					if (list != null && list.size() > 0) {
						mList.clear();
						mList.addAll(list);
						adapter.adddate(mList);
						adapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.toast(TrackShareActivity.this, "查询好友列表失败");
				}
				break;
			case 101:
				String resultCode = (String) msg.obj;
				if (resultCode != null) {
					// JsonUtils extracts the result code; only "OK" sends the chat message and
					// closes the screen, and a null reply does nothing.
					resultCode = JsonUtils.getrajectoryShare(resultCode);
					if (resultCode != null && resultCode.equals("OK")) {
						SendTrace();
						ToastUtil.toast(TrackShareActivity.this, "分享成功");
						finish();
					} else {
						ToastUtil.toast(TrackShareActivity.this, "分享失败");
					}
				}
				break;
			case 106:
				String quickShare = (String) msg.obj;
				if (quickShare != null) {
					quickShare = JsonUtils.getQuickShare(quickShare);
					if (quickShare != null && quickShare.equals("OK")) {
						ToastUtil.toast(TrackShareActivity.this, "请求分享成功");
					} else {
						// Any code other than "OK" is reported as a share that was already made.
						ToastUtil.toast(TrackShareActivity.this, "您已经分享过了");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送环信
	 */
	private void SendTrace() {
		// The user's own portrait URL goes both into the location body and into the shareuri
		// attribute.
		String uri = sharedPreferencesUtils.getValue("portraitUrl");
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		LocationMessageBody locBody;
		try {
			// Coordinates are 0.0 in the body; the real position travels as the Latitude and
			// Longitude string attributes below.
			locBody = new LocationMessageBody(uri, 0.0, 0.0);
			message.addBody(locBody);
			message.setAttribute("time", time);
			message.setAttribute("nikeName", careName);
			message.setAttribute("Address", Address);
			message.setAttribute("Direction", Direction);
			message.setAttribute("genre", genre);
			message.setAttribute("phone", phone);
			message.setAttribute("trace", "share");
			message.setAttribute("shareuri", uri);

			message.setAttribute("deviceId", deviceId);
			message.setAttribute("startTime", startTime);
			message.setAttribute("endTime", endTime);

			message.setAttribute("Longitude", Longitude);
			message.setAttribute("Latitude", Latitude);
			message.setAttribute("fid", clickFid);
			message.setAttribute("portraitUrl", portraitUrl);

			// Addresses the message to the friend by fid.
			message.setReceipt(clickFid);
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			// A chat failure is only logged; the server share has already succeeded by the time
			// this runs.
			e.printStackTrace();
		}

	}

	/**
	 * 分享轨迹
	 * 
	 * @param fid
	 */
	public void shareTrajectory(final String fid) {
		// Same two-thread pattern as getAddressFriend; the server reply arrives in handler as what
		// 101.
		new Thread() {
			@Override
			public void run() {
				if (PublicMethodUtils.isNetworkAvalible(TrackShareActivity.this)) {
					final Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("fid", fid);
					params.put("deviceid", deviceId);
					params.put("startDate", startTime);
					params.put("endDate", endTime);
					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute((new Runnable() {
						Message message = null;

						@Override
						public void run() {
							try {
								String result = JsonNet.getDataByPost("http://203.0.113.10/m" + "/sharetrajectory/shareTrajectoryNew/", params, "utf-8", true);
								message = handler.obtainMessage(101, result);
							} catch (Exception e) {
								e.printStackTrace();
								message = handler.obtainMessage(200);
							}
							handler.sendMessage(message);
						}
					}));
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();
	}
}
