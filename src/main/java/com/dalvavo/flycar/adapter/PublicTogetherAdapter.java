/*
 * Shows publicly listed car designs in recycled list rows, each with an image, the brand and
 * design name, the model year with its remark, and a count derived from ext2. Child views are
 * found once per inflated row and kept in a ViewHolder in the view's tag. Each row's button starts
 * PurchaseCarNeedsActivity with extras built from the listed design itself, including a picture
 * URL chosen by screen density.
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
import com.dalvavo.flycar.bean.PublicCarBean;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.List;

public class PublicTogetherAdapter extends BaseAdapter {

	private List<PublicCarBean> mList;
	private Context mContext;
	private VolleySingleton	volleySingleton;
	private ImageLoader	imageLoader;
	private LayoutInflater inflater;

	public PublicTogetherAdapter(Context context, List<PublicCarBean> dataList) {
		this.mContext = context;
		this.mList = dataList;
		volleySingleton = VolleySingleton.getInstance(mContext);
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		//获取每个item的数据
		final PublicCarBean publicCarBean = mList.get(position);
		ViewHolder viewHolder;
		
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
		//通过imageLoader加载图片
		viewHolder.image_car.setImageUrl(publicCarBean.getModel().getModelPicLarge(), imageLoader);
		viewHolder.text_carBrand.setText(publicCarBean.getBrand().getBrandName()+" "+publicCarBean.getDesignName());
		// The year is followed by a literal suffix and then the remark; the click handler below
		// sends the same string as carType.
		viewHolder.text_carDetails.setText(publicCarBean.getYear()+"款 "+publicCarBean.getRemark());
		// Adds 200 to ext2 parsed as an integer, so ext2 "15" shows "215". A non-numeric or null
		// ext2 makes parseInt throw NumberFormatException, and the bind fails.
		viewHolder.text_peopleCount.setText(""+(200+Integer.parseInt(publicCarBean.getExt2())));
		// The listener is replaced on each bind, so a recycled row's button always uses the design
		// shown in it now.
		viewHolder.btn_toCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent carIntent = new Intent(new Intent(mContext, PurchaseCarNeedsActivity.class));
				// The bean here is the design itself, so its own id is sent as carDesignId.
				String carDesignId = publicCarBean.getId();
				carIntent.putExtra("carDesignId", carDesignId);
				String carBrand = publicCarBean.getBrand().getBrandName()+" "+publicCarBean.getDesignName();
				carIntent.putExtra("carBrand", carBrand);
				String carType = publicCarBean.getYear()+"款 "+publicCarBean.getRemark();
				carIntent.putExtra("carType", carType);
				String color = publicCarBean.getColor();
				carIntent.putExtra("color", color);
				String ext1 = publicCarBean.getExt1();
				carIntent.putExtra("ext1", ext1);
				String picture;
				float density = mContext.getResources().getDisplayMetrics().density; 
				// Density above 2, for example 3.0, takes the large picture with the resize query;
				// 2.0 or below takes the mini picture.
				if(density > 2){
					picture = publicCarBean.getModel().getModelPicLarge()+"?imageView2/2/w/237";
				}else {
					picture = publicCarBean.getModel().getModelPicMini();
				}
				carIntent.putExtra("picture", picture);
				mContext.startActivity(carIntent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		NetworkImageView image_car;
		Button	btn_toCar;
		TextView	text_carBrand;
		TextView	text_carDetails;
		TextView	text_peopleCount;
	}
}
