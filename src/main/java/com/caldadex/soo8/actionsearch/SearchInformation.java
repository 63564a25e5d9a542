/*
 * Carries one search result as 22 string fields, all set by a single constructor. Only portrait,
 * nickname, fid, isfriend and isshare can be read back, and only isfriend and isshare can change
 * after construction, so a screen can mark a listed result as a friend or as shared without
 * building a new object.
 */
package com.caldadex.soo8.actionsearch;

/**
 * A user found by the search (JsonUtils.getSearch).
 */
public class SearchInformation {

	private String uid;
	private String phone;
	private String username;
	private String password;
	private String portrait;
	private String nickname;
	private String gender;
	private String region;
	private String signature;
	private String creationtime;
	private String state;
	private String oldPassword;
	private String verification;
	private String fid;
	private String isfriend;
	private String token;
	private String query;
	private String startNum;
	private String endNum;
	private String sorting;
	private String id;
	private String isshare;

	/**
	 * Every parameter is a String, so swapping two arguments still compiles and silently stores
	 * values in the wrong fields; the call must follow this exact order.
	 */
	public SearchInformation(String uid, String phone, String username, String password,
			String portrait, String nickname, String gender, String region, String signature,
			String creationtime, String state, String oldPassword, String verification,
			String fid, String isfriend, String token, String query, String startNum,
			String endNum, String sorting, String id, String isshare) {
		this.uid = uid;
		this.phone = phone;
		this.username = username;
		this.password = password;
		this.portrait = portrait;
		this.nickname = nickname;
		this.gender = gender;
		this.region = region;
		this.signature = signature;
		this.creationtime = creationtime;
		this.state = state;
		this.oldPassword = oldPassword;
		this.verification = verification;
		this.fid = fid;
		this.isfriend = isfriend;
		this.token = token;
		this.query = query;
		this.startNum = startNum;
		this.endNum = endNum;
		this.sorting = sorting;
		this.id = id;
		this.isshare = isshare;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFid() {
		return fid;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}
}
