/*
 * Feeds a list view with one row per wish-list entry, showing a car image, the brand and design
 * name, a remark and an order count, all read from the entry's car design. getView recycles rows
 * through a ViewHolder kept in each view's tag: the first binding of a row finds its child views,
 * and later bindings read them back. Each row's button opens PurchaseCarNeedsActivity with the
 * design's id, names, remark, color, ext1 and a picture URL chosen by screen density. The list
 * passed in is held by reference, so getCount and getView always read its current contents.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.activity.PurchaseCarNeedsActivity;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.MyWishCarBean;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.List;

public class MyWishCarAdapter extends BaseAdapter {

	private List<MyWishCarBean> mList;
	private Context mContext;
	private VolleySingleton	volleySingleton;
	private ImageLoader	imageLoader;
	private LayoutInflater inflater;

	public MyWishCarAdapter(Context context, List<MyWishCarBean> dataList) {
		this.mContext = context;
		this.mList = dataList;
		volleySingleton = VolleySingleton.getInstance(mContext);
		// Fetched once here and reused for every row's image request.
		imageLoader = volleySingleton.getImageLoader();
		inflater = LayoutInflater.from(mContext);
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		//获取每个item的数据
		final MyWishCarBean myWishCarBean = mList.get(position);
		ViewHolder viewHolder;
		
		// A row is inflated only when the list has none to recycle; its child views are looked up
		// once and stored in the tag for later bindings.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_publictogether, null);
			viewHolder.image_car = (NetworkImageView) convertView.findViewById(R.id.image_car);
			viewHolder.btn_toCar = (Button) convertView.findViewById(R.id.btn_toCar);
			viewHolder.text_carBrand = (TextView) convertView.findViewById(R.id.text_carBrand);
			viewHolder.text_carDetails = (TextView) convertView.findViewById(R.id.text_carDetails);
			viewHolder.text_peopleCount = (TextView) convertView.findViewById(R.id.text_peopleCount);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置默认背景
		viewHolder.image_car.setDefaultImageResId(R.drawable.mywish_instead);
		//通过imageLoader加载图片
		viewHolder.image_car.setImageUrl(myWishCarBean.getCarDesign().getModel().getModelPicLarge(), imageLoader);
		viewHolder.text_carBrand.setText(myWishCarBean.getCarDesign().getBrand().getBrandName()+" "+myWishCarBean.getCarDesign().getDesignName());
		viewHolder.text_carDetails.setText(myWishCarBean.getCarDesign().getRemark());
		viewHolder.text_peopleCount.setText(myWishCarBean.getCarDesignOrderNum());
		// The listener is replaced on every bind, so a recycled row's button always acts on the
		// entry it shows now, not on the one it held before.
		viewHolder.btn_toCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent carIntent = new Intent(new Intent(mContext, PurchaseCarNeedsActivity.class));
				String carDesignId = myWishCarBean.getCarDesign().getId();
				carIntent.putExtra("carDesignId", carDesignId);
				String carBrand = myWishCarBean.getCarDesign().getBrand().getBrandName()+" "+myWishCarBean.getCarDesign().getDesignName();
				carIntent.putExtra("carBrand", carBrand);
				String carType = myWishCarBean.getCarDesign().getRemark();
				carIntent.putExtra("carType", carType);
				String color = myWishCarBean.getCarDesign().getColor();
				carIntent.putExtra("color", color);
				String ext1 = myWishCarBean.getExt1();
				carIntent.putExtra("ext1", ext1);
				String picture;
				float density = mContext.getResources().getDisplayMetrics().density; 
				// Screens denser than 2 get the large picture with the resize query appended, for
				// example density 3.0; a density of exactly 2.0 or lower gets the mini picture URL
				// unchanged.
				if(density > 2){
					picture = myWishCarBean.getCarDesign().getModel().getModelPicLarge()+"?imageView2/2/w/237";
				}else {
					picture = myWishCarBean.getCarDesign().getModel().getModelPicMini();
				}
				carIntent.putExtra("picture", picture);
				mContext.startActivity(carIntent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		NetworkImageView image_car;
		Button	btn_toCar;
		TextView	text_carBrand;
		TextView	text_carDetails;
		TextView	text_peopleCount;
	}
}
