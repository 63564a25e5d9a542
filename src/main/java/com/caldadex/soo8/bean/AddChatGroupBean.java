/*
 * Holds one candidate member for a group chat as string fields plus four boolean flags, and can
 * cross Android component boundaries as a Parcel. writeToParcel writes thirteen strings and then
 * four bytes, and the Parcel constructor reads them back in exactly that order, so a field added,
 * removed or moved must change in both places at the same position.
 */
package com.caldadex.soo8.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend or care that can be put in a group chat (JsonUtils.getFriendAndDevicesList).
 */
public class AddChatGroupBean implements Parcelable {

	private String uid;
	private String sourceType;
	private String nickname;
	private String note;
	private String portraitUrl;
	private String careName;
	private String fid;
	private String cid;
	private String deviceid;
	private String friendid;
	private String genre;
	private String phone;
	private String sortLetters;
	private boolean check;
	private boolean inGroup;
	/**
	 * Unlike check and inGroup, select and isAdd are public, so callers can change them without
	 * the setters; both still travel in the parcel.
	 */
	public boolean select;
	public boolean isAdd;

	/**
	 * Empty constructor for building the bean field by field through the setters before it is
	 * parceled.
	 */
	public AddChatGroupBean() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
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

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	/**
	 * genre and phone have setters but no getters in this class; their values still go into the
	 * parcel and come back out of it.
	 */
	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isInGroup() {
		return inGroup;
	}

	public void setInGroup(boolean inGroup) {
		this.inGroup = inGroup;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Writes the public isAdd field; there is no matching getter.
	 */
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; a parcel with a different order or
	 * count would shift every later value into the wrong field.
	 */
	protected AddChatGroupBean(Parcel in) {
		uid = in.readString();
		sourceType = in.readString();
		nickname = in.readString();
		note = in.readString();
		portraitUrl = in.readString();
		careName = in.readString();
		fid = in.readString();
		cid = in.readString();
		deviceid = in.readString();
		friendid = in.readString();
		genre = in.readString();
		phone = in.readString();
		sortLetters = in.readString();
		// Each flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
		// as true.
		check = in.readByte() != 0;
		inGroup = in.readByte() != 0;
		select = in.readByte() != 0;
		isAdd = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(sourceType);
		dest.writeString(nickname);
		dest.writeString(note);
		dest.writeString(portraitUrl);
		dest.writeString(careName);
		dest.writeString(fid);
		dest.writeString(cid);
		dest.writeString(deviceid);
		dest.writeString(friendid);
		dest.writeString(genre);
		dest.writeString(phone);
		dest.writeString(sortLetters);
		dest.writeByte((byte) (check ? 1 : 0));
		dest.writeByte((byte) (inGroup ? 1 : 0));
		dest.writeByte((byte) (select ? 1 : 0));
		dest.writeByte((byte) (isAdd ? 1 : 0));
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances, and arrays of them, when the bean
	 * is read from a Parcel; newArray only allocates a null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<AddChatGroupBean> CREATOR = new Parcelable.Creator<AddChatGroupBean>() {
		@Override
		public AddChatGroupBean createFromParcel(Parcel in) {
			return new AddChatGroupBean(in);
		}

		@Override
		public AddChatGroupBean[] newArray(int size) {
			return new AddChatGroupBean[size];
		}
	};
}
