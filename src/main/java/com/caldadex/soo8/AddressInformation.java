/*
 * A user record whose twenty-five values are all fixed in one constructor and stored as given.
 * There are no setters, so changing any value means building a new instance.
 */
package com.caldadex.soo8;

/**
 * A user in the address list (JsonUtils.getAddress).
 */
public class AddressInformation {

	private String dataStatue;
	private String dataId;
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
	private String fid;
	private String token;
	private String query;
	private String startNum;
	private String num;
	private String pageSize;
	private String endNum;
	private String sorting;
	private String note;
	private String id;
	private String deviceid;
	private boolean isSelect;

	/**
	 * Twenty-four Strings followed by one boolean, in the field order above. Swapping two String
	 * arguments still compiles, so callers must follow this order exactly. Paging values such as
	 * startNum, num, pageSize and endNum stay text and are never converted to numbers.
	 */
	public AddressInformation(String dataStatue, String dataId, String uid, String phone,
			String username, String password, String portrait, String nickname, String gender,
			String region, String signature, String creationtime, String state, String fid,
			String token, String query, String startNum, String num, String pageSize,
			String endNum, String sorting, String note, String id, String deviceid,
			boolean isSelect) {
		this.dataStatue = dataStatue;
		this.dataId = dataId;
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
		this.fid = fid;
		this.token = token;
		this.query = query;
		this.startNum = startNum;
		this.num = num;
		this.pageSize = pageSize;
		this.endNum = endNum;
		this.sorting = sorting;
		this.note = note;
		this.id = id;
		this.deviceid = deviceid;
		this.isSelect = isSelect;
	}
}
