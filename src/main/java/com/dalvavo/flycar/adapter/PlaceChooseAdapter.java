package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.dalvavo.flycar.R;

import java.util.List;
import java.util.Map;

/**
 * The input tips of a place: each row shows "placeName" and "placeDistrict".
 */
public class PlaceChooseAdapter extends SimpleAdapter {

	public PlaceChooseAdapter(Context context, List<Map<String, String>> data) {
		super(context, data, R.layout.item_listview_placechoose, new String[] { "placeName",
				"placeDistrict" }, new int[] { R.id.text_placeName, R.id.text_placeDistrict });
	}
}
