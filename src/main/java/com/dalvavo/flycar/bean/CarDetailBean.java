/*
 * Holds one car design with plain getters and setters and keeps its brand and model as nested
 * objects; several design beans extend it without adding fields. Prices and years are kept as
 * text, so readers must parse them themselves.
 */
package com.dalvavo.flycar.bean;

/**
 * A car design (款) as the server sends it, with its brand and model.
 */
public class CarDetailBean {
	private String id;
	private String designName;
	/**
	 * displayName, cityId and requestTime have setters but no getters, so code outside this class
	 * can fill them but cannot read them back.
	 */
	private String displayName;
	private String year;
	private String remark;
	private String color;
	private String group;
	/**
	 * guidePrice is kept as text, so code that does sums with it must parse it first.
	 */
	private String guidePrice;
	private String gearbox;
	private String cityId;
	private String requestTime;
	private String ext1;
	private String ext2;
	/**
	 * brand and model stay null until their setters are called, so callers of getBrand or getModel
	 * must allow for null.
	 */
	private PurchaseOrderDesignBrandBean brand;
	private CarDetailModel model;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesignName() {
		return designName;
	}

	public void setDesignName(String designName) {
		this.designName = designName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGuidePrice() {
		return guidePrice;
	}

	public void setGuidePrice(String guidePrice) {
		this.guidePrice = guidePrice;
	}

	public String getGearbox() {
		return gearbox;
	}

	public void setGearbox(String gearbox) {
		this.gearbox = gearbox;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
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
