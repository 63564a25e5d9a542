/*
 * Stand-in for the Easemob SDK's EMChatManager. The Easemob service can't be had, so this keeps
 * the chat in memory inside the app: the logged-in user, that user's conversations (keyed by
 * user id or group id; each user's are kept across logout for the life of the process),
 * sending (stored with status SUCCESS, or FAIL when not logged in), unread counts, deleting and
 * clearing. receiveMessage is how a message from another user arrives: it is stored and
 * announced with the ordered broadcasts the app's receivers listen for.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	/** Replaced by EMChat.init: a new app process starts with an empty chat memory. */
	static EMChatManager instance = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";
	private static final String CMD_MESSAGE_ACTION = "easemob.cmdmsg";

	Context appContext;
	private String currentUser;
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<String, Hashtable<String, EMConversation>>();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Any password succeeds and the callback runs at once on the caller's thread; the Easemob SDK
	 * logs in asynchronously against its server.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		conversations = conversationsByUser.get(username);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			conversationsByUser.put(username, conversations);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized void logout(EMCallBack callback) {
		currentUser = null;
		conversations = new Hashtable<String, EMConversation>();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	/** Called when a screen comes to the front; the stand-in posts no notifications to clear. */
	public void activityResumed() {
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** A copy, so callers may iterate it on another thread. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public synchronized boolean deleteConversation(String username, boolean isGroup) {
		return conversations.remove(username) != null;
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation != null) {
			conversation.clear();
		}
		return conversation != null;
	}

	/**
	 * Sends as the logged-in user. The message is kept in its conversation (CMD messages are not
	 * kept) with status SUCCESS, or FAIL when nobody is logged in.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		// The callback below runs before this method returns, on the caller's thread; the Easemob
		// SDK sends in the background.
		synchronized (this) {
			message.from = currentUser;
			message.direct = EMMessage.Direct.SEND;
			message.status = currentUser != null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
			if (message.getType() != EMMessage.Type.CMD) {
				getConversation(message.getTo()).addMessage(message);
			}
		}
		if (callback == null) {
			return;
		}
		if (message.status == EMMessage.Status.SUCCESS) {
			callback.onSuccess();
		} else {
			callback.onError(-1, "not logged in");
		}
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		sendMessage(message, null);
		if (message.status == EMMessage.Status.FAIL) {
			throw new EaseMobException("not logged in");
		}
	}

	/**
	 * Stand-in only: a message from another user arrives (set its sender with setFrom, and for a
	 * group message its chat type and group id with setChatType/setReceipt). It is stored as an
	 * unread received message and announced with an ordered broadcast: CMD messages on
	 * getCmdMessageBroadcastAction() with extras "msgid" and "message" (not stored), others on
	 * getNewMessageBroadcastAction() with extras "msgid", "from" and "type".
	 */
	public void receiveMessage(EMMessage message) {
		Intent intent;
		synchronized (this) {
			message.direct = EMMessage.Direct.RECEIVE;
			message.status = EMMessage.Status.SUCCESS;
			if (message.to == null) {
				message.to = currentUser;
			}
			if (message.getType() == EMMessage.Type.CMD) {
				intent = new Intent(getCmdMessageBroadcastAction()).putExtra("message", message);
			} else {
				EMConversation conversation = getConversation(message.getUserName());
				conversation.addMessage(message);
				conversation.unreadMsgCount++;
				intent = new Intent(getNewMessageBroadcastAction())
						.putExtra("from", message.getFrom())
						.putExtra("type", message.getType().ordinal());
			}
		}
		intent.putExtra("msgid", message.getMsgId());
		appContext.sendOrderedBroadcast(intent, null);
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public String getCmdMessageBroadcastAction() {
		return CMD_MESSAGE_ACTION;
	}
}
