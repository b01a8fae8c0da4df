/*
 * Holds one news row, with fields named as the service sends them (news_id, dateissued, souce and
 * so on). Every setter stores its value as given, with no parsing or checks. Date formats and the
 * "" for a missing image therefore come from whoever fills the object.
 */
package com.zenvilor.model;

/**
 * One row of the news list.
 */
public class News {
	/**
	 * 0 until setNews_id is called, as for every int field here.
	 */
	private int news_id;
	private String news_title;
	private String news_imgurl;
	/**缩略图地址; "" when the news has no image*/
	private String news_imgurl_thumb;
	private String descript;
	private int websiteid;
	private int news_classid;
	/**As the server sends it*/
	private String dateissued;
	private String souce;
	private String author;
	private String editor;
	private int views;
	private int isdeleted;
	private String typeName;
	
	public int getNews_id() {
		return news_id;
	}
	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}
	public String getNews_title() {
		return news_title;
	}
	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}
	public String getNews_imgurl() {
		return news_imgurl;
	}
	public void setNews_imgurl(String news_imgurl) {
		this.news_imgurl = news_imgurl;
	}
	public String getNews_imgurl_thumb() {
		return news_imgurl_thumb;
	}
	/**
	 * Stores the value as given; a null passed in stays null rather than turning into "".
	 */
	public void setNews_imgurl_thumb(String news_imgurl_thumb) {
		this.news_imgurl_thumb = news_imgurl_thumb;
	}
	public String getDescript() {
		return descript;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	public void setWebsiteid(int websiteid) {
		this.websiteid = websiteid;
	}
	public void setNews_classid(int news_classid) {
		this.news_classid = news_classid;
	}
	public String getDateissued() {
		return dateissued;
	}
	/**
	 * No parsing, so a display of the date shows the server's own format.
	 */
	public void setDateissued(String dateissued) {
		this.dateissued = dateissued;
	}
	public void setSouce(String souce) {
		this.souce = souce;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
