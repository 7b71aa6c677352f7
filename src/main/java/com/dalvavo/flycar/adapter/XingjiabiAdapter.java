package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The value-for-money cars. No source of them exists yet, so the grid is empty.
 */
public class XingjiabiAdapter extends BaseAdapter {

	public XingjiabiAdapter(Context context) {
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
