/*
 * Lists quotation bills and, for a bill waiting on its deposit, runs a countdown in that row to
 * the bill's expiration time. getView inflates a fresh row on every call, with no recycling. It
 * first cancels any earlier timer for the position, then stores the new TimeCount in timers under
 * that position. TimeCount writes the remaining time into the row's text_time once a second and
 * hides the field when time runs out. Callers stop every live countdown through cancel().
 */
package com.dalvavo.flycar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.SpecialCarBillsBean;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PriceOrderSheetAdapter extends BaseAdapter {

	private List<SpecialCarBillsBean> mList;
	private Context mContext;
	private LayoutInflater inflater;
	//用于格式化小时分秒
	private DecimalFormat df = new DecimalFormat("00");
	/** The countdown each position's row runs; binding the position again stops the one before. */
	private SparseArray<TimeCount> timers = new SparseArray<TimeCount>();

	public PriceOrderSheetAdapter(Context context, List<SpecialCarBillsBean> sLists) {
		this.mContext = context;
		this.mList = sLists;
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

	/** Stops every row's countdown, for a list loaded anew or a screen that closes. */
	public void cancel() {
		for (int i = 0; i < timers.size(); i++) {
			timers.valueAt(i).cancel();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		//获取每个item的数据
		final SpecialCarBillsBean bean = mList.get(position);
		// Without this cancel, the old timer would keep writing into the detached view it still
		// holds.
		if (timers.get(position) != null) {
			timers.get(position).cancel();
		}
		
		// Because each call inflates a new row, styling set for one bill, such as the gray expired
		// look, never carries over to another row.
		convertView = inflater.inflate(R.layout.item_listview_purchaseordersheet, null);
		TextView text_brand = (TextView) convertView.findViewById(R.id.text_brand);
		TextView text_billNum = (TextView) convertView.findViewById(R.id.text_billNum);
		TextView text_state = (TextView) convertView.findViewById(R.id.text_state);
		TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
		
		text_brand.setText(bean.getBrandName()+" "+bean.getModelName());
		text_billNum.setText(bean.getId());
		if("等待支付购车订金".equals(bean.getState())){
			text_state.setText("等待支付");
			text_time.setVisibility(View.VISIBLE);
			//获取结束时间
			String expirationTime = bean.getExpirationTime();
			// Both times pass through the same pattern. Formatting and reparsing the current time
			// drops its milliseconds, so leftTime is a whole number of seconds in milliseconds.
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date endDate = sdf.parse(expirationTime);//结束时间
				Date nowDate = sdf.parse(sdf.format(new Date()));//当前系统时间
				long leftTime = endDate.getTime()-nowDate.getTime();//剩余时间，毫秒单位
				// A deadline at or before the current time hides the countdown instead of starting
				// a timer.
				if(leftTime > 0){
					// A new timer starts each time this row is bound, in place of the one before. It
					// ticks once per second and hides text_time when it ends.
					TimeCount timeCount = new TimeCount(leftTime, 1000, text_time);
					timeCount.start();
					timers.put(position, timeCount);
				}else {
					text_time.setVisibility(View.GONE);
				}
				
			} catch (ParseException e) {
				// An unparsable expirationTime leaves text_time visible, with no timer started.
				e.printStackTrace();
			}
		}else if("报价单失效".equals(bean.getState())){
			text_state.setText("订单已失效");
			// An expired quote turns both the state label and the brand text gray.
			text_state.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			text_state.setBackgroundResource(R.drawable.rect_white_gray_light);
			text_brand.setTextColor(Color.rgb(180, 180, 180));
			
		}else {
			text_state.setText(bean.getState());
		}
		
		return convertView;
	}
	
	/*定义一个倒计时的内部类*/
	class TimeCount extends CountDownTimer{
		private TextView text_time;
		/**
		 * Keeps the TextView of the row bound when the timer was made, so each timer writes only
		 * into that row.
		 */
		public TimeCount(long millisInFuture, long countDownInterval,TextView textView) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
			text_time = textView;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onFinish() {//计时完毕时触发
			text_time.setVisibility(View.GONE);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Splits the remaining time into days, hours, minutes and seconds, and leaves out
			// leading units that are zero. For example, 90,061,000 ms shows "1天  01:01:01",
			// 3,725,000 ms shows "1:02:05", 125,000 ms shows "2:05" and 42,000 ms shows "42秒".
			long day1 = millisUntilFinished/(24*60*60*1000);
			if(day1 != 0){
				long hour1 = (millisUntilFinished - day1*1000*60*60*24)/(60*60*1000);
				long minute1 = (millisUntilFinished - day1*1000*60*60*24- hour1*1000*60*60)/(60*1000);
				long second1 = (millisUntilFinished - day1*1000*60*60*24 - hour1*1000*60*60 - minute1*1000*60)/1000;
				text_time.setText(day1+"天  "+df.format(hour1)+":"+df.format(minute1)+":"+df.format(second1));
			}else {
				long hour1 = (millisUntilFinished - day1*1000*60*60*24)/(60*60*1000);
				// Under a day, the leading unit prints unpadded, and each unit after it is padded
				// to two digits by df.
				if(hour1 != 0){
					long minute1 = (millisUntilFinished - hour1*1000*60*60)/(60*1000);
					long second1 = (millisUntilFinished - day1*1000*60*60*24 - hour1*1000*60*60 - minute1*1000*60)/1000;
					text_time.setText(hour1+":"+df.format(minute1)+":"+df.format(second1));
				}else {
					long minute1 = (millisUntilFinished - hour1*1000*60*60)/(60*1000);
					if(minute1 != 0){
						long second1 = (millisUntilFinished - day1*1000*60*60*24 - hour1*1000*60*60 - minute1*1000*60)/1000;
						text_time.setText(minute1+":"+df.format(second1));
					}else {
						long second1 = (millisUntilFinished - day1*1000*60*60*24 - hour1*1000*60*60 - minute1*1000*60)/1000;
						text_time.setText(second1+"秒");
					}
				}
			}
		}
		
	}

	class ViewHolder {
		TextView	text_brand;
		TextView	text_billNum;
		TextView	text_state;
		TextView	text_time;
	}
}
