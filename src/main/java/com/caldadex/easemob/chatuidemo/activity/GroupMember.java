/*
 * Holds one group member's avatar URL, name, id and type, plus two Boolean flags that mark whether
 * the entry shows a current member or an add-member entry, all read and written through plain
 * accessors with no checks or shared state.
 */
package com.caldadex.easemob.chatuidemo.activity;

public class GroupMember {
	/**
	 * 成员头像URL
	 */
	private String memberUrl;
	/**
	 * 成员名称
	 */
	private String memberName;
	/**
	 * 成员Id
	 */
	private String memberId;
	/**
	 * 成员类型
	 */
	private String memeberType;
	/**
	 * 是否用作显示群成员
	 */
	private Boolean isInGroup;
	/**
	 * 用作显示添加群成员
	 */
	private Boolean isAddGroup;

	/**
	 * Both flags are Boolean objects that start as null until set, so unboxing this result into a
	 * boolean throws NullPointerException if it was never assigned.
	 */
	public Boolean getIsAddGroup() {
		return isAddGroup;
	}

	public void setIsAddGroup(Boolean isAddGroup) {
		this.isAddGroup = isAddGroup;
	}

	public Boolean getIsInGroup() {
		return isInGroup;
	}

	public void setIsInGroup(Boolean isInGroup) {
		this.isInGroup = isInGroup;
	}

	public String getMemberUrl() {
		return memberUrl;
	}

	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * Returns whatever string was last set; no set of allowed type values is enforced here.
	 */
	public String getMemeberType() {
		return memeberType;
	}

	public void setMemeberType(String memeberType) {
		this.memeberType = memeberType;
	}

}
