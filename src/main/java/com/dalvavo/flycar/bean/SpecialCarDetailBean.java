/*
 * Adds a banner picture, a brand and a model to a special-price car, using the same brand and
 * model types as CarDetailBean; each stays null until its setter is called.
 */
package com.dalvavo.flycar.bean;

/**
 * A special-price car with its banner picture, brand and model.
 */
public class SpecialCarDetailBean extends SpecialCarBean {
	private String bannerPicLarge;
	private PurchaseOrderDesignBrandBean brand;
	private CarDetailModel model;

	public String getBannerPicLarge() {
		return bannerPicLarge;
	}

	public void setBannerPicLarge(String bannerPicLarge) {
		this.bannerPicLarge = bannerPicLarge;
	}

	public PurchaseOrderDesignBrandBean getBrand() {
		return brand;
	}

	public void setBrand(PurchaseOrderDesignBrandBean brand) {
		this.brand = brand;
	}

	public CarDetailModel getModel() {
		return model;
	}

	public void setModel(CarDetailModel model) {
		this.model = model;
	}
}
