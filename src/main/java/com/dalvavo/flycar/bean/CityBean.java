package com.dalvavo.flycar.bean;

/**
 * A city the server serves; id is its city code.
 */
public class CityBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
