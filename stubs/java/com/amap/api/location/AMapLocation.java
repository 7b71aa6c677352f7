/*
 * Stand-in for the AMap location SDK (a device's location service that cannot be had here): a
 * location with its city, or an error code when there is no fix.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.AMapException;

public class AMapLocation extends Location {
	private final String city;
	private final AMapException exception;

	AMapLocation(Location location, String city, int errorCode) {
		super(location == null ? new Location("lbs") : location);
		this.city = city;
		this.exception = new AMapException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
