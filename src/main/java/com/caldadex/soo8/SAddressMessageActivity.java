/*
 * Shows a list screen whose first row is the signed-in user, followed by care entries and recent
 * chat conversations, and sends row taps to location, device-settings or camera screens.
 * Conversations are read from EMChatManager on a background thread, sorted newest-first with the
 * userID conversation pinned on top, and handed to the main thread through the Handler as what
 * 102, where they may first be pruned of non-friends. Care entries arrive through UpdateCare as
 * what 101 and are parsed into the static list_care, which the click handlers index as position-1.
 * Receivers registered in onResume and unregistered in onPause reload conversations on new
 * messages and on command messages whose deleteState is "1". State is shared through static fields
 * here and the flag_deletefriend and flag_addData flags on SoueightActivity.
 */
package com.caldadex.soo8;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.qqzm.ipcui.SplashScreen;
import com.caldadex.easemob.chatuidemo.activity.ChatActivity;
import com.caldadex.easemob.chatuidemo.db.InviteMessgeDao;
import com.caldadex.easemob.chatuidemo.utils.CommonUtils;
import com.caldadex.soo8.myinformation.MyCareLocationSouActivity;
import com.caldadex.soo8.myinformation.MyFriendLocationSouActivity;
import com.caldadex.soo8.myinformation.MyselfLocationSouActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.JsonNet;
import com.caldadex.soo8.utils.JsonUtils;
import com.caldadex.soo8.utils.MyActivityManager;
import com.caldadex.soo8.utils.PublicMethodUtils;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.caldadex.soo8.utils.ToastUtil;
import com.caldadex.soo8.zxing.view.DeleteShareDialogForAddress;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's UpdateCare callback so the adapter can ask this activity to reload care
 * entries.
 */
public class SAddressMessageActivity extends BaseActivity implements  View.OnClickListener, AddressMessageAdapter.UpdateCareListener{

	/**
	 * Intent action checked by the receiver field; for this action, a non-null but empty list_care
	 * makes it return early.
	 */
	public static final String QUERST_ADDRESS = "com.caldadex.soo8.action.QUERST_ADDRESS";
	private static final String TAG = "FragmentAddress";
	/**
	 * A conversation with this user name is pinned first when sorting, and pruning is skipped
	 * entirely while the signed-in uid equals it (case-insensitive).
	 */
	public static final String userID = "1524b4adcfc04667b33e133df05fd4c1";
	public static String me_uid_str = null;
	private Context context;
	private TextView textView_title;
	private ImageView imageView_back;
	private TextView imageView_information;
	private ListView listview;
	private AddressMessageAdapter addressAdapter;
	//弹出窗口属性
	private PopupWindow selectPopupWindow;			// 点击头像显示的弹出框
	private SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
	private NewMessageBroadcastReceiver msgReceiver;
	private CmdMessageReceiver cmdMessageReceiver;
	public boolean isShowCheckBox = false;
	/**
	 * Static, so it outlives this activity; row N of the list maps to list_care.get(N-1) because
	 * row 0 is the user's own entry.
	 */
	private static List<AddressCareInformation> list_care;
	private InputMethodManager inputMethodManager;

	/**
	 * Written only on the main thread in handleMessage, then shrunk in place by
	 * deleteUselessConversation.
	 */
	public static List<EMConversation> conversationList;

