/*
 * A friend record whose six Strings are fixed in the constructor; there are no setters, so a
 * changed friend needs a new instance.
 */
package com.caldadex.soo8;

/**
 * A friend whose cares are listed (JsonUtils.getFriendCaresObject).
 */
public class AddressFriendInformation {

	private String fid;
	private String friendid;
	private String nickname;
	private String phone;
	private String isShare;
	private String portraitUrl;

	/**
	 * Arguments are stored as given, null included. All of them are Strings, so swapping two
	 * compiles silently.
	 */
	public AddressFriendInformation(String fid, String friendid, String nickname, String phone,
			String isShare, String portraitUrl) {
		this.fid = fid;
		this.friendid = friendid;
		this.nickname = nickname;
		this.phone = phone;
		this.isShare = isShare;
		this.portraitUrl = portraitUrl;
	}
}
