package com.caldadex.easemob.chatuidemo.activity;

/**
 * A chat group's details as GroupDetailsActivity reads them from m/groupchat/getgroupmember:
 * id, name, owner, notice (description) and its update time, and my location-sharing state
 * ("0" = sharing).
 */
public class GroupDetails {
	/**
	 * groupId has no getter; it is only ever written here.
	 */
	private String groupId;
	private String groupName;
	private String groupOwner;
	private String groupDescription;
	private String desUpdateTime;
	/**
	 * Every value is kept as the string the server sends; nothing is parsed, so locationState is
	 * compared as text.
	 */
	private String locationState;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOwner() {
		return groupOwner;
	}

	public void setGroupOwner(String groupOwner) {
		this.groupOwner = groupOwner;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public String getDesUpdateTime() {
		return desUpdateTime;
	}

	public void setDesUpdateTime(String desUpdateTime) {
		this.desUpdateTime = desUpdateTime;
	}

	public String getLocationState() {
		return locationState;
	}

	public void setLocationState(String locationState) {
		this.locationState = locationState;
	}
}
