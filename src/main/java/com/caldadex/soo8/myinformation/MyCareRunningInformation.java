/*
 * Takes all six values through the constructor as strings, so a caller parses latitude and
 * longitude before using them as numbers. Latitude, longitude, address and time can be changed
 * later through setters; deviceid has only a getter, so it is fixed at construction.
 */
package com.caldadex.soo8.myinformation;

/**
 * The last known position of a care, friend or myself on a map screen.
 */
public class MyCareRunningInformation {

	private String latitude;
	private String longitude;
	private String address;
	private String time;
	private String direction;
	private String deviceid;

	public MyCareRunningInformation(String latitude, String longitude, String address,
			String time, String direction, String deviceid) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.time = time;
		this.direction = direction;
		this.deviceid = deviceid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDeviceid() {
		return deviceid;
	}
}
