package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The activity notices. No source of them exists yet, so the list is empty and its empty view shows.
 */
public class ActivityInfoAdapter extends BaseAdapter {

	public ActivityInfoAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		return convertView;
	}
}
