/*
 * Holds one city as an id and a name, set and read through plain accessors with no checks.
 */
package com.zenvilor.model;

/**
 * 城市. The id is the site id the web service calls webid / WebId.
 */
public class City {
	private int cityId;
	private String cityName;
	
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
