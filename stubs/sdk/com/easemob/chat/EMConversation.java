/*
 * Stand-in for the Easemob SDK's EMConversation: the messages with one user or in one group,
 * kept in memory, with the count of received messages not yet read.
 */
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
	private boolean isGroup;
	int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	/** Adds a message unless it is here already (sending one added before); a group-chat message makes this a group conversation. */
	public void addMessage(EMMessage message) {
		if (messages.contains(message)) {
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			isGroup = true;
		}
		messages.add(message);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** Marks every message of this conversation as read. */
	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}
