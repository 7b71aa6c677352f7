/*
 * Holds one special-price car order as plain text fields with getters and setters; no field is
 * parsed or checked here.
 */
package com.dalvavo.flycar.bean;

/**
 * An order of a special-price car.
 */
public class SpecialCarBillsBean {
	private String id;
	/**
	 * Kept as text; ToPaySpecialBillActivity counts down only to an end time in the pattern
	 * yyyy-MM-dd HH:mm:ss and treats any other as already expired.
	 */
	private String expirationTime;
	private String state;
	private String design;
	/**
	 * Both prices are text; ToPaySpecialBillActivity parses its prices as floats and shows the
	 * guide price minus the special price as the saving.
	 */
	private String guidePrice;
	private String specialPrice;
	private String brandName;
	private String modelName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDesign() {
		return design;
	}

	public void setDesign(String design) {
		this.design = design;
	}

	public String getGuidePrice() {
		return guidePrice;
	}

	public void setGuidePrice(String guidePrice) {
		this.guidePrice = guidePrice;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
