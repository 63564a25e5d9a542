package com.caldadex.soo8.bean;

import org.json.JSONObject;

/**
 * One point of a stored track (an element of "ByteHisData"): position, speed, time in ms,
 * address, device name, and the id of a picture or video taken there (empty for a plain point).
 */
public class RoutePointBean {

	private double latitude;
	private double longitude;
	private double speed;
	private long time;
	private String address;
	private String deviceName;
	private String attachmentId;

	/**
	 * A missing or non-numeric number becomes 0 and a missing string becomes empty, so a point
	 * without a position lands at 0,0 instead of failing.
	 */
	public static RoutePointBean parseJSON(JSONObject json) {
		RoutePointBean bean = new RoutePointBean();
		bean.latitude = json.optDouble("Latitude", 0);
		bean.longitude = json.optDouble("Longitude", 0);
		bean.speed = json.optDouble("Speed", 0);
		// Milliseconds; 0 when absent.
		bean.time = json.optLong("Time");
		bean.address = json.optString("Address");
		bean.deviceName = json.optString("DeviceName");
		// The key starts lowercase, unlike the others, and keys are matched case-sensitively.
		bean.attachmentId = json.optString("attachmentId");
		return bean;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAttachmentId() {
		return attachmentId;
	}
}
