/*
 * Stand-in for the Easemob SDK's LocationMessageBody: a LOCATION message's address and
 * coordinates.
 */
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {
	private final String address;
	private final double latitude;
	private final double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
