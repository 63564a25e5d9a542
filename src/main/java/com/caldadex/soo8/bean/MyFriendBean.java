/*
 * Holds one friend entry: display and identity strings, a select flag, and a run of int fields.
 * Most display strings have getters, but none of the int fields does, so those values are set and
 * kept yet cannot be read back through this class.
 */
package com.caldadex.soo8.bean;

/**
 * A friend in the friend list (JsonUtils.getFriendList); the numeric values are read with optInt.
 */
public class MyFriendBean {

	private String portraitUrl;
	/**
	 * Every int field defaults to 0, which is also the value optInt yields when a key is absent,
	 * so a missing value and a real 0 look the same.
	 */
	private int dataStatue;
	private int dataId;
	private int uid;
	private int username;
	private int password;
	private int portrait;
	private int region;
	private int signature;
	private int creationtime;
	private int state;
	private int token;
	private int query;
	private int startNum;
	private int num;
	private int pageSize;
	private int endNum;
	private int sorting;
	private int note;
	/**
	 * noteName is a String and separate from the int note field above; each is set on its own.
	 */
	private String noteName;
	private int id;
	private String friendid;
	private String fid;
	private String nickname;
	/**
	 * gender has a setter only.
	 */
	private String gender;
	private String phone;
	/**
	 * Public and also reachable through getSelect and setSelect, so it can be changed either way;
	 * it starts false.
	 */
	public boolean select;
	/**
	 * Only stored and returned; nothing in this class computes it.
	 */
	private String sortLetters;

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public void setDataStatue(int dataStatue) {
		this.dataStatue = dataStatue;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUsername(int username) {
		this.username = username;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public void setPortrait(int portrait) {
		this.portrait = portrait;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public void setSignature(int signature) {
		this.signature = signature;
	}

	public void setCreationtime(int creationtime) {
		this.creationtime = creationtime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setQuery(int query) {
		this.query = query;
	}

	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setEndNum(int endNum) {
		this.endNum = endNum;
	}

	public void setSorting(int sorting) {
		this.sorting = sorting;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
