/*
 * Stores a day's summary text and four picture slots, filled one field at a time through setters.
 * Slots First to Fourth each pair a picture address with its genre, so slot n's address and genre
 * belong together. Any field whose setter is never called stays null.
 */
package com.caldadex.soo8.sqlite.tracepat;

/**
 * One day of posts with up to four pictures (JsonUtils.getAllAttachmentByUid).
 */
public class DaysTracePatNewInf {

	private String landmarkBuildings;
	private String ftime;
	private String sumall;
	private String description;
	/**
	 * Slot one; the other three slots follow the same address-and-genre pairing.
	 */
	private String pictureurlFirst;
	private String genreFirst;
	private String pictureurlSecond;
	private String genreSecond;
	private String pictureurlThird;
	private String genreThird;
	private String pictureurlFourth;
	private String genreFourth;

	public void setLandmarkBuildings(String landmarkBuildings) {
		this.landmarkBuildings = landmarkBuildings;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

	public void setSumall(String sumall) {
		this.sumall = sumall;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPictureurlFirst(String pictureurlFirst) {
		this.pictureurlFirst = pictureurlFirst;
	}

	public void setGenreFirst(String genreFirst) {
		this.genreFirst = genreFirst;
	}

	public void setPictureurlSecond(String pictureurlSecond) {
		this.pictureurlSecond = pictureurlSecond;
	}

	public void setGenreSecond(String genreSecond) {
		this.genreSecond = genreSecond;
	}

	public void setPictureurlThird(String pictureurlThird) {
		this.pictureurlThird = pictureurlThird;
	}

	public void setGenreThird(String genreThird) {
		this.genreThird = genreThird;
	}

	public void setPictureurlFourth(String pictureurlFourth) {
		this.pictureurlFourth = pictureurlFourth;
	}

	public void setGenreFourth(String genreFourth) {
		this.genreFourth = genreFourth;
	}
}
