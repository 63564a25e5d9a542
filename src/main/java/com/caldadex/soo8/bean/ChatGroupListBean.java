/*
 * Plain holder of a group chat's id, name, portrait URL and member count, all stored as strings
 * with a getter and setter each.
 */
package com.caldadex.soo8.bean;

/**
 * One group chat in the group list (JsonUtils.getGroupList).
 */
public class ChatGroupListBean {

	private String gid;
	private String gname;
	private String portraitUrl;
	private String memberCount;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getMemberCount() {
		return memberCount;
	}

	/**
	 * The count is kept as text; callers must parse it to use it as a number.
	 */
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
}
