/*
 * Binds special-offer car listings into rows reused through a ViewHolder kept in each row's tag.
 * Each row shows a cover image loaded through the shared Volley ImageLoader, a name built from the
 * brand and model ids, the guide and special prices with their difference, and an ended marker
 * when the status is "0".
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.SpecialCarBean;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;
import java.util.List;

public class SpecialGoodsAdapter extends BaseAdapter {
	private Context mContext;
	private List<SpecialCarBean> mList;
	private VolleySingleton volleySingleton;
	private ImageLoader imageLoader;
	/**
	 * Always gives two decimals and at least one integer digit: 12.3 -> "12.30", 0.5 -> "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00"); // 格式化小数  

	public SpecialGoodsAdapter(Context context, List<SpecialCarBean> specialList) {
		mContext = context;
		mList = specialList;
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

		SpecialCarBean specialCarBean = mList.get(position);

		// Only a newly inflated row looks its views up; a recycled row takes them from its tag and
		// still holds the previous item's content until the fields below are set again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_specialgoods, null);

			viewHolder.text_goodsPrice = (TextView) convertView.findViewById(R.id.text_goodsPrice);
			viewHolder.text_goodsPrice2 = (TextView) convertView.findViewById(R.id.text_goodsPrice2);
			viewHolder.text_goodsPrice3 = (TextView) convertView.findViewById(R.id.text_goodsPrice3);
			viewHolder.text_goodsName = (TextView) convertView.findViewById(R.id.text_goodsName);
			viewHolder.image_goodsPhoto = (NetworkImageView) convertView.findViewById(R.id.image_goodsPhoto);
			viewHolder.image_endTag = (ImageView) convertView.findViewById(R.id.image_endTag);// 已结束
			viewHolder.text_dang = (TextView) convertView.findViewById(R.id.text_dang);
			viewHolder.finishView = (TextView) convertView.findViewById(R.id.finishView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.image_goodsPhoto.setImageUrl(specialCarBean.getCoverPicLarge(), imageLoader);
		viewHolder.image_goodsPhoto.setDefaultImageResId(R.drawable.special_instead);
		// Both branches set the visibility because a recycled row may still show another item's
		// ended marker.
		if ("0".equals(specialCarBean.getStatus())) {
			viewHolder.image_endTag.setVisibility(View.VISIBLE);
			viewHolder.finishView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.image_endTag.setVisibility(View.GONE);
			viewHolder.finishView.setVisibility(View.GONE);
		}

		viewHolder.text_goodsName.setText(specialCarBean.getBrandId() + " " + specialCarBean.getModelId());

		String goodsPrice = specialCarBean.getGuidePrice();
		String goodsPrice2 = specialCarBean.getSpecialPrice();

		// Prices arrive as strings in 万. A null, empty or non-numeric one leaves the three price
		// texts empty.
		try {
			// Example: guide "25.8" and special "23.5" give "25.80万", "23.50万" and "立省2.30万"; the
			// saving is guide minus special, so a special price above the guide prints a negative
			// saving.
			float price1 = Float.parseFloat(goodsPrice);
			float price2 = Float.parseFloat(goodsPrice2);

			viewHolder.text_goodsPrice.setText(df.format(price1) + "万");
			viewHolder.text_goodsPrice2.setText(df.format(price2) + "万");
			viewHolder.text_goodsPrice3.setText("立省" + df.format((price1-price2)) + "万");
		} catch (NumberFormatException | NullPointerException e) {
			// Clearing the texts keeps a recycled row from showing the previous item's prices.
			viewHolder.text_goodsPrice.setText("");
			viewHolder.text_goodsPrice2.setText("");
			viewHolder.text_goodsPrice3.setText("");
		}
		viewHolder.text_dang.setText(specialCarBean.getDesign());

		return convertView;
	}

	/**
	 * Views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		TextView text_goodsPrice;
		TextView text_goodsPrice2;
		TextView text_goodsPrice3;
		TextView text_goodsName;
		NetworkImageView image_goodsPhoto;
		ImageView image_endTag;
		TextView text_dang;
		TextView finishView;
	}
}
