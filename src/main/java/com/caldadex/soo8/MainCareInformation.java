/*
 * Holds one record of plain strings: a device's position, speed, alarm and state values, its owner
 * and care details, and camera settings, with no logic beyond getters and setters. An object is
 * either built empty and filled through setters, or built all at once through the 36-argument
 * constructor, and both ways leave selTag as an empty string. No value is checked, converted or
 * trimmed, so numbers such as Latitude or Speed come out exactly as the caller stored them. Unlike
 * MyPaymentBean, it does not implement Serializable.
 */
package com.caldadex.soo8;

public class MainCareInformation   {
    /**
     * Fields whose names start with a capital letter are assigned without this. in the constructor
     * and setters. That works only because each parameter name differs from its field in the case
     * of its first letter; a parameter renamed to match its field exactly would shadow the field,
     * and the assignment would then write to the parameter instead.
     */
    private String Speed;
    private String Address;
    private String AlarmState;
    private String DeviceId;
    private String NewState1;
    private String NewState2;
    /**
     * Latitude and Longitude are kept as text, so any arithmetic or map use must parse them first,
     * and a null or non-numeric value fails there rather than here.
     */
    private String Latitude;
    private String Time;
    private String Direction;
    private String Longitude;
    private String EncryptPosition;
    private String CompanyName;
    private String State1;
    private String State2;
    private String ValidTimes;
    private String AlarmCategory;
    private String DeviceName;
    private String overdue;
    private String isMy;
    private String coordinates;
    private String careName;
    private String type;
    private String genre;
    private String portraitUrl;
    private String cid;
    private String fid;
    private String licensePlateNumber;
    private String friendid;
    /**
     * The underscores carry into the accessor names, giving getCamera_deviceid and
     * setCamera_password rather than camel-case forms.
     */
    private String camera_deviceid;
    private String camera_password;
    private String coding;
    private String uid;
    private String nickName;
    private String phone;
    private String userType;
    private String note;
    /**
     * selTag is the only field with an initial value, so it reads as an empty string rather than
     * null until setSelTag is called. The long constructor does not take it, and toString leaves
     * it out.
     */
    private String selTag="";//标签
    /**
     * Leaves every field null except selTag, for callers that fill the object field by field
     * through setters.
     */
    public MainCareInformation()
    {}

    /**
     * The 36 arguments follow the order in which the fields are declared, and all are Strings, so
     * swapping two of them still compiles and silently stores the values in the wrong fields.
     * selTag is not among them and keeps its empty default.
     */
    public MainCareInformation(String speed, String address, String alarmState, String deviceId, String newState1,
                               String newState2, String latitude, String time, String direction, String longitude,
                               String encryptPosition, String companyName, String state1, String state2, String validTimes,
                               String alarmCategory, String deviceName, String overdue, String isMy, String coordinates,
                               String careName, String type, String genre, String portraitUrl, String cid, String fid,
                               String licensePlateNumber, String friendid, String camera_deviceid, String camera_password,
                               String coding, String uid, String nickName, String phone, String userType, String note) {
        super();
        // Speed here resolves to the field because the parameter is spelled speed. The same holds
        // for each capitalised field down to DeviceName.
        Speed = speed;
        Address = address;
        AlarmState = alarmState;
        DeviceId = deviceId;
        NewState1 = newState1;
        NewState2 = newState2;
        Latitude = latitude;
        Time = time;
        Direction = direction;
        Longitude = longitude;
        EncryptPosition = encryptPosition;
        CompanyName = companyName;
        State1 = state1;
        State2 = state2;
        ValidTimes = validTimes;
        AlarmCategory = alarmCategory;
        DeviceName = deviceName;
        // From overdue onward each parameter has exactly the same name as its field, so this. is
        // needed to reach the field.
        this.overdue = overdue;
        this.isMy = isMy;
        this.coordinates = coordinates;
        this.careName = careName;
        this.type = type;
        this.genre = genre;
        this.portraitUrl = portraitUrl;
        this.cid = cid;
        this.fid = fid;
        this.licensePlateNumber = licensePlateNumber;
        this.friendid = friendid;
        this.camera_deviceid = camera_deviceid;
        this.camera_password = camera_password;
        this.coding = coding;
        this.uid = uid;
        this.nickName = nickName;
        this.phone = phone;
        this.userType = userType;
        this.note = note;

    }

