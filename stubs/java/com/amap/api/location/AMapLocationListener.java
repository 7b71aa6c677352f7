/*
 * Stand-in for the AMap location SDK (a device's location service that cannot be had here): only
 * what the app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
