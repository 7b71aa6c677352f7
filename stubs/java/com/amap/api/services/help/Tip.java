/*
 * Stand-in for the AMap search SDK (a map search service that cannot be had here): an input tip.
 */
package com.amap.api.services.help;

public class Tip {
	private final String name;
	private final String district;

	Tip(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}
}