    /**
     * Getters return the stored reference as it is, so any field that was never set reads as null,
     * except selTag.
     */
    public String getSpeed() {
        return Speed;
    }

    /**
     * Setters accept null or any text without checks and replace the previous value.
     */
    public void setSpeed(String speed) {
        Speed = speed;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAlarmState() {
        return AlarmState;
    }

    public void setAlarmState(String alarmState) {
        AlarmState = alarmState;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getNewState1() {
        return NewState1;
    }

    public void setNewState1(String newState1) {
        NewState1 = newState1;
    }

    public String getNewState2() {
        return NewState2;
    }

    public void setNewState2(String newState2) {
        NewState2 = newState2;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getEncryptPosition() {
        return EncryptPosition;
    }

    public void setEncryptPosition(String encryptPosition) {
        EncryptPosition = encryptPosition;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getState1() {
        return State1;
    }

    public void setState1(String state1) {
        State1 = state1;
    }

    public String getState2() {
        return State2;
    }

    public void setState2(String state2) {
        State2 = state2;
    }

    public String getValidTimes() {
        return ValidTimes;
    }

    public void setValidTimes(String validTimes) {
        ValidTimes = validTimes;
    }

    public String getAlarmCategory() {
        return AlarmCategory;
    }

    public void setAlarmCategory(String alarmCategory) {
        AlarmCategory = alarmCategory;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getOverdue() {
        return overdue;
    }

    public void setOverdue(String overdue) {
        this.overdue = overdue;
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

    public String getCareName() {
        return careName;
    }

    public void setCareName(String careName) {
        this.careName = careName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getCamera_deviceid() {
        return camera_deviceid;
    }

    public void setCamera_deviceid(String camera_deviceid) {
        this.camera_deviceid = camera_deviceid;
    }

    public String getCamera_password() {
        return camera_password;
    }

    public void setCamera_password(String camera_password) {
        this.camera_password = camera_password;
    }

    public String getCoding() {
        return coding;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSelTag() {
        return selTag;
    }

    /**
     * The parameter is spelled seltag in lower case, so selTag on the left resolves to the field
     * even without this.
     */
    public void setSelTag(String seltag) {
        selTag = seltag;
    }

    /**
     * Builds one line that names each of the 36 constructor-set fields with its value. String
     * concatenation prints an unset field as the word null, and selTag is not included.
     */
    @Override
    public String toString() {
        return "MainCareInformation [Speed=" + Speed + ", Address=" + Address + ", AlarmState=" + AlarmState
                + ", DeviceId=" + DeviceId + ", NewState1=" + NewState1 + ", NewState2=" + NewState2 + ", Latitude="
                + Latitude + ", Time=" + Time + ", Direction=" + Direction + ", Longitude=" + Longitude
                + ", EncryptPosition=" + EncryptPosition + ", CompanyName=" + CompanyName + ", State1=" + State1
                + ", State2=" + State2 + ", ValidTimes=" + ValidTimes + ", AlarmCategory=" + AlarmCategory
                + ", DeviceName=" + DeviceName + ", overdue=" + overdue + ", isMy=" + isMy + ", coordinates="
                + coordinates + ", careName=" + careName + ", type=" + type + ", genre=" + genre + ", portraitUrl="
                + portraitUrl + ", cid=" + cid + ", fid=" + fid + ", licensePlateNumber=" + licensePlateNumber
                + ", friendid=" + friendid + ", camera_deviceid=" + camera_deviceid + ", camera_password="
                + camera_password + ", coding=" + coding + ", uid=" + uid + ", nickName=" + nickName + ", phone="
                + phone + ", userType=" + userType + ", note=" + note + "]";
    }





}
