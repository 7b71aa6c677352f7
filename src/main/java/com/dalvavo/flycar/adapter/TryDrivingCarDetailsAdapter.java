/*
 * Lists car models, each row showing a small model picture loaded through the shared Volley
 * ImageLoader and the model name, with row views reused through a ViewHolder kept in each row's
 * tag.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.CarTypeBean;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.ArrayList;

public class TryDrivingCarDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private VolleySingleton volleySingleton;
	private ImageLoader imageLoader;

	private ArrayList<CarTypeBean> mList;

	public TryDrivingCarDetailsAdapter(Context context, ArrayList<CarTypeBean> carTypeBeans) {

		mContext = context;
		mList = carTypeBeans;
		inflater = LayoutInflater.from(mContext);
		volleySingleton = VolleySingleton.getInstance(mContext);
		imageLoader = volleySingleton.getImageLoader();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a newly inflated row looks its views up; a recycled one takes them from its tag,
		// and both fields are set again below so no earlier model stays visible.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_trycardetails, null);


			viewHolder.image_modelPic = (NetworkImageView) convertView.findViewById(R.id.image_modelPic);

			viewHolder.text_modelName = (TextView) convertView.findViewById(R.id.text_modelName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The picture URL goes to the NetworkImageView with the loader fetched once in the
		// constructor from VolleySingleton.
		viewHolder.image_modelPic.setImageUrl(mList.get(position).getModelPicMini(), imageLoader);
		viewHolder.text_modelName.setText(mList.get(position).getModelName());

		return convertView;
	}

	class ViewHolder {
		NetworkImageView image_modelPic;

		TextView text_modelName;

	}

}
