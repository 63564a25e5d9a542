/*
 * Holds twelve strings filled through setters; every field except uid also has a getter. A post
 * keeps four picture addresses, pictureurl and pictureurlone to pictureurlthree, but only a single
 * genre. All values, counts included, stay as the text given.
 */
package com.caldadex.soo8.sqlite.tracepat;

/**
 * One post in "my circle" (JsonUtils.getAttachmentByUid); showTime is "1" for the first post of a day.
 */
public class TracePatMyCircleInf {

	/**
	 * Compared as text: only the string "1" marks a day's first post, and null or any other value
	 * does not.
	 */
	private String showTime;
	private String time;
	private String attachmentId;
	/**
	 * A count kept as text; it must be parsed before use and is null if never set.
	 */
	private String countpicture;
	private String description;
	private String genre;
	private String landmarkBuildings;
	private String pictureurl;
	private String pictureurlone;
	private String pictureurltwo;
	private String pictureurlthree;
	private String uid;

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getCountpicture() {
		return countpicture;
	}

	public void setCountpicture(String countpicture) {
		this.countpicture = countpicture;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getLandmarkBuildings() {
		return landmarkBuildings;
	}

	public void setLandmarkBuildings(String landmarkBuildings) {
		this.landmarkBuildings = landmarkBuildings;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getPictureurlone() {
		return pictureurlone;
	}

	public void setPictureurlone(String pictureurlone) {
		this.pictureurlone = pictureurlone;
	}

	public String getPictureurltwo() {
		return pictureurltwo;
	}

	public void setPictureurltwo(String pictureurltwo) {
		this.pictureurltwo = pictureurltwo;
	}

	public String getPictureurlthree() {
		return pictureurlthree;
	}

	public void setPictureurlthree(String pictureurlthree) {
		this.pictureurlthree = pictureurlthree;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
