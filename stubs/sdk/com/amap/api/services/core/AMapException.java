// Stand-in for the AMap services SDK's AMapException: a failed service request.
package com.amap.api.services.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
