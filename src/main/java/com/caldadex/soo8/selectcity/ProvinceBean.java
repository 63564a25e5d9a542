/*
 * Holds province and city ids and names in one type, filled through setters. ProvinceAdapter shows
 * provincialName and finds a section by the upper-cased first character of sortLetters, skipping
 * any entry whose sortLetters is null.
 */
package com.caldadex.soo8.selectcity;

/**
 * A province or a city (JsonUtils.getProvince, getCity).
 */
public class ProvinceBean {

	private String provincialID;
	private String provincialName;
	private String cityID;
	private String cityName;
	private String sortLetters;

	public String getProvincialID() {
		return provincialID;
	}

	public void setProvincialID(String provincialID) {
		this.provincialID = provincialID;
	}

	public String getProvincialName() {
		return provincialName;
	}

	public void setProvincialName(String provincialName) {
		this.provincialName = provincialName;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
