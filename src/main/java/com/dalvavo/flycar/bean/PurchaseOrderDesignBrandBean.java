/*
 * Carries three string values (brand name, city ID and request time) with a getter and setter
 * each; toString prints all three, and nothing is checked, so null or empty values are stored as
 * given.
 */
package com.dalvavo.flycar.bean;

public class PurchaseOrderDesignBrandBean {
 
	private String brandName;//品牌的名字
	private String cityId;//城市的ID
	private String requestTime;//请求的时间
	
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	@Override
	public String toString() {
		return "PurchaseOrderDesignBrandBean [brandName=" + brandName
				+ ", cityId=" + cityId + ", requestTime=" + requestTime + "]";
	}

}
