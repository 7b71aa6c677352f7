/*
 * Binds purchase bills to list rows, each showing brand and model name, the design remark, the
 * bill id and a state label. Rows are recycled through a ViewHolder kept in each view's tag. Two
 * known state strings are replaced with shorter labels, and any other state is shown as received.
 */
package com.dalvavo.flycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.PurchaseBillsBean;

import java.util.List;

public class PriceOrderAdapter extends BaseAdapter {

	private List<PurchaseBillsBean> mList;
	private Context mContext;
	private LayoutInflater inflater;

	public PriceOrderAdapter(Context context, List<PurchaseBillsBean> dataList) {
		this.mContext = context;
		this.mList = dataList;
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
		final PurchaseBillsBean purchaseBillsBean = mList.get(position);
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listview_purchaseorder, null);
			viewHolder.text_brand = (TextView) convertView.findViewById(R.id.text_brand);
			viewHolder.text_carDetails = (TextView) convertView.findViewById(R.id.text_carDetails);
			viewHolder.text_billNum = (TextView) convertView.findViewById(R.id.text_billNum);
			viewHolder.btn_billState = (TextView) convertView.findViewById(R.id.btn_billState);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_brand.setText(purchaseBillsBean.getCarDesign().getBrand().getBrandName()+" "+purchaseBillsBean.getCarDesign().getModel().getModelName());
		viewHolder.text_carDetails.setText(purchaseBillsBean.getCarDesign().getRemark());
		viewHolder.text_billNum.setText(purchaseBillsBean.getId());
		// Every branch sets the label, so a recycled row never keeps the previous bill's state; a
		// null state falls through to the last branch, because equals on a literal returns false
		// for null.
		if("取消订单".equals(purchaseBillsBean.getState())){
			viewHolder.btn_billState.setText("已取消");
		}else if("等待支付购车订金".equals(purchaseBillsBean.getState())){
			viewHolder.btn_billState.setText("等待支付");
		}else {
			viewHolder.btn_billState.setText(purchaseBillsBean.getState());
		}
		
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	class ViewHolder {
		TextView	text_brand;
		TextView	text_carDetails;
		TextView	text_billNum;
		TextView	btn_billState;
	}
}
