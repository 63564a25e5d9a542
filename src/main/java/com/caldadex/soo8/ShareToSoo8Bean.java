/*
 * Holds the data being shared in static fields, filled from JSON objects by the init methods.
 * Because every field is static, the state is shared across the process, and Java serialization of
 * an instance carries none of it. initUser and initCare both write name and genre, so whichever
 * runs last wins. initDetailsMap rebuilds the track details, and the two playback methods keep raw
 * JSON array text.
 */
package com.caldadex.soo8;

import com.caldadex.soo8.bean.ShareCareBean;
import com.caldadex.soo8.bean.ShareTrackDetails;
import com.caldadex.soo8.bean.ShareUserBean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareToSoo8Bean implements Serializable{

	private static final long serialVersionUID = -3375611544657964647L;
	
	public static ShareUserBean mShareUserBean;
	public static ShareCareBean mShareCareBean;
	public static ShareTrackDetails mShareTrackDetails;
	public static String ShareTrackBack;
	public static String ShareTrackBackVideo;
	public static String genre;
	public static String name;
	
	public static void initUser(JSONObject obj){
		// optString gives "" for a missing key, so name becomes empty rather than null.
		name = obj.optString("nickname");
		genre = "MOBILE";
	}
	
	public static void initCare(JSONObject object){
		name = object.optString("careName");
		genre = "CAR";
	}
	
	/**
	 * Each call replaces mShareTrackDetails with a fresh object. The keys are case-sensitive and
	 * mixed, for example "StoppingTimestr" against "startTimestr", and a missing key yields "".
	 */
	public static void initDetailsMap(JSONObject object){
		
		mShareTrackDetails = new ShareTrackDetails();
		
		mShareTrackDetails.setStoppingTimestr(object.optString("StoppingTimestr"));
		mShareTrackDetails.setEndTime(object.optString("EndTime"));
		mShareTrackDetails.setBegTime(object.optString("BegTime"));
		mShareTrackDetails.setDeviceId(object.optString("DeviceId"));
		mShareTrackDetails.setMaxspeed(object.optString("Maxspeed"));
		mShareTrackDetails.setValidPoints(object.optString("validPoints"));
		mShareTrackDetails.setStartTimestr(object.optString("startTimestr"));
		mShareTrackDetails.setStartTime(object.optString("startTime"));
		mShareTrackDetails.setTotalDistance(object.optString("TotalDistance"));
		mShareTrackDetails.setStoppingTime(object.optString("StoppingTime"));
		mShareTrackDetails.setRunningTime(object.optString("RunningTime"));
		mShareTrackDetails.setDeviceName(object.optString("deviceName"));
	}
	
	public static void initPlaybackMap(JSONObject object){
		JSONArray ByteHisData = object.optJSONArray("ByteHisData");
		// If the key is absent or not an array, ShareTrackBack keeps whatever an earlier call
		// stored.
		if(ByteHisData != null){
			ShareTrackBack = ByteHisData.toString();
		}
	}
	public static void initPlaybackMapVideo(JSONObject object){
		JSONArray ByteHisData = object.optJSONArray("attachments");
		// As with initPlaybackMap, a missing or non-array "attachments" leaves the previous
		// ShareTrackBackVideo in place.
		if(ByteHisData != null){
			ShareTrackBackVideo = ByteHisData.toString();
		}
	}

}