	/**
	 * Created during activity construction with no Looper argument, so it runs on the main thread;
	 * each message, including the 200 failure code, dismisses the progress dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 102://环信加载
				@SuppressWarnings("unchecked")
				List<EMConversation> emConversations = (List<EMConversation>)msg.obj;
				conversationList = emConversations;
				// The flag is set by onResume and the message receiver, so pruning runs at most
				// once per setting and is then cleared.
				if(SoueightActivity.flag_deletefriend){
						deleteUselessConversation();
						SoueightActivity.flag_deletefriend = false;
				}
				addressAdapter.updataEMConversation(conversationList);
				addressAdapter.notifyDataSetChanged();
				break;
			case 101://关爱对象
				// Only stores the parsed list; the adapter is not notified here.
				list_care = JsonUtils.getAddressCare((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	public static Context mContext;
	private boolean isRegFilter;
	private MainCareInformation user;
	private DeleteShareDialogForAddress shareDialog;
	private String camerapassword;//软件打开摄像头

	/**
	 * Besides the early return for QUERST_ADDRESS, only the notification action with type
	 * "friends" (case-insensitive) has an effect: a conversation reload.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (QUERST_ADDRESS.equals(action)) {
					if (list_care != null && list_care.size()<=0) {
						return;
					}
			}
			if ("com.caldadex.soo8.action.ACTION_NOTIFICATION".equals(action)) {
				String type = intent.getStringExtra("type");
				if( !TextUtils.isEmpty(type) &&type.equalsIgnoreCase("friends")){
					refresh();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		addActionBarAction(this);
		context = this;
		mContext = context;
		imageView_back = (ImageView)findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		imageView_information = (TextView)findViewById(R.id.imageView_information);
		imageView_information.setOnClickListener(this);
		textView_title = (TextView)findViewById(R.id.textView_title);
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText("位信");
		// init must run first because it builds the list and adapter; initData then builds the
		// user object read when row 0 is tapped.
		init();
		initData();
	}

	/**
	 * Builds the signed-in user's entry from saved preferences, with type MOBILE.
	 */
	private void initData() {
		user = new MainCareInformation();
		user.setDeviceId(sharedPreferencesUtils.getValue("phone"));
		user.setUid(sharedPreferencesUtils.getValue("uid"));
		user.setPortraitUrl(sharedPreferencesUtils.getValue("portraitUrl"));
		// For example, a nickname "F1234567890" (starts with F, 11 characters) together with a
		// valid mobile phone makes the phone number the display name; otherwise the nickname is
		// used.
		if (sharedPreferencesUtils.getValue("nickname").startsWith("F")&&sharedPreferencesUtils.getValue("nickname").length() == 11&&PublicMethodUtils.isMobileNum(sharedPreferencesUtils.getValue("phone"))) {
			user.setCareName(sharedPreferencesUtils.getValue("phone"));
		}else {
			user.setCareName(sharedPreferencesUtils.getValue("nickname"));
		}
		user.setType("MOBILE");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces the load triggered by refresh to prune conversations with non-friends.
		SoueightActivity.flag_deletefriend = true;
		refresh();
		MobclickAgent.onPageStart(TAG);
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 lets this receiver see the ordered broadcast before lower-priority receivers,
		// which matters because it may abort it.
		intentFilter.setPriority(3);
		// Stays false while this screen is visible; onStop sets it back to true.
		SoueightActivity.flag_addData = false;
		registerReceiver(msgReceiver, intentFilter);

		cmdMessageReceiver = new CmdMessageReceiver();
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
	}

