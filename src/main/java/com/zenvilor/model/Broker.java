/*
 * Plain data holder for one broker record: phone, name, company and area strings, an avatar URL,
 * two audit flags and two issued counts. Each field has a getter and setter with no checks, so any
 * value, including null, is stored as given.
 */
package com.zenvilor.model;

public class Broker {
	private String mobilephone;
	private String name;
	/**
	 * Both audit flags read false, and both counts read 0, until their setters run; nothing else
	 * initialises them.
	 */
	private boolean idcardaudit;
	private boolean credentialsaudit;
	private String avatarURL;
	private int issuedsale;
	private int issuedren;
	private String companyname;
	private String areaName;
	
	public String getMobilephone() {
		return mobilephone;
	}
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isIdcardaudit() {
		return idcardaudit;
	}
	public void setIdcardaudit(boolean idcardaudit) {
		this.idcardaudit = idcardaudit;
	}
	public boolean isCredentialsaudit() {
		return credentialsaudit;
	}
	public void setCredentialsaudit(boolean credentialsaudit) {
		this.credentialsaudit = credentialsaudit;
	}
	public String getAvatarURL() {
		return avatarURL;
	}
	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}
	
	public int getIssuedsale() {
		return issuedsale;
	}
	public void setIssuedsale(int issuedsale) {
		this.issuedsale = issuedsale;
	}
	public int getIssuedren() {
		return issuedren;
	}
	public void setIssuedren(int issuedren) {
		this.issuedren = issuedren;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
