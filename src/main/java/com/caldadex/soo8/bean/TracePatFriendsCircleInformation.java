/*
 * Holds one friends-circle post as string fields, with its praises and its comments as two lists
 * of inner-class objects. Pictures sit in four numbered slots for each URL kind rather than in a
 * list, and the picture count is a separate string. PraiseInformation and CommentInformation are
 * non-static inner classes, so each new instance must be created through an existing post object.
 */
package com.caldadex.soo8.bean;

import java.util.List;

/**
 * One post in the friends circle with its praises and comments (JsonUtils.getAllAttachmentByUidAndFid).
 */
public class TracePatFriendsCircleInformation {

	private String daytime;
	private String description;
	private String genre;
	private String landmarkBuildings;
	private String nickname;
	private String note;
	private String phone;
	/**
	 * The four picture slots are named plain, one, two and three; the originalurl fields below use
	 * the same four slots, and code reading them must expect any slot to be null.
	 */
	private String pictureurl;
	private String pictureurlone;
	private String pictureurltwo;
	private String pictureurlthree;
	private String portraitUrl;
	private String uid;
	private String originalurl;
	private String originalurlone;
	private String originalurltwo;
	private String originalurlthree;
	private String shootingTime;
	/**
	 * creationtime and fcreationtime are two separate strings; only creationtime has a getter.
	 */
	private String creationtime;
	private String fcreationtime;
	private String praiseType;
	/**
	 * praiseType and showPraiseComment are strings, not booleans, so any check on them compares
	 * text.
	 */
	private String showPraiseComment;
	/**
	 * Set on its own; it is not derived from how many picture fields are non-null.
	 */
	private String countpicture;
	private String id;
	/**
	 * attachmentId has both accessors, while pid next to it can only be set.
	 */
	private String attachmentId;
	private String pid;
	/**
	 * Both lists start null and stay so until setListPraise or setListComment is called; the
	 * setters keep the given list itself, so later changes to that list show through getListPraise
	 * and getListComment.
	 */
	private List<PraiseInformation> listPraise;
	private List<CommentInformation> listComment;

	public String getDaytime() {
		return daytime;
	}

	public void setDaytime(String daytime) {
		this.daytime = daytime;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOriginalurl() {
		return originalurl;
	}

	public void setOriginalurl(String originalurl) {
		this.originalurl = originalurl;
	}

	public String getOriginalurlone() {
		return originalurlone;
	}

	public void setOriginalurlone(String originalurlone) {
		this.originalurlone = originalurlone;
	}

	public String getOriginalurltwo() {
		return originalurltwo;
	}

	public void setOriginalurltwo(String originalurltwo) {
		this.originalurltwo = originalurltwo;
	}

	public String getOriginalurlthree() {
		return originalurlthree;
	}

	public void setOriginalurlthree(String originalurlthree) {
		this.originalurlthree = originalurlthree;
	}

	public String getShootingTime() {
		return shootingTime;
	}

	public void setShootingTime(String shootingTime) {
		this.shootingTime = shootingTime;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public void setFcreationtime(String fcreationtime) {
		this.fcreationtime = fcreationtime;
	}

	public String getPraiseType() {
		return praiseType;
	}

	public void setPraiseType(String praiseType) {
		this.praiseType = praiseType;
	}

	public String getShowPraiseComment() {
		return showPraiseComment;
	}

	public void setShowPraiseComment(String showPraiseComment) {
		this.showPraiseComment = showPraiseComment;
	}

	public String getCountpicture() {
		return countpicture;
	}

	public void setCountpicture(String countpicture) {
		this.countpicture = countpicture;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<PraiseInformation> getListPraise() {
		return listPraise;
	}

	public void setListPraise(List<PraiseInformation> listPraise) {
		this.listPraise = listPraise;
	}

	public List<CommentInformation> getListComment() {
		return listComment;
	}

	public void setListComment(List<CommentInformation> listComment) {
		this.listComment = listComment;
	}

	/**
	 * A praise of the post.
	 */
	public class PraiseInformation {

		private String nickname;
		private String note;
		private String id;
		/**
		 * praise is kept as a string with a setter only; nothing here reads it back.
		 */
		private String praise;
		/**
		 * attachmentid, with a lower-case i, is a separate field from the outer post's
		 * attachmentId; nothing links the two.
		 */
		private String attachmentid;
		/**
		 * fid, uid and portraitUrl have getters, so they are the values this class gives back for
		 * each praise.
		 */
		private String fid;
		private String uid;
		private String portraitUrl;

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setPraise(String praise) {
			this.praise = praise;
		}

		public void setAttachmentid(String attachmentid) {
			this.attachmentid = attachmentid;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraitUrl) {
			this.portraitUrl = portraitUrl;
		}
	}

	/**
	 * A comment on the post: the "c" values are the commenter's, the "cc" values those of the
	 * user answered to.
	 */
	public class CommentInformation {

		/**
		 * The c-prefixed values have getters, while the cc-prefixed ones (ccnickname, ccnote,
		 * ccportraitUrl, ccomid) can only be set.
		 */
		private String cnickname;
		private String cnote;
		private String id;
		private String ccnickname;
		/**
		 * attachmentid and comid are kept through setters only.
		 */
		private String attachmentid;
		private String comid;
		private String uid;
		/**
		 * nickname and portraitUrl are separate from cnickname and cportraitUrl; all four are set
		 * independently, so reading one pair says nothing about the other.
		 */
		private String nickname;
		private String creationtime;
		private String portraitUrl;
		private String cid;
		private String ccnote;
		private String ccomid;
		/**
		 * token is kept only through its setter and is not read back here.
		 */
		private String token;
		private String ccportraitUrl;
		/**
		 * fcreationtime sits beside creationtime, which alone has a getter.
		 */
		private String fcreationtime;
		private String cportraitUrl;
		/**
		 * Holds the comment text as set, with no trimming or length rule applied.
		 */
		private String comment;

		public String getCnickname() {
			return cnickname;
		}

		public void setCnickname(String cnickname) {
			this.cnickname = cnickname;
		}

		public String getCnote() {
			return cnote;
		}

		public void setCnote(String cnote) {
			this.cnote = cnote;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setCcnickname(String ccnickname) {
			this.ccnickname = ccnickname;
		}

		public void setAttachmentid(String attachmentid) {
			this.attachmentid = attachmentid;
		}

		public void setComid(String comid) {
			this.comid = comid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getCreationtime() {
			return creationtime;
		}

		public void setCreationtime(String creationtime) {
			this.creationtime = creationtime;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}

		public void setPortraitUrl(String portraitUrl) {
			this.portraitUrl = portraitUrl;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public void setCcnote(String ccnote) {
			this.ccnote = ccnote;
		}

		public void setCcomid(String ccomid) {
			this.ccomid = ccomid;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setCcportraitUrl(String ccportraitUrl) {
			this.ccportraitUrl = ccportraitUrl;
		}

		public void setFcreationtime(String fcreationtime) {
			this.fcreationtime = fcreationtime;
		}

		public String getCportraitUrl() {
			return cportraitUrl;
		}

		public void setCportraitUrl(String cportraitUrl) {
			this.cportraitUrl = cportraitUrl;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}
	}
}
