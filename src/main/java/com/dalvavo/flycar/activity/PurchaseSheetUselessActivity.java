/*
 * Shows one purchase order with a live countdown to its expiration time and a row that opens the
 * payment screen, filling every field from Intent extras in onCreate. The remaining time comes
 * from parsing the expirationTime extra and is handed to the inner TimeCount timer. The timer
 * rewrites text_timeLeft each second and, when time runs out, writes the cancelled-order message
 * into text_state. onClick reads that same text_state to decide whether the pay-bill row may still
 * open PurchaseCarSheetActivity, so the timer and the click handler share state through the view's
 * text. onDestroy cancels the timer.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PurchaseSheetUselessActivity extends Activity implements
		View.OnClickListener {
	private NetworkImageView carImage;
	private ImageLoader imageLoader;
	private VolleySingleton volleySingleton;

	private Button btn_back;

	private LinearLayout layout_toPayBill;

	private TextView text_billNum;
	private TextView text_state;
	private TextView text_timeLeft;
	private TextView text_carBrand;
	private TextView text_carType;
	private TextView yuji;
	private TextView text_color;
	private TextView text_buyTime;
	private TextView text_buyMode;
	private TextView text_lisenceCity;
	private TextView text_carCityName;

	private TextView text_deliveryCycle;
	private TextView text_leagueCondition;

	private TextView text_purchaseTax;
	private TextView text_premium;
	private TextView text_licenseFee;
	private TextView text_remarks;

	private TextView text_guidePrice;

	private TextView text_vehiclePrices;
	private TextView text_savePrice;

	private String picString;
	/**
	 * Milliseconds from now until expirationTime, measured once in onCreate; negative if that time
	 * has already passed.
	 */
	private long diff;
	/**
	 * Set only when expirationTime parses, which is why onDestroy checks it for null.
	 */
	private TimeCount timeCount;

	/**
	 * Kept so onClick can forward it, together with billNum, to the payment screen.
	 */
	private String expirationTime;
	private String billNum;
	/**
	 * Pads clock fields to two digits, so 5 becomes "05".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	/**
	 * Groups thousands with commas and shows no decimals, so 125000 becomes "125,000".
	 */
	private DecimalFormat dff = new DecimalFormat(",###");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasesheetuseless);

		btn_back = (Button) findViewById(R.id.btn_back);
		layout_toPayBill = (LinearLayout) findViewById(R.id.layout_toPayBill);

		text_billNum = (TextView) findViewById(R.id.text_billNum);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_color = (TextView) findViewById(R.id.text_color);
		text_buyTime = (TextView) findViewById(R.id.text_buyTime);
		text_buyMode = (TextView) findViewById(R.id.text_buyMode);
		text_lisenceCity = (TextView) findViewById(R.id.text_lisenceCity);
		text_carCityName = (TextView) findViewById(R.id.text_carCityName);
		carImage = (NetworkImageView) findViewById(R.id.image_carPhoto);
		text_state = (TextView) findViewById(R.id.text_state);
		yuji = (TextView) findViewById(R.id.yuji);
		text_timeLeft = (TextView) findViewById(R.id.text_timeLeft);
		text_deliveryCycle = (TextView) findViewById(R.id.text_deliveryCycle);
		text_leagueCondition = (TextView) findViewById(R.id.text_leagueCondition);
		text_vehiclePrices = (TextView) findViewById(R.id.text_vehiclePrices);
		text_purchaseTax = (TextView) findViewById(R.id.text_purchaseTax);
		text_premium = (TextView) findViewById(R.id.text_premium);
		text_licenseFee = (TextView) findViewById(R.id.text_licenseFee);
		text_remarks = (TextView) findViewById(R.id.text_remarks);
		text_guidePrice = (TextView) findViewById(R.id.text_guidePrice);
		text_savePrice = (TextView) findViewById(R.id.text_savePrice);

		Intent intent = getIntent();
		// Every extra below is read only inside this check; the click listeners at the end are
		// attached either way.
		if (intent != null) {
			volleySingleton = VolleySingleton.getInstance(this);
			imageLoader = volleySingleton.getImageLoader();

			// 购买订单
			billNum = intent.getStringExtra("billNum");
			text_billNum.setText("订单号:" + billNum);
			picString = intent.getStringExtra("pictureUrlStr");
			String remarkStr = intent.getStringExtra("remark");
			text_carBrand.setText(intent.getStringExtra("carBrandStr"));
			text_carType.setText(intent.getStringExtra("carTypeStr"));
			String createTime = intent.getStringExtra("createTime");

			text_color.setText(intent.getStringExtra("color"));
			text_buyTime.setText(intent.getStringExtra("buyTime"));

			text_buyMode.setText(intent.getStringExtra("buyMode"));
			text_lisenceCity.setText(intent.getStringExtra("licenseCityName"));

			text_carCityName.setText(intent.getStringExtra("carCityName"));

			float density = getResources().getDisplayMetrics().density;
			// On screens denser than 2.0 the last 19 characters of the picture URL are dropped and
			// a fixed query string is appended; picString must be non-null and at least 19
			// characters long or substring throws.
			if (density > 2.0f) {
				String newPic = picString.substring(0, picString.length() - 19);
				carImage.setImageUrl(newPic + "?imageView2/2/w/237", imageLoader);
			} else {
				carImage.setImageUrl(picString, imageLoader);
			}
			// Shown while the network image is still loading.
			carImage.setDefaultImageResId(R.drawable.purchase_instead);

			expirationTime = intent.getStringExtra("expirationTime");
			/* 倒计时 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d1 = sdf.parse(expirationTime);// 过期的时间
				// Formatting the current time and parsing it back drops its milliseconds, so diff
				// is a whole number of seconds, e.g. an expiry 90 seconds away gives 90000.
				Date d2 = sdf.parse(sdf.format(new Date()));// 现在的时间
				diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
				// The raw millisecond count stays visible only until the timer's first tick
				// replaces it.
				text_timeLeft.setText(diff + "");
				// Ticks once per second; Android's CountDownTimer calls onFinish straight away
				// when diff is zero or negative, so an already expired order shows as cancelled at
				// once.
				timeCount = new TimeCount(diff, 1000);
				timeCount.start();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 交付周期
			String deliveryCycleStr = intent.getStringExtra("deliveryCycle");
			// The hint view yuji is made visible only when the delivery cycle equals this exact
			// string; otherwise it keeps its layout visibility.
			if ("预定".equals(deliveryCycleStr)) {
				yuji.setVisibility(View.VISIBLE);
			}
			text_deliveryCycle.setText(intent.getStringExtra("deliveryCycle"));
			// 加盟商条件
			text_leagueCondition
					.setText(intent.getStringExtra("leagueCondition"));

			// 车辆费用
			String purchaseTax = intent.getStringExtra("purchaseTax");
			// These fee extras must be present and numeric or Float.parseFloat throws; the (int)
			// cast truncates, so "1234.9" shows as "￥ 1,234".
			float pTax = Float.parseFloat(purchaseTax);
			text_purchaseTax.setText("￥ " + dff.format((int) pTax));
			String premium = intent.getStringExtra("premium");
			float premium2 = Float.parseFloat(premium);
			text_premium.setText("￥ " + dff.format((int) premium2));
			String licenseFee = intent.getStringExtra("licenseFee");
			float license = Float.parseFloat(licenseFee);
			text_licenseFee.setText("￥ " + dff.format((int) license));

			// 其他
			text_remarks.setText(intent.getStringExtra("remarks"));

			String guidePrice = intent.getStringExtra("guidePrice");
			float gPrice = Float.parseFloat(guidePrice);
			// The guide price is scaled by 10000 before display while vehiclePrices is used as is,
			// e.g. "12.5" shows as "￥ 125,000".
			text_guidePrice.setText("￥ " + dff.format((int) (gPrice * 10000)));
			String vehiclePrices = intent.getStringExtra("vehiclePrices");
			float vPrices = Float.parseFloat(vehiclePrices);
			text_vehiclePrices.setText("￥ " + dff.format((int) vPrices));
			// The saving is the scaled guide price minus vehiclePrices, e.g. 125000 - 118000 shows
			// "￥ 7,000"; it goes negative when the vehicle price is higher.
			text_savePrice.setText("￥ "
					+ dff.format((int) (gPrice * 10000 - vPrices)));

		}

		btn_back.setOnClickListener(this);
		layout_toPayBill.setOnClickListener(this);

	}

	/**
	 * Inner, non-static timer, so its callbacks can write straight to this activity's views.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Marks the order as cancelled in text_state, which also blocks the pay-bill click in
		 * onClick, and hides the countdown.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			text_state.setText("未按时支付,订单已取消");
			text_timeLeft.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into days, hours, minutes and seconds and uses the
			// shortest fitting format: 90061000 ms gives "1天  01:01:01", 3725000 gives "1:02:05",
			// 65000 gives "1:05" and 42000 gives "42秒". Hours are padded with df only in the day
			// format.
			long day = millisUntilFinished / (24 * 60 * 60 * 1000);
			if (day != 0) {
				long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000)
						/ (60 * 60 * 1000);
				long min = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour
						* 60 * 60 * 1000)
						/ (60 * 1000);
				long s = ((millisUntilFinished - day * 24 * 60 * 60 * 1000)
						- hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
				text_timeLeft.setText(day + "天" + "  " + df.format(hour) + ":"
						+ df.format(min) + ":" + df.format(s));
			} else {
				// Here day is 0, so the day terms subtract nothing and the hour count comes
				// straight from the remaining time.
				long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000)
						/ (60 * 60 * 1000);
				if (hour != 0) {
					long min = ((millisUntilFinished - hour * 60 * 60 * 1000))
							/ (60 * 1000);
					long s = ((millisUntilFinished - day * 24 * 60 * 60 * 1000)
							- hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
					text_timeLeft.setText(hour + ":" + df.format(min) + ":"
							+ df.format(s));
				} else {
					long min = ((millisUntilFinished - hour * 60 * 60 * 1000))
							/ (60 * 1000);
					if (min != 0) {
						long s = ((millisUntilFinished - day * 24 * 60 * 60
								* 1000)
								- hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
						text_timeLeft.setText(min + ":" + df.format(s));
					} else {
						long s = ((millisUntilFinished - day * 24 * 60 * 60
								* 1000)
								- hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
						// Under one minute only the seconds are shown, without padding.
						text_timeLeft.setText(s + "秒");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.layout_toPayBill:
			// This compares against the exact message onFinish writes, so changing either string
			// alone would let a cancelled order reach the payment screen.
			String state = text_state.getText().toString();
			if (!"未按时支付,订单已取消".equals(state)) {
				Intent toPayBill = new Intent(
						new Intent(this, PurchaseCarSheetActivity.class));
				// The payment screen receives only the order number and expiry; the other details
				// are not forwarded.
				toPayBill.putExtra("billNum", billNum);
				toPayBill.putExtra("expirationTime", expirationTime);
				startActivity(toPayBill);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flag: true while this screen is in the foreground, cleared again in
		// onPause.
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
		// Stops pending ticks so onTick and onFinish no longer run against the views of this
		// destroyed activity.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

}
