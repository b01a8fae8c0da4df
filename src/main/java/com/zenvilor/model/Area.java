/*
 * Holds one area: its id, the cityId of the city it lies in, and its name; the class only stores
 * what callers set.
 */
package com.zenvilor.model;

/**
 * 区域 of a city. Until set, areaId is 0, which the area picker uses for its "不限" row.
 */
public class Area {
	private int areaId;
	private int cityId;
	private String areaName;
	
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
