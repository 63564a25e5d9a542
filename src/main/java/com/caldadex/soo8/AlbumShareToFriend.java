/*
 * Lets the user pick chat friends and sends them one image, whose path arrives in the filePath
 * intent extra. The rows come from MyActivityManager.LIST_IM, which both the adapter and the
 * activity's list field read, so a ListView position indexes the same bean in list. Each bean's
 * select flag holds the selection. After every change, initselect rebuilds data, the ids of the
 * selected friends, and syncs the select-all box. Pressing the confirm button sends an image
 * message to each id in data and closes the screen.
 */
package com.caldadex.soo8;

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
import com.easemob.chat.ImageMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldadex.soo8.bean.MyFriendBean;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.CharacterParser;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PinyinComparator;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.SideBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片分享时的好友选择页面
 */
public class AlbumShareToFriend extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private FrameLayout mFrameLayout;
	private ListView listView_friend;
	private SelectFriendAdapter mSelectFriendAdapter;
	private CheckBox check_select_all;
	private Button share_ok;

	/** 解析中文 */
	private CharacterParser characterParser;

	/**
	 * Replaced in initData by MyActivityManager.LIST_IM; the empty list made in onCreate only
	 * covers the time before that.
	 */
	private List<MyFriendBean> list;
	/** 分组右边的字母 */
	private SideBar sideBar;
	/** 根据字母 排序 */
	private PinyinComparator pinyinComparator;

	private String cid;
	private String uid;
	private String uidorcid;
	private String token;
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
			.getInstance(this);
	private String type;
	private String sharetrace;
	private String shareuri;
	private String toUid;
	private String sid;
	private String me_uid_str;
	private String toChatUsername;
	/**
	 * Friend ids (getFid) of the selected rows, rebuilt by initselect; sendTraceShare sends to
	 * exactly these.
	 */
	private List<String> data;
	/**
	 * Set by onItemClick just before it unchecks select-all, so the listener keeps the other
	 * selections instead of clearing all of them.
	 */
	private boolean isSingleunChecked;
	private String mDeviceId;
	private int toast_200 = 0;
	private TextView textView_title;
	private EMConversation conversation;
	private String filePath;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.find_friend);
		list = new ArrayList<MyFriendBean>();
		data = new ArrayList<String>();
		// getStringExtra gives null when the extra is absent; sendTraceShare builds the image body
		// from this path.
		filePath = getIntent().getStringExtra("filePath");
		initView();
		initData();

	}

	private void initView() {
		mFrameLayout = (FrameLayout) findViewById(R.id.layout2);
		listView_friend = (ListView) findViewById(R.id.listView_friend);
		// The adapter gets LIST_IM directly, the same field initData later assigns to list, so
		// both see one list.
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
		textView_title.setText("照片分享");
		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlbumShareToFriend.this.finish();
					}
				});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mSelectFriendAdapter.getPositionForSection(s
						.charAt(0));
				// Jumps to the first friend whose sort letter matches the touched letter; -1 means
				// there is no such friend, so the list stays where it is.
				if (position != -1) {
					listView_friend.setSelection(position);
				}

			}
		});
		check_select_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking select-all marks every bean. Unchecking clears them all unless
						// the uncheck came from a single row.
						if (isChecked) {
							for (MyFriendBean myFriendBean : list) {
								myFriendBean.select = true;
							}
						} else {

							if (isSingleunChecked) {
								isSingleunChecked = false;
								return;
							}
							for (MyFriendBean myFriendBean : list) {
								myFriendBean.select = false;
							}
						}
						// adddate points the adapter at list again, notifyDataSetChanged redraws
						// the boxes from the select flags, and then initselect rebuilds data.
						mSelectFriendAdapter.adddate(list);
						mSelectFriendAdapter.notifyDataSetChanged();
						// initselect calls setChecked on this same box, but CompoundButton only
						// fires the listener when the state changes, so the calls stop after one
						// round.
						initselect();
					}
				});
	}

	private void initData() {
		token = sharedPreferencesUtils.getValue("token");
		list = MyActivityManager.LIST_IM;
		if (TextUtils.isEmpty(uid)) {
			uidorcid = cid;
		} else if (TextUtils.isEmpty(cid)) {
			uidorcid = uid;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the row position and arg1 the row view; the bean and its checkbox are toggled
		// together without notifying the adapter.
		CheckBox cb = (CheckBox) arg1.findViewById(R.id.check_select);
		MyFriendBean myFriendBean = list.get(arg2);
		if (myFriendBean.getSelect()) {
			myFriendBean.setSelect(false);
			cb.setChecked(false);
			// Example: all three friends are selected and one is tapped off. The flag is set
			// first, so the select-all listener returns without clearing the other two.
			if (check_select_all.isChecked()) {
				isSingleunChecked = true;
				check_select_all.setChecked(false);
			}
		} else {
			myFriendBean.setSelect(true);
			cb.setChecked(true);
		}
		initselect();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_ok:
			sendTraceShare();
			// finish runs right after the send loop, once every message has been handed to
			// EMChatManager.
			finish();
			break;
		}
	}

	private void sendTraceShare() {
		// One message per selected id; an empty data list sends nothing.
		for (int i = 0; i < data.size(); i++) {
			toChatUsername = data.get(i);
			// Each message is stored in the recipient's conversation and then sent.
			conversation = EMChatManager.getInstance().getConversation(
					toChatUsername);
			// A failure for one recipient is printed, and the loop moves on to the next id.
			try {
				EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.IMAGE);
				message.setReceipt(toChatUsername);
				ImageMessageBody body = new ImageMessageBody(
						new File(filePath));
				message.addBody(body);
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Row adapter with alphabetical section lookup; a row shows a letter header only when it is
	 * the first friend with that letter.
	 */
	class SelectFriendAdapter extends BaseAdapter implements SectionIndexer {
		List<Boolean> mChecked;
		private List<MyFriendBean> list;

		public SelectFriendAdapter(AlbumShareToFriend deleteShare,
				List<MyFriendBean> list) {
			this.list = list;
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
				mChecked.add(false);
			}
		}

		/**
		 * Only swaps the backing list; callers must call notifyDataSetChanged afterwards for the
		 * rows to update.
		 */
		public void adddate(List<MyFriendBean> list) {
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
			// Reuses the inflated row and its ViewHolder when convertView is given, so the
			// findViewById lookups run only once per row view.
			ViewHolder viewHolder = null;
			MyFriendBean myFriendBean = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AlbumShareToFriend.this)
						.inflate(R.layout.item_list_myfriend, null);
				viewHolder.friendpicture = (ImageView) convertView
						.findViewById(R.id.friendpicture);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.check_select = (CheckBox) convertView
						.findViewById(R.id.check_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// Example: sort letters A, A, B give headers at positions 0 and 2 only.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(myFriendBean.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(
					list.get(position).getPortraitUrl(),
					viewHolder.friendpicture,
					MyActivityManager.getInstance().getDefaultDisplayOptions());
			viewHolder.name.setText(myFriendBean.getNickname());
			// The box state always comes from the bean, so a recycled row does not keep the
			// previous row's check.
			viewHolder.check_select.setChecked(myFriendBean.select);
			return convertView;

		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the character code of the first sort letter, so B gives 66; sort letters
			// must be non-empty.
			return list.get(position).getSortLetters().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose upper-cased first sort letter equals section;
			// returns -1 if no row matches.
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

		public class ViewHolder {
			/** 分类的首字母 */
			TextView tvLetter;
			ImageView friendpicture;
			TextView name;
			CheckBox check_select;
		}
	}

	/**
	 * Rebuilds data from the select flags, then checks select-all only when every friend is
	 * selected. With three friends and two selected, data holds two ids and the box is unchecked.
	 * An empty list counts as all selected, since 0 equals 0.
	 */
	private void initselect() {
		if (data != null) {
			data.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).select) {
				data.add(list.get(i).getFid());
			}
		}
		if (data.size() == list.size()) {
			check_select_all.setChecked(true);
		} else {
			check_select_all.setChecked(false);
		}
	}
}
