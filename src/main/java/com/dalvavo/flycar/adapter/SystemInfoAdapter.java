/*
 * Shows each notice's content and time from the list passed in, not from a copy. After the caller
 * refills that list, it must call notifyDataSetChanged for the rows to update.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.Notice;

import java.util.List;

/**
 * The system notices: content and time. It keeps the caller's list, which the caller refills.
 */
public class SystemInfoAdapter extends BaseAdapter {

	private List<Notice> myList;
	private LayoutInflater inflater;

	public SystemInfoAdapter(Context context, List<Notice> dataList) {
		this.myList = dataList;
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
		// Only a null convertView is inflated; on a recycled row both texts are overwritten, so no
		// old notice shows through.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_showmessage_systeminfo, null);
		}
		((TextView) convertView.findViewById(R.id.text_infoContent)).setText(myList.get(position).getContent());
		((TextView) convertView.findViewById(R.id.text_infoTime)).setText(myList.get(position).getCreateTime());
		return convertView;
	}
}
