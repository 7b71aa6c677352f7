/*
 * Shows each map's "userCityName" value in the row's android.R.id.text1; a map without that key
 * shows an empty row.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.dalvavo.flycar.R;

import java.util.List;
import java.util.Map;

/**
 * The server's cities: each row shows "userCityName".
 */
public class GetLocationAdapter extends SimpleAdapter {

	public GetLocationAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, R.layout.item_listview_getlocation,
				new String[] { "userCityName" }, new int[] { android.R.id.text1 });
	}
}
