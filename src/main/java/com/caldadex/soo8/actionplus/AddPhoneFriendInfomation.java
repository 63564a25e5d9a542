/*
 * Holds a contact's ids, phone, nickname and status flag, plus a sort letter that is set after
 * construction. Equality and the hash code both depend on the phone alone, so two entries with the
 * same phone count as one in sets and lookups, and two entries without a phone are equal and hash
 * to 0.
 */
package com.caldadex.soo8.actionplus;

import android.text.TextUtils;

/**
 * A phone contact, and whether the phone number is a user or friend (JsonUtils.getPhoneFriend); equal when the phone is.
 */
public class AddPhoneFriendInfomation {

	private String cid;
	private String uid;
	private String fid;
	private String phone;
	private String nickname;
	private String flag;
	private String id;
	private String name;
	private String portraitUrl;
	private String sortLetters;

	public AddPhoneFriendInfomation() {
	}

	public AddPhoneFriendInfomation(String cid, String uid, String fid, String phone,
			String nickname, String flag, String id, String name, String portraitUrl) {
		this.cid = cid;
		this.uid = uid;
		this.fid = fid;
		this.phone = phone;
		this.nickname = nickname;
		this.flag = flag;
		this.id = id;
		this.name = name;
		this.portraitUrl = portraitUrl;
	}

	public String getCid() {
		return cid;
	}

	public String getFid() {
		return fid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public boolean equals(Object o) {
		// All other fields are ignored; TextUtils.equals treats two null phones as equal.
		return o instanceof AddPhoneFriendInfomation
				&& TextUtils.equals(phone, ((AddPhoneFriendInfomation) o).phone);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null phone hashes to 0, so null-phone entries fall together.
		return phone == null ? 0 : phone.hashCode();
	}
}
