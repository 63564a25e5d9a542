/*
 * Edits a chat group's membership in one of two modes chosen by the "addflag" intent extra. In add
 * mode it fetches friends and devices, flags those already in
 * GroupDetailsActivity.groupMemberLists, and lets the user pick others from a searchable,
 * letter-indexed list that is mirrored in a horizontal strip. In delete mode it lists the current
 * members, and the owner cannot be selected. Picks gather in addMap or delMap, and the confirm
 * button posts a runnable to mHandler on a private HandlerThread. Each runnable sets its running
 * flag and reports with message 100 or 350, and handleMessage uses those flags to choose what to
 * show on the UI thread.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.google.gson.Gson;
import com.caldadex.soo8.R;
import com.caldadex.soo8.bean.AddChatGroupBean;
import com.caldadex.soo8.chatgroup.HorizontalListViewAdapter;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GroupDetailsMemberEditActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private HorizontalListView horizon_listview;
	private ListView listView_friend;
	private EditText et_search;
	private View headerView;
	private SelectFriendAdapter mSelectFriendAdapter;
	private SelectDeleteAdapter mSelectDeleteAdapter;
	private HorizontalListViewAdapter hListViewAdapter;
	/**
	 * Holds the filtered subset of memberEditList while a search is active; onItemClick reads
	 * tapped positions from it instead of memberEditList whenever isSearched is true.
	 */
	private List<AddChatGroupBean> listSearch;
	private SideBar sideBar;
	private TextView textView_title;
	private Button btn_send;
	private Button btn_del;
	ProgressDialog progressDialog;
	/**
	 * Full friend-and-device list parsed from the server in add mode; it stays null until
	 * getAddressFriendRunnable finishes, and the TextWatcher and side bar only reach it once
	 * mSelectFriendAdapter exists, which is created after that load.
	 */
	private List<AddChatGroupBean> memberEditList;
	private TextView tv_selectchatgroup;
	private String[] members;
	private EMGroup emGroup;
	private String groupId;
	String gOwnerId;
	private RelativeLayout rlSearch;
	private int widthPx;
	private View activityRootView;
	private int screenHeight = 0;// 屏幕高度
	private int keyHeight = 0; // 软件盘弹出时候高度
	/**
	 * People picked for adding, keyed by their index in memberEditList so each person has one
	 * entry; LinkedHashMap keeps pick order, which is also the order they are sent in.
	 */
	public Map<Integer, AddChatGroupBean> addMap = new LinkedHashMap<Integer, AddChatGroupBean>();
	/**
	 * Members marked for removal, keyed by their position in
	 * GroupDetailsActivity.groupMemberLists; its key count drives the delete button label.
	 */
	public Map<Integer, AddChatGroupBean> delMap = new LinkedHashMap<Integer, AddChatGroupBean>();
	private static boolean flagAddOrDelete = true;
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate sets it from the
	 * intent before initView branches on it.
	 */
	private static boolean addFlag = false;
	/**
	 * Picks in the order they were made, backing the horizontal strip; it mirrors addMap's values,
	 * and updateAddBtnListView reads its size.
	 */
	private List<AddChatGroupBean> data;
	private String groupNameS;
	/**
	 * Bound to the looper of the HandlerThread started in onCreate, so posted runnables and
	 * handleMessage both run off the UI thread.
	 */
	private Handler mHandler;

	/**
	 * Each flag is set to true by its runnable when it starts and is not reset anywhere shown, so
	 * handleMessage acts on every flag set so far.
	 */
	boolean addMemberRunnableIsRunning = false;
	boolean deleteMemberRunnableIsRunning = false;
	boolean getAddressFriendIsRunning = false;

	boolean isSearched = false;// 是否进行了搜索操作

	/**
	 * Sends the picks in addMap as an add request with changeType 0; the affiliations parameter is
	 * a JSON array with one object per pick holding uid, sourceType and nickName, so two picks
	 * become a two-element array in addMap order.
	 */
	Runnable addMemberRunnable = new Runnable() {

		@Override
		public void run() {
			addMemberRunnableIsRunning = true;
			Map<String, String> params = new HashMap<String, String>();
			String token = SharedPreferencesUtils.getInstance(null).getToken();
			params.put("token", token);
			params.put("gid", groupId);
			params.put("changeType", "0");

			ArrayList<AddChatGroupBean> arrayLists = new ArrayList<AddChatGroupBean>();
			// Copies the map values so the loop below can walk them by index in insertion order.
			arrayLists.addAll(addMap.values());

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arrayLists.size(); i++) {
				AddChatGroupBean addChatGroupBean = arrayLists.get(i);

				Map<String, String> postAffiliationsMaps = new LinkedHashMap<String, String>();
				postAffiliationsMaps.put("uid", addChatGroupBean.getUid());
				postAffiliationsMaps.put("sourceType",
						addChatGroupBean.getSourceType());
				postAffiliationsMaps.put("nickName",
						addChatGroupBean.getNickname());

				list.add(postAffiliationsMaps);
			}

			params.put("affiliations", new Gson().toJson(list));

			try {
				String reponseStr = JsonNet.getDataByPost(
						"http://203.0.113.10/m/groupchat/changegroupmembernew",
						params, "utf-8", false);
				// An empty body, a status other than OK, or any exception all end in message 350,
				// which dismisses the dialog and re-enables the button; only status OK yields 100.
				if (!reponseStr.isEmpty()) {
					JSONObject jObject = new JSONObject(reponseStr);
					String status = jObject.optString("status");
					if ("OK".equals(status)) {
						mHandler.sendEmptyMessage(100);
					} else {
						mHandler.sendEmptyMessage(350);
					}
				} else {
					mHandler.sendEmptyMessage(350);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(350);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same request as addMemberRunnable but with changeType 1 and the delMap entries, whose
	 * objects carry only uid and sourceType.
	 */
	Runnable deleteMemberRunnable = new Runnable() {

		@Override
		public void run() {
			deleteMemberRunnableIsRunning = true;
			Map<String, String> params = new HashMap<String, String>();
			String token = SharedPreferencesUtils.getInstance(null).getToken();
			params.put("token", token);
			params.put("gid", groupId);
			params.put("changeType", "1");

			ArrayList<AddChatGroupBean> arrayLists = new ArrayList<AddChatGroupBean>();
			arrayLists.addAll(delMap.values());

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arrayLists.size(); i++) {
				AddChatGroupBean addChatGroupBean = arrayLists.get(i);

				Map<String, String> postAffiliationsMaps = new LinkedHashMap<String, String>();
				postAffiliationsMaps.put("uid", addChatGroupBean.getUid());
				postAffiliationsMaps.put("sourceType",
						addChatGroupBean.getSourceType());

				list.add(postAffiliationsMaps);
			}

			params.put("affiliations", new Gson().toJson(list));

			try {
				String reponseStr = JsonNet.getDataByPost(
						"http://203.0.113.10/m/groupchat/changegroupmembernew",
						params, "utf-8", false);
				if (!reponseStr.isEmpty()) {
					JSONObject jObject = new JSONObject(reponseStr);
					String status = jObject.optString("status");
					if ("OK".equals(status)) {
						mHandler.sendEmptyMessage(100);
					} else {
						mHandler.sendEmptyMessage(350);
					}
				} else {
					mHandler.sendEmptyMessage(350);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(350);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Loads friends and devices for add mode; without a network it returns without sending any
	 * message, and on an exception it only prints the trace, so in both cases the list is never
	 * shown.
	 */
	Runnable getAddressFriendRunnable = new Runnable() {

		@Override
		public void run() {
			getAddressFriendIsRunning = true;
			// 避免不必要的请求
			if (addFlag) {
				if (PublicMethodUtils
						.isNetworkAvalible(GroupDetailsMemberEditActivity.this)) {
					Map<String, String> params = new HashMap<String, String>();
					String token = SharedPreferencesUtils.getInstance(null)
							.getToken();
					params.put("token", token);
					String dataByPost;
					try {
						dataByPost = JsonNet.getDataByPost(
								"http://203.0.113.10/m/groupchat/getFriendsAndDevice",
								params, "utf-8", true);
						memberEditList = JsonUtils
								.getFriendAndDevicesList2(dataByPost);
						// 得到本地群成员，与网络数据比对
						String[] uidStrs = new String[GroupDetailsActivity.groupMemberLists.size()];

						for (int i = 0; i < GroupDetailsActivity.groupMemberLists
								.size(); i++) {
							AddChatGroupBean addChatGroupBean = GroupDetailsActivity.groupMemberLists
									.get(i);
							uidStrs[i] = addChatGroupBean.getUid();
						}

						for (int i = 0; i < memberEditList.size(); i++) {
							AddChatGroupBean addChatGroupBean = memberEditList
									.get(i);
							String uid = addChatGroupBean.getUid();
							int count = 0;
							for (int j = 0; j < uidStrs.length; j++) {
								if (uid.equals(uidStrs[j])) {
									addChatGroupBean.setInGroup(true);
									count++;
									break;
								}
							}
							System.out.println("count" + count);
						}
						mHandler.sendEmptyMessage(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_details_member_edit);

		// Read before initView, which branches on addFlag; the owner id is only needed in delete
		// mode, where it keeps the owner unselectable.
		addFlag = getIntent().getBooleanExtra("addflag", false);
		if (!addFlag) {
			gOwnerId = getIntent().getStringExtra("gOwnerId");
		}

		groupId = getIntent().getStringExtra("gid");
		activityRootView = findViewById(R.id.root_layout);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// A third of the screen height is the threshold for a keyboard change: on a
		// 1920-pixel-tall display the root must shrink by more than 640 pixels to count as the
		// keyboard opening.
		keyHeight = screenHeight / 3;
		activityRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Zero bottoms occur on the first layout pass and are skipped; shrinking past
				// keyHeight hides the side bar, and growing by the same margin shows it again.
				if (oldBottom != 0 && bottom != 0
						&& (oldBottom - bottom > keyHeight)) {
					// 软键盘弹窗
					sideBar.setVisibility(View.GONE);
				} else if (oldBottom != 0 && bottom != 0
						&& (bottom - oldBottom > keyHeight)) {
					sideBar.setVisibility(View.VISIBLE);
				}

			}
		});

		data = new ArrayList<AddChatGroupBean>();
		listSearch = new ArrayList<AddChatGroupBean>();
		// initView must run before the adapter is set below, because it is where listView_friend
		// is looked up.
		initView();

		HandlerThread thread = new HandlerThread("GroupDetailsMemberEditActivity");
		thread.start();
		// handleMessage runs on the HandlerThread, so every view change inside it is wrapped in
		// runOnUiThread.
		mHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 100 is shared by the friend load and both membership changes; every
				// branch whose flag is set runs, so the UI action that follows depends on which
				// runnables have run in this activity.
				case 100:
					if (getAddressFriendIsRunning) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSelectFriendAdapter = new SelectFriendAdapter(
										GroupDetailsMemberEditActivity.this,
										memberEditList);
								listView_friend
										.setAdapter(mSelectFriendAdapter);
							}
						});
					}
					if (addMemberRunnableIsRunning) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										GroupDetailsMemberEditActivity.this,
										"增加人员成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
					}
					if (deleteMemberRunnableIsRunning) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										GroupDetailsMemberEditActivity.this,
										"删除人员成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
					}

					break;
				case 200:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(GroupDetailsMemberEditActivity.this,
									"获取服务器数据，失败", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				// Failure path: dismisses the progress dialog, picks the text for whichever change
				// has run, and makes that change's button tappable again so the user can retry.
				case 350:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							String str = null;
							if (addMemberRunnableIsRunning) {
								str = "增加人员失败";
								btn_send.setClickable(true);
							}
							if (deleteMemberRunnableIsRunning) {
								str = "删除人员失败";
								btn_del.setClickable(true);
							}

							Toast.makeText(GroupDetailsMemberEditActivity.this,
									str, Toast.LENGTH_SHORT).show();
						}
					});
				default:
					break;
				}
			}
		};

		widthPx = PublicMethodUtils.dip2px(GroupDetailsMemberEditActivity.this,
				35);

		// In add mode the list adapter is only created once the load posts 100; in delete mode the
		// members are shown at once.
		if (addFlag) {
			mHandler.post(getAddressFriendRunnable);
		} else {
			// The member list is read through the GroupDetailsActivity class, and the adapter
			// draws each bean's check flag, so any check marks left over from an earlier visit are
			// cleared first.
			for (AddChatGroupBean bean : GroupDetailsActivity.groupMemberLists) {
				bean.setCheck(false);
			}
			mSelectDeleteAdapter = new SelectDeleteAdapter(
					this,
					GroupDetailsActivity.groupMemberLists);
			listView_friend.setAdapter(mSelectDeleteAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeCallbacks only drops runnables still queued; one that is already running finishes,
		// and quitting the looper means its later messages are not handled.
		if (getAddressFriendIsRunning) {
			mHandler.removeCallbacks(getAddressFriendRunnable);
		}
		if (addMemberRunnableIsRunning) {
			mHandler.removeCallbacks(addMemberRunnable);
		}
		if (deleteMemberRunnableIsRunning) {
			mHandler.removeCallbacks(deleteMemberRunnable);
		}
		mHandler.getLooper().quit();
	}

	// 用于动态监听横向的listView，来设置width，如果width大小 大于屏幕长度，设置map的尺寸数乘以控件的尺寸，wrap_content应该设置为那个值
	public void updateHorizontalViewWidth(int size) {
		widthPx = PublicMethodUtils.dip2px(GroupDetailsMemberEditActivity.this,
				35);
		// Each pick takes 35 dp plus 20 px of slack, capped at the screen width minus 200 px: with
		// 35 dp at 70 px, three picks give 230 px, while ten give 720 px, which is cut to 520 on a
		// 720-px screen.
		int currentWidth = widthPx * size + 20;
		int screenWidth = PublicMethodUtils
				.getScreenWidth(GroupDetailsMemberEditActivity.this);
		if ((screenWidth - 200) < currentWidth) {
			currentWidth = screenWidth - 200;
		}
		horizon_listview.setLayoutParams(new RelativeLayout.LayoutParams(currentWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Finds the views and wires the listeners for the mode in addFlag; the mode branch only uses
	 * listView_friend inside listeners that run later, so it can be looked up after that branch.
	 */
	private void initView() {
		horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
		et_search = (EditText) findViewById(R.id.et_search);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);

		if (addFlag) {
			hListViewAdapter = new HorizontalListViewAdapter(this, data);
			horizon_listview.setAdapter(hListViewAdapter);
			horizon_listview.setVisibility(View.GONE);

			horizon_listview
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping a pick in the strip unchecks the full-list entry with the
							// same uid, then removes the pick from data and from addMap by value,
							// because the strip position is not the addMap key.
							AddChatGroupBean addChatGroupBean = data
									.get(position);
							String uidStr = addChatGroupBean.getUid();
							for (int i = 0; i < memberEditList.size(); i++) {
								AddChatGroupBean addChatGroupBean2 = memberEditList
										.get(i);
								if (uidStr.equals(addChatGroupBean2.getUid())) {
									addChatGroupBean2.setCheck(false);
									mSelectFriendAdapter.notifyDataSetChanged();
								}
							}

							data.remove(position);
							addMap.values().remove(addChatGroupBean);
							hListViewAdapter.notifyDataSetChanged();

							updateAddBtnListView();
						}
					});

			et_search.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					listSearch.clear();
					if (mSelectFriendAdapter != null) {
						// isSearched tells onItemClick which list a tapped position belongs to.
						isSearched = !TextUtils.isEmpty(s);
						// 当输入框为空时
						if (TextUtils.isEmpty(s)) {
							searchAdressFilter("");
						} else {
							// 不为空，模糊查询
							searchAdressFilter(s.toString() + "");
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

						@Override
						public void onTouchingLetterChanged(String s) {
							// 该字母首次出现的位置

							if (mSelectFriendAdapter != null) {
								// The touched letter's character code is the section; -1 means no
								// entry starts with that letter, so the list does not move.
								int position = mSelectFriendAdapter
										.getPositionForSection(s.charAt(0));
								if (position != -1) {
									listView_friend.setSelection(position);
								}
							}

						}
					});
		} else {
			horizon_listview.setVisibility(View.GONE);
			rlSearch.setVisibility(View.GONE);
			et_search.setVisibility(View.GONE);
			sideBar.setVisibility(View.GONE);
		}
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		listView_friend.setOnItemClickListener(this);

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		textView_title = (TextView) findViewById(R.id.textView_title);
		if (addFlag) {
			textView_title.setText("选择联系人");
		} else {
			textView_title.setText("聊天成员");
		}

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setVisibility(View.GONE);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setVisibility(View.GONE);
		if (addFlag) {
			btn_send.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.GONE);
			btn_send.setText("确定");
			btn_send.setOnClickListener(this);
			// Starts untappable; updateAddBtnListView enables it once at least one pick exists,
			// and updateDelBtn does the same for the delete button.
			btn_send.setClickable(false);

		} else {
			btn_del.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.GONE);
			btn_del.setText("删除");
			btn_del.setOnClickListener(this);
			btn_del.setClickable(false);
		}
	}

	/**
	 * Adapter for add mode; a row shows a letter header only when it is the first row for its sort
	 * letter, so the list is expected to be grouped by that letter.
	 */
	class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {

		private List<AddChatGroupBean> list;

		public void updateListView() {
			notifyDataSetChanged();
		}

		/**
		 * Swaps the backing list; searchAdressFilter uses it to switch between the full list and
		 * the search results.
		 */
		public void updateListView(List<AddChatGroupBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void adddate(List<AddChatGroupBean> list) {
			this.list = list;

		}

		public SelectFriendAdapter(GroupDetailsMemberEditActivity deleteShare,
				List<AddChatGroupBean> list) {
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
			System.out.println(position + "position");
			ViewHolder holder = null;
			AddChatGroupBean bean = list.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						GroupDetailsMemberEditActivity.this).inflate(
						R.layout.item_list_member_edit, null);
				holder.friendpicture = (ImageView) convertView
						.findViewById(R.id.friendpicture);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				holder.check_select = (CheckBox) convertView
						.findViewById(R.id.check_select);
				holder.checkInGroup = (CheckBox) convertView
						.findViewById(R.id.check_select_isInGroup);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(bean.getSortLetters());
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}

			holder.friendpicture.setImageBitmap(ImageUtil
					.getImageFromLocalFirst(list.get(position).getPortraitUrl(),
							GroupDetailsMemberEditActivity.this, false,
							holder.friendpicture));

			// Rows with sourceType "0" show the note when it is set and the nickname otherwise;
			// all other rows show the care name.
			if (bean.getSourceType().equals("0")) {
				// 好友
				String noteNameStr = bean.getNote();
				String nickNameStr = bean.getNickname();
				if (!TextUtils.isEmpty(noteNameStr)) {
					holder.name.setText(noteNameStr);
				} else {
					holder.name.setText(nickNameStr);
				}
			} else {
				// 关心人
				String careNameStr = bean.getCareName();
				holder.name.setText(careNameStr);
			}

			// In-group entries show a separate checkbox instead of the selectable one, so they
			// cannot be picked again.
			if (list.get(position).isInGroup()) {
				holder.check_select.setVisibility(View.GONE);
				holder.checkInGroup.setVisibility(View.VISIBLE);
			} else {
				holder.checkInGroup.setVisibility(View.GONE);
				holder.check_select.setVisibility(View.VISIBLE);
				holder.check_select.setChecked(bean.isCheck());
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView friendpicture;
			TextView name;

			TextView tvLetter;
			CheckBox check_select;
			CheckBox checkInGroup;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the first sort letter as it is stored, not
			// upper-cased; for example, "B" gives 66.
			return list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose upper-cased first sort letter equals the section
			// code; returns -1 when nothing matches or the list is empty.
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
			return null;
		}
	}

	/**
	 * Adapter for delete mode over the group's member list; it keeps the list reference, so check
	 * changes made in onItemClick show on the next redraw.
	 */
	class SelectDeleteAdapter extends BaseAdapter {
		private List<AddChatGroupBean> list;

		public SelectDeleteAdapter(GroupDetailsMemberEditActivity deleteShare,
				List<AddChatGroupBean> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						GroupDetailsMemberEditActivity.this).inflate(
						R.layout.item_list_member_edit_del, null);
				holder.friendpicture = (ImageView) convertView
						.findViewById(R.id.friendpicture);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AddChatGroupBean bean = list.get(position);

			holder.friendpicture.setImageBitmap(ImageUtil
					.getImageFromLocalFirst(list.get(position).getPortraitUrl(),
							GroupDetailsMemberEditActivity.this, false,
							holder.friendpicture));
			if (bean.getSourceType().equals("0")) {
				// 好友
				String noteNameStr = bean.getNote();
				String nickNameStr = bean.getNickname();

				if (!TextUtils.isEmpty(noteNameStr)) {
					holder.name.setText(noteNameStr);
				} else {
					holder.name.setText(nickNameStr);
				}
			} else {
				// 关心人
				String careNameStr = bean.getNote();
				holder.name.setText(careNameStr);
			}

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(bean.isCheck());
			// The owner's checkbox is hidden only when both the uid and the owner id are non-empty
			// and equal, which is the same test onItemClick uses to refuse selecting the owner.
			if (!bean.getUid().isEmpty() && !gOwnerId.isEmpty()) {
				if (bean.getUid().equals(gOwnerId)) {
					holder.checkBox.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView friendpicture;
			TextView name;
			CheckBox checkBox;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button is disabled before posting so a second tap cannot queue the request twice;
		// the failure path in handleMessage re-enables it.
		case R.id.btn_send:
			btn_send.setClickable(false);
			showProgressDialog(getString(R.string.details_member_adding));
			mHandler.post(addMemberRunnable);

			break;
		case R.id.btn_del:
			btn_del.setClickable(false);
			showProgressDialog(getString(R.string.details_member_deleting));
			mHandler.post(deleteMemberRunnable);

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's checkbox is toggled directly so it updates without redrawing the list,
		// and the bean's check flag is then set to match it.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_select);
		int currentPosition = position;
		if (addFlag) {
			AddChatGroupBean addChatGroupBean;
			// While searching, positions index listSearch, but the addMap key is still the index
			// in memberEditList, so a person keeps the same key whether picked from search results
			// or not.
			if (isSearched) {
				addChatGroupBean = listSearch.get(currentPosition);
			} else {
				addChatGroupBean = memberEditList.get(currentPosition);
			}
			if (!addChatGroupBean.isInGroup()) {
				if (addChatGroupBean.isCheck()) {
					checkBox.setChecked(false);
					// Removes the pick from the strip by matching uid.
					for (int i = 0; i < data.size(); i++) {
						if (addChatGroupBean.getUid().equals(
								data.get(i).getUid())) {
							data.remove(i);
						}
					}
					// The key is the entry's index in memberEditList, matching the key used when
					// it was added.
					addMap.remove(memberEditList.indexOf(addChatGroupBean));
					updateAddBtnListView();
					hListViewAdapter.updateListView();
					updateHorizontalViewWidth(addMap.values().size());
					addChatGroupBean.setCheck(false);

					if (isSearched) {
						for (int i = 0; i < memberEditList.size(); i++) {
							AddChatGroupBean addChatGroupBean2 = memberEditList
									.get(i);
							if (addChatGroupBean.getUid().equals(
									addChatGroupBean2.getUid())) {
								addChatGroupBean2.setCheck(false);
							}
						}
					}
				} else {
					checkBox.setChecked(true);
					addMap.put(memberEditList.indexOf(addChatGroupBean), addChatGroupBean);
					data.add(addChatGroupBean);
					updateAddBtnListView();
					hListViewAdapter.updateListView();
					updateHorizontalViewWidth(addMap.values().size());
					addChatGroupBean.setCheck(true);

					if (isSearched) {
						for (int i = 0; i < memberEditList.size(); i++) {
							AddChatGroupBean addChatGroupBean2 = memberEditList
									.get(i);
							if (addChatGroupBean.getUid().equals(
									addChatGroupBean2.getUid())) {
								addChatGroupBean2.setCheck(true);
							}
						}
					}
				}
				// After any toggle made from search results, the search box is cleared and the
				// full list comes back; setting the text also fires the TextWatcher, which
				// restores the full list first.
				if (isSearched) {
					et_search.setText("");
					mSelectFriendAdapter.updateListView(memberEditList);
					isSearched = false;
					listSearch.clear();
				}
			}
		} else {
			AddChatGroupBean addChatGroupBean = GroupDetailsActivity.groupMemberLists
					.get(currentPosition);
			// 群主不可选中
			if (addChatGroupBean.getUid().isEmpty() || gOwnerId.isEmpty()
					|| !addChatGroupBean.getUid().equals(gOwnerId)) {
				SelectDeleteAdapter.ViewHolder tag = (SelectDeleteAdapter.ViewHolder) view
						.getTag();
				// delMap is keyed by list position, so removing by currentPosition drops exactly
				// the entry added for this row.
				if (addChatGroupBean.isCheck()) {
					checkBox.setChecked(false);
					delMap.remove(currentPosition);
					updateDelBtn();
					addChatGroupBean.setCheck(false);
				} else {
					checkBox.setChecked(true);
					delMap.put(currentPosition,
							GroupDetailsActivity.groupMemberLists
									.get(currentPosition));
					updateDelBtn();
					addChatGroupBean.setCheck(true);
				}
			}
		}
	}

	/**
	 * Keeps the strip and the send button in step with data: with two picks the label shows a
	 * count of 2 and the button is tappable, and with none the strip hides and the button is
	 * disabled.
	 */
	private void updateAddBtnListView() {
		if (data.size() > 0) {
			horizon_listview.setVisibility(View.VISIBLE);
			btn_send.setText("确认(" + data.size() + ")");
			btn_send.setClickable(true);
		} else {
			horizon_listview.setVisibility(View.GONE);
			btn_send.setText("确认");
			btn_send.setClickable(false);
		}
	}

	/**
	 * Literal, case-sensitive substring search over memberEditList: Pattern.quote makes the input
	 * a.b match only that text, not axb. Each entry is matched on its care name when set and on
	 * its nickname otherwise, and matches go into listSearch, which the TextWatcher clears first.
	 */
	private void searchAdressFilter(String s) {
		if (!TextUtils.isEmpty(s)) {
			String requeString = s.toString();
			// 按字面文本匹配输入内容
			Pattern pattern = Pattern.compile(Pattern.quote(requeString));
			for (int i = 0; i < memberEditList.size(); i++) {
				AddChatGroupBean info = memberEditList.get(i);
				String nickNameStr = info.getNickname();
				// 获取关心人名称
				String careNameStr = info.getCareName();
				Matcher matcher;
				if (!TextUtils.isEmpty(careNameStr)) {
					matcher = pattern.matcher(careNameStr);
				} else {
					matcher = pattern.matcher(nickNameStr);
				}
				if (matcher.find()) {
					listSearch.add(memberEditList.get(i));
				}
			}
			mSelectFriendAdapter.updateListView(listSearch);
		} else {
			mSelectFriendAdapter.updateListView(memberEditList);
		}
	}

	/**
	 * The label counts delMap keys; for example, three marked members give a count of 3.
	 */
	private void updateDelBtn() {
		if (delMap.keySet().size() > 0) {
			btn_del.setText("删除(" + delMap.keySet().size() + ")");
			btn_del.setClickable(true);
		} else {
			btn_del.setText("删除");
			btn_del.setClickable(false);
		}
	}

	/**
	 * Creates the dialog once and reuses it; the key listener is set on every call, so pressing
	 * Back while a request runs closes both the dialog and the screen.
	 */
	@Override
	public void showProgressDialog(String progressStr) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setOnKeyListener(onKeyListener);
		progressDialog.setMessage(progressStr);
		progressDialog.show();
	}

	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// 按下返回键，需要执行两个操作
				progressDialog.dismiss();
				finish();
			}
			// Returning false leaves the key event to the dialog's own handling as well.
			return false;
		}
	};

}
