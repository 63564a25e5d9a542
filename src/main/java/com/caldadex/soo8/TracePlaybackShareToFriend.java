/*
 * Lets the user pick friends and share a playback trace with them as chat location messages. The
 * adapter and the activity point to the same shared friend list, MyActivityManager.LIST_IM, so a
 * bean's select flag is the one record of who is chosen. Both row clicks and the select-all box
 * change those flags, then call initselect, which rebuilds the list of chosen friend ids and keeps
 * the select-all box in step. Tapping the confirm button sends one message to each collected id
 * and closes the screen.
 */
package com.caldadex.soo8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.CharacterParser;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PinyinComparator;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享轨迹到好友界面
 */
public class TracePlaybackShareToFriend extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView textView_title;
	private ListView listView_friend;
	private String mDeviceId;
	private FrameLayout mFrameLayout;
	private String token;

	private CheckBox check_select_all;
	private Button share_ok;
	/**
	 * Holds the same list object as the adapter once initData runs, so flag changes made here show
	 * up in the rows.
	 */
	private List<MyFriendBean> list;
	/**
	 * Friend ids (getFid) of the currently selected friends; initselect rebuilds it and
	 * sendTraceShare sends to each entry.
	 */
	private List<String> data;
	private String sharetrace;
	private String shareuri;
	/** 记录单个点击checkBox **/
	private boolean isSingleunChecked;
	private String type;
	private String uid;
	private String cid;
	private String uidorcid;
	private String me_uid_str;
	private String toUid;
	private String toChatUsername;
	private EMConversation conversation;

	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	/** 右侧的侧边栏 */
	private SideBar sideBar;

	private SelectFriendAdapter mSelectFriendAdapter;

	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	private int toast_200 = 0;

	View v;
	TextView mTextView;
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend);
		list = new ArrayList<MyFriendBean>();
		data = new ArrayList<String>();
		Intent i = getIntent();
		type = i.getStringExtra("type");
		uid = i.getStringExtra("uid");
		cid = i.getStringExtra("cid");
		initView();
		initData();
	}

	/**
	 * 初始化布局文件
	 **/
	private void initView() {
		mFrameLayout = ((FrameLayout) findViewById(R.id.layout2));
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		mSelectFriendAdapter = new SelectFriendAdapter(this,
				MyActivityManager.LIST_IM);
		listView_friend.setAdapter(mSelectFriendAdapter);
		listView_friend.setOnItemClickListener(this);

		check_select_all = (CheckBox) findViewById(R.id.check_select_all);
		share_ok = (Button) findViewById(R.id.share_ok);
		share_ok.setOnClickListener(this);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("轨迹分享");
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Scrolls the list to the first row whose sort letter matches the touched letter; -1 means
		// no friend has that letter, so the list stays put.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						int position = mSelectFriendAdapter
								.getPositionForSection(s.charAt(0));
						if (position != -1) {
							listView_friend.setSelection(position);
						}
					}
				});
		// A checked box selects every friend; an unchecked box clears them all, unless a single
		// row click caused the uncheck.
		check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (MyFriendBean myFriendBean : list) {
						myFriendBean.select = true;
					}
				} else {
					// onItemClick sets this flag before unchecking the box, so unticking one
					// friend does not clear everyone else; the flag is reset here so the next real
					// uncheck clears all.
					if (isSingleunChecked) {
						isSingleunChecked = false;
						return;
					} else {
						for (MyFriendBean myFriendBean : list) {
							myFriendBean.select = false;
						}
					}
				}
				// adddate only swaps the list reference, so the explicit notify is what redraws
				// the checkboxes.
				mSelectFriendAdapter.adddate(list);
				mSelectFriendAdapter.notifyDataSetChanged();
				initselect();
			}
		});
	}

	private void initData() {
		token = sharedPreferencesUtils.getValue("token");
		list=MyActivityManager.LIST_IM;
		// If uid is empty, cid is used; otherwise cid must be empty for uid to be used. When both
		// are present, uidorcid stays null.
		if (TextUtils.isEmpty(uid)) {
			uidorcid = cid;
		} else if (TextUtils.isEmpty(cid)) {
			uidorcid = uid;
		}

	}

	class SelectFriendAdapter extends BaseAdapter implements
			SectionIndexer {
		private List<MyFriendBean> list;
		/**
		 * Gets one false entry for each friend present when the adapter is built; later list swaps
		 * do not resize it.
		 */
		List<Boolean> mChecked;

		public SelectFriendAdapter(TracePlaybackShareToFriend activity,
				List<MyFriendBean> list) {
			this.list = list;
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				mChecked.add(false);
			}
		}

		public void updateListView(List<MyFriendBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list without redrawing, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void adddate(List<MyFriendBean> listdate) {
			this.list = listdate;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holer;
			final MyFriendBean mSelectFriend = list.get(position);
			if (view == null) {
				holer = new ViewHolder();
				view = LayoutInflater.from(TracePlaybackShareToFriend.this)
						.inflate(R.layout.item_list_myfriend, null);
				holer.friendpicture = (ImageView) view
						.findViewById(R.id.friendpicture);
				holer.name = (TextView) view.findViewById(R.id.name);
				holer.tvLetter = (TextView) view.findViewById(R.id.catalog);
				holer.check_select = (CheckBox) view
						.findViewById(R.id.check_select);
				view.setTag(holer);
			} else {
				holer = (ViewHolder) view.getTag();
			}
			// A letter header is drawn only on the first row of its group. With sort letters A, A,
			// B, rows 0 and 2 show headers, because getPositionForSection('A') returns 0, which
			// does not equal 1.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				holer.tvLetter.setVisibility(View.VISIBLE);
				holer.tvLetter.setText(mSelectFriend.getSortLetters());
			} else {
				holer.tvLetter.setVisibility(View.GONE);
			}
			// 加载好友头像
			ImageLoader.getInstance().displayImage(
					list.get(position).getPortraitUrl(), holer.friendpicture,
					MyActivityManager.getInstance()
							.getDefaultDisplayOptions());
			holer.name.setText(mSelectFriend.getNickname());
			// Recycled views keep the old checkbox state, so it is always reset from the bean's
			// flag.
			holer.check_select.setChecked(mSelectFriend.select);
			return view;
		}

		public class ViewHolder {
			TextView tvLetter;
			TextView name;
			ImageView friendpicture;
			CheckBox check_select;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the raw first character, while getPositionForSection compares against the
			// uppercased one. A lowercase sort letter therefore never matches its own section, and
			// its row gets no header.
			return list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the clicked friend's flag and updates the visible checkbox directly, with no
		// full redraw.
		CheckBox checkBox = ((CheckBox) view.findViewById(R.id.check_select));
		MyFriendBean mSelectFriend = list.get(position);
		if (mSelectFriend.getSelect()) {
			mSelectFriend.setSelect(false);
			checkBox.setChecked(false);
			// Unticking one friend while select-all is on also unticks select-all, but the flag
			// stops the listener from clearing the other selections.
			if (check_select_all.isChecked()) {
				isSingleunChecked = true;
				check_select_all.setChecked(false);
			}
		} else {
			mSelectFriend.setSelect(true);
			checkBox.setChecked(true);
		}
		initselect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_ok:
			sendTraceShare();
			finish();
			break;
		}
	}

	/**
	 * Reads the URI and trace type from the launching intent at send time, then sends once for
	 * each selected id.
	 */
	private void sendTraceShare() {
		shareuri = getIntent().getStringExtra("shareuri");
		sharetrace = getIntent().getStringExtra("sharetype");
		for (int i = 0; i < data.size(); i++) {
			toChatUsername =data.get(i);
			conversation = EMChatManager.getInstance().getConversation(
					toChatUsername);
			try {
				EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.LOCATION);
				// The share URI goes in as the location's address, and the coordinates are fixed
				// at 0.0, 0.0; receivers get the trace through the two attributes set below.
				LocationMessageBody locBody = new LocationMessageBody(shareuri, 0.0, 0.0);
				message.addBody(locBody);
				message.setAttribute("trace", sharetrace);
				message.setAttribute("shareuri", shareuri);
				message.setReceipt(toChatUsername);
				// The message is added to the local conversation with this friend before sending,
				// so it also shows in the sender's chat history.
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after every selection change, so data always matches the beans' select flags.
	 */
	private void initselect() {
		if (data != null) {
			data.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).select == true) {
				data.add(list.get(i).getFid());
			}
		}
		// When every friend is selected, the box becomes checked, and an empty list counts as all
		// selected. Otherwise setChecked(false) runs, and if the box was still checked, its
		// listener clears every selection.
		if (data.size() == list.size()) {
			check_select_all.setChecked(true);
		} else {
			check_select_all.setChecked(false);
		}
	}
}
