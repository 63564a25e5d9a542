/*
 * Holds eleven strings with getters and setters and is Parcelable, so a whole post can travel as
 * an Intent extra. writeToParcel and the Parcel constructor handle the fields in one fixed order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.caldadex.soo8.sqlite.tracepat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video post of a day (JsonUtils.getAllAttachmentByUidAndDate); passed in Intents as "inf".
 */
public class SingleDayTracePatInf implements Parcelable {

	private String address;
	private String description;
	private String date;
	private String type;
	private String time;
	private String path;
	private String attachmentId;
	private String url;
	private String longitude;
	private String latitude;
	private String wxurl;

	/**
	 * For filling through setters; the Parcel constructor is reserved for CREATOR.
	 */
	public SingleDayTracePatInf() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getWxurl() {
		return wxurl;
	}

	public void setWxurl(String wxurl) {
		this.wxurl = wxurl;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field
	 * means changing both methods, or values land in the wrong fields.
	 */
	protected SingleDayTracePatInf(Parcel in) {
		address = in.readString();
		description = in.readString();
		date = in.readString();
		type = in.readString();
		time = in.readString();
		path = in.readString();
		attachmentId = in.readString();
		url = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		wxurl = in.readString();
	}

	@Override
	public int describeContents() {
		// The contents are only strings, so no special objects such as file descriptors are
		// flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString and readString carry null through, so fields never set come back as null.
		dest.writeString(address);
		dest.writeString(description);
		dest.writeString(date);
		dest.writeString(type);
		dest.writeString(time);
		dest.writeString(path);
		dest.writeString(attachmentId);
		dest.writeString(url);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(wxurl);
	}

	/**
	 * Parcelable needs this public static CREATOR field; reading the extra back uses it to build
	 * single objects and arrays.
	 */
	public static final Parcelable.Creator<SingleDayTracePatInf> CREATOR = new Parcelable.Creator<SingleDayTracePatInf>() {
		@Override
		public SingleDayTracePatInf createFromParcel(Parcel in) {
			return new SingleDayTracePatInf(in);
		}

		@Override
		public SingleDayTracePatInf[] newArray(int size) {
			return new SingleDayTracePatInf[size];
		}
	};
}
