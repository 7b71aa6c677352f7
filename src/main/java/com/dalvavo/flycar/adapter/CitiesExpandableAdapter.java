/*
 * Backs an expandable list of provinces and their cities, read from two lists given by the caller.
 * cityLists is matched to proLists by index: cityLists.get(i) holds the cities of proLists.get(i),
 * so both lists must have the same length and order. Group views show the province name and child
 * views show the city name, and each reuses the recycled view.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalvavo.flycar.R;

import java.util.List;

/**
 * The provinces and, under each, its cities; a city can be picked.
 */
public class CitiesExpandableAdapter extends BaseExpandableListAdapter {

	private List<String> proLists;
	private List<List<String>> cityLists;
	private LayoutInflater inflater;

	public CitiesExpandableAdapter(Context context, List<String> proLists, List<List<String>> cityLists) {
		this.proLists = proLists;
		this.cityLists = cityLists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return proLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return cityLists.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return proLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example: group 2, child 0 is the first city in the third province's list.
		return cityLists.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only its position within its group, so children of different provinces
		// share ids.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.textview_citygroup, null);
		}
		((TextView) convertView.findViewById(R.id.text_group)).setText(proLists.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.textview_citymember, null);
		}
		((TextView) convertView.findViewById(R.id.text_cityMember)).setText(
				cityLists.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks, which is how a city is picked.
		return true;
	}
}
