/*
 * Stand-in for the Easemob SDK's EMMessage: one chat message (type, single or group chat,
 * direction, send status, sender, receiver, time, body and string attributes).
 * Parcelable because the CMD broadcast carries it as the extra "message".
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { SUCCESS, FAIL, CREATE }

	public Direct direct;
	public Status status;
	Type type;
	ChatType chatType = ChatType.Chat;
	String msgId;
	String from;
	String to;
	long msgTime;
	MessageBody body;
	final HashMap<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	/** Sender of a message that arrives through EMChatManager.receiveMessage. */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** Sets the receiver: a user id, or the group id for a group chat. */
	public void setReceipt(String to) {
		this.to = to;
	}

	/** The conversation this message belongs to: the group, or the other user. */
	public String getUserName() {
		return (chatType == ChatType.GroupChat || direct == Direct.SEND) ? to : from;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof String)) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return (String) value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	/**
	 * Only setAttribute(String, String) exists in this stub and a parcel carries back only what it
	 * wrote, so no Boolean is ever stored and this always returns defaultValue; the SDK also has a
	 * boolean setAttribute, whose values this would return.
	 */
	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(type.name());
		dest.writeString(chatType.name());
		dest.writeString(direct.name());
		dest.writeString(status.name());
		dest.writeString(from);
		dest.writeString(to);
		dest.writeLong(msgTime);
		dest.writeMap(attributes);
		dest.writeSerializable(body);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage message = new EMMessage();
			message.msgId = in.readString();
			message.type = Type.valueOf(in.readString());
			message.chatType = ChatType.valueOf(in.readString());
			message.direct = Direct.valueOf(in.readString());
			message.status = Status.valueOf(in.readString());
			message.from = in.readString();
			message.to = in.readString();
			message.msgTime = in.readLong();
			in.readMap(message.attributes, EMMessage.class.getClassLoader());
			message.body = (MessageBody) in.readSerializable();
			return message;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