	@SuppressLint("NewApi")
	private void init() {
		listview = (ListView)findViewById(R.id.listView);
		View popView = LayoutInflater.from(context).inflate(R.layout.soueightaddressselectpopup, null);
		selectPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addressAdapter = new AddressMessageAdapter(context, selectPopupWindow, popView);
		listview.setAdapter(addressAdapter);
		// A View keeps only one click listener, so this replaces the one set in onCreate and back
		// goes straight to finish.
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			    	// Row 0 is always the signed-in user and opens their own location screen.
			    	if(position==0){
			    		SoueightActivity.entryFriendLocation(SAddressMessageActivity.this, user, MyselfLocationSouActivity.class);
			    	}else{
			    		// With checkboxes shown, rows 1..size are care entries and row size+1
			    		// opens device settings; e.g. with 3 entries, rows 1-3 map to
			    		// list_care[0..2], row 4 opens settings and rows above 4 do nothing.
			    		if (addressAdapter.isShowCheckBox()&&list_care!=null &&position > list_care.size()) {
				    		if (position==list_care.size() + 1) {// 设置
				    			Intent intent = new Intent(context,
				    					MyDevicesActivity.class);
				    			startActivity(intent);
				    		}

			    		} else if(!addressAdapter.isShowCheckBox()){
			    			// Without checkboxes, only row 1 reacts and opens device settings.
			    			if (position==1) {// 设置
				    			Intent intent = new Intent(context,
				    					MyDevicesActivity.class);
				    			startActivity(intent);
				    		}

			    		}else{
			    			final int j=position-1;
			    			final AddressCareInformation bean=list_care.get(j);
			    			camerapassword=bean.getPassword();
			    			Log.d("0619", bean.toString());
				    		// MATERIAL entries open the camera splash screen with coding as "ID",
				    		// but only when the entry is the user's own or has no password;
				    		// otherwise the tap does nothing.
				    		if(bean.getGenre().equals("MATERIAL")){
				    			if(bean.getIsMy().equals("true")||TextUtils.isEmpty(camerapassword)){
				    				if(TextUtils.isEmpty(bean.getCoding())){
										ToastUtil.toast(context, "获取开通信息失败");
				    				}else{
				    					final Intent i;
				    					i = new Intent(context,SplashScreen.class);
										i.putExtra("ID", bean.getCoding());
				    					context.startActivity(i);
				    				}
				    			}
				    		}else{
				    			// Other entries open the care-location screen only while this
				    			// activity's own isShowCheckBox is false; the cid goes out under
				    			// both "cid" and "fid".
				    			if(!isShowCheckBox){
				    				Intent intent_mycarelocationactivity = new Intent(context, MyCareLocationSouActivity.class);
				    				intent_mycarelocationactivity.putExtra("CAR_PERSON", list_care.get(position-1).getGenre());
				    				intent_mycarelocationactivity.putExtra("CareName", list_care.get(position-1).getCareName());
				    				intent_mycarelocationactivity.putExtra("cid", list_care.get(position-1).getCid());
				    				intent_mycarelocationactivity.putExtra("coding", list_care.get(position-1).getCoding());
				    				intent_mycarelocationactivity.putExtra("sid", list_care.get(position-1).getSid());
				    				intent_mycarelocationactivity.putExtra("fid", list_care.get(position-1).getCid());
				    				intent_mycarelocationactivity.putExtra("deviceid", list_care.get(position-1).getDeviceid());
				    				intent_mycarelocationactivity.putExtra("portraitUrl", list_care.get(position-1).getPortraitUrl());
				    				intent_mycarelocationactivity.putExtra("licensePlateNumber", list_care.get(position-1).getLicensePlateNumber());
				    				intent_mycarelocationactivity.putExtra("token", list_care.get(position-1).getToken());
				    				intent_mycarelocationactivity.putExtra("note", list_care.get(position-1).getNote());
				    				// flagClick is true only for the exact string "true".
				    				if(list_care.get(position-1).getIsMy().equals("true")){
				    					intent_mycarelocationactivity.putExtra("flagClick", true);
				    				}else {
				    					intent_mycarelocationactivity.putExtra("flagClick", false);
				    				}
				    				intent_mycarelocationactivity.putExtra("uid", list_care.get(position-1).getUid());
				    				intent_mycarelocationactivity.putExtra("nickName", list_care.get(position-1).getNickname());
				    				intent_mycarelocationactivity.putExtra("phone", list_care.get(position-1).getPhone());
				    				startActivity(intent_mycarelocationactivity);

				    			}
				    		}
			    		}

			    	}
				}
			});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position,long id) {
				// One dialog instance is reused; its title and listener are reset on every long
				// press so the listener captures the current position.
				if (shareDialog == null) {
					shareDialog = new DeleteShareDialogForAddress(context);
				}
				shareDialog.setTitle("取消分享");
				shareDialog.setOnClickListener(new DeleteShareDialogForAddress.OnDeleteBtnClickListener() {
					@Override
					public void onDeleteShareOk() {
						Intent intents = new Intent();
						// Row 0 cancels sharing for the user's own phone (MOBILE with uid); other
						// rows cancel for the care entry's cid as EQUIPMENT.
						if(position==0){
							String uid = sharedPreferencesUtils.getValue("uid");
							intents.putExtra("type", "MOBILE");
							intents.putExtra("uid", uid);
							intents.setClass(context,SAddressOffActivity.class);
						}else{
							AddressCareInformation bean = list_care.get(position-1);
							String cid =bean.getCid();
							intents.putExtra("type", "EQUIPMENT");
							intents.putExtra("cid", cid);
							intents.setClass(context,SAddressOffActivity.class);
						}
						startActivity(intents);
					}

					@Override
					public void onDeleteShareCancel() {
						if(shareDialog!=null){
							shareDialog.dismiss();
						}
					}
				});

				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the screen as stopped for whoever reads flag_addData.
		SoueightActivity.flag_addData = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_information:
			Intent ll_phone = new Intent(this, SouFriendActivity.class);
			startActivity(ll_phone);
			break;
		case R.id.imageView_address:// 打开好友定位
			Intent intent_mycarelocationactivity = new Intent(context, MyFriendLocationSouActivity.class);
			intent_mycarelocationactivity.putExtra("Nickname", sharedPreferencesUtils.getValue("nickname"));
			// Passes the user's own uid as both Fid and friendid.
			intent_mycarelocationactivity.putExtra("Fid", sharedPreferencesUtils.getValue("uid"));
			intent_mycarelocationactivity.putExtra("friendid", sharedPreferencesUtils.getValue("uid"));
			intent_mycarelocationactivity.putExtra("phone", sharedPreferencesUtils.getValue("phone"));
			intent_mycarelocationactivity.putExtra("portraitUrl", sharedPreferencesUtils.getValue("portraitUrl"));
			startActivity(intent_mycarelocationactivity);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; new receiver objects are made on each resume,
		// so each pause must release them.
		unregisterReceiver(msgReceiver);
		unregisterReceiver(cmdMessageReceiver);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * For each single chat, scans LIST_IM for a friend whose fid equals the conversation's user
	 * name; with no match it deletes the conversation and its invite messages, except for the
	 * user's own uid. An empty LIST_IM leaves the inner loop unrun, so nothing is deleted.
	 * Example: friends [a,b], conversations [a,x]: x misses a, then misses b at the last index, so
	 * x is deleted.
	 */
	private void deleteUselessConversation() {
		int friendListSize;//我的好友个数
		String uid;//我的好友uid
		if(MyActivityManager.LIST_IM!=null && conversationList!=null){
			friendListSize = MyActivityManager.LIST_IM.size();
			if(!sharedPreferencesUtils.getUid().equalsIgnoreCase(userID)){
				for (int j = 0; j < conversationList.size(); j++) {
						boolean isGroup = conversationList.get(j).getIsGroup();
						if(!isGroup){
							String userName = conversationList.get(j).getUserName();
							for (int i = 0; i < friendListSize; i++) {
								uid = MyActivityManager.LIST_IM.get(i).getFid();
								if (userName.equals(uid)) {
									break;
								}
								// Reached only after the last friend has been checked without a
								// match.
								if (i == friendListSize - 1) {
									// 不能删除自己的会话
									if(userName.equals(SharedPreferencesUtils.getInstance(null).getUid())){
										break;
									}
									EMChatManager.getInstance().deleteConversation(userName,false);
									InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
									inviteMessgeDao.deleteMessage(userName);
									conversationList.remove(j);
									// 删除后下一项移到当前位置，需重新检查
									j--;
									// The adapter gets the shrunken list after each removal;
									// notifyDataSetChanged follows in the handler.
									addressAdapter.updataEMConversation(conversationList);
								}
							}
						}
					}
			}
		}
	}

	private void refresh() {
		loadConversationsWithRecentChat();
	}

	/**
	 * Conversations with no messages are dropped before sorting, and the result is posted as what
	 * 102 for the main thread.
	 */
	private void loadConversationsWithRecentChat() {
		new Thread() {
			@Override
			public void run() {
				Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
				List<EMConversation> emconversations = new ArrayList<EMConversation>();
				Iterator<EMConversation> iterator = conversations.values().iterator();
				while (iterator.hasNext()) {
					EMConversation conversation = iterator.next();
					if (conversation.getAllMessages().size() == 0) {
						continue;
					}
					emconversations.add(conversation);
				}
				sortConversationByLastChatTime(emconversations);
				Message mes = new Message();
				mes.what = 102;
				mes.obj = emconversations;
				handler.sendMessage(mes);
			}
		}.start();
	}

	/**
	 * 根据最后一条消息的时间排序
	 *
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Orders by last message time, newest first: con1 at 100 and con2 at 200 returns 1,
		// putting con2 ahead. A userID conversation as con1 returns -1 and as con2 returns 1,
		// pushing it forward.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {
				int res = -1;
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// 不用排序
				if (con1.getUserName().equals(userID)) {
					return res;
				}
				if (con2.getUserName().equals(userID)) {
					return 1;
				}

				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					res = 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					res = 1;
				}
				return res;
			}
		});

		if(conversationList==null){
			return;
		}
		int conversationListSize = conversationList.size();

		if( conversationListSize ==0 || conversationList.get(0).equals(userID)){
			return;
		}

		// Moves a userID conversation found past index 0 to the front: [a, U, b] becomes [U, a, U,
		// b] after add, then remove(i+1) drops the shifted copy, giving [U, a, b].
		for (int i = 1; i < conversationListSize; i++) {
			if (conversationList.get(i).getUserName().equalsIgnoreCase(userID)) {
				conversationList.add(0, conversationList.get(i));
				conversationList.remove(i+1);
				return;
			}
		}
	}

	/**
	 * 接收消息广播
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			// A message the open ChatActivity is showing as a group chat returns before abort, so
			// ChatActivity still receives the broadcast.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (ChatActivity.activityInstance != null && message.getChatType() == EMMessage.ChatType.GroupChat
					&& message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
				return;
			}
			// 终止广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();
			// An accepted friend request appends the sender to list_careInformation and clears
			// flag_deletefriend, so the next load skips pruning; any other message sets it.
			boolean friendagree = message.getBooleanAttribute("friendagree", false);
			String nickname = message.getStringAttribute("nickname", "");
			if (friendagree) {
				MainCareInformation information = new MainCareInformation();
				information.setFid(message.getUserName());
				information.setAddress("  ");
				information.setNickName(nickname);
				MyActivityManager.list_careInformation.add(information);
				SoueightActivity.flag_deletefriend = false;
			}else{
				SoueightActivity.flag_deletefriend = true;
			}

			// When isLoad is "true" and the message digest has one of the two share phrases,
			// pruning is re-enabled and the sender is appended as well.
			String isload = message.getStringAttribute("isLoad", "");
			if(isload!=null && isload.equals("true")){

				String ticker = CommonUtils.getMessageDigest(message,
						SAddressMessageActivity.this);
				if(!TextUtils.isEmpty(ticker) && (ticker.contains("分享位置给你")||ticker.contains("同意分享请求"))){
					SoueightActivity.flag_deletefriend = true;
					MainCareInformation information = new MainCareInformation();
					information.setFid(message.getUserName());
					information.setAddress("  ");
					information.setNickName(nickname);
					MyActivityManager.list_careInformation.add(information);
				}
			}
			// Every message that gets past the group-chat check reloads the conversation list.
			refresh();
		}

	}


  	/**
	 * 透传监听
	 */
	private class CmdMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("datasou", "收到透传消息");
			// 获取cmd message对象
			EMMessage message = intent.getParcelableExtra("message");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();

			// Only the deleteState attribute is acted on: "1" clears the whole conversation with
			// the sender, then reloads.
			String action = cmdMsgBody.action;//获取自定义action
				String messageAttribute = message.getStringAttribute("deleteState", "");
				if("1".equals(messageAttribute)){
					EMChatManager.getInstance().clearConversation(message.getUserName());
					refresh();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch anywhere closes the popup before normal dispatch, so the touch itself still
		// reaches its view.
		if(  selectPopupWindow != null   && selectPopupWindow.isShowing()){
			selectPopupWindow.dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showNotice() {
		// Badge shows only when "friendmessage" is "1"; the default "0" hides it, and INVISIBLE
		// keeps its layout space.
		if(sharedPreferencesUtils.getData("friendmessage", "0").equals("1")){
			findViewById(R.id.unread_msg_number).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.unread_msg_number).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void UpdateCare() {
		// Offline, no request is sent and list_care keeps its previous value.
		if(PublicMethodUtils.isNetworkAvalible(context)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", sharedPreferencesUtils.getValue("token"));
			// Asks for entries 0 to 50 using the saved token.
			params.put("startNum", "0");
			params.put("endNum", "50");
			new Thread() {
				@Override
				public void run() {
					Message message;
					try {
						// 使用POST方法获取位信相关信息
						String dataByPost = JsonNet.getDataByPost("http://203.0.113.10/m/care/search", params, "utf-8", true, conn);
						Log.d("dataByPost获取位信关爱对象信息--->>>", dataByPost);
						// Success posts the raw response as what 101; any exception posts 200,
						// which the handler treats only as a dialog dismissal.
						message = handler.obtainMessage(101, dataByPost);
					} catch (Exception e) {
						e.printStackTrace();
						message = handler.obtainMessage(200);
					}
					handler.sendMessage(message);
				}
			}.start();
		}
	}

}
