/*
 * Holds one share entry for a care as thirteen string fields, each filled through a setter. uid,
 * overdue and type can only be set, while the others also have getters.
 */
package com.caldadex.soo8.bean;

/**
 * A friend a care is shared with (JsonUtils.getCareShareFriends).
 */
public class SAddressOffInformation {

	private String fid;
	private String uid;
	private String note;
	private String friendid;
	/**
	 * overdue is stored as the given text only, with no date parsing.
	 */
	private String overdue;
	private String phone;
	/**
	 * isshare, state and isgroup are flags kept as strings; callers must compare the text
	 * themselves, since nothing here parses them.
	 */
	private String isshare;
	private String portraitUrl;
	private String nickname;
	private String type;
	private String sid;
	private String state;
	private String isgroup;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}
}
