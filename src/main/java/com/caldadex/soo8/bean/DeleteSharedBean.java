/*
 * Holds one user's share entry as strings plus a select flag; every field has a setter, but this
 * class has no getter for any of them.
 */
package com.caldadex.soo8.bean;

/**
 * One user in the delete-share list (JsonUtils.getDeleteShareList).
 */
public class DeleteSharedBean {

	private String sid;
	private String uid;
	private String nickname;
	private String phone;
	private String beizhu;
	private String portraitUrl;
	/**
	 * Starts false until setSelect is called.
	 */
	private boolean select;
	private String sortLetters;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
