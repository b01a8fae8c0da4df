/*
 * Holds one road section: its id, the areaId of the Area it belongs to, and its name, through
 * plain accessors.
 */
package com.zenvilor.model;

/**
 * 路段 of an area.
 */
public class Road {
	private int roadId;
	private int areaId;
	private String roadName;
	
	public int getRoadId() {
		return roadId;
	}
	public void setRoadId(int roadId) {
		this.roadId = roadId;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getRoadName() {
		return roadName;
	}
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
}
