/*
 * Holds one brand as CarChooseAdapter reads it: brandName is the row title, logoLarge is the URL
 * loaded into the logo, and the upper-cased first character of initial picks the section header.
 */
package com.dalvavo.flycar.bean;

/**
 * A car brand; initial is the letter of its section.
 */
public class CarBrandBean {
	private String id;
	private String brandName;
	private String initial;
	private String logoLarge;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getLogoLarge() {
		return logoLarge;
	}

	public void setLogoLarge(String logoLarge) {
		this.logoLarge = logoLarge;
	}
}
