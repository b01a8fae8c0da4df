package com.zenvilor.model;

import java.util.ArrayList;

/**
 * 出租房屋详情. The image lists are created here and filled by the caller through their getters.
 */
public class RentDetail {
	/**发布人类型 (usertypeid): 1 个人, 2 经纪人*/
	private int type;
	private String saleId;
	private String title;
	private String price;
	private String huXing;
	private String area;
	private String floorIndex;
	private String toWard;
	private String year;
	/**The site id (websiteid)*/
	private int cityId;
	private String areaName;
	private int areaId;
	private int communityId;
	private String communityAddress;
	private String communityName;
	private String decorationCircs;
	/**HTML*/
	private String description;
	private String refreshTime;
	/**房源特色, HTML*/
	private String tag;
	/**发布人(经纪人) id*/
	private String uid;
	/**发布人或店铺名 (store)*/
	private String userName;
	private String userPhone;
	private String company;
	/**发布人头像*/
	private String photoUrl;
	/**大图地址 (imgurls)*/
	private ArrayList<String> mainImgUrls = new ArrayList<String>();
	/**图片地址 (GetRentImages)*/
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**缩略图地址, one for each of imageUrls*/
	private ArrayList<String> thumbImageUrls = new ArrayList<String>();
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSaleId() {
		return saleId;
	}
	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getHuXing() {
		return huXing;
	}
	public void setHuXing(String huXing) {
		this.huXing = huXing;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getFloorIndex() {
		return floorIndex;
	}
	public void setFloorIndex(String floorIndex) {
		this.floorIndex = floorIndex;
	}
	public String getToWard() {
		return toWard;
	}
	public void setToWard(String toWard) {
		this.toWard = toWard;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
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
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}
	public String getCommunityAddress() {
		return communityAddress;
	}
	public void setCommunityAddress(String communityAddress) {
		this.communityAddress = communityAddress;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public String getDecorationCircs() {
		return decorationCircs;
	}
	public void setDecorationCircs(String decorationCircs) {
		this.decorationCircs = decorationCircs;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public ArrayList<String> getMainImgUrls() {
		return mainImgUrls;
	}
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
	public ArrayList<String> getThumbImageUrls() {
		return thumbImageUrls;
	}
}
