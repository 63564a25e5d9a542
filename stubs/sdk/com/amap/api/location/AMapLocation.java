// Stand-in for the AMap location SDK's AMapLocation: an android Location with the city, street and address text
// ("desc" in the extras) the stand-in location device builds from the coordinates, and an error code of 0.
package com.amap.api.location;

import java.util.Locale;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city, street;

	AMapLocation(String provider, double latitude, double longitude) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		city = String.format(Locale.US, "纬%.2f经%.2f市", latitude, longitude);
		street = String.format(Locale.US, "纬%.4f经%.4f路", latitude, longitude);
		Bundle extras = new Bundle();
		extras.putString("desc", city + " " + street);
		setExtras(extras);
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}
}
