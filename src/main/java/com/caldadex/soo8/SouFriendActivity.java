/*
 * Shows the user's friend list with an alphabetical side bar, and for each friend offers a popup
 * menu to delete, share, request a share or start a voice call. Each network call runs on a worker
 * thread. The worker posts a Message to the handler, which runs on the main thread and updates
 * mList and the adapter. The static position field carries the chosen row from a long-press or
 * call-icon tap to the popup actions. The header view must be inflated before initView, because
 * initView attaches it and looks up rows inside it.
 */
package com.caldadex.soo8;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.caldadex.easemob.chatuidemo.activity.VoiceCallActivity;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.chatgroup.SelectChatGroup;
import com.caldadex.soo8.myinformation.MyFriendInformation;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.ImageUtil;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.view.ProgressiveDialog;
import com.caldadex.soo8.zxing.view.DeleteShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索好友
 * 
 */
public class SouFriendActivity extends BaseActivity implements
		OnItemClickListener, OnItemLongClickListener, OnClickListener {
	/**
	 * Index into mList of the row chosen by a long-press or the call icon. It is static so the
	 * adapter's listener and the popup actions share it, and popup actions read it when clicked,
	 * not when the popup opened.
	 */
	private static int position;
	/**
	 * Search text highlighted in names by SetTextColor; empty means names are shown plain. Only
	 * updateListView sets it.
	 */
	private static String text = "";
	private Context context;
	private FriendAdapter mFriendAdapter;
	private SideBar sideBar;
	private PopupWindow LoginOffPopWindow;
	private LinearLayout ll_cancel_address, loginoff_layout, ll_network_phone,
			close_project, loginoff, askquickshare;
	private TextView title_name, textView_title;
	private View loginoffPopview;
	private List<MyFriendBean> mList;
	private DeleteShareDialog shareDialog;
	private LayoutInflater mLayoutInflater;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	private ListView listView_friend;
	private View headerView;
	ProgressiveDialog dialog;
	private RelativeLayout mFrameLayout;
	private ImageView imageView_back;
	private String TAG = "SouFriendActivity";
	private String friend_uid;
	private List<MyFriendBean> list;
	private View v;
	/**
	 * Workers post these what codes: 100 friend-list JSON, 101 share result, 103 delete result,
	 * 106 request-share result, 200 failure. Every message first dismisses the progress dialog,
	 * and 200 falls to default, so a failure does nothing else.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 100: // 好友列表
				String result = (String) msg.obj;
				if (result != null) {
					// The old parsed list is cleared before the reference is replaced by a newly
					// parsed one.
					if (list != null) {
						list.clear();
					}
					// A single load can deliver 100 twice, first from cache and then from the
					// network, so the later result replaces the earlier one.
					list = JsonUtils.getFriendList(result);

					if (null != list && list.size() > 0) {
						mFrameLayout.setVisibility(View.VISIBLE);
						if (v != null) {
							v.setVisibility(View.GONE);
						}
						// mList is the same object the adapter was built with, so it is refilled
						// in place and adddate hands the adapter that same reference again.
						mList.clear();
						mList.addAll(list);

						// 更新数据适配器
						mFriendAdapter.adddate(mList);
						mFriendAdapter.notifyDataSetChanged();
					} else {
						if (this != null) {
							mFrameLayout.setVisibility(View.GONE);
							// The empty view is kept in v so that a later non-empty result can
							// hide it again.
							v = findViewById(R.id.empty);
							v.setVisibility(View.VISIBLE);
						}

					}
				} else {
					ToastUtil.toast(context, "查询好友列表失败");
				}
				break;

			case 103: // 删除好友
				String sms = (String) msg.obj;
				HashMap<String, String> map = JsonUtils.getSMS(sms);
				// Success is a status of "OK"; otherwise the server's message text is shown.
				if (map.get("status").equals("OK")) {
					ToastUtil.toast(context, "删除成功");
					// Drops the local chat history with the removed friend's uid.
					EMChatManager.getInstance().clearConversation(friend_uid);
					// 修改本地集合
					if (MyActivityManager.LIST_IM != null) {
						// The first LIST_IM entry whose fid matches friend_uid is removed. mList
						// is then rebuilt from all of LIST_IM, so after a delete the rows come
						// from that shared list rather than from the last server result. The loop
						// breaks right after removal, so shifted indices are never read.
						int size = MyActivityManager.LIST_IM.size();
						for (int i = 0; i < size; i++) {
							String uid = MyActivityManager.LIST_IM.get(i)
									.getFid();
							if (friend_uid.equals(uid)) {
								MyActivityManager.LIST_IM.remove(i);
								mList.clear();
								mList.addAll(MyActivityManager.LIST_IM);

								// 更新数据适配器
								mFriendAdapter.adddate(mList);
								mFriendAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else {
					ToastUtil.toast(context, map.get("message"));
				}
				break;

			case 106: // 请求分享
				String webShare = (String) msg.obj;
				if (webShare != null) {
					// Any status other than "OK", including null, is reported as already shared.
					String status = JsonUtils.getQuickShare(webShare);
					if (status != null && status.equals("OK"))
						ToastUtil.toast(context, "请求分享成功");
					else
						ToastUtil.toast(context, "您已经分享过了");
				}
				break;
				
			case 101: // 分享
				String share = (String) msg.obj;
				if (share != null) {
					String status = JsonUtils.getQuickShare(share);
					if (status != null && status.equals("OK"))
						ToastUtil.toast(context, "分享成功");
					else
						ToastUtil.toast(context, "分享失败");
				}
				break;

			default:
				break;
			}

		};

	};
	private SpannableString colortext;
	/**
	 * Static flag read by onRestart, which reloads the list only when it is true; onCreate resets
	 * it to false.
	 */
	public static boolean flag_refreshData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend_view);
		addActionBarAction(this);

		flag_refreshData = false;
		// Inflated here because initView adds it as the list header and finds the add-friend and
		// group rows inside it.
		headerView = View.inflate(this, R.layout.find_friend_listview_header,
				null);
	
		list = new ArrayList<MyFriendBean>();
		mList = new ArrayList<MyFriendBean>();
		initView();
		context = SouFriendActivity.this;
		// Starts the load; rows appear only when message 100 reaches the handler.
		getAddressFriend();
	}

	private void initView() {
		mFrameLayout = (RelativeLayout) findViewById(R.id.list_layout);
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		mFriendAdapter = new FriendAdapter(context, mList);
		listView_friend.addHeaderView(headerView);
		listView_friend.setAdapter(mFriendAdapter);
		listView_friend.setOnItemClickListener(this);
		listView_friend.setOnItemLongClickListener(this);

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		
		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText("通讯录");

		LinearLayout linearLayout_addfriend = (LinearLayout) headerView
						.findViewById(R.id.linearLayout_addfriend);
		linearLayout_addfriend.setOnClickListener(this);
		
		LinearLayout linearLayout_chatgroup = (LinearLayout) headerView
				.findViewById(R.id.linearLayout_chatgroup);
		
		linearLayout_chatgroup.setOnClickListener(this);
		
		RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search.setVisibility(View.GONE);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mFriendAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					listView_friend.setSelection(position);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int post, long id) {
		// The header occupies list position 0, so subtracting 1 gives the mList index. A header
		// click becomes -1 and is ignored.
		post=post-1;
		if (post < 0) {
			return;
		}
		MyFriendBean information = mList.get(post);
		MyFriendInformation.startActivity(context, information.getFid(), information.getFriendid(), null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int postion, long id) {

		// Same header offset as item clicks: a long-press on the header returns false so it is not
		// consumed. For example, list position 3 becomes mList index 2.
		if (postion < 1) {
			return false;
		}
		position = postion=postion-1;
		openLoginoff();

		return true;
	}

	/**
	 * Builds the popup and finds its views only on the first call and reuses them afterwards,
	 * while click listeners are reassigned on every call. Each menu action ends by toggling
	 * visibility: it shows the popup if hidden and dismisses it if showing.
	 */
	private void openLoginoff() {

		if (LoginOffPopWindow == null) {
			loginoffPopview = LayoutInflater.from(this).inflate(
					R.layout.layout_findfriendfragment_pop, null);
			LoginOffPopWindow = new PopupWindow(loginoffPopview,
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);

			askquickshare = (LinearLayout) loginoffPopview
					.findViewById(R.id.askquickshare);

			loginoff_layout = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff_layout);
			close_project = (LinearLayout) loginoffPopview
					.findViewById(R.id.close_project);
			loginoff = (LinearLayout) loginoffPopview
					.findViewById(R.id.loginoff);
			ll_network_phone = (LinearLayout) loginoffPopview
					.findViewById(R.id.ll_network_phone);
			ll_cancel_address = (LinearLayout) loginoffPopview
					.findViewById(R.id.ll_cancel_address);
			title_name = (TextView) loginoffPopview
					.findViewById(R.id.title_name);
			LoginOffPopWindow.setFocusable(true);
			// A background drawable is set together with outside-touchable so that a touch outside
			// the popup dismisses it.
			LoginOffPopWindow.setBackgroundDrawable(new BitmapDrawable());
			LoginOffPopWindow.setOutsideTouchable(true);
		}
		// The title shows the selected friend's nickname; an empty nickname leaves the previous
		// title text in place.
		String string = mList.get(position).getNickname();

		if (!TextUtils.isEmpty(string)) {
			title_name.setText(string);
		}

		loginoff_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}

			}
		});

		// Delete closes the popup and asks for confirmation in a DeleteShareDialog that is reused
		// across calls. Confirming shows progress and deletes the row at position, and the result
		// arrives as message 103.
		close_project.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				}
				if (shareDialog == null)
					shareDialog = new DeleteShareDialog(SouFriendActivity.this);
				shareDialog.setTitle("删除好友");
				shareDialog
						.setOnClickListener(new DeleteShareDialog.OnDeleteBtnClickListener() {
							@Override
							public void onDeleteShareOk() {
								showProgressDialog();
								deleteFriend(position);
							}

							@Override
							public void onDeleteShareCancel() {
								if (shareDialog != null)
									shareDialog.dismiss();
							}
						});
				shareDialog.show();

			}
		});

		// The popup is visible when this is tapped, so the toggle after sendFriend dismisses it.
		loginoff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFriend();
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}

			}
		});
		askquickshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AskQuickShare(position);
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}

			}
		});
		ll_network_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call starts only while the chat connection is up, and the friend's fid is
				// passed as the callee username.
				if (!EMChatManager.getInstance().isConnected()) {
					Toast.makeText(context, "尚未连接至服务器，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				} else {
					startActivity(new Intent(context, VoiceCallActivity.class)
							.putExtra("username",mList.get(position).getFid())
							.putExtra("isComingCall", false));
				}

				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}

			}
		});
		ll_cancel_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginOffPopWindow.isShowing()) {
					LoginOffPopWindow.dismiss();
				} else {
					LoginOffPopWindow.showAtLocation(loginoffPopview,
							Gravity.CENTER, 0, 0);
				}
			}
		});

		// The first call shows the popup; calling again while it is visible closes it instead.
		if (LoginOffPopWindow.isShowing()) {
			LoginOffPopWindow.dismiss();
		} else {
			LoginOffPopWindow.showAtLocation(loginoffPopview, Gravity.CENTER, 0,
					0);
		}

	}

	/**
	 * Posts the stored token, deviceid and uid plus the selected friend's fid as toUid. The reply
	 * is posted as 101, and any exception is posted as 200.
	 */
	private void sendFriend() {
		showProgressDialog();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", sharedPreferencesUtils.getValue("token"));
		params.put("deviceid", sharedPreferencesUtils.getValue("deviceid"));
		params.put("uid", sharedPreferencesUtils.getValue("uid"));
		params.put("toUid", String.valueOf(mList.get(position).getFid()));

		new Thread() {
			@Override
			public void run() {
				Message msg = null;
				final String urlHead = "http://203.0.113.10/m/share/add/";

				try {
					String dataByPost = JsonNet.getDataByPost(urlHead, params,
							"utf-8", false);
					Log.i("wk", "dataByPost = " + dataByPost);
					msg = handler.obtainMessage(101,
							dataByPost);
				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(200);
				}

				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
//	请求分享
	private void AskQuickShare(int position) {
		showProgressDialog();
		// friend_uid is set on the main thread before the worker starts, and the worker builds the
		// GET path as token followed by friend uid. The reply comes back as 106.
		friend_uid = mList.get(position).getFid();

		new Thread() {
			public void run() {
				Message msg = null;
				try {
					String dataByPost = JsonNet.getDataByGet(
							"http://203.0.113.10/m/share/requestShareMobile/"
									+ sharedPreferencesUtils.getValue("token")
									+ "/" + friend_uid, "utf-8", false);
					Log.i("dataByPost请求分享-->>>", dataByPost);
					msg = handler.obtainMessage(106,
							dataByPost);

				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(200);
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取好友列表的接口
	 */

	public void getAddressFriend() {
		// Loads in two stages. A non-empty cached response, keyed by the stored phone, is posted
		// as 100 at once so rows appear before the network answers. If the network is available, a
		// POST with token, query 1 and sorting by nickname follows and its reply is also posted as
		// 100. With no network, 200 is posted.
		new Thread() {
			public void run() {
				String cache = JsonNet.readCache("http://203.0.113.10/m/friends/search/"
						+ SharedPreferencesUtils.getInstance(null).getValue(
								"phone"));
				if (cache != null && !cache.isEmpty()) {
					handler.sendMessage(handler.obtainMessage(
							100, cache));
				}

				if (PublicMethodUtils.isNetworkAvalible(context)) {
					final Map<String, String> params = new HashMap<String, String>();
					String token = sharedPreferencesUtils.getValue("token");
					params.put("token", token);
					params.put("query", "1");
					params.put("sorting", "nickname");

					// shutdown right after execute still lets the submitted task run; the
					// executor's thread ends once the task is done.
					ExecutorService exec = Executors.newSingleThreadExecutor();

					exec.execute(new Runnable() {

						@Override
						public void run() {
							Message msg = null;
							try {
								String data = "";

								data = JsonNet.getDataByPost(
										"http://203.0.113.10/m/friends/search/", params,
										"utf-8", true);

								msg = handler.obtainMessage(
										100, data);
							} catch (Exception e) {
								e.printStackTrace();
								msg = handler.obtainMessage(200);

							}
							handler.sendMessage(msg);
						}
					});
					exec.shutdown();
				} else {
					handler.sendMessage(handler
							.obtainMessage(200));
				}

			};
		}.start();
	}
	
	/**
	 * Called after the confirm dialog has shown progress. It sends a GET to the delete path with
	 * token and the friend's fid, and the reply comes back as 103.
	 */
	private void deleteFriend(int position) {
		friend_uid = mList.get(position).getFid();
		new Thread() {
			public void run() {
				Message msg = null;
				try {
					String dataByPost = JsonNet.getDataByGet(
							"http://203.0.113.10/m/friends/delete/"
									+ sharedPreferencesUtils.getValue("token")
									+ "/" + friend_uid, "utf-8", false);
					Log.i("dataByPost删除好友-->>>", dataByPost);
					msg = handler.obtainMessage(103,
							dataByPost);

				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(200);
				}

				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Keeps the list reference it is given rather than a copy, so changes to mList appear after
	 * notifyDataSetChanged. Sections are first characters of each friend's sortLetters.
	 */
	class FriendAdapter extends BaseAdapter implements SectionIndexer {

		private List<MyFriendBean> _list;

		public FriendAdapter(Context context, List<MyFriendBean> list) {
			_list = list;
		}

		/**
		 * Replaces both the list and the highlight text and refreshes at once. adddate below only
		 * swaps the list, so its callers must call notifyDataSetChanged themselves.
		 */
		public void updateListView(List<MyFriendBean> list, String mStart) {

			_list = list;
			text = mStart;
			notifyDataSetChanged();
		}
		
		public void adddate(List<MyFriendBean> list){
			_list=list;
		}

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyFriendBean mContent = _list.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_friend_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.header_image);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				viewHolder.iv_call_icon = (ImageView) convertView
						.findViewById(R.id.iv_call_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// A letter header is shown only on the first row of its section. For example, with
				// sortLetters "A", "A", "B", row 0 shows "A", row 1 hides its header, and row 2
				// shows "B".
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			// Adapter positions do not count the list header, so position here indexes _list
			// directly with no offset.
			viewHolder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					MyFriendBean information = _list
							.get(position);
					MyFriendInformation.startActivity(context, information.getFid(), information.getFriendid(), null);
				}
			});
			// Records this row as the selection and opens the same popup a long-press opens.
			viewHolder.iv_call_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SouFriendActivity.position = position;
					try {
						openLoginoff();
					} catch (Exception e) {
					}
				}
			});
			// A note name is preferred over the nickname. When search text is set, SetTextColor
			// fills colortext, which is applied on the next line.
			if (TextUtils.isEmpty(mContent.getNoteName())) {
				if (!text.equals("")) {
					SetTextColor(mContent.getNickname());
					viewHolder.name.setText(colortext);
				} else {
					viewHolder.name.setText(mContent.getNickname());
				}
			} else {
				if (!text.equals("")) {
					SetTextColor(mContent.getNoteName());
					viewHolder.name.setText(colortext);
				} else {
					viewHolder.name.setText(mContent.getNoteName());
				}

			}
			// The avatar comes from getImageFromLocalFirst, which is also given the ImageView to
			// display into.
			viewHolder.image.setImageBitmap(ImageUtil.getImageFromLocalFirst(
					mContent.getPortraitUrl(), SouFriendActivity.this, false,
					viewHolder.image));
			return convertView;
		}

		public class ViewHolder {
			// 标识字母
			TextView tvLetter;
			// 头像
			ImageView image;
			// 呼叫
			ImageView iv_call_icon;
			// 标题
			TextView name;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the first sort letter; for a "B" entry this is 66.
			return _list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose uppercased first sort character equals section,
			// skipping null sortLetters. It returns -1 when there is none, and the side-bar
			// listener ignores -1.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = _list.get(i).getSortLetters();
				if (sortStr != null) {
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			// No section labels are supplied; letter navigation goes through SideBar and
			// getPositionForSection instead.
			return null;
		}

	}

	/**
	 * The dialog is created once and reused, and any exception from show is ignored.
	 */
	protected void showProgressDialog() {

		if (dialog == null) {
			dialog = new ProgressiveDialog(context);
		}
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void dismissProgressDialog() {

		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		showNotice();
		Log.i(TAG, "onResume");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// The list reloads on return to this screen only when flag_refreshData was set elsewhere.
		if(flag_refreshData){
			getAddressFriend();			
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	public interface OnProgressDialogFindFriendFragmentListener {
		public void OnProgressDialogFindFriendFragment(boolean status);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;

		// Opens FriendAgreeActivity with select set to 1.
		case R.id.linearLayout_addfriend:
			Intent intent=new Intent(context,FriendAgreeActivity.class);
			intent.putExtra("select", 1);
			startActivity(intent);
			break;
			
		case R.id.linearLayout_chatgroup:
			SelectChatGroup.startSelectChatGroupActivity(this);
			break;
		default:
			break;
		}

	}
	
	private void showNotice() {

		// Shows the unread marker when the stored friendmessage value is "1" (default "0"). It is
		// checked on every resume.
		if (sharedPreferencesUtils.getData("friendmessage", "0").equals("1")) {
			findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);

		}
	}
	/**
	 * Builds colortext from the given name with every literal, case-sensitive match of text
	 * coloured. For example, text "li" in "Lili" matches only at 2 to 4, because index 1 begins
	 * "il".
	 */
	private void SetTextColor(String resultstring) {
		colortext = new SpannableString(resultstring);
		// Pattern.quote makes characters such as "." in the search text match themselves rather
		// than act as regex syntax.
		Pattern p = Pattern.compile(Pattern.quote(text));
		Matcher m = p.matcher(colortext);
		while (m.find()) {
			int start = m.start();
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match from taking the
			// colour.
			int end = m.end();
			colortext.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.f_search_friend)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
