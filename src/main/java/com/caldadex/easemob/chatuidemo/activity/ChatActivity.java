/*
 * Builds one chat from the intent: onCreate picks the conversation id (toChatUsername) and title,
 * loads the SDK conversation and lists its messages through an ArrayAdapter over that
 * conversation's message list. Sending and incoming messages never add to the adapter; they call
 * notifyDataSetChanged on it. The receiver is registered in onResume and removed in onPause, so
 * the list refreshes live only while the screen is in front. onCreate must have set
 * toChatUsername, conversation and adapter before the receiver can run.
 */
package com.caldadex.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.easemob.chatuidemo.utils.CommonUtils;
import com.caldadex.easemob.chatuidemo.utils.SmileUtils;
import com.caldadex.soo8.R;
import com.caldadex.soo8.TrajectoryListActivity;
import com.caldadex.soo8.utils.BaseActivity;
import com.caldadex.soo8.utils.SharedPreferencesUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

/**
 * Chat with one user (extras uid, nickname, portraitUrl, fid, friendid, chatType 1) or in a
 * group (startChatActivity: chatType 2, groupId, groupName, groupPortraitUrl). Shows the
 * conversation's messages, sends text messages and the messages of mine another screen only
 * added to it (AlbumShareToFriend), opens shared videos and traces and marks the conversation
 * read. Group messages carry groupName/groupPortraitUrl, which the conversation list shows; every
 * message carries my nickname/portraitUrl.
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Passed as the "chatType" extra; onCreate treats any value other than 2, or a missing extra,
	 * as a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed, so an old instance finishing after a newer one was created leaves the newer
	 * reference in place.
	 */
	public static ChatActivity activityInstance = null;

	private int chatType;
	/**
	 * The groupId in a group, the peer's uid otherwise; it keys the conversation, is the receipt
	 * of every sent message and is matched against incoming messages in the receiver.
	 */
	private String toChatUsername;
	/**
	 * groupName or the peer's nickname; besides the header it is the fallback sender name in
	 * single chats and the groupName attribute on group messages.
	 */
	private String title;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;
	private EditText editText;
	/**
	 * A new receiver is made on every onResume, so the one removed in onPause is always the one
	 * registered last.
	 */
	private NewMessageBroadcastReceiver receiver;

	/**
	 * Only group chats are opened through this helper; a single chat needs uid and nickname extras
	 * instead.
	 */
	public static void startChatActivity(Context context, String groupId, String groupName, String groupPortraitUrl) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatType", CHATTYPE_GROUP);
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", groupName);
		intent.putExtra("groupPortraitUrl", groupPortraitUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		activityInstance = this;
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			title = getIntent().getStringExtra("groupName");
			// The group-details button is made visible only in this branch, and it passes the
			// groupId on to GroupDetailsActivity.
			View details = findViewById(R.id.chat_group_details);
			details.setVisibility(View.VISIBLE);
			details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ChatActivity.this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername));
				}
			});
		} else {
			toChatUsername = getIntent().getStringExtra("uid");
			title = getIntent().getStringExtra("nickname");
		}
		((TextView) findViewById(R.id.chat_title)).setText(title);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// The user is now looking at this conversation, so its unread count goes back to zero
		// before anything is shown.
		conversation.resetUnreadMsgCount();
		for (EMMessage message : conversation.getAllMessages()) {
			// Outgoing messages still in state CREATE were stored but never sent; send() stamps
			// them with this chat's attributes and sends them now.
			if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
				send(message);
			}
		}
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1, conversation.getAllMessages()) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				// Each row reads "sender: digest"; for example, a received "hi" with no nickname
				// attribute in a single chat titled Ann shows "Ann: hi". TextUtils.concat keeps
				// any spans of the Spannable.
				view.setText(TextUtils.concat(senderName(message), ": ", SmileUtils.getSmiledText(ChatActivity.this, CommonUtils.getMessageDigest(message, ChatActivity.this))));
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.chat_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both are tried on every tap. Each returns at once unless the message is its kind
				// (VIDEO type, or trace attribute "share"), so tapping a plain text does nothing.
				showVideo(adapter.getItem(position));
				showTrace(adapter.getItem(position));
			}
		});
		editText = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(editText.getText().toString());
			}
		});
	}

	/** A shared video message (VideoShareToFriend) opens in the video screen, which downloads it from its videourl. */
	private void showVideo(EMMessage message) {
		if (message.getType() != EMMessage.Type.VIDEO) {
			return;
		}
		Intent intent = new Intent(this, ChatVideoShowActivity.class);
		// Attributes missing from the message are passed as null extras.
		for (String key : new String[] { "address", "date", "time", "description", "latitude", "longitude", "videourl", "wxurl" }) {
			intent.putExtra(key, message.getStringAttribute(key, null));
		}
		// The same videourl value is passed a second time under the key remotepath.
		intent.putExtra("remotepath", message.getStringAttribute("videourl", null));
		startActivity(intent);
	}

	/** A shared trace (TrackShareActivity) plays the shared device over the shared hours, as the list of shared traces does. */
	private void showTrace(EMMessage message) {
		if (!"share".equals(message.getStringAttribute("trace", null))) {
			return;
		}
		Intent intent = new Intent(this, TrajectoryListActivity.class);
		intent.putExtra("fid", message.getFrom());
		// The attribute key is read as "nikeName" and handed on as careName.
		intent.putExtra("careName", message.getStringAttribute("nikeName", null));
		intent.putExtra("Time", message.getStringAttribute("time", null));
		// Message attributes startTime and endTime become the extras start_time and end_time.
		intent.putExtra("start_time", message.getStringAttribute("startTime", null));
		intent.putExtra("end_time", message.getStringAttribute("endTime", null));
		for (String key : new String[] { "deviceId", "genre", "phone", "Address", "Direction", "Latitude", "Longitude", "portraitUrl" }) {
			intent.putExtra(key, message.getStringAttribute(key, null));
		}
		startActivity(intent);
	}

	private String senderName(EMMessage message) {
		if (message.direct == EMMessage.Direct.SEND) {
			return getString(R.string.chat_me);
		}
		// Own messages show chat_me. Others use their nickname attribute, falling back to the
		// sender id in a group and to the title in a single chat.
		return message.getStringAttribute("nickname", chatType == CHATTYPE_GROUP ? message.getFrom() : title);
	}

	private void sendText(String text) {
		// Only the empty string is skipped; whitespace-only text is still sent.
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		send(message);
		// The box is cleared even when send() failed and showed its toast, so the typed text is
		// then lost.
		editText.setText("");
		adapter.notifyDataSetChanged();
	}

	/** Sends a message of mine in this chat with my nickname and portrait, in a group also its name and portrait. */
	private void send(EMMessage message) {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(this);
		// The chat type has to be set to GroupChat before sendMessage, and only in groups does the
		// message carry the group's name and portrait.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("groupName", title);
			message.setAttribute("groupPortraitUrl", getIntent().getStringExtra("groupPortraitUrl"));
		}
		message.setReceipt(toChatUsername);
		message.setAttribute("nickname", prefs.getValue("nickname"));
		message.setAttribute("portraitUrl", prefs.getValue("portraitUrl"));
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			Toast.makeText(this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new NewMessageBroadcastReceiver();
		// Priority 2 makes this receiver run before lower-priority receivers of the ordered
		// new-message broadcast, so its abortBroadcast hides messages of the open chat from them.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(2);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registration in onResume; a second unregister without a fresh register would
		// throw.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	/** A new message of this conversation is shown and marked read; others go on. */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id; an id the chat manager cannot resolve
			// gives null and is ignored.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// Messages for other conversations are not aborted, so receivers further down the
			// ordered broadcast still get them.
			if (message != null && toChatUsername.equals(message.getUserName())) {
				abortBroadcast();
				conversation.resetUnreadMsgCount();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
