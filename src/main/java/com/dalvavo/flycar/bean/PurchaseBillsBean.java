/*
 * Holds one purchase request as String fields plus a nested BillsCarDesignBean and an array of
 * BillsOfferBean offers. The Strings cover city names, price, prepayment, color, buy mode, buy
 * time and buyer contact. Every field has a plain getter and setter with no checks, so values,
 * nulls and the offer array pass through exactly as given. toString walks the offer array, so each
 * offer's own text is embedded in the result.
 */
package com.dalvavo.flycar.bean;

import java.util.Arrays;

public class PurchaseBillsBean {

	private String createTime;
	

	private String userCityName;
	

	private String payment;//预付款
	

	private String state;
	
	/**
	 * May be null or empty, since nothing in this class fills or checks it.
	 */
	private BillsOfferBean[] offerList;

	
	private String id;
	
	private String carCityName;
	
	private String price;
	
	private String licenseCityName;
	
	private String color;
	
	private String buyTime;
	
	private String userMobile;
	
	/**
	 * Set apart from carDesignId, and nothing keeps the nested object and that id in step.
	 */
	private BillsCarDesignBean carDesign;
	
	private String userAccountId;
	
	private String carDesignId;
	
	private String buyMode;//自提车或有供应
	

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserCityName() {
		return userCityName;
	}

	public void setUserCityName(String userCityName) {
		this.userCityName = userCityName;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public BillsOfferBean[] getOfferList() {
		return offerList;
	}

	/**
	 * Keeps the caller's array reference itself, not a copy, so later changes to that array show
	 * through getOfferList.
	 */
	public void setOfferList(BillsOfferBean[] offerList) {
		this.offerList = offerList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCarCityName() {
		return carCityName;
	}

	public void setCarCityName(String carCityName) {
		this.carCityName = carCityName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLicenseCityName() {
		return licenseCityName;
	}

	public void setLicenseCityName(String licenseCityName) {
		this.licenseCityName = licenseCityName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public BillsCarDesignBean getCarDesign() {
		return carDesign;
	}

	public void setCarDesign(BillsCarDesignBean carDesign) {
		this.carDesign = carDesign;
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getCarDesignId() {
		return carDesignId;
	}

	public void setCarDesignId(String carDesignId) {
		this.carDesignId = carDesignId;
	}

	public String getBuyMode() {
		return buyMode;
	}

	public void setBuyMode(String buyMode) {
		this.buyMode = buyMode;
	}

	
	/**
	 * For example, with offerList null the offers part reads offerList=null. With two offers it
	 * reads offerList=[...], with both texts taken from BillsOfferBean.toString and separated by a
	 * comma and space.
	 */
	@Override
	public String toString() {
		return "PurchaseBillsBean [createTime=" + createTime + ", userCityName=" + userCityName + ", payment="
				+ payment + ", state=" + state + ", offerList=" + Arrays.toString(offerList) + ", id=" + id
				+ ", carCityName=" + carCityName + ", price=" + price + ", licenseCityName=" + licenseCityName
				+ ", color=" + color + ", buyTime=" + buyTime + ", userMobile=" + userMobile + ", carDesign="
				+ carDesign + ", userAccountId=" + userAccountId + ", carDesignId=" + carDesignId + ", buyMode="
				+ buyMode + "]";
	}

	
}
