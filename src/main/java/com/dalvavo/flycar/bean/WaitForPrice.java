/*
 * Holds one order record as fourteen string fields, each with a getter and setter and no
 * validation, so any value, including null, is stored as given. Three city names are kept apart
 * (from the user profile, the car details and the license holder), and nothing links them or
 * checks them against each other.
 */
package com.dalvavo.flycar.bean;

public class WaitForPrice {
	private String createTime;        //订单的创建时间
	private String userCityName;      //个人信息里城市的名字
	/**
	 * The deposit is text, so callers must parse it before using it as a number.
	 */
	private String payment;           //定金
	private String state;             //订单的状态
	private String id;                //订单的ID
	private String carCityName;       //新车信息里城市的名字
	private String licenseCityName;   //上牌人信息里城市的名字
	private String color;             //本车子的颜色
	/**
	 * buyTime and expirationTime are separate strings; setting one does not change the other.
	 */
	private String buyTime;           //购买时限
	private String userMobile;        //车主的电话
	private String userAccountId;     //用户的账户ID
	private String carDesignId;       //车辆的款式ID
	private String buyMode;           //购买方式
	private String expirationTime;	  // 过期时间
	public String getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}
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
	 * toString prints every field except expirationTime, so log output does not show when the
	 * order expires.
	 */
	@Override
	public String toString() {
		return "WaitForPrice [createTime=" + createTime + ", userCityName="
				+ userCityName + ", payment=" + payment + ", state=" + state
				+ ", id=" + id + ", carCityName=" + carCityName
				+ ", licenseCityName=" + licenseCityName + ", color=" + color
				+ ", buyTime=" + buyTime + ", userMobile=" + userMobile
				+ ", userAccountId=" + userAccountId + ", carDesignId="
				+ carDesignId + ", buyMode=" + buyMode + "]";
	}
}
