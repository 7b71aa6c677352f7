/*
 * Adds the dealer's shop address, name, sales and phone to an offer; all four have setters only,
 * so nothing reads them through this class.
 */
package com.dalvavo.flycar.bean;

/**
 * A dealer's offer on an order, with the dealer's shop.
 */
public class PurchaseOrderOfferListBean extends BillsOfferBean {
	private String shopAddress;
	private String shopName;
	private String shopSales;
	private String shopTel;

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopSales(String shopSales) {
		this.shopSales = shopSales;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
}
