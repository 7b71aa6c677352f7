/*
 * Shows a discount order that is waiting for payment. Car details and prices come from Intent
 * extras, while the payment deadline is read from the "sp" SharedPreferences file. onCreate
 * compares that deadline with the current time and either starts a TimeCount, which redraws the
 * remaining time every second, or marks the order expired at once. isClickable links these paths:
 * it starts true, and the expired branch or TimeCount.onFinish sets it false, after which tapping
 * the pay row no longer opens ToPaySpecialBillActivity. onDestroy cancels the timer.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 申请优惠等待页面
 * 
 */

public class SpecialBillWaitActivity extends Activity implements OnClickListener {
	
	private Button btn_back;
	private Button btn_phone;

	private TextView text_carBrand;
	private TextView text_carType;
	private TextView text_zhidao;
	private TextView text_tejia;
	private TextView text_lisheng;
	private TextView text_pay;
	private TextView text_timeLeft;
	private LinearLayout layout_toPayBill;
	
	/**
	 * Milliseconds from now until expiry. It is a whole number of seconds, because both times are
	 * parsed from text with second precision.
	 */
	private long diff;
	private TimeCount timeCount;
	private String billNum = "";	//订单编号
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Pads to two digits, so 5 becomes "05". It is used for the lower units of the countdown.
	 */
	private DecimalFormat dft = new DecimalFormat("00");
	
	private boolean isClickable = true; //订单未过期时，可以进入支付订单界面

	@Override
	protected void onResume() {
		super.onResume();
		Constants.APPSHOWED = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the order had already expired or the deadline failed to parse. Cancelling
		// stops ticks from touching this screen's views after it is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_pay);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		text_pay = (TextView) findViewById(R.id.btn_pay);
		layout_toPayBill = (LinearLayout) findViewById(R.id.layout_toPayBill);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_zhidao = (TextView) findViewById(R.id.text_zhidao);
		text_tejia = (TextView) findViewById(R.id.text_tejia);
		text_lisheng = (TextView) findViewById(R.id.text_lisheng);
		text_timeLeft = (TextView) findViewById(R.id.text_timeLeft);
		
		btn_back.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		layout_toPayBill.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			billNum = intent.getStringExtra("billNum");
			text_carBrand.setText(intent.getStringExtra("brand"));
			text_carType.setText(intent.getStringExtra("design"));
			String guidePrice = intent.getStringExtra("guidePrice");
			String specialPrice = intent.getStringExtra("specialPrice");
			float gPrice = Float.parseFloat(guidePrice);
			float sPrice = Float.parseFloat(specialPrice);
			text_zhidao.setText("￥" + df.format(gPrice) + "万");
			text_tejia.setText("￥" + df.format(sPrice) + "万");
			text_lisheng.setText("￥" + df.format(gPrice - sPrice) + "万");
		}
		
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		String expirationTime = sp.getString("spExpirationTime", null);
		// Expects the stored expiry in the form "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1;
		try {
			d1 = sdf.parse(expirationTime);
			// Formatting and then re-parsing the current time drops its milliseconds, which
			// matches the second-level precision of the stored expiry.
			Date d2 = sdf.parse(sdf.format(new Date()));
			diff = d1.getTime() - d2.getTime();
			if (diff > 0) {
				// Counts down the full remaining time, ticking every 1000 ms. With 90 s left, for
				// example, this is TimeCount(90000, 1000).
				timeCount = new TimeCount(diff, 1000);
				timeCount.start();
			} else {
				text_pay.setText("很遗憾，订单已失效");
				text_timeLeft.setVisibility(View.GONE);
				isClickable = false;
			}
		} catch (ParseException e) {
			// On a parse failure neither branch runs: no countdown starts, the default text stays,
			// and isClickable remains true.
			e.printStackTrace();
		} 
		

	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.btn_phone:
			startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.SERVICE)));
			break;
		case R.id.layout_toPayBill:
			// Opening the payment screen needs both an unexpired order and a non-empty order
			// number.
			if (isClickable && !"".equals(billNum)) {
				Intent intent = new Intent(this,ToPaySpecialBillActivity.class);
				intent.putExtra("billNum", billNum);
				startActivity(intent);
			} 
			break;
		default:
			break;
		}
	}
	/**
	 * 计时器回调类
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() { // 时间结束后调用
			// Puts the screen into the same expired state as the branch in onCreate, here reached
			// when the countdown runs out while the screen is open.
			text_pay.setText("很遗憾，订单已失效");
			text_timeLeft.setVisibility(View.GONE);
			isClickable = false;
		}

		@Override
		public void onTick(long unitLeftTime) { // 时间间隔内调用一次
			long left = unitLeftTime;
			// Splits the remaining milliseconds into days, hours, minutes and seconds, and shows
			// only from the largest non-zero unit down. For example, 90,061,000 ms gives d=1, h=1,
			// m=1, s=1, shown as "1天01:01:01".
			long d = left/(1000*60*60*24); //天
			if (d != 0) {
				long h = (left - d*1000*60*60*24)/(1000*60*60); //时
				long m = (left - d*1000*60*60*24 - h*1000*60*60)/(1000*60); //分
				long s = (left - d*1000*60*60*24 - h*1000*60*60 - m*1000*60)/(1000); //秒
				
				text_timeLeft.setText(d+"天"+dft.format(h)+":"+dft.format(m)+":"+dft.format(s));
			} else {
				long h = (left - d*1000*60*60*24)/(1000*60*60); //时
				// With no days, 3,723,000 ms gives h=1, m=2, s=3, shown as "1:02:03". The hour is
				// not padded.
				if (h != 0) {
					long m = (left - h*1000*60*60)/(1000*60); //分
					long s = (left - d*1000*60*60*24 - h*1000*60*60 - m*1000*60)/(1000); //秒
					text_timeLeft.setText(h+":"+dft.format(m)+":"+dft.format(s));
				} else {
					long m = (left - h*1000*60*60)/(1000*60); //分
					// Under an hour, 90,000 ms gives m=1 and s=30, shown as "1:30".
					if (m != 0) {
						long s = (left - d*1000*60*60*24 - h*1000*60*60 - m*1000*60)/(1000); //秒
						text_timeLeft.setText(m+":"+dft.format(s));
					} else {
						long s = (left - d*1000*60*60*24 - h*1000*60*60 - m*1000*60)/(1000); //秒
						// Under a minute only seconds show, so 45,000 ms gives "45秒".
						text_timeLeft.setText(s+"秒");
					}
				}
			}
		}
	}
}
