/*
 * A mutable holder for one care record. Every value except the two flags is a String kept exactly
 * as set, with no parsing, checks or defaults, so a field that was never set reads back as null.
 * Setters and getters touch only their own field; nothing is derived from another field.
 */
package com.caldadex.soo8;

/**
 * A care in the address book (JsonUtils.getAddressCare, getFriendCaresObject).
 */
public class AddressCareInformation {

	/**
	 * Stored as given; setting careName does not change nickname or username, which are separate
	 * fields.
	 */
	private String careName;
	private String dataStatue;
	private String dataId;
	private String cid;
	private String uid;
	private String sid;
	private String note;
	private String licensePlateNumber;
	private String terminalNumber;
	private String coding;
	private String serviceStart;
	private String serviceStop;
	private String genre;
	private String creationtime;
	private String state;
	private String deviceid;
	private String portrait;
	private String portraitVersion;
	private String equipmentId;
	private String scope;
	/**
	 * Kept as text, so compared as strings "10" sorts before "9"; numeric use needs parsing first.
	 */
	private String startNum;
	private String username;
	private String endNum;
	/**
	 * A plain String as set; nothing here checks whether it is empty or current.
	 */
	private String token;
	private String startService;
	private String stopService;
	private String query;
	private String portraitUrl;
	/**
	 * A String rather than a boolean, so a test on it is a string comparison and must allow for
	 * null.
	 */
	private String isMy;
	private String nickname;
	/**
	 * id, dataId, cid, uid and sid are separate values; setting one leaves the others unchanged.
	 */
	private String id;
	private String phone;
	private String time;
	private String address;
	/**
	 * Latitude and longitude are held as text; a malformed value is accepted here and only fails
	 * where it is parsed.
	 */
	private String latitude;
	private String longitude;
	private String cameradeviceid;
	/**
	 * Held in memory as the String that was set.
	 */
	private String password;
	/**
	 * UI selection flag; it starts false and is read through getIsSelect.
	 */
	private boolean isSelect;
	/**
	 * Starts false until setShown is called.
	 */
	private boolean shown;

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public void setDataStatue(String dataStatue) {
		this.dataStatue = dataStatue;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}

	public void setLicensePlateNumber(String licensePlateNumber) {
		this.licensePlateNumber = licensePlateNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public String getCoding() {
		return coding;
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}

	public void setServiceStart(String serviceStart) {
		this.serviceStart = serviceStart;
	}

	public void setServiceStop(String serviceStop) {
		this.serviceStop = serviceStop;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setPortraitVersion(String portraitVersion) {
		this.portraitVersion = portraitVersion;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setStartNum(String startNum) {
		this.startNum = startNum;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEndNum(String endNum) {
		this.endNum = endNum;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setStartService(String startService) {
		this.startService = startService;
	}

	public void setStopService(String stopService) {
		this.stopService = stopService;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getIsMy() {
		return isMy;
	}

	public void setIsMy(String isMy) {
		this.isMy = isMy;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCameradeviceid(String cameradeviceid) {
		this.cameradeviceid = cameradeviceid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
