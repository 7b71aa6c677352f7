/*
 * Feeds a list of brands to a list view and shows a letter header on the first brand of each
 * initial. getView asks getSectionForPosition for the row's letter and getPositionForSection for
 * where that letter first occurs, and shows the header only when the two positions agree. The
 * caller must keep brands with the same initial next to each other, or later rows of a letter get
 * no header.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.CarBrandBean;

import java.util.List;

/**
 * The brand list, grouped by initial: the initial above a section's first row, then the logo and
 * the name of each brand.
 */
public class CarChooseAdapter extends BaseAdapter {

	private List<CarBrandBean> myList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public CarChooseAdapter(Context context, List<CarBrandBean> dataList, ImageLoader imageLoader) {
		this.myList = dataList;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// The holder stored in the row's tag saves the three findViewById calls when a row view is
		// reused.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_member, null);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.image_brand = (NetworkImageView) convertView.findViewById(R.id.image_brand);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarBrandBean bean = myList.get(position);
		int section = getSectionForPosition(position);
		// getPositionForSection scans from the top on each call, so each row costs a pass over the
		// list up to the first row of its letter.
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(String.valueOf((char) section));
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.image_brand.setDefaultImageResId(R.drawable.logo_instead);
		viewHolder.image_brand.setImageUrl(bean.getLogoLarge(), imageLoader);
		viewHolder.title.setText(bean.getBrandName());
		return convertView;
	}

	/** The upper-cased first character of the row's initial. */
	public int getSectionForPosition(int position) {
		// Example: an initial of "b" gives 'B', which is 66; each initial must be non-empty, since
		// its first character is read.
		return myList.get(position).getInitial().toUpperCase().charAt(0);
	}

	/** The first row whose initial starts with that character, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < myList.size(); i++) {
			if (myList.get(i).getInitial().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		NetworkImageView image_brand;
		TextView title;
	}
}
