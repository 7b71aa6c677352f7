/*
 * Lists car models as recycled rows, each with a model picture, a name and a price range. The
 * imageLarge flag, fixed at construction, picks which picture URL every row loads: the large
 * picture with a resize query, or the mini picture. Child views are found once per inflated row
 * and kept in a ViewHolder in the view's tag.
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

public class PurchaseCarDetailsAdapter extends BaseAdapter {

	private ArrayList<CarTypeBean> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private VolleySingleton	volleySingleton;
	private ImageLoader	imageLoader;
	/**
	 * Set once in the constructor, it applies to all rows for the adapter's lifetime.
	 */
	private boolean imageLarge;

	public PurchaseCarDetailsAdapter(Context context, ArrayList<CarTypeBean> carTypeBeans, boolean b) {
		this.mContext = context;
		this.mList = carTypeBeans;
		this.imageLarge = b;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_purcardetails, null);
			viewHolder.image_modelPic = (NetworkImageView) convertView.findViewById(R.id.image_modelPic);
			viewHolder.text_modelName = (TextView) convertView.findViewById(R.id.text_modelName);
			viewHolder.text_carPrice = (TextView) convertView.findViewById(R.id.text_carPrice);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//通过imageLoader加载图片
		
		if(imageLarge){
			viewHolder.image_modelPic.setImageUrl(mList.get(position).getModelPicLarge()+"?imageView2/2/w/237", imageLoader);
		}else{
			viewHolder.image_modelPic.setImageUrl(mList.get(position).getModelPicMini(), imageLoader);
		}
		
		viewHolder.image_modelPic.setDefaultImageResId(R.drawable.purchase_instead);
		viewHolder.text_modelName.setText(mList.get(position).getModelName());
		// Builds the range from ext2 then ext1, with a currency sign in front and a unit suffix
		// after; ext2 "10" and ext1 "15" give "￥10-15万".
		viewHolder.text_carPrice.setText("￥"+mList.get(position).getExt2()+"-"+mList.get(position).getExt1()+"万");
		
		return convertView;
	}

	class ViewHolder {
		NetworkImageView image_modelPic;
		TextView	text_modelName;
		TextView	text_carPrice;
	}
}
