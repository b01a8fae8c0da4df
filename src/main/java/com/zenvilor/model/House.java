/*
 * Holds one listing row for the sale or rent lists, the favourites and the history. Values are
 * kept as the text or number the filler sets, with no parsing or checks here. Formatting such as
 * the 面议 price or the thumbnail address is done before the setters are called.
 */
package com.zenvilor.model;

/**
 * One listing row (sale or rent), as the lists, favourites and history hold it.
 */
public class House {
	/**
	 * A decimal id: the list adapters parse it for getItemId.
	 */
	private String saleId;
	/**1 二手房(出售), 2 出租*/
	private int type;
	private String title;
	/**
	 * Text kept apart from areaName, which holds the 区域 name.
	 */
	private String area;
	private String huXing;
	/**Formatted price, or "面议"*/
	private String price;
	private String floorIndex;
	private String imgUrl;
	/**缩略图地址: imgUrl with "s" before the extension*/
	private String thumbImgUrl;
	/**yyyy-MM-dd*/
	private String refreshTime;
	private String areaName;
	private String communityName;
	
	public String getSaleId() {
		return saleId;
	}
	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}
	public int getType() {
		return type;
	}
	/**
	 * Any int is stored; nothing here limits it to 1 or 2.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getHuXing() {
		return huXing;
	}
	public void setHuXing(String huXing) {
		this.huXing = huXing;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getFloorIndex() {
		return floorIndex;
	}
	public void setFloorIndex(String floorIndex) {
		this.floorIndex = floorIndex;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getThumbImgUrl() {
		return thumbImgUrl;
	}
	/**
	 * Not worked out from imgUrl here; whoever fills the object sets both.
	 */
	public void setThumbImgUrl(String thumbImgUrl) {
		this.thumbImgUrl = thumbImgUrl;
	}
	public String getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
}
