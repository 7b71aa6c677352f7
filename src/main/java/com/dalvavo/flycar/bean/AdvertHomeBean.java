package com.dalvavo.flycar.bean;

/**
 * An advert of the home page: its picture and the page it opens.
 */
public class AdvertHomeBean {
	private String picLarge;
	private String url;

	public String getPicLarge() {
		return picLarge;
	}

	public void setPicLarge(String picLarge) {
		this.picLarge = picLarge;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
