/*
 * Shows a car purchase quote sheet built from Intent extras, with a live countdown to the quote's
 * expiration time. onCreate fills the views, formats the fees as grouped whole numbers, and either
 * starts a TimeCount or marks the quote expired at once. TimeCount's onFinish marks it expired the
 * same way when time runs out. Both paths clear isClickable, which onClick checks before opening
 * PurchaseCarSheetActivity with the bill number and expiration time.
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

public class PurchaseCarPriceSheetActivity extends Activity implements View.OnClickListener{

	private TextView text_billNum;
	private TextView text_carBrand;
	private TextView text_carType;
	private TextView text_color;
	private TextView text_buyTime;
	private TextView text_buyMode;
	private TextView text_remarks;
	private TextView text_lisenceCity;
	private TextView text_carCityName;
	private TextView text_state;
	private TextView text_deliveryCycle;
	private TextView text_leagueCondition;
	private TextView text_vehiclePrices;
	private TextView text_purchaseTax;
	private TextView text_premium;
	private TextView text_licenseFee;
	private TextView text_timeLeft;     //倒计时
	private TextView text_guidePrice;
	private TextView text_savePrice;
	private LinearLayout layout_toPayBill;
	private NetworkImageView carImage;
	
	private ImageLoader imageLoader;
	private VolleySingleton volleySingleton;
	private String picString;
	private String billNum;
	private String expirationTime;
	
	private Button btn_back;
	/**
	 * Pads the hour, minute and second parts of the countdown to two digits, so 5 shows as "05".
	 */
	private DecimalFormat df = new DecimalFormat("00"); 
	/**
	 * Groups whole amounts by thousands, so 125000 shows as "125,000".
	 */
	private DecimalFormat dff = new DecimalFormat(",###");
	
	
	/**
	 * Milliseconds from now until expirationTime, measured once in onCreate and used as the
	 * countdown length.
	 */
	private long diff;
	private TimeCount timeCount;
	
	/**
	 * Cleared once the quote has expired, at creation or when the countdown finishes; onClick
	 * ignores taps on the pay layout while it is false.
	 */
	private boolean isClickable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecarpricesheet);
		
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
		if(intent != null){
			// Volley's shared ImageLoader is required by NetworkImageView.setImageUrl below.
			volleySingleton = VolleySingleton.getInstance(this);
			imageLoader = volleySingleton.getImageLoader();
			
			billNum = intent.getStringExtra("billNum");
			text_billNum.setText("订单号:" + billNum);
			picString = intent.getStringExtra("pictureUrlStr");
			text_carBrand.setText(intent.getStringExtra("carBrandStr"));
			text_carType.setText(intent.getStringExtra("carTypeStr"));
			
			text_color.setText(intent.getStringExtra("color"));
			text_buyTime.setText(intent.getStringExtra("buyTime"));
			text_buyMode.setText(intent.getStringExtra("buyMode"));
			text_lisenceCity.setText(intent.getStringExtra("licenseCityName"));
			text_carCityName.setText(intent.getStringExtra("carCityName"));
			
			float density = getResources().getDisplayMetrics().density;
			// On screens denser than 2.0, the last 19 characters of the picture URL are dropped
			// and a fixed query is appended; picString must be non-null and at least 19 characters
			// long here. Other screens load the URL unchanged.
			if(density > 2.0){
				String newPic = picString.substring(0, picString.length() - 19);
				carImage.setImageUrl(newPic + "?imageView2/2/w/237",imageLoader);
			}else{
				carImage.setImageUrl(picString,imageLoader);
			}
			// Image shown while the network image is not yet loaded.
			carImage.setDefaultImageResId(R.drawable.purchase_instead);
			
			expirationTime = intent.getStringExtra("expirationTime");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			try{
				Date expirationTimeDate = formatter.parse(expirationTime);
	        	// Formatting the current time and parsing it back drops the milliseconds, so both
	        	// dates carry whole-second precision before they are subtracted.
	        	Date nowDate = formatter.parse(formatter.format(new Date()));
	        	diff = expirationTimeDate.getTime() - nowDate.getTime();
	        	// A zero or negative difference means the quote has already expired, so no timer
	        	// starts and the sheet shows the expired state straight away.
	        	if(diff > 0){
	    			timeCount = new TimeCount(diff,1000);
	    			timeCount.start();
	    		}else{
	    			text_state.setText("很遗憾，报价单失效");
	    			text_timeLeft.setVisibility(View.GONE);
	    			isClickable = false;
	    		}
			}catch(ParseException e){
	        	e.printStackTrace();
	        }
			
			
			text_deliveryCycle.setText(intent.getStringExtra("deliveryCycle"));
			text_leagueCondition.setText(intent.getStringExtra("leagueCondition"));
			// The fee extras must be present and parse as floats. Casting to int truncates the
			// fraction before grouping, so "1234.9" shows as "￥ 1,234".
			float purchaseTax = Float.parseFloat(intent.getStringExtra("purchaseTax"));
			text_purchaseTax.setText("￥ " + dff.format((int)purchaseTax));
			float premium = Float.parseFloat(intent.getStringExtra("premium"));
			text_premium.setText("￥ " + dff.format((int)premium));
			float licenseFee = Float.parseFloat(intent.getStringExtra("licenseFee"));
			text_licenseFee.setText("￥ " + dff.format((int)licenseFee));
			text_remarks.setText(intent.getStringExtra("remarks"));
			float guidePrice = Float.parseFloat(intent.getStringExtra("guidePrice"));
			// The guide price extra is scaled by 10000, unlike the other amounts. For example,
			// "12.5" becomes 125000 and shows as "￥ 125,000".
			text_guidePrice.setText("￥ " + dff.format((int)(guidePrice * 10000)));
			float vehiclePrices = Float.parseFloat(intent.getStringExtra("vehiclePrices"));
			text_vehiclePrices.setText("￥ " + dff.format((int)vehiclePrices));
			// The saving is the scaled guide price minus the vehicle price. With 12.5 and 118000
			// it is 125000 - 118000 = 7000, shown as "￥ 7,000".
			text_savePrice.setText("￥ " + dff.format((int)(guidePrice * 10000 - vehiclePrices)));
		}
		
		btn_back.setOnClickListener(this);
		layout_toPayBill.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the pay layout register this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_toPayBill:
			if(isClickable){
				// Passes only the bill number and expiration time; the next screen gets nothing
				// else from here.
				Intent intent = new Intent(new Intent(PurchaseCarPriceSheetActivity.this, PurchaseCarSheetActivity.class));
				intent.putExtra("billNum", billNum);
				intent.putExtra("expirationTime", expirationTime);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is true only between onResume and onPause, while this screen is in the
		// foreground.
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
		// timeCount is null when the quote had already expired or the date failed to parse.
		// Cancelling stops further ticks from writing to views after the activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	
	/**
	 * Inner class, so it reads and writes the activity's views and isClickable directly.
	 */
	class TimeCount extends CountDownTimer { 
		    public TimeCount(long millisInFuture, long countDownInterval) {
		        super(millisInFuture, countDownInterval);
		    } 

		    @SuppressLint("NewApi")
		    @Override
		    public void onFinish() {// 计时完毕时触发
		    	text_state.setText("很遗憾，报价单失效");
    			text_timeLeft.setVisibility(View.GONE);
    			isClickable = false;
		    } 

		    @Override
		    public void onTick(long millisUntilFinished) {// 计时过程显示 
		        // Splits the remaining time into days, hours, minutes and seconds, and drops
		        // leading zero units from the display. 90061000 ms shows as "1天01:01:01", 3723000
		        // as "1:02:03", 125000 as "2:05", and 45000 as "45秒".
		        long day = millisUntilFinished / (24 * 60 * 60 * 1000);
		    	if(day != 0){
		    		long hour = (millisUntilFinished - day * 60 * 60 * 24 * 1000) / (60 * 60 * 1000);  
			        long minute = (millisUntilFinished - day * 60 * 60 * 24 * 1000 - hour * 60 * 60 * 1000)/ (60 * 1000);
			        long second = (millisUntilFinished - day * 60 * 60 * 24 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000; 
			        text_timeLeft.setText(day + "天" + df.format(hour) + ":" + df.format(minute) + ":" + df.format(second));
		    	}else{
		    		long hour = (millisUntilFinished - day * 60 * 60 * 24 * 1000) / (60 * 60 * 1000);  
		    		if(hour != 0){
		    			// day is 0 in this branch, so subtracting only the hours leaves the
		    			// minutes' share.
		    			long minute = (millisUntilFinished - hour * 60 * 60 * 1000)/ (60 * 1000);
		    			long second = (millisUntilFinished - day * 60 * 60 * 24 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000; 
		    			text_timeLeft.setText(hour + ":" + df.format(minute) + ":" + df.format(second));
		    		}else{
		    			// hour is also 0 here, so the minute count comes straight from the
		    			// remaining milliseconds.
		    			long minute = (millisUntilFinished - hour * 60 * 60 * 1000)/ (60 * 1000);
		    			if(minute != 0){
		    				long second = (millisUntilFinished - day * 60 * 60 * 24 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000; 
		    				text_timeLeft.setText(minute + ":" + df.format(second));
		    			}else{
		    				long second = (millisUntilFinished - day * 60 * 60 * 24 * 1000 - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000; 
		    				text_timeLeft.setText(second + "秒");
		    			}
		    		}
		    	}
		    } 
	}

	



}
