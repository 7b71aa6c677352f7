/*
 * Carries one offer as thirteen String fields, each with a plain getter and setter. The fields are
 * prices, fees, tax, premium, delivery cycle, merchant, order link, remarks and a condition. Money
 * amounts are kept as text, so no arithmetic, rounding or format check happens here, and a caller
 * must parse them itself. Setters accept any value, null included, and getters return it
 * unchanged.
 */
package com.dalvavo.flycar.bean;

public class BillsOfferBean {
	
	private String vehiclePrices;
	
	private String id;

	private String createTime;

	private String offerType;

	/**
	 * Licence fee, purchase tax and premium are separate strings, and nothing here adds them to
	 * vehiclePrices; any total must be built by the caller.
	 */
	private String licenseFee;

	private String purchaseTax;

	private String premium;

	private String deliveryCycle;

	private String merchantName;

	private String remarks;

	/**
	 * merchantId and merchantName are set independently, and nothing keeps the two in step.
	 */
	private String merchantId;

	/**
	 * Links the offer to an order by id only; no order object is held here.
	 */
	private String orderId;

	private String leagueCondition;

	public String getVehiclePrices() {
		return vehiclePrices;
	}

	public void setVehiclePrices(String vehiclePrices) {
		this.vehiclePrices = vehiclePrices;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOfferType() {
		return offerType;
	}

	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}

	public String getLicenseFee() {
		return licenseFee;
	}

	public void setLicenseFee(String licenseFee) {
		this.licenseFee = licenseFee;
	}

	public String getPurchaseTax() {
		return purchaseTax;
	}

	public void setPurchaseTax(String purchaseTax) {
		this.purchaseTax = purchaseTax;
	}

	public String getPremium() {
		return premium;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public String getDeliveryCycle() {
		return deliveryCycle;
	}

	public void setDeliveryCycle(String deliveryCycle) {
		this.deliveryCycle = deliveryCycle;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getLeagueCondition() {
		return leagueCondition;
	}

	public void setLeagueCondition(String leagueCondition) {
		this.leagueCondition = leagueCondition;
	}

	/**
	 * Prints all thirteen fields in declaration order, from vehiclePrices to leagueCondition, and
	 * a null field shows as the text null.
	 */
	@Override
	public String toString() {
		return "BillsOfferBean [vehiclePrices=" + vehiclePrices + ", id=" + id + ", createTime=" + createTime
				+ ", offerType=" + offerType + ", licenseFee=" + licenseFee + ", purchaseTax=" + purchaseTax
				+ ", premium=" + premium + ", deliveryCycle=" + deliveryCycle + ", merchantName=" + merchantName
				+ ", remarks=" + remarks + ", merchantId=" + merchantId + ", orderId=" + orderId + ", leagueCondition="
				+ leagueCondition + "]";
	}
	
	
	
}
