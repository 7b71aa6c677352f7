/*
 * Holds one purchase order as Strings plus a nested PurchaseOrderDesignBean and an array of
 * PurchaseOrderOfferListBean entries. The Strings cover buyer identity and contact, city names,
 * color, price, payment, state, several times and a remark. It has every field of
 * PurchaseBillsBean, plus buyer name, buyer mobile, id card number, expiration time and remark.
 * Its design and offers use different nested types from that class. Getters and setters store and
 * return values unchanged, with no checks or conversions.
 */
package com.dalvavo.flycar.bean;

import java.util.Arrays;

public class PurchaseOrderBean {

	private String buyMode;

	private String buyTime;

	/**
	 * Kept exactly as given with no format check, and toString includes it in full.
	 */
	private String buyerIdCardNum;
	
	private String buyerMobile;
	
	private String buyerName;
	
	private String carCityName;
	
	private PurchaseOrderDesignBean carDesign;
	
	private String carDesignId;
	
	private String color;
	
	private String createTime;
	
	/**
	 * Stored as text like the other times; nothing here compares it with createTime or the current
	 * time.
	 */
	private String expirationTime;
	
	private String id;
	
	private String licenseCityName;
	
	/**
	 * May be null or empty, since this class neither fills nor checks it.
	 */
	private PurchaseOrderOfferListBean [] offerList;
	
	private String payment;
	
	private String price;
	
	private String state;
	
	private String userAccountId;
	
	private String userCityName;
	
	private String userMobile;
	
	/**
	 * Has a getter and setter like the other fields, but toString does not include it.
	 */
	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBuyMode() {
		return buyMode;
	}

	public void setBuyMode(String buyMode) {
		this.buyMode = buyMode;
	}

	public String getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}

	public String getBuyerIdCardNum() {
		return buyerIdCardNum;
	}

	public void setBuyerIdCardNum(String buyerIdCardNum) {
		this.buyerIdCardNum = buyerIdCardNum;
	}

	public String getBuyerMobile() {
		return buyerMobile;
	}

	public void setBuyerMobile(String buyerMobile) {
		this.buyerMobile = buyerMobile;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getCarCityName() {
		return carCityName;
	}

	public void setCarCityName(String carCityName) {
		this.carCityName = carCityName;
	}

	public PurchaseOrderDesignBean getCarDesign() {
		return carDesign;
	}

	public void setCarDesign(PurchaseOrderDesignBean carDesign) {
		this.carDesign = carDesign;
	}

	public String getCarDesignId() {
		return carDesignId;
	}

	public void setCarDesignId(String carDesignId) {
		this.carDesignId = carDesignId;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLicenseCityName() {
		return licenseCityName;
	}

	public void setLicenseCityName(String licenseCityName) {
		this.licenseCityName = licenseCityName;
	}

	public PurchaseOrderOfferListBean[] getOfferList() {
		return offerList;
	}

	/**
	 * Stores the given array reference directly, so the caller and this object share the same
	 * array and later element changes show in both.
	 */
	public void setOfferList(PurchaseOrderOfferListBean[] offerList) {
		this.offerList = offerList;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}

	public String getUserCityName() {
		return userCityName;
	}

	public void setUserCityName(String userCityName) {
		this.userCityName = userCityName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	/**
	 * Prints the fields in declaration order without remark. Nulls show as null, and the offer
	 * list is built from each element's own toString via Arrays.toString. A null offerList prints
	 * as offerList=null, and an empty array as offerList=[].
	 */
	@Override
	public String toString() {
		return "PurchaseOrderBean [buyMode=" + buyMode + ", buyTime=" + buyTime + ", buyerIdCardNum=" + buyerIdCardNum
				+ ", buyerMobile=" + buyerMobile + ", buyerName=" + buyerName + ", carCityName=" + carCityName
				+ ", carDesign=" + carDesign + ", carDesignId=" + carDesignId + ", color=" + color + ", createTime="
				+ createTime + ", expirationTime=" + expirationTime + ", id=" + id + ", licenseCityName="
				+ licenseCityName + ", offerList=" + Arrays.toString(offerList) + ", payment=" + payment + ", price="
				+ price + ", state=" + state + ", userAccountId=" + userAccountId + ", userCityName=" + userCityName
				+ ", userMobile=" + userMobile + "]";
	}

	
}
