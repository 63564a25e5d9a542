/*
 * Holds eight text fields, each with a plain getter and setter and no checks, so any field is null
 * until it is set. Numeric-looking values such as tons and number stay strings, exactly as given.
 */
package com.caldadex.soo8.myinformation;

/**
 * One electronic waybill of a care (JsonUtils.getElectronicWayBill).
 */
public class ElectronicWayBillInformation {

	private String deviceID;
	private String goods;
	private String id;
	private String name;
	private String number;
	private String personID;
	private String persontype;
	/**
	 * Kept as text, so a caller has to parse it before doing arithmetic.
	 */
	private String tons;

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getPersontype() {
		return persontype;
	}

	public void setPersontype(String persontype) {
		this.persontype = persontype;
	}

	public String getTons() {
		return tons;
	}

	public void setTons(String tons) {
		this.tons = tons;
	}
}
