/*
 * Shows a purchase order's details, including the date it is valid until, filling the layout once
 * from Intent extras in onCreate. It registers no click handling. The screen only reads extras,
 * formats them and sets them on views, while onResume and onPause toggle the shared
 * Constants.APPSHOWED flag. Money extras are parsed as floats, truncated to int and shown with
 * thousands separators. The guide price is scaled by 10000 both for display and before the saving
 * is computed.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;

public class PurchaseUselessActivity extends Activity {
	private NetworkImageView carImage;
	private ImageLoader imageLoader;
	private VolleySingleton volleySingleton;

	private TextView text_billNum;
	private TextView text_carBrand;
	private TextView text_carType;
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

	private TextView guoqi;
	private String picString;

	private String billNum;
	/**
	 * Thousands separators and no decimals, e.g. 125000 is shown as "125,000".
	 */
	private DecimalFormat dff = new DecimalFormat(",###");

	@Override
	protected void onResume() {
		super.onResume();
		// True while this screen is visible, false again from onPause on.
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
		setContentView(R.layout.activity_purchaseuseless);

		text_billNum = (TextView) findViewById(R.id.text_billNum);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_color = (TextView) findViewById(R.id.text_color);
		text_buyTime = (TextView) findViewById(R.id.text_buyTime);
		text_buyMode = (TextView) findViewById(R.id.text_buyMode);
		text_lisenceCity = (TextView) findViewById(R.id.text_lisenceCity);
		text_carCityName = (TextView) findViewById(R.id.text_carCityName);
		carImage = (NetworkImageView) findViewById(R.id.image_carPhoto);
		text_deliveryCycle = (TextView) findViewById(R.id.text_deliveryCycle);
		text_leagueCondition = (TextView) findViewById(R.id.text_leagueCondition);
		text_vehiclePrices = (TextView) findViewById(R.id.text_vehiclePrices);
		text_purchaseTax = (TextView) findViewById(R.id.text_purchaseTax);
		text_premium = (TextView) findViewById(R.id.text_premium);
		text_licenseFee = (TextView) findViewById(R.id.text_licenseFee);
		text_remarks = (TextView) findViewById(R.id.text_remarks);
		text_guidePrice = (TextView) findViewById(R.id.text_guidePrice);
		text_savePrice = (TextView) findViewById(R.id.text_savePrice);
		guoqi = (TextView) findViewById(R.id.guoqi);

		Intent intent = getIntent();
		// Extras are read only when an intent exists; otherwise every view keeps its layout
		// contents.
		if (intent != null) {
			volleySingleton = VolleySingleton.getInstance(this);
			imageLoader = volleySingleton.getImageLoader();

			// 有效期到
			String guoqiString = intent.getStringExtra("expirationTime");
			// Keeps the first ten characters of expirationTime, which for the yyyy-MM-dd HH:mm:ss
			// form parsed in PurchaseSheetUselessActivity is the date alone; a null or shorter
			// value makes substring throw.
			guoqi.setText(guoqiString.substring(0, 10));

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
			// Above density 2.0 the last 19 characters of the URL are cut off and a fixed query
			// string is appended; picString needs at least 19 characters here.
			if (density > 2.0f) {
				String newPic = picString.substring(0, picString.length() - 19);
				carImage.setImageUrl(newPic + "?imageView2/2/w/237", imageLoader);
			} else {
				carImage.setImageUrl(picString, imageLoader);
			}

			// 交付周期
			text_deliveryCycle.setText(intent.getStringExtra("deliveryCycle"));
			// 加盟商条件
			text_leagueCondition
					.setText(intent.getStringExtra("leagueCondition"));

			// 车辆费用
			String purchaseTax = intent.getStringExtra("purchaseTax");
			// Each fee extra must parse as a number; the (int) cast truncates, so 899.5 shows as
			// "￥ 899".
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
			// The guide price is scaled by 10000, e.g. "12.5" becomes "￥ 125,000".
			text_guidePrice.setText("￥ " + dff.format((int) (gPrice * 10000)));
			String vehiclePrices = intent.getStringExtra("vehiclePrices");
			float vPrices = Float.parseFloat(vehiclePrices);
			text_vehiclePrices.setText("￥ " + dff.format((int) vPrices));
			// The saving is the scaled guide price minus vehiclePrices, e.g. 125000 - 118000 gives
			// "￥ 7,000"; it can be negative.
			text_savePrice.setText("￥ "
					+ dff.format((int) (gPrice * 10000 - vPrices)));

		}
	}

}
