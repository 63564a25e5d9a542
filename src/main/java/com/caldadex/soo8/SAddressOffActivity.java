/*
 * Shows the contacts and groups the user can share location with, filters them by typed text, and
 * switches sharing for one row through a confirmation dialog. onCreate reads the mode and ids from
 * the launching Intent, builds the views, then initData shows any cached friend list and fetches a
 * fresh one on a worker thread. Worker threads post results to the handler as message 100 (list),
 * 101 (stop sharing), 102 (start sharing) or 200 (request failed), and an "OK" reply to 101 or 102
 * reloads the list. The full list lives in list, filter hits in list2, and the adapter is pointed
 * at whichever one is shown.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.soo8.bean.SAddressOffInformation;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.view.SAddressOffDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：位置开关 / 分享
 */
public class SAddressOffActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	
	/**
	 * Holds the empty-state view, looked up only when a list reply has no entries.
	 */
	private View v;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);

	/**
	 * requeString is the current search text; getView and the SetTextColor methods read it to
	 * decide whether and what to highlight.
	 */
	private String requeString, token;
	/**
	 * Output slots of SetTextColor and SetTextColor2, read by getView right after each call, so
	 * each call must come just before its setText.
	 */
	private SpannableString colortext, colortext2;

	private RelativeLayout mFrameLayout;
	private EditText editText_weichatNumber;
	/**
	 * list is the full result of the last list reply; list2 holds only the rows that match the
	 * current search text.
	 */
	private List<SAddressOffInformation> list;
	private List<SAddressOffInformation> list2;
	private ListView listView_friend;
	private SelectFriendAdapter mSelectFriendAdapter;
	private String genre, cid;
	private TextView tv_text, textView_title;
	/**
	 * True puts the screen in share mode, false in location-switch mode; it only changes titles
	 * and button labels, not which requests are sent.
	 */
	private boolean flag_share;
	/**
	 * Created while the activity is built, so messages from the worker threads are handled on the
	 * UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		private String status;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 好友列表

				String json_100 = ((String) msg.obj);

				// A null reply leaves the current rows on screen and only shows a failure toast.
				if (json_100 != null) {
					if (list != null) {
						// Clears the old list object, which the adapter may still hold until
						// adddate swaps in the parsed one.
						list.clear();
					}
					// A new list drops any earlier filter hits; the search box is not re-applied
					// to the fresh rows.
					list2.clear();
					list = JsonUtils.getCareShareFriends(json_100);
					if (list != null && list.size() > 0) {
						mSelectFriendAdapter.adddate(list);
						mSelectFriendAdapter.notifyDataSetChanged();
					} else {
						// With no entries, the list area is hidden and the empty view is shown in
						// its place.
						if (SAddressOffActivity.this != null) {
							mFrameLayout.setVisibility(View.GONE);
							v = SAddressOffActivity.this.findViewById(R.id.empty);
							v.setVisibility(View.VISIBLE);
							ToastUtil.toast(SAddressOffActivity.this, "没有分享对象");
						}
					}
				} else {
					ToastUtil.toast(SAddressOffActivity.this, "查询列表失败");
				}
				break;
			case 101:// 取消分享
				String json_200 = ((String) msg.obj);

				if (json_200 != null) {
					status = JsonUtils.getDeleteShare(json_200);
					// Only an "OK" status reloads the list, so the row buttons show the new state.
					if (status != null && status.equals("OK")) {
						ToastUtil.toast(SAddressOffActivity.this, "取消分享成功");
						initData();
					} else {
						ToastUtil.toast(SAddressOffActivity.this, "取消分享失败");
					}
					mSelectFriendAdapter.notifyDataSetChanged();
				}
				break;
			case 102:// 分享
				String json_300 = ((String) msg.obj);
				if (json_300 != null) {
					String json = JsonUtils.getQuickShare(json_300);
					if (json != null && json.equals("OK")) {
						initData();
						ToastUtil.toast(SAddressOffActivity.this, "分享成功");
					} else {
						ToastUtil.toast(SAddressOffActivity.this, "分享失败");
					}
					mSelectFriendAdapter.notifyDataSetChanged();
				}
				break;

			case 200:
				// Shows the network toast once per activity: the first failure takes the counter
				// 0→1, shows the toast and bumps it to 2; later failures give 3, 4 and so on,
				// never 1 again.
				toast_200++;
				if (toast_200 == 1) {
					ToastUtil.toast(SAddressOffActivity.this, "请检查网络");
					toast_200++;
				}
				break;

			}
		}

	};
	private int toast_200 = 0;
	private String type;

	private String deviceid;

	private SAddressOffDialog sAddressOffDialogdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saddressoffactivity);
		// Both lists must exist before initView, because the adapter and the text watcher use
		// them.
		list = new ArrayList<SAddressOffInformation>();
		list2 = new ArrayList<SAddressOffInformation>();
		final Intent intent = getIntent();
		// The extras are read before initView, which uses flag_share to pick the titles.
		type = intent.getStringExtra("type");
		genre = intent.getStringExtra("genre");
		cid = intent.getStringExtra("cid");
		flag_share = intent.getBooleanExtra("flag_share", false);
		deviceid = intent.getStringExtra("deviceid");
		initView();
		initData();
	}

	private void initView() {
		mFrameLayout = (RelativeLayout) findViewById(R.id.layout1);
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		editText_weichatNumber = (EditText) findViewById(R.id.editText_weichatNumber);
		editText_weichatNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit rebuilds the matches from scratch against the full list, so list2
				// never keeps hits from an earlier query.
				list2.clear();
				if (TextUtils.isEmpty(s)) {
					searchAdressFilter("");
				} else {
					searchAdressFilter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText_weichatNumber
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// When the action matches, the same filtering as onTextChanged runs and
						// the event is consumed.
						if ((actionId == KeyEvent.KEYCODE_BACK)
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String s = editText_weichatNumber.getText()
									.toString();
							list2.clear();
							if (TextUtils.isEmpty(s)) {
								searchAdressFilter("");
							} else {
								searchAdressFilter(s.toString());
							}
							return true;

						} else {
							return false;
						}
					}
				});
		mSelectFriendAdapter = new SelectFriendAdapter(SAddressOffActivity.this,
				list);
		listView_friend.setAdapter(mSelectFriendAdapter);
		listView_friend.setOnItemClickListener(this);
		textView_title = (TextView) findViewById(R.id.textView_title);
		tv_text = (TextView) findViewById(R.id.tv_text);
		if (flag_share) {
			// 分享
			textView_title.setText("分享");
			tv_text.setText("分享状态");
		} else {
			// 位置开关
			textView_title.setText("位置开关");
			tv_text.setText("位置状态");
		}
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 头部返回事件
				finish();
			}
		});
	}

	/* 获取关注联系人 */
	private void initData() {
		showProgressDialog(null);
		// The cache key is the request URL with cid and the stored phone appended; only the fetch
		// on the worker thread below sends a request.
		String path = "http://203.0.113.10/m/friends/getCareShareFriends" + cid
				+ sharedPreferencesUtils.getValue("phone");
		String ctFriends = JsonNet.readCache(path);
		// A null or empty cache entry posts nothing and leaves the progress dialog up for the
		// network request.
		if (ctFriends != null) {
			if (!ctFriends.isEmpty()) {
				handler.sendMessage(handler.obtainMessage(100, ctFriends));
				dismissProgressDialog();
			}
		}
		// With no network, only the cached list (if any) is shown.
		if (PublicMethodUtils.isNetworkAvalible(this)) {
			final Map<String, String> params = new HashMap<String, String>();
			token = sharedPreferencesUtils.getValue("token");
			params.put("token", token);
			params.put("genre", genre);
			params.put("cid", cid);
			new Thread() {
				public void run() {
					Message message;
					try {
						String data = JsonNet.getDataByPost(
								"http://203.0.113.10/m/friends/getCareShareFriends", params, "utf-8",true,conn,cid);
						message = handler.obtainMessage(100, data);
						dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
						dismissProgressDialog();
					}
					handler.sendMessage(message);
				}

			}.start();
		} else {
			dismissProgressDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While a search has hits the adapter shows list2, so position indexes list2; otherwise it
		// indexes the full list.
		if (list2 != null && list2.size() != 0) {
			SAddressOffInformation SAddressOffInformation = list2.get(position);
			// Rows flagged as groups open a chat with their fid, name and portrait; other rows
			// open the friend detail screen with fid and friendid.
			if ("true".equals(SAddressOffInformation.getIsgroup())) {
				ChatActivity.startChatActivity(
						SAddressOffActivity.this,
						SAddressOffInformation.getFid(),
						SAddressOffInformation.getNickname(),
						SAddressOffInformation.getPortraitUrl());
			} else {
				MyFriendInformation.startActivity(SAddressOffActivity.this,
						SAddressOffInformation.getFid(),
						SAddressOffInformation.getFriendid(),
						null);
			}
		} else {
			SAddressOffInformation SAddressOffInformation = list
					.get(position);
			if ("true".equals(SAddressOffInformation.getIsgroup())) {
				ChatActivity.startChatActivity(
						SAddressOffActivity.this,
						SAddressOffInformation.getFid(),
						SAddressOffInformation.getNickname(),
						SAddressOffInformation.getPortraitUrl());
			} else {
				MyFriendInformation.startActivity(SAddressOffActivity.this,
						SAddressOffInformation.getFid(),
						SAddressOffInformation.getFriendid(),
						null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 *
	 * sendFriend:(创建共享). <br/>
	 * 
	 * @param position
	 */
	private void sendFriend(final int position,final List<SAddressOffInformation> list)  {		
		showProgressDialog(null);
		final SAddressOffInformation information = list.get(position);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		new Thread() {
			public void run() {
				String idata;
				Message message;
				try {
					// Group rows send locationState "0" with the group id to the group member
					// endpoint; other rows send the sharer, the target user and a device id.
					if ("true".equals(information.getIsgroup())) {
						params.put("locationState", "0");
						params.put("gid", String.valueOf(information.getFid()));
						idata = JsonNet.getDataByPost(
								"http://203.0.113.10/m/groupchat/changememberinfo", params, "utf-8",false);
					} else {
						// For type "MOBILE" the deviceid parameter is sent empty; for any other
						// type the device id from the Intent is sent.
						if (type.equalsIgnoreCase("MOBILE")) {
							params.put("deviceid","");
						}else {
							params.put("deviceid",deviceid);
						}
						params.put("uid",sharedPreferencesUtils.getValue("uid"));
						params.put("toUid", String.valueOf(information.getFid()));
						idata = JsonNet.getDataByPost(
								"http://203.0.113.10/m/share/add/",params, "utf-8",false);
					}
					message = handler.obtainMessage(102, idata);
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
				}
				dismissProgressDialog();
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 
	 * deleShare:(删除分享). <br/>
	 * 
	 * @param position
	 *            void
	 */
	private void deleShare(final int position, final List<SAddressOffInformation> list)  {
		showProgressDialog(null);
		final SAddressOffInformation information = list.get(position);
		final Map<String, String> params = new HashMap<String, String>();
		token = sharedPreferencesUtils.getValue("token");
		params.put("token", token);
		new Thread() {
			public void run() {
				String idata;
				Message message;
				try {
					// Group rows send locationState "1" to the same group endpoint that sendFriend
					// uses; other rows send the type and the share's sid to the delete endpoint.
					if ("true".equals(information.getIsgroup())) {
						params.put("locationState", "1");
						params.put("gid", String.valueOf(information.getFid()));
						idata = JsonNet.getDataByPost(
								"http://203.0.113.10/m/groupchat/changememberinfo", params, "utf-8",false);
					} else {
						params.put("type", type);
						params.put("sid", information.getSid());
						idata = JsonNet.getDataByPost("http://203.0.113.10/m/share/deleteShare",
								params, "utf-8",false,conn);

					}
					message = handler.obtainMessage(101, idata);
					dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					message = handler.obtainMessage(200);
					dismissProgressDialog();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 
	 * 类名：SelectFriendAdapter <br/>
	 * 功能：查找好友适配器
	 */
	class SelectFriendAdapter extends BaseAdapter {
		private List<SAddressOffInformation> list;
		public SelectFriendAdapter(SAddressOffActivity deleteShare,
				List<SAddressOffInformation> list) {
			this.list = list;
		}

		/**
		 * Swaps the shown list and redraws; searchAdressFilter calls this to toggle between list
		 * and list2.
		 */
		public void updateListView(List<SAddressOffInformation> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Swaps the list without redrawing; the caller must call notifyDataSetChanged afterwards.
		 */
		public void adddate(List<SAddressOffInformation> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			SelectFriendAdapter.ViewHolder holder = null;
			final SAddressOffInformation bean = list.get(position);
			// Views are inflated only for new rows; recycled rows reuse the holder stored in the
			// tag.
			if (convertView == null) {
				holder = new SelectFriendAdapter.ViewHolder(); // 新建一个视图容器
				convertView = LayoutInflater.from(SAddressOffActivity.this).inflate(
						R.layout.searchitem,null); // 打开一个视图
				holder.friendpicture = (ImageView) convertView
						.findViewById(R.id.header_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.textView_phone);
				holder.bAddressSwitch = (Button) convertView
						.findViewById(R.id.textView_addOr);
				holder.textView_phone2 = (TextView) convertView
						.findViewById(R.id.textView_phone2);
				holder.ll_nickname = (LinearLayout) convertView
						.findViewById(R.id.ll_nickname);

				convertView.setTag(holder); // 将holder关联到视图
			} else {
				holder = (SelectFriendAdapter.ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					list.get(position).getPortraitUrl(),
					holder.friendpicture,
					MyActivityManager.getInstance()
							.getDefaultDisplayOptions());

			/********************************** 姓名 **************************************/
			// 判断是不是查询的
			if (requeString != null && !requeString.equals("")) {
				String nickname = bean.getNickname();
				String note = bean.getNote();
				String carename = bean.getPhone();
				if (note == null || note.equals("") || note.equals("null")) {
					SetTextColor(nickname);
					holder.ll_nickname.setVisibility(View.GONE);
					holder.name.setText(colortext);
				} else if (note != null && !note.equals("")
						&& !note.equals("null")) {

					holder.ll_nickname.setVisibility(View.VISIBLE);
					SetTextColor2(nickname);
					holder.textView_phone2.setText(colortext2);
					SetTextColor(note);
					holder.name.setText(colortext);
				} else {
					holder.ll_nickname.setVisibility(View.GONE);
					SetTextColor(carename);
					holder.name.setText(colortext);
				}
			} else {
				// Without a search, the note takes the place of the nickname when it is set.
				if (bean.getNote() == null || bean.getNote().equals("")) {
					holder.name.setText(bean.getNickname());
				} else {
					holder.name.setText(bean.getNote());
				}
			}

			/**************************** 位置开关 **********************************/

			String isShare = bean.getIsshare();
			String state = bean.getState();
			if (isShare.equalsIgnoreCase("1") || state.equalsIgnoreCase("waiting")) {

				holder.bAddressSwitch
						.setBackgroundResource(R.drawable.f_sou_button_bg_off);
				holder.bAddressSwitch.setTextColor(getResources().getColor(
						R.color.f_search_friend_off));
				if (flag_share) {
					holder.bAddressSwitch.setText("未分享");
				} else {
					holder.bAddressSwitch.setText("已关闭");
				}

			} else {
				holder.bAddressSwitch
						.setBackgroundResource(R.drawable.f_sou_button_bg);
				holder.bAddressSwitch.setTextColor(getResources().getColor(
						R.color.f_search_friend));
				if (flag_share) {
					holder.bAddressSwitch.setText("已分享");
				} else {
					holder.bAddressSwitch.setText("已开启");
				}

			}
			// 设置button被点击的逻辑
			holder.bAddressSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					
					// One dialog is created lazily and reused by every row; each click fills in
					// the name, image and listener of the clicked row.
					if (sAddressOffDialogdialog == null) {
						sAddressOffDialogdialog = new SAddressOffDialog(SAddressOffActivity.this);
						sAddressOffDialogdialog.setCanceledOnTouchOutside(true);
					}
					if (flag_share) { // 分享
						sAddressOffDialogdialog.setmTile("分享");

						if (list.get(position).getIsshare()
								.equalsIgnoreCase("1")
								|| list.get(position).getState()
							.equalsIgnoreCase("waiting")) {
							sAddressOffDialogdialog.setVisible2();
						} else {
							sAddressOffDialogdialog.setVisible1();
						}
					} else {
						sAddressOffDialogdialog.setmTile("位置");

						if (list.get(position).getIsshare()
								.equalsIgnoreCase("1")
								|| list.get(position).getState()
							.equalsIgnoreCase("waiting")) {
							sAddressOffDialogdialog.setVisible2();
						} else {
							sAddressOffDialogdialog.setVisible1();
						}
					}
					sAddressOffDialogdialog.setName(list.get(position)
							.getNickname());
					// The portrait loads asynchronously and is set on the dialog only when loading
					// completes; on failure the dialog keeps whatever image it had.
					ImageLoader.getInstance().loadImage(list.get(position).getPortraitUrl(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							sAddressOffDialogdialog.setImage(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

					// The listener is replaced on every click, so confirming acts on the row
					// clicked last.
					sAddressOffDialogdialog.setOnClickListener(new SAddressOffDialog.OnDeleteBtnClickListener() {
						@Override
						public void onDeleteShareOk() { // 确认
							// Confirming an off row starts sharing with sendFriend; confirming an
							// on row stops it with deleShare.
							if (list.get(position).getIsshare()
									.equalsIgnoreCase("1")
									|| list.get(position).getState()
									.equalsIgnoreCase("waiting")) {
								sendFriend(position, list);

							} else {
								deleShare(position, list);
							}
						}

						@Override
						public void onDeleteShareCancel() {	//取消
							if (sAddressOffDialogdialog != null) {
								sAddressOffDialogdialog.dismiss();
							}
						}
					});
					sAddressOffDialogdialog.show();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageView friendpicture;
			TextView name, textView_phone2;
			Button bAddressSwitch;
			LinearLayout ll_nickname;

		}
	}

	/**
	 * Adds to list2 every row of the full list whose nickname or note contains the search text as
	 * a literal, case-sensitive substring, then shows list2, or the full list when the search is
	 * empty. For example "an" matches nickname "Dan" but not "Anna".
	 */
	private void searchAdressFilter(String search) {
		requeString = search.toString();
		// Pattern.quote makes characters such as "." or "*" in the search text match themselves.
		Pattern p = Pattern.compile(Pattern.quote(search));
		if (!TextUtils.isEmpty(requeString)) {
			for (int i = 0; i < list.size(); i++) {
				SAddressOffInformation bean = list.get(i);
				Matcher matcher1 = p.matcher(bean.getNickname());
				Matcher matcher2 = p.matcher(bean.getNote());
				if (matcher1.find()) {
					list2.add(list.get(i));
					continue;
				}
				// If the note equals the nickname it cannot match where the nickname failed, so
				// the note test is skipped.
				if (bean.getNote().equals(bean.getNickname())) {
					continue;
				}
				if (matcher2.find()) {
					list2.add(list.get(i));
				}
			}
		}
		if (!TextUtils.isEmpty(requeString)) {
			mSelectFriendAdapter.updateListView(list2);

		} else {
			mSelectFriendAdapter.updateListView(list);
		}
	}

	/**
	 * Wraps resultString in a span string and colors every literal occurrence of requeString; for
	 * query "ab" and text "abcab" it colors ranges 0–2 and 3–5.
	 */
	private void SetTextColor(String resultString) {
		colortext = new SpannableString(resultString);
		Pattern p = Pattern.compile(Pattern.quote(requeString));
		Matcher m = p.matcher(colortext);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// 颜色范围
			colortext
					.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.f_search_friend)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Same highlighting as SetTextColor, written to colortext2 so the second name line can hold
	 * its own spans.
	 */
	private void SetTextColor2(String resultString) {
		colortext2 = new SpannableString(resultString);
		Pattern p = Pattern.compile(Pattern.quote(requeString));
		Matcher m = p.matcher(colortext2);

		while (m.find()) {

			int start = m.start();

			int end = m.end();

			// 颜色范围

			colortext2
					.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.f_search_friend)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch that reaches this activity's window cancels the shared dialog, if one was ever
		// created, before normal dispatch.
		if (sAddressOffDialogdialog!=null) {
			sAddressOffDialogdialog.cancel();
		} 
		return super.dispatchTouchEvent(ev);
	}
	
}
