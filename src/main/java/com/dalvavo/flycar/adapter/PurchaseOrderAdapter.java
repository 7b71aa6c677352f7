/*
 * Fills a purchase-order list with one newly inflated row per getView call, showing brand and
 * model, remark, order id and a state button whose text and look follow the order's state string.
 * In the two waiting states getView also computes the milliseconds left until the expiration time
 * and starts a TimeCount, which rewrites the row's time text once a second and hides it at the
 * end. Timers are kept per position in a shared SparseArray, so rebinding a position stops its old
 * countdown, and cancel() stops them all.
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
import com.dalvavo.flycar.bean.PurchaseOrderBean;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PurchaseOrderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;

	private List<PurchaseOrderBean> mList;

	public PurchaseOrderAdapter(Context context, List<PurchaseOrderBean> lists) {
		mContext = context;
		mList = lists;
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

	/**
	 * Pads hours, minutes and seconds in the countdown to two digits: 5 -> "05", 12 -> "12".
	 */
	private DecimalFormat df = new DecimalFormat("00");

	/** The countdown each position's row runs; binding the position again stops the one before. */
	private SparseArray<TimeCount> timers = new SparseArray<TimeCount>();

	/** Stops every row's countdown, for a list loaded anew or a screen that closes. */
	public void cancel() {
		for (int i = 0; i < timers.size(); i++) {
			timers.valueAt(i).cancel();
		}
	}

	/**
	 * Ignores convertView and inflates a fresh row on every call, so each countdown writes only to
	 * the time view of the row built in the same call.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PurchaseOrderBean purchaseOrderBean = mList.get(position);
		// Stops this position's earlier countdown before a new one may start; without this two
		// timers would keep ticking for the same order.
		if (timers.get(position) != null) {
			timers.get(position).cancel();
		}
		View view = inflater.inflate(R.layout.item_listview_purchaseorder, null);

		TextView text_brand = (TextView) view.findViewById(R.id.text_brand);// 品牌型号
		TextView text_carDetails = (TextView) view.findViewById(R.id.text_carDetails);// 配车详情
		TextView text_billNum = (TextView) view.findViewById(R.id.text_billNum);// 订单号
		TextView btn_billState = (TextView) view.findViewById(R.id.btn_billState);// 订单状态--按钮变量
		TextView text_time = (TextView) view.findViewById(R.id.text_time);

		text_time.setVisibility(View.GONE);

		text_brand.setText(purchaseOrderBean.getCarDesign().getBrand().getBrandName() + " " + purchaseOrderBean.getCarDesign().getModel().getModelName());// 品牌型号
		text_carDetails.setText(purchaseOrderBean.getCarDesign().getRemark());// 配车详情
		text_billNum.setText(purchaseOrderBean.getId());// 订单号

		// The four closed states below gray out the button and the brand and remark texts; only
		// the first replaces the state with its own label, and the other three show the state text
		// as it is.
		if ("取消订单".equals(purchaseOrderBean.getState())) {// 订单状态--按钮变量
			btn_billState.setText("已取消");
			btn_billState.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			btn_billState.setBackgroundResource(R.drawable.rect_white_gray_light);// 按钮背景颜色
			text_brand.setTextColor(Color.rgb(180, 180, 180));
			text_carDetails.setTextColor(Color.rgb(180, 180, 180));
		} else if ("报价单失效".equals(purchaseOrderBean.getState())) {
			btn_billState.setText(purchaseOrderBean.getState());
			btn_billState.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			btn_billState.setBackgroundResource(R.drawable.rect_white_gray_light);
			text_brand.setTextColor(Color.rgb(180, 180, 180));
			text_carDetails.setTextColor(Color.rgb(180, 180, 180));
		} else if ("订单已失效".equals(purchaseOrderBean.getState())) {
			btn_billState.setText(purchaseOrderBean.getState());
			btn_billState.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			btn_billState.setBackgroundResource(R.drawable.rect_white_gray_light);
			text_brand.setTextColor(Color.rgb(180, 180, 180));
			text_carDetails.setTextColor(Color.rgb(180, 180, 180));
		} else if ("购车凭证失效".equals(purchaseOrderBean.getState())) {
			btn_billState.setText(purchaseOrderBean.getState());
			btn_billState.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			btn_billState.setBackgroundResource(R.drawable.rect_white_gray_light);
			text_brand.setTextColor(Color.rgb(180, 180, 180));
			text_carDetails.setTextColor(Color.rgb(180, 180, 180));
		} else if ("等待支付购车订金".equals(purchaseOrderBean.getState())) {
			// Waiting for the deposit shows a fixed label plus a countdown; the waiting-for-quote
			// block below runs the same countdown steps.
			btn_billState.setText("已报价");

			text_time.setVisibility(View.VISIBLE);

			String strExpire = purchaseOrderBean.getExpirationTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				Date mDate0 = sdf.parse(strExpire);
				// Formatting and reparsing now with the same pattern drops its milliseconds, so
				// the difference is a whole number of seconds.
				Date mDate1 = sdf.parse(sdf.format(new Date()));

				// Example: expiry 12:00:00 and now 10:58:55 on the same day give 3,665,000 ms, and
				// the first tick shows "1:01:05".
				long millsecond = mDate0.getTime() - mDate1.getTime();
				// An expiry at or before now hides the time view and starts no timer.
				if (millsecond > 0) {
					TimeCount timeCount = new TimeCount(millsecond, 1000, text_time);
					timeCount.start();
					timers.put(position, timeCount);
				} else {
					text_time.setVisibility(View.GONE);
				}

			} catch (ParseException e) {
				// An expiration string that doesn't fit the pattern starts no timer and leaves the
				// time view visible without countdown text set here.
				e.printStackTrace();
			}

		} else if ("等待报价".equals(purchaseOrderBean.getState())) {
			btn_billState.setText(purchaseOrderBean.getState());

			text_time.setVisibility(View.VISIBLE);

			String strExpire = purchaseOrderBean.getExpirationTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				Date mDate0 = sdf.parse(strExpire);
				Date mDate1 = sdf.parse(sdf.format(new Date()));

				long millsecond = mDate0.getTime() - mDate1.getTime();

				if (millsecond > 0) {
					TimeCount timeCount = new TimeCount(millsecond, 1000, text_time);
					timeCount.start();
					timers.put(position, timeCount);
				} else {
					text_time.setVisibility(View.GONE);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			btn_billState.setText(purchaseOrderBean.getState());
		}

		return view;
	}

	// 倒计时
	class TimeCount extends CountDownTimer {

		/**
		 * The time view of the row that created this timer, the only view it changes.
		 */
		private TextView text_time;

		public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
			super(millisInFuture, countDownInterval);
			text_time = textView;
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			text_time.setVisibility(View.GONE);

		}

		/**
		 * Splits the time left into days, hours, minutes and seconds by integer division and drops
		 * leading zero units: 90,061,000 ms shows "1天  01:01:01", 3,725,000 ms "1:02:05", 125,000
		 * ms "2:05" and 42,000 ms "42秒".
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			long leftDay = millisUntilFinished / (1000 * 60 * 60 * 24);
			if (leftDay != 0) {

				// Each smaller unit is taken from what is left after subtracting the larger ones,
				// so hours stay within 0 to 23 here.
				long leftHour = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24) / (1000 * 60 * 60);

				long leftMinute = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24 - 1000 * leftHour * 60 * 60) / (1000 * 60);

				long leftSecond = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24 - 1000 * leftHour * 60 * 60 - 1000 * leftMinute * 60) / 1000;

				text_time.setText(leftDay + "天  " + df.format(leftHour) + ":" + df.format(leftMinute) + ":" + df.format(leftSecond));

			} else {

				// 一天以内
				long leftHour = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24) / (1000 * 60 * 60);

				// Here leftDay is 0, so its terms subtract nothing; the hour prints unpadded while
				// minutes and seconds are padded.
				if (leftHour != 0) {
					long leftMinute = (millisUntilFinished - 1000 * leftHour * 60 * 60) / (1000 * 60);
					long leftSecond = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24 - 1000 * leftHour * 60 * 60 - 1000 * leftMinute * 60) / 1000;
					text_time.setText(leftHour + ":" + df.format(leftMinute) + ":" + df.format(leftSecond));

				} else {
					long leftMinute = (millisUntilFinished - 1000 * leftHour * 60 * 60) / (1000 * 60);
					if (leftMinute != 0) {
						long leftSecond = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24 - 1000 * leftHour * 60 * 60 - 1000 * leftMinute * 60) / 1000;
						text_time.setText(leftMinute + ":" + df.format(leftSecond));
					} else {
						// Seconds are truncated, so 1,999 ms left shows "1秒".
						long leftSecond = (millisUntilFinished - 1000 * leftDay * 60 * 60 * 24 - 1000 * leftHour * 60 * 60 - 1000 * leftMinute * 60) / 1000;
						text_time.setText(leftSecond + "秒");
					}
				}

			}
		}
	}
}
