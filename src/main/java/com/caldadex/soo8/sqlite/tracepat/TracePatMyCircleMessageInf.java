/*
 * Holds eight strings for one notice, filled through setters; every field except uid has a getter.
 * The type of notice, ctype, is stored as the text given, so a caller compares strings to tell the
 * kinds apart.
 */
package com.caldadex.soo8.sqlite.tracepat;

/**
 * A praise or comment on one of my posts.
 */
public class TracePatMyCircleMessageInf {

	private String attachmentId;
	private String comment;
	private String ctype;
	private String nickname;
	private String pictureurl;
	/**
	 * A separate address from pictureurl; the two are filled and read independently.
	 */
	private String portraitUrl;
	private String time;
	private String uid;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
