package com.dalvavo.flycar.bean;

/**
 * A car model (车型) of a brand; ext2 and ext1 are its lowest and highest price in 万.
 */
public class CarTypeBean extends CarDetailModel {
	private String ext1;
	private String ext2;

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
}
