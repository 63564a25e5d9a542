/*
 * Holds a recently viewed friend or care as fifteen string fields. toString turns the whole object
 * into JSON with a fresh Gson instance, so any code that logs or concatenates the bean gets JSON
 * rather than the default object text.
 */
package com.caldadex.soo8.bean;

import com.google.gson.Gson;

/**
 * A recently viewed friend or care; the list is kept in the preferences as JSON (toString) and read back with Gson.
 */
public class MyFriendLocationBean {

	private String cid;
	private String fid;
	private String friendid;
	private String nickname;
	private String note;
	private String careName;
	private String phone;
	private String portraitUrl;
	/**
	 * sid and carSpeed have setters but no getters; they still appear in the JSON, because Gson
	 * reads the fields directly rather than the accessors.
	 */
	private String sid;
	private String uid;
	private String genre;
	private String deviceid;
	private String licensePlateNumber;
	private String carSpeed;
	/**
	 * Kept as text exactly as set; nothing here parses it.
	 */
	private String time;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}

	public void setLicensePlateNumber(String licensePlateNumber) {
		this.licensePlateNumber = licensePlateNumber;
	}

	public void setCarSpeed(String carSpeed) {
		this.carSpeed = carSpeed;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Gson writes each non-transient field under its own name, so renaming a field changes the
	 * JSON keys, and JSON written before the rename no longer fills that field. A default Gson
	 * leaves null fields out of the output.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
