/*
 * Holds the details of a shared track as twelve string fields, each with a setter and none with a
 * getter, so the values can be filled in but not read back through this class.
 */
package com.caldadex.soo8.bean;

/**
 * Details of a shared track (ShareToSoo8Bean.initDetailsMap).
 */
public class ShareTrackDetails {

	/**
	 * stoppingTimestr and startTimestr sit beside stoppingTime and startTime as separate fields;
	 * each pair is set independently, and nothing keeps them consistent.
	 */
	private String stoppingTimestr;
	private String endTime;
	private String begTime;
	private String deviceId;
	private String maxspeed;
	private String validPoints;
	private String startTimestr;
	private String startTime;
	/**
	 * Distance, speed and point counts are all held as unparsed text.
	 */
	private String totalDistance;
	private String stoppingTime;
	private String runningTime;
	private String deviceName;

	public void setStoppingTimestr(String stoppingTimestr) {
		this.stoppingTimestr = stoppingTimestr;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setBegTime(String begTime) {
		this.begTime = begTime;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMaxspeed(String maxspeed) {
		this.maxspeed = maxspeed;
	}

	public void setValidPoints(String validPoints) {
		this.validPoints = validPoints;
	}

	public void setStartTimestr(String startTimestr) {
		this.startTimestr = startTimestr;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setStoppingTime(String stoppingTime) {
		this.stoppingTime = stoppingTime;
	}

	public void setRunningTime(String runningTime) {
		this.runningTime = runningTime;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
