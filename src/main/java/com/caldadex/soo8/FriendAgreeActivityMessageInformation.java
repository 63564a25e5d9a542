/*
 * Holds one friend request or answer message. All values are fixed by the constructor, and only
 * the flag can change afterwards, through setFlag.
 */
package com.caldadex.soo8;

/**
 * A friend request or answer message (JsonUtils.getFriendAgreeActivityMessage).
 */
public class FriendAgreeActivityMessageInformation {

	private String mid;
	private String title;
	private String text;
	private String msgType;
	private String date;
	private String flag;
	private String friendId;
	private String portraitUrl;
	private String fid;
	private String id;
	private String portraitUid;

	/**
	 * Eleven Strings stored in order and as given. Swapping two of them compiles, so the order
	 * must match the fields.
	 */
	public FriendAgreeActivityMessageInformation(String mid, String title, String text, String msgType,
			String date, String flag, String friendId, String portraitUrl, String fid, String id,
			String portraitUid) {
		this.mid = mid;
		this.title = title;
		this.text = text;
		this.msgType = msgType;
		this.date = date;
		this.flag = flag;
		this.friendId = friendId;
		this.portraitUrl = portraitUrl;
		this.fid = fid;
		this.id = id;
		this.portraitUid = portraitUid;
	}

	public String getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getDate() {
		return date;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * flag is the only value that can change, so an object already held in a list can be updated
	 * in place.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public String getPortraitUid() {
		return portraitUid;
	}
}
