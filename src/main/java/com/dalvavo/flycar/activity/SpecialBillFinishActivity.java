/*
 * Shows a purchase record built entirely from the "sp" SharedPreferences file: the expiry date,
 * order number, car brand and model, guide price, special price and the difference between the
 * prices. The sp* keys it reads must already be written before this screen opens. Back, whether
 * pressed or tapped on the button, leads to PurchaseOrderActivity, and the phone button calls
 * Constants.SERVICE.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

import java.text.DecimalFormat;

/**
 * 购买凭证页面
 *
 */

public class SpecialBillFinishActivity extends Activity implements OnClickListener {
	
	private Button btn_back;
	private Button btn_phone;

	private TextView text_expirationTime;
	private TextView text_billNum;
	private TextView text_carBrand;
	private TextView text_carType;
	private TextView text_zhidao;
	private TextView text_tejia;
	private TextView text_lisheng;
	
	/**
	 * Formats prices with exactly two decimals, so 25 becomes "25.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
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
		setContentView(R.layout.activity_proof_special);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		text_expirationTime = (TextView) findViewById(R.id.text_expirationTime);
		text_billNum = (TextView) findViewById(R.id.text_billNum);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_zhidao = (TextView) findViewById(R.id.text_zhidao);
		text_tejia = (TextView) findViewById(R.id.text_tejia);
		text_lisheng = (TextView) findViewById(R.id.text_lisheng);
		
		btn_back.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		
		// Reads no Intent extras. Every value shown comes from keys stored earlier in "sp".
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		// Keeps the first ten characters, which is the date part of a "yyyy-MM-dd HH:mm:ss" value.
		// The stored string must exist and be at least ten characters long, or substring throws.
		text_expirationTime.setText(sp.getString("spExpirationTime", null).substring(0,10));
		// A missing spId is concatenated as the text "null".
		text_billNum.setText("订单号:"+sp.getString("spId", null));
		text_carBrand.setText(sp.getString("spBrand", null));
		text_carType.setText(sp.getString("spDesign", null));
		String guidePrice = sp.getString("spGuidePrice", null);
		String specialPrice = sp.getString("spSpecialPrice", null);
		// Both prices must be stored as numeric text. Float.parseFloat throws on null or other
		// text, and the screen then fails to open.
		float gPrice = Float.parseFloat(guidePrice);
		float sPrice = Float.parseFloat(specialPrice);
		text_zhidao.setText("￥"+df.format(gPrice)+"万");
		text_tejia.setText("￥"+df.format(sPrice)+"万");
		// The saving is the guide price minus the special price, so 30 and 27.5 give "￥2.50万".
		text_lisheng.setText("￥"+df.format(gPrice-sPrice)+"万");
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
			// Dials Constants.SERVICE directly through ACTION_CALL.
			startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.SERVICE)));
			break;
		default:
			break;
		}
	}
	/**
	 * Back, including btn_back, always opens PurchaseOrderActivity instead of returning to the
	 * previous screen, and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(SpecialBillFinishActivity.this,PurchaseOrderActivity.class));
		finish();
	}
}
