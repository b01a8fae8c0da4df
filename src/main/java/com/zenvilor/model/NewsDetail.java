/*
 * Plain data holder for one news item: ids, title, body, date, source, author, editor, view count,
 * deletion marker, type name and an array of content strings. Accessors store and return values
 * exactly as given, with no checks or copies.
 */
package com.zenvilor.model;

public class NewsDetail {
	private String typename;
	private int appnews_id;
	private String appnews_title;
	private String appnews_content;
	private int websiteid;
	private int appnews_classid;
	private String dateissued;
	private String souce;
	private String author;
	private String editor;
	private int views;
	/**
	 * Kept as text, not a boolean; this class gives it no meaning.
	 */
	private String isdeleted;
	private String[] contents;
	
	@Override
	public String toString() {
		// The label reads InformationDetail, and typename and contents are left out. Two items
		// that differ only in those fields therefore print the same.
		return "InformationDetail [appnews_id=" + appnews_id
				+ ", appnews_title=" + appnews_title + ", appnews_content="
				+ appnews_content + ", websiteid=" + websiteid
				+ ", appnews_classid=" + appnews_classid + ", dateissued="
				+ dateissued + ", souce=" + souce + ", author=" + author
				+ ", editor=" + editor + ", views=" + views + ", isdeleted="
				+ isdeleted + "]";
	}
	/**
	 * Returns the stored array itself, so a caller's changes to it change this object; returns
	 * null if setContents never ran.
	 */
	public String[] getContents() {
		return contents;
	}
	public void setContents(String[] contents) {
		this.contents = contents;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public int getAppnews_id() {
		return appnews_id;
	}
	public void setAppnews_id(int appnews_id) {
		this.appnews_id = appnews_id;
	}
	public String getAppnews_title() {
		return appnews_title;
	}
	public void setAppnews_title(String appnews_title) {
		this.appnews_title = appnews_title;
	}
	public String getAppnews_content() {
		return appnews_content;
	}
	public void setAppnews_content(String appnews_content) {
		this.appnews_content = appnews_content;
	}
	public int getWebsiteid() {
		return websiteid;
	}
	public void setWebsiteid(int websiteid) {
		this.websiteid = websiteid;
	}
	public int getAppnews_classid() {
		return appnews_classid;
	}
	public void setAppnews_classid(int appnews_classid) {
		this.appnews_classid = appnews_classid;
	}
	public String getDateissued() {
		return dateissued;
	}
	public void setDateissued(String dateissued) {
		this.dateissued = dateissued;
	}
	public String getSouce() {
		return souce;
	}
	public void setSouce(String souce) {
		this.souce = souce;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	public String getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}
}
