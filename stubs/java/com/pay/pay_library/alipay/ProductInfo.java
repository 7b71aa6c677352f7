/*
 * Stand-in for the Alipay pay library (billing that cannot be had here): the product to pay for.
 */
package com.pay.pay_library.alipay;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	private int price;
	private String productName;
	private String productDescription;
	private String orderGroupId;
	private String callBackUrl;

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getOrderGroupId() {
		return orderGroupId;
	}

	public void setOrderGroupId(String orderGroupId) {
		this.orderGroupId = orderGroupId;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
}
