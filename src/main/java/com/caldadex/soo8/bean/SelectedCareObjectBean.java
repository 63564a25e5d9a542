/*
 * Holds one selectable care object and can be passed between Android components as a Parcel.
 * writeToParcel writes eight strings, then the selected flag as one byte, then sortLetters, and
 * the Parcel constructor reads them in that same order; a new field must go into the same position
 * in both.
 */
package com.caldadex.soo8.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A care object that can be selected (JsonUtils.getAllCareObject); CareObjectAddAty.JosonCareObject has the same shape.
 */
public class SelectedCareObjectBean implements Parcelable {

	/**
	 * The field is uId with a capital I, and its accessors are getUId and setUId.
	 */
	private String uId;
	private String careName;
	private String portraitUrl;
	private String creationTime;
	private String deviceId;
	private String genre;
	private String id;
	/**
	 * selTag is a separate string from the boolean selected; both are kept and parceled
	 * independently, and nothing here keeps them in step.
	 */
	private String selTag;
	private boolean selected;
	private String sortLetters;

	/**
	 * Empty constructor for building the bean through setters before it is parceled.
	 */
	public SelectedCareObjectBean() {
	}

	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSelTag() {
		return selTag;
	}

	public void setSelTag(String selTag) {
		this.selTag = selTag;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	protected SelectedCareObjectBean(Parcel in) {
		uId = in.readString();
		careName = in.readString();
		portraitUrl = in.readString();
		creationTime = in.readString();
		deviceId = in.readString();
		genre = in.readString();
		id = in.readString();
		selTag = in.readString();
		// The byte sits between selTag and sortLetters, so reading it at any other point would
		// shift sortLetters; any nonzero byte means selected.
		selected = in.readByte() != 0;
		sortLetters = in.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uId);
		dest.writeString(careName);
		dest.writeString(portraitUrl);
		dest.writeString(creationTime);
		dest.writeString(deviceId);
		dest.writeString(genre);
		dest.writeString(id);
		dest.writeString(selTag);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeString(sortLetters);
	}

	/**
	 * Android looks up this static CREATOR to rebuild the bean from a Parcel; newArray only
	 * allocates a null-filled array of the requested size.
	 */
	public static final Parcelable.Creator<SelectedCareObjectBean> CREATOR = new Parcelable.Creator<SelectedCareObjectBean>() {
		@Override
		public SelectedCareObjectBean createFromParcel(Parcel in) {
			return new SelectedCareObjectBean(in);
		}

		@Override
		public SelectedCareObjectBean[] newArray(int size) {
			return new SelectedCareObjectBean[size];
		}
	};
}
