/*
 * Shows a special-price car order read from the "sp" preferences, counts down to the order's end
 * time and, while time is left, opens the deposit payment page. onCreate reads the bill number and
 * end time from the intent and falls back to the stored expiration time. It then either starts a
 * CountDownTimer or calls expire at once. expire is where the screen turns to its expired state,
 * and onClick checks isClickable before leaving for payment.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 特价车订单支付订金页面: the order its callers stored, the deposit and the time left to pay it.
 */
public class ToPaySpecialBillActivity extends Activity implements OnClickListener {

	private TextView text_timeLeft;
	private TextView text_confirmToPay;
	private String billNum;
	/**
	 * Starts true and is cleared only by expire; once it is false, the pay row does nothing.
	 */
	private boolean isClickable = true;
	private CountDownTimer timeCount;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Pads each clock field to two digits, so 5 seconds shows as "05".
	 */
	private DecimalFormat df2 = new DecimalFormat("00");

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topayspecialbill);

		text_timeLeft = (TextView) findViewById(R.id.text_payTimeLeft);
		text_confirmToPay = (TextView) findViewById(R.id.text_confirmToPay);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_phone).setOnClickListener(this);
		findViewById(R.id.layout_confirmToPay).setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		billNum = getIntent().getStringExtra("billNum");
		String endTime = getIntent().getStringExtra("endTime");
		if (endTime == null) {
			endTime = sp.getString("spExpirationTime", null);
		}
		((TextView) findViewById(R.id.text_carBrand)).setText(sp.getString("spBrand", ""));
		((TextView) findViewById(R.id.text_carType)).setText(sp.getString("spDesign", ""));
		// Both prices default to "0" when their key is missing; the saving shown below is their
		// difference, so 15.8 and 14.5 give "￥1.30万".
		float gPrice = Float.parseFloat(sp.getString("spGuidePrice", "0"));
		float sPrice = Float.parseFloat(sp.getString("spSpecialPrice", "0"));
		((TextView) findViewById(R.id.text_zhidao)).setText("￥" + df.format(gPrice) + "万");
		((TextView) findViewById(R.id.text_tejia)).setText("￥" + df.format(sPrice) + "万");
		((TextView) findViewById(R.id.text_lisheng)).setText("￥" + df.format(gPrice - sPrice) + "万");
		((TextView) findViewById(R.id.text_carPrice)).setText("￥" + Constants.MONEY + "元");

		// A missing end time (parse throws NullPointerException) or one that cannot be parsed
		// leaves diff at 0, which leads to expire below.
		long diff = 0;
		try {
			diff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime()
					- new Date().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (diff > 0) {
			timeCount = new CountDownTimer(diff, 1000) {
				@Override
				public void onTick(long left) {
					// Example: 90061000 ms left gives s = 90061, one whole day, so the label reads
					// "1天01:01:01"; below one day the day part is left out.
					long s = left / 1000;
					text_timeLeft.setText((s / 86400 > 0 ? s / 86400 + "天" : "")
							+ df2.format(s / 3600 % 24) + ":" + df2.format(s / 60 % 60) + ":"
							+ df2.format(s % 60));
				}

				@Override
				public void onFinish() {
					expire();
				}
			};
			timeCount.start();
		} else {
			expire();
		}
	}

	private void expire() {
		isClickable = false;
		text_timeLeft.setVisibility(View.GONE);
		text_confirmToPay.setText("很遗憾，订单已失效");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeCount != null) {
			// Cancelling stops any further onTick and onFinish calls from writing to this screen's
			// views after it is destroyed.
			timeCount.cancel();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_phone:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.SERVICE)));
			break;
		case R.id.layout_confirmToPay:
			if (isClickable) {
				Intent intent = new Intent(this, Pay_zhifubaoTejia.class);
				intent.putExtra("billNum", billNum);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
