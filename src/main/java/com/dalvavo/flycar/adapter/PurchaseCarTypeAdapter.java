/*
 * Shows car designs grouped under letter headers in a single flat list. The constructor flattens
 * the nested groups, in order, into myList, and mSortList must hold a sort key for every flattened
 * position. getView shows a row's header only when the row's position is the first whose key
 * starts with the same uppercased letter. It finds that position through getSectionForPosition and
 * getPositionForSection. Rows are recycled through a ViewHolder.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.CarDetailBean;

import java.util.ArrayList;
import java.util.List;

public class PurchaseCarTypeAdapter extends BaseAdapter {

	private List<CarDetailBean> myList;
	private Context mContext;
	private LayoutInflater inflater;
	private List<String> mSortList;

	public PurchaseCarTypeAdapter(Context context, List<List<CarDetailBean>> dataList,List<String> sortList) {
		this.mContext = context;
		this.myList = new ArrayList<CarDetailBean>();
		this.mSortList = sortList;
		// Concatenates the groups in order. An empty group adds nothing, and only the flattened
		// list is kept.
		for(int i=0;i<dataList.size();i++) {
			List<CarDetailBean> list = dataList.get(i);
			for(int j=0;j<list.size();j++) {
				myList.add(list.get(j));
			}
		}
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return myList.size();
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
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_purchasecartype, null);
			viewHolder.title = (Button) convertView.findViewById(R.id.title);
			viewHolder.text_carType = (TextView) convertView.findViewById(R.id.text_carType);
			viewHolder.text_carPrice = (TextView) convertView.findViewById(R.id.text_carPrice);
			viewHolder.text_carMode = (TextView) convertView.findViewById(R.id.text_carMode);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int section = getSectionForPosition(position);
		// For example, keys "a", "b", "B" give sections 'A', 'B', 'B'. Position 1 is the first 'B'
		// and shows its header; position 2 hides it. The header text comes from the bean's group,
		// not from the key.
		if (position == getPositionForSection(section)) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(myList.get(position).getGroup());
		} else {
			// A recycled view may still show a header from its last use, so it must be hidden
			// here.
			viewHolder.title.setVisibility(View.GONE);
		}
		viewHolder.text_carType.setText(myList.get(position).getDesignName() + " " + myList.get(position).getRemark());
		viewHolder.text_carPrice.setText(myList.get(position).getGuidePrice()+"万");
		viewHolder.text_carMode.setText(myList.get(position).getGearbox());
		
		return convertView;
	}
	/**
	 * Returns the uppercased first character of the key as a char code, so "bmw" gives 66 ('B').
	 * An empty key throws StringIndexOutOfBoundsException.
	 */
	public int getSectionForPosition(int position) {
		return mSortList.get(position) .toUpperCase().charAt(0);
	}

	/**
	 * Scans the keys in order for the first whose first letter matches; returns -1 if none does,
	 * which getView then treats as no header for the row.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSortList.size(); i++) {
			String sortStr = mSortList.get(i);
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		Button title;
		TextView	text_carType;
		TextView	text_carPrice;
		TextView	text_carMode;
	}
}
