/*
 * Lets the user pick friends and devices from a lettered, searchable list. The picks either create
 * a new group chat on the server or go back to the calling screen as members to add or remove. Two
 * static flags, set by the launch helpers, choose the mode before onCreate runs initData. initData
 * either fills the list from the cache in MyActivityManager or loads it from cache and network on
 * worker threads, which post raw strings to the handler for parsing on the main thread. Selection
 * lives in each bean's select flag, and initselect copies the checked, unlocked beans into data.
 * data drives the chip strip, the button count, the result intent and the create request.
 */
package com.caldadex.soo8.chatgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.activity.GroupMember;
import com.caldadex.soo8.R;
import com.caldadex.soo8.SoueightActivity;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.BitmapUtils;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发起群聊和添加、删除群成员
 */
public class AddChatGroup extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Static so the launch helpers can set it before the new instance exists; it keeps its value
	 * until the next helper call, so every entry into this screen should go through one of them.
	 */
	private static boolean flagAddOrDelete = false;// false为拉群，true为添加删除成员
	/**
	 * Read only when flagAddOrDelete is true.
	 */
	private static boolean addFlag = false;// true为添加，false为删除

	private View headerView;
	private TextView tv_selectchatgroup;
	private ListView listView_friend;
	private TextView textView_title;
	private Button btn_ok;
	private SelectFriendAdapter mSelectFriendAdapter;
	/**
	 * Candidate rows whose select flags hold the selection; the handler replaces this reference on
	 * every ADD_GROUPSUCCESS message.
	 */
	private List<AddChatGroupBean> list;// 数据源
	/**
	 * Current picks, rebuilt by initselect from the select flags; this same instance is given to
	 * the chip adapter in initView and passed to it again after each rebuild.
	 */
	private List<AddChatGroupBean> data;
	private EditText et_search;
	/**
	 * Rows matching the search text; itemClick indexes this list instead of list whenever it is
	 * non-empty.
	 */
	private List<AddChatGroupBean> listSearch; // 筛选过的数据
	private SideBar sideBar;

	private HorizontalListView horizon_listview;
	private HorizontalListViewAdapter hListViewAdapter;

	/**
	 * Pixel width of one chip in the strip, set from 35dp in initData and multiplied by the pick
	 * count in initselect.
	 */
	private int widthPx;
	/**
	 * Member ids built by addRepopulation in the same order as data, so createGroup can pair
	 * members[i] with data.get(i).
	 */
	private String[] members;
	private String groupNameS;

	private View activityRootView;
	private int screenHeight = 0;// 屏幕高度
	/**
	 * A drop in the root view's bottom edge larger than this is taken as the soft keyboard
	 * opening.
	 */
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值

	/**
	 * Current group members supplied by startActivityAddOrDeleteMember; initData matches their
	 * member ids against cached beans' fid.
	 */
	public static List<GroupMember> groupMemberLists;

	/**
	 * The cast needs context to be an Activity. The flags are assigned after the start call,
	 * before the new activity's onCreate runs later on the main thread and reads them.
	 */
	public static void startActivityAddOrDeleteMember(Context context,
			boolean addflag, List<GroupMember> groupMemberList, int requestCode) {
		Intent intent = new Intent(context, AddChatGroup.class);
		((Activity) context).startActivityForResult(intent, requestCode);
		flagAddOrDelete = true;
		addFlag = addflag;
		AddChatGroup.groupMemberLists = groupMemberList;

	}

	/**
	 * addFlag is left unchanged because it is ignored in create mode.
	 */
	public static void startActivityCreateGroup(Context context) {
		Intent intent = new Intent(context, AddChatGroup.class);
		context.startActivity(intent);
		flagAddOrDelete = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addchatgroup);
		list = new CopyOnWriteArrayList<AddChatGroupBean>();
		data = new ArrayList<AddChatGroupBean>();
		listSearch = new ArrayList<AddChatGroupBean>(); // 筛选过的数据

		// initView must come first: initData sets adapters on listView_friend and may start the
		// load that posts into these views.
		initView();
		initData();

		activityRootView = findViewById(R.id.root_layout);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度
		// Example: on a 1920px-tall display the threshold is 640px, so a 700px shrink counts as
		// the keyboard and a 300px one does not.
		keyHeight = screenHeight / 3;// 阀值设置为屏幕高度的1/3

		// 软键盘监听
		activityRootView
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					// Zero bottoms from the first layout pass are skipped; a change smaller than
					// keyHeight in either direction leaves the side bar as it is.
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// 监听底部软键盘的所占高度的变化
						if (oldBottom != 0 && bottom != 0
								&& (oldBottom - bottom > keyHeight)) { // 键盘弹起
							sideBar.setVisibility(View.GONE);

						} else if (oldBottom != 0 && bottom != 0
								&& (bottom - oldBottom > keyHeight)) { // 键盘收起
							sideBar.setVisibility(View.VISIBLE);

						}
					}
				});
	}

	private void initView() {

		horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
		hListViewAdapter = new HorizontalListViewAdapter(this, data);
		horizon_listview.setAdapter(hListViewAdapter);
		horizon_listview.setVisibility(View.GONE);
		// A chip tap unselects the matching row in list, by fid for sourceType "0" and by deviceid
		// otherwise, then initselect rebuilds the picks and clears the search.
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddChatGroupBean addChatGroupBean = data.get(position);
				String sourceType = addChatGroupBean.getSourceType();
				String fid = addChatGroupBean.getFid();
				String deviceid = addChatGroupBean.getDeviceid();
				if ("0".equals(sourceType)) {
					for (int i = 0; i < list.size(); i++) {
						String fidL = list.get(i).getFid();
						if (fid.equals(fidL)) {
							list.get(i).setSelect(false);
							break;
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						String deviceidL = list.get(i).getDeviceid();
						if (deviceid.equals(deviceidL)) {
							list.get(i).setSelect(false);
							break;
						}
					}
				}
				initselect();

			}
		});
		// 搜索框
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cleared before refiltering so matches do not pile up across keystrokes; nothing
				// is filtered until the first adapter exists.
				listSearch.clear();
				if (mSelectFriendAdapter != null) {

					if (TextUtils.isEmpty(s)) {

						// An empty string makes searchAdressFilter restore the full list.
						searchAdressFilter("");
					} else {

						searchAdressFilter(s.toString());
					}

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

		// 列表头部：选择已有群聊
		headerView = View.inflate(this, R.layout.addchatgroup_listview_header,
				null);
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		// The header takes position 0, so row positions reaching onItemClick are one higher than
		// list indices.
		listView_friend.addHeaderView(headerView);

		tv_selectchatgroup = (TextView) headerView
				.findViewById(R.id.tv_selectchatgroup);
		tv_selectchatgroup.setOnClickListener(this);

		listView_friend.setOnItemClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// 设置'Title'
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("发起群组");
		// 返回
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AddChatGroup.this.finish();
					}
				});
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("确定");
		btn_ok.setOnClickListener(this);

		ImageView imageView_information = (ImageView) findViewById(R.id.imageView_information);
		imageView_information.setVisibility(View.GONE);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (mSelectFriendAdapter != null) {

					// The letter is passed as its char code and compared with each row's
					// uppercased first sort letter; -1 means no row starts with it and the list
					// stays put.
					int position = mSelectFriendAdapter.getPositionForSection((s.charAt(0)));
					if (position != -1) {
						listView_friend.setSelection(position);
					}
				}
			}
		});

	}

	private static final int ADD_GROUPSUCCESS = 100;
	private static final int CREATE_GROUPSUCCESS = 101;
	/**
	 * The field initializer runs on the thread that constructs the activity, so handleMessage runs
	 * on the main thread. Every message dismisses the progress dialog first; what 200, sent on
	 * failure or no network, only does that.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String dataBack = (String) msg.obj;
			dismissProgressDialog();
			switch (msg.what) {
			// Can arrive twice per load, first with the cached text and then with the network
			// reply. Each time, the list, the cache in MyActivityManager and the adapter are
			// replaced and all selections reset.
			case ADD_GROUPSUCCESS:
				if (dataBack != null) {
					list = JsonUtils.getFriendAndDevicesList(dataBack);

					if (list != null && list.size() > 0) {
						for (AddChatGroupBean bean : list) {
							bean.setSelect(false);
						}
						MyActivityManager.listAddChatGroup = list;

						if (data != null) {
							data.clear();
						}

						mSelectFriendAdapter = new SelectFriendAdapter(
								AddChatGroup.this, list);
						listView_friend.setAdapter(mSelectFriendAdapter);
					}
				}
				break;

			// On status "OK" it opens the chat with the returned gid and portrait and the name
			// built by addRepopulation; on any other status it toasts the server message.
			case CREATE_GROUPSUCCESS:
				if (dataBack != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map = JsonUtils.getCreateChatGroupBack(dataBack);

					if (map.get("status").equals("OK")) {
						String portraitUrl = map.get("portraitUrl");
						String gid = map.get("gid");

						SelectChatGroup.setIfGetGroupFromServer(true);
						ChatActivity.startChatActivity(AddChatGroup.this,
								gid, groupNameS, portraitUrl);

						// The beans are the same objects held in
						// MyActivityManager.listAddChatGroup, so their flags are reset for the
						// screens that reuse that cache.
						for (AddChatGroupBean bean : list) {
							bean.select = false;
						}
						if (data != null) {
							data.clear();
						}

						finish();
					} else {
						String message = map.get("message");
						ToastUtil.toast(AddChatGroup.this, message + "");

					}
				}
				break;
			default:
				break;

			}

		}

	};

	/**
	 * Pattern.quote makes the input a literal substring, so "a.b" matches only text containing
	 * "a.b". Friends (sourceType "0") match on nickname, or on a non-empty note that differs from
	 * the nickname; other rows match only on careName. The matches replace the adapter's rows, and
	 * an empty string restores list.
	 */
	private void searchAdressFilter(String str) {
		if (!TextUtils.isEmpty(str)) {
			String requeString = str.toString();
			// 按输入的原文匹配
			Pattern p = Pattern.compile(Pattern.quote(str));
			Matcher matcher1 = null;
			Matcher matcher3 = null;
			if (!TextUtils.isEmpty(requeString)) {
				for (int i = 0; i < list.size(); i++) {// 列表中搜索
					AddChatGroupBean info = list.get(i);// 获取好友列表中每个联系人的信息

					matcher1 = p.matcher(info.getNickname());
					String note = info.getNote();
					Matcher matcher2 = null;
					if (!TextUtils.isEmpty(note)) {
						matcher2 = p.matcher(note);
					}
					matcher3 = p.matcher(info.getCareName());
					if ("0".equals(info.getSourceType())) {
						if (matcher1.find()) {

							listSearch.add(list.get(i));
						} else {
							if (!TextUtils.isEmpty(note)) {
								if (!note.equals(info.getNickname())) {
									if (matcher2.find()) {

										listSearch.add(list.get(i));
									}
								}
							}
						}
					} else {
						if (matcher3.find()) {

							listSearch.add(list.get(i));
						}
					}
				}
			}
			mSelectFriendAdapter.updateListView(listSearch);
		} else {
			mSelectFriendAdapter.updateListView(list);
		}
	}

	/**
	 * Beans marked isAdd are existing members locked in add mode, so they stay out of data and out
	 * of the count. Setting the search text to "" fires onTextChanged, which restores the full
	 * list.
	 */
	private void initselect() {
		listSearch.clear();
		et_search.setText("");
		if (data != null) {
			data.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			AddChatGroupBean beanList = list.get(i);
			if (beanList.select) { // true代表选中
				if (!beanList.isAdd) { // false代表可选，true代表不可选
					data.add(beanList);
				}
			}
		}
		int size = data.size();
		mSelectFriendAdapter.updateListView(list);
		// Example: 35dp at density 2 is 70px, so three picks give 230px; the width is capped at
		// screen width minus 230, so on a 1080px screen the strip never exceeds 850px. The -1
		// height is MATCH_PARENT.
		int currentWidth = widthPx * size + 20;
		int screenWidth = PublicMethodUtils.getScreenWidth(AddChatGroup.this);
		if (screenWidth - 230 < currentWidth) {
			currentWidth = screenWidth - 230;
		}
		// [w, h]
		horizon_listview.setLayoutParams(new RelativeLayout.LayoutParams(
				currentWidth, -1));
		hListViewAdapter.updateListView(data);

		// With no picks the strip is hidden and the button shows the pressed background without a
		// count.
		if (size == 0) {
			btn_ok.setText("确定");
			btn_ok.setBackgroundResource(R.drawable.address_send_press);
			horizon_listview.setVisibility(View.GONE);
		} else {
			btn_ok.setText("确定(" + size + ")");
			btn_ok.setBackgroundResource(R.drawable.address_send);
			horizon_listview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the cached reply first, keyed by the request URL plus the stored phone, so rows appear
	 * before the network reply. It then posts the live reply, passing the conn that onDestroy
	 * disconnects. With no network or on an exception, only what 200 is sent.
	 */
	public void getAddressFriend() {
		showProgressDialog(null);
		new Thread() {
			public void run() {
				// 读取缓存
				String res = JsonNet.readCache("http://203.0.113.10/m/groupchat/getFriendsAndDevice"
						+ SharedPreferencesUtils.getInstance(null).getValue(
								"phone"));
				if (res != null && !res.isEmpty()) {
					handler.sendMessage(handler.obtainMessage(ADD_GROUPSUCCESS,
							res));
				}

				if (PublicMethodUtils.isNetworkAvalible(AddChatGroup.this)) {
					final Map<String, String> params = new HashMap<String, String>();
					String token = SharedPreferencesUtils.getInstance(null)
							.getToken();
					params.put("token", token);
					// The submitted task still runs after shutdown; shutdown just lets the
					// executor's thread end once the task is done.
					ExecutorService exec = Executors.newSingleThreadExecutor();

					exec.execute(new Runnable() {
						Message msg;

						public void run() {
							try {
								String data = JsonNet.getDataByPost(
										"http://203.0.113.10/m/groupchat/getFriendsAndDevice", params,
										"utf-8", true, conn);

								msg = handler.obtainMessage(ADD_GROUPSUCCESS, data);

							} catch (Exception e) {
								e.printStackTrace();
								msg = handler.obtainMessage(200);

							}
							handler.sendMessage(msg);
						}
					});
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();

	}

	/**
	 * Disconnecting conn ends a friend-list request still in progress when the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Each pick is sent as an affiliation with groupRole "0", and the current user is added last
	 * with groupRole "1". A group portrait is drawn from up to nine avatar URLs and sent as Base64
	 * without line breaks.
	 */
	private void createGroup() {
		showProgressDialog(null);
		new Thread() {
			public void run() {
				if (PublicMethodUtils.isNetworkAvalible(AddChatGroup.this)) {

					final Map<String, String> params = new HashMap<String, String>();
					String token = SharedPreferencesUtils.getInstance(null)
							.getToken();
					params.put("token", token);
					params.put("gname", groupNameS);
					params.put("descscription", "desc");
					params.put("whetherpublic", "0");
					params.put("allowinvites", "0");
					params.put("maxusers", "50");
					params.put("owner", SharedPreferencesUtils.getInstance(null)
							.getValue("uid"));
					params.put("portrait", "");

					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					int size = members.length;
					String[] url;
					int sizePicture;
					// Slot 0 holds the user's own portrait and the first eight picks fill slots 1
					// to 8. Example: 3 picks give 4 URLs; 12 picks give 9 URLs taken from picks 0
					// to 7.
					if (size > 9) {

						sizePicture = 9;
						url = new String[9];

					} else {
						sizePicture = size + 1;
						url = new String[size + 1];

					}
					url[0] = SharedPreferencesUtils.getInstance(null).getValue(
							"portraitUrl");

					for (int i = 0; i < size; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", members[i]);

						// Depends on data still holding the beans addRepopulation read, in the
						// same order and count as members.
						AddChatGroupBean bean = data.get(i);

						// Nickname for sourceType "0", careName for any other; values other than
						// "0" and "1" are sent as "2".
						if ("0".equals(bean.getSourceType())) {
							map.put("sourceType", "0");
							map.put("nickName", bean.getNickname());
						} else if ("1".equals(bean.getSourceType())) {
							map.put("sourceType", "1");
							map.put("nickName", bean.getCareName());
						} else {
							map.put("sourceType", "2");
							map.put("nickName", bean.getCareName());
						}

						if (i < 8) {
							url[i + 1] = bean.getPortraitUrl();
						}

						map.put("groupRole", "0");
						list.add(map);
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", SharedPreferencesUtils.getInstance(null)
							.getValue("uid"));
					map.put("sourceType", "0");
					map.put("groupRole", "1");
					map.put("nickName", SharedPreferencesUtils.getInstance(null)
							.getValue("nickname"));
					list.add(map);
					// Gson writes the list of maps as a JSON array of objects.
					params.put("affiliations", new Gson().toJson(list));

					// Runs on the worker thread, so the picture and its encoding stay off the main
					// thread.
					Bitmap bitmap = CreateGroupPicture.createGroupPictrue(
							AddChatGroup.this, sizePicture, url);
					byte[] bmpToByteArray = BitmapUtils.bmpToByteArray(bitmap,
							false);

					String b = Base64.encodeToString(
							bmpToByteArray, Base64.NO_WRAP);
					params.put("portrait", b);

					ExecutorService exec = Executors.newSingleThreadExecutor();
					exec.execute(new Runnable() {
						Message msg;

						public void run() {
							try {
								String data = JsonNet.getDataByPost(
										"http://203.0.113.10/m/groupchat/creategroupnew", params, "utf-8",
										false);
								msg = handler.obtainMessage(
										CREATE_GROUPSUCCESS, data);

							} catch (Exception e) {
								e.printStackTrace();
								msg = handler.obtainMessage(200);

							}
							handler.sendMessage(msg);
						}
					});
					exec.shutdown();
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}

			}
		}.start();

	}

	/**
	 * Add mode copies every cached bean into the still-empty list, so list index j equals cache
	 * index j. Beans whose fid matches a current member are marked isAdd and selected. Delete mode
	 * keeps only cached beans matching a member, in member order, all unselected. Create mode
	 * loads from the server.
	 */
	private void initData() {

		widthPx = PublicMethodUtils.dip2px(this, 35);

		if (flagAddOrDelete) {// false为拉群,true为添加或删除成员
			if (addFlag) {// true为添加,false为删除
				if (MyActivityManager.listAddChatGroup != null) {
					list.addAll(MyActivityManager.listAddChatGroup);
					int size = MyActivityManager.listAddChatGroup.size();
					// groupMemberLists must be set whenever the cache is non-null in member mode.
					int uidListSize = AddChatGroup.groupMemberLists.size();
					for (int i = 0; i < uidListSize; i++) {
						String uid = AddChatGroup.groupMemberLists.get(i).getMemberId();
						for (int j = 0; j < size; j++) {
							if (uid.equals(MyActivityManager.listAddChatGroup
									.get(j).getFid())) {
								// These flags are set on the shared cache beans, so they persist
								// beyond this screen.
								list.get(j).setAdd(true);
								list.get(j).setSelect(true);
								break;
							}
						}
					}
				}

				if (list != null && list.size() > 0) {
					if (data != null) {
						data.clear();
					}
					mSelectFriendAdapter = new SelectFriendAdapter(this, list);
					listView_friend.setAdapter(mSelectFriendAdapter);
				}

			} else {
				if (MyActivityManager.listAddChatGroup != null) {
					int size = MyActivityManager.listAddChatGroup.size();
					int uidListSize = AddChatGroup.groupMemberLists.size();
					for (int i = 0; i < uidListSize; i++) {
						String uid = AddChatGroup.groupMemberLists.get(i).getMemberId();
						for (int j = 0; j < size; j++) {
							if (uid.equals(MyActivityManager.listAddChatGroup
									.get(j).getFid())) {
								list.add(MyActivityManager.listAddChatGroup
										.get(j));
								break;
							}
						}
					}
				}

				if (list != null && list.size() > 0) {
					for (AddChatGroupBean bean : list) {
						bean.setSelect(false);
					}
					if (data != null) {
						data.clear();
					}
					mSelectFriendAdapter = new SelectFriendAdapter(this, list);
					listView_friend.setAdapter(mSelectFriendAdapter);
				}
			}
		} else {// 发起群聊
			getAddressFriend();

		}
	}

	/**
	 * Existing members in add mode are forced back to checked and return before initselect, so the
	 * picks are not rebuilt.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CheckBox cb = (CheckBox) view.findViewById(R.id.check_select);
		int currentPosition = position - 1;
		AddChatGroupBean beanadd = list.get(currentPosition);

		if (flagAddOrDelete) {// false为创建群，true为添加或删除群成员
			if (addFlag) {// 添加群成员，已在群中的成员不可取消
				if (beanadd.isAdd) {
					cb.setChecked(true);
					list.get(currentPosition).setSelect(true);
					return;
				} else {
					itemClick(cb, currentPosition);
				}

			} else {// 删除群成员
				itemClick(cb, currentPosition);

			}
		} else {// 拉群
			itemClick(cb, currentPosition);

		}
		initselect();
	}

	/**
	 * While search results are shown, currentPosition indexes listSearch, and the toggle is copied
	 * to the bean in list with the same fid (friends) or deviceid (others). Otherwise the bean in
	 * list is toggled directly.
	 */
	private void itemClick(CheckBox cb, int currentPosition) {

		if (listSearch != null && listSearch.size() > 0) {
			AddChatGroupBean bean = listSearch.get(currentPosition);
			if (bean.getSelect()) { // 代表选种，将未选中状态赋予原数据

				listSearch.get(currentPosition).setSelect(false);
				cb.setChecked(false);

				if ("0".equals(bean.getSourceType())) {
					for (int i = 0; i < list.size(); i++) {
						if (bean.getFid().equals(list.get(i).getFid())) {
							list.get(i).setSelect(false);
							break;
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						if (bean.getDeviceid().equals(list.get(i).getDeviceid())) {
							list.get(i).setSelect(false);
							break;
						}
					}
				}
			} else {

				listSearch.get(currentPosition).setSelect(true);
				cb.setChecked(true);

				if ("0".equals(bean.getSourceType())) {
					for (int i = 0; i < list.size(); i++) {
						if (bean.getFid().equals(list.get(i).getFid())) {
							list.get(i).setSelect(true);
							break;
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						if (bean.getDeviceid().equals(list.get(i).getDeviceid())) {
							list.get(i).setSelect(true);
							break;
						}
					}
				}
			}
		} else {
			AddChatGroupBean bean = list.get(currentPosition);
			if (bean.getSelect()) { // 代表选种，将未选中状态赋予原数据
				list.get(currentPosition).setSelect(false);
				cb.setChecked(false);

			} else {
				list.get(currentPosition).setSelect(true);
				cb.setChecked(true);

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selectchatgroup:
			SelectChatGroup.startSelectChatGroupActivity(this);
			break;
		// In member mode the picks go back as the "data" extra with RESULT_OK; the cast holds
		// because data was created as an ArrayList.
		case R.id.btn_ok:
			if (flagAddOrDelete) { // true表示添加或删除成员
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("data",
						(ArrayList<? extends Parcelable>) data);
				setResult(RESULT_OK, intent);
				finish();
			} else {// false为创建群组
				addRepopulation();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Needs at least two picks; friends contribute their fid and others their cid. The name is the
	 * first two display names, each followed by "、", then the user's own nickname, so picks A, B,
	 * C give "A、B、" plus the own nickname.
	 */
	private void addRepopulation() {
		int size = data.size();
		if (size >= 2) {
			members = new String[size];
			StringBuilder groupName = new StringBuilder();
			for (int i = 0; i < size; i++) {
				AddChatGroupBean friendBean = data.get(i);
				if ("0".equals(friendBean.getSourceType())) {
					members[i] = friendBean.getFid();
				} else {
					members[i] = friendBean.getCid();
				}

				if (i < 2) {
					if ("0".equals(friendBean.getSourceType())) {
						groupName.append(friendBean.getNickname() + "、");
					} else {
						groupName.append(friendBean.getCareName() + "、");
					}

				}
			}
			groupNameS = groupName.append(
					SharedPreferencesUtils.getInstance(null).getValue(
							"nickname")).toString();

			showProgressDialog("正在创建群");
			createGroup();
		} else {
			ToastUtil.toast(getApplicationContext(), "请至少选择两个好友");
			return;
		}
	}

	// 好友列表适配器
	class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Points to whichever list updateListView was last given, list or listSearch.
		 */
		private List<AddChatGroupBean> list;

		public SelectFriendAdapter(AddChatGroup context, List<AddChatGroupBean> list) {
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<AddChatGroupBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Swaps the rows without notifying the ListView, so nothing redraws until a later notify.
		 */
		public void adddate(List<AddChatGroupBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			AddChatGroupBean bean = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddChatGroup.this).inflate(
						R.layout.item_list_myfriend, null);
				holder.friendpicture = (ImageView) convertView
						.findViewById(R.id.friendpicture);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				holder.check_select = (CheckBox) convertView
						.findViewById(R.id.check_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置
			if (position == getPositionForSection(section)) {
				// The letter header shows only on the first row whose sort letter equals this
				// row's, e.g. the first "B" row after the "A" rows.
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(bean.getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}

			holder.friendpicture.setImageBitmap(ImageUtil
					.getImageFromLocalFirst(list.get(position).getPortraitUrl(),
							AddChatGroup.this, false, holder.friendpicture));

			if ("0".equals(bean.getSourceType())) {
				holder.name.setText(SoueightActivity.getNote(bean.getNote(),
						bean.getNickname()));
			} else {
				holder.name.setText(bean.getCareName());
			}

			// Rows are recycled, so the checkbox is reset from bean.select on every bind.
			holder.check_select.setChecked(bean.select);
			return convertView;
		}
		public class ViewHolder {
			TextView tvLetter;
			ImageView friendpicture;
			TextView name;
			CheckBox check_select;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The section is the char code of the row's first sort letter.
			return list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan returning the first match, or -1 when none matches.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// No section array is supplied; the side bar provides the letters itself.
			return null;
		}
	}

}
