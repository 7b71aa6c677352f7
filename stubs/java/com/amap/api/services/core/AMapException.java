/*
 * Stand-in for the AMap SDK (a map and location service that cannot be had here): only what the
 * app calls.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	private final int errorCode;

	public AMapException(int errorCode) {
		super("AMap error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
