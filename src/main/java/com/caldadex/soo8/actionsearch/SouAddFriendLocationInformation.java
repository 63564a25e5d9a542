/*
 * Holds one record of location, device, alarm and relationship values, each kept as a String with
 * no parsing, checks or defaults. Callers fill it through the setters and read it back through the
 * getters. No method reads another field or derives a value, so the fields are independent of each
 * other. A field that is never set stays null, and toString prints the text null for it. toString
 * lists every field by name, in an order different from the declarations.
 */
package com.caldadex.soo8.actionsearch;

public class SouAddFriendLocationInformation {

	/**
	 * Coordinates, speed and time are plain text here: the number format is whatever the producer
	 * wrote, and nothing converts or range-checks these values.
	 */
	private String Latitude;
	private String Longitude;
	private String DeviceName;
	private String DeviceId;
	private String EncryptPosition;
	private String CompanyName;
	private String Speed;
	private String Time;
	private String coding;
	private String coordinates;
	private String Direction;
	private String genre;
	private String isshare;
	private String isMy;
	private String iscare;
	private String type;
	private String isfriend;
	/**
	 * state, State1, State2 and mfstate are four separate fields, and writing one never changes
	 * the others.
	 */
	private String state;
	private String uid;
	private String phone;
	/**
	 * pportraitUrl and portraitUrl are separate fields with separate accessors, so setting one
	 * leaves the other unchanged.
	 */
	private String pportraitUrl;
	private String portraitUrl;
	private String overdue;
	private String friendid;
	private String nickName;
	private String cid;
	private String careName;
	private String fid;
	private String State2;
	private String mfstate;
	private String Address;
	private String AlarmCategory;
	private String AlarmState;
	private String licensePlateNumber;
	private String ValidTimes;
	private String State1;
	private String note;
	

	public String getState() {
		return state;
	}

	/**
	 * Setters store the reference exactly as given, including null; nothing is trimmed or
	 * validated.
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * isfriend, isshare, isMy and iscare are Strings rather than booleans, so a caller has to
	 * compare text values to read them.
	 */
	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getMfstate() {
		return mfstate;
	}

	public void setMfstate(String mfstate) {
		this.mfstate = mfstate;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	/**
	 * Capitalized fields are assigned without this. because the parameter name differs only in
	 * case. If a parameter were renamed to match its field exactly, this line would assign the
	 * parameter to itself and the field would stay null. The same holds for every setter of a
	 * capitalized field.
	 */
	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPportraitUrl() {
		return pportraitUrl;
	}

	public void setPportraitUrl(String pportraitUrl) {
		this.pportraitUrl = pportraitUrl;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOverdue() {
		return overdue;
	}

	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}

	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}

	public void setLicensePlateNumber(String licensePlateNumber) {
		this.licensePlateNumber = licensePlateNumber;
	}

	public String getIsshare() {
		return isshare;
	}

	public void setIsshare(String isshare) {
		this.isshare = isshare;
	}

	public String getIsMy() {
		return isMy;
	}

	public void setIsMy(String isMy) {
		this.isMy = isMy;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getCoding() {
		return coding;
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getAlarmCategory() {
		return AlarmCategory;
	}

	public void setAlarmCategory(String alarmCategory) {
		AlarmCategory = alarmCategory;
	}

	public String getEncryptPosition() {
		return EncryptPosition;
	}

	public void setEncryptPosition(String encryptPosition) {
		EncryptPosition = encryptPosition;
	}

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String direction) {
		Direction = direction;
	}

	public String getValidTimes() {
		return ValidTimes;
	}

	public void setValidTimes(String validTimes) {
		ValidTimes = validTimes;
	}

	public String getState2() {
		return State2;
	}

	public void setState2(String state2) {
		State2 = state2;
	}

	public String getAlarmState() {
		return AlarmState;
	}

	public void setAlarmState(String alarmState) {
		AlarmState = alarmState;
	}

	public String getState1() {
		return State1;
	}

	public void setState1(String state1) {
		State1 = state1;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getSpeed() {
		return Speed;
	}

	public void setSpeed(String speed) {
		Speed = speed;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIscare() {
		return iscare;
	}

	public void setIscare(String iscare) {
		this.iscare = iscare;
	}

	/**
	 * Builds the text by string concatenation, so a null field appears as null instead of
	 * throwing. For example, a record with only uid set to 7 begins
	 * SouAddFriendLocationInformation [genre=null, uid=7. Latitude and Longitude come near the end
	 * rather than first.
	 */
	@Override
	public String toString() {
		return "SouAddFriendLocationInformation [genre=" + genre + ", uid="
				+ uid + ", DeviceId=" + DeviceId + ", phone=" + phone
				+ ", type=" + type + ", pportraitUrl=" + pportraitUrl + ", cid="
				+ cid + ", careName=" + careName + ", portraitUrl="
				+ portraitUrl + ", Time=" + Time + ", nickName=" + nickName
				+ ", overdue=" + overdue + ", licensePlateNumber="
				+ licensePlateNumber + ", isshare=" + isshare + ", isMy="
				+ isMy + ", iscare=" + iscare + ", coordinates="
				+ coordinates + ", coding=" + coding + ", fid=" + fid
				+ ", AlarmCategory=" + AlarmCategory + ", EncryptPosition="
				+ EncryptPosition + ", Direction=" + Direction
				+ ", ValidTimes=" + ValidTimes + ", State2=" + State2
				+ ", mfstate=" + mfstate + ", state=" + state + ", isfriend="
				+ isfriend + ", AlarmState=" + AlarmState + ", State1="
				+ State1 + ", Latitude=" + Latitude + ", DeviceName="
				+ DeviceName + ", CompanyName=" + CompanyName + ", friendid="
				+ friendid + ", Speed=" + Speed + ", Address=" + Address
				+ ", Longitude=" + Longitude + ", note=" + note + "]";
	}

	

	
}
