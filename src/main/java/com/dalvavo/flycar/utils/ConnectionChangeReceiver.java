/*
 * Opens DialogActivity when a connectivity broadcast finds no usable network, but only while
 * Constants.APPSHOWED is true; NEW_TASK is added because a receiver's context is not an activity.
 */
package com.dalvavo.flycar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvavo.flycar.activity.DialogActivity;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection at all, and isAvailable false covers a network
		// that exists but cannot be used.
		if ((activeNetInfo == null || !activeNetInfo.isAvailable())
				&& Constants.APPSHOWED) {
			Intent wifiSettingsIntent = new Intent(context,
					DialogActivity.class);
			wifiSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(wifiSettingsIntent);
		}
	}
}
