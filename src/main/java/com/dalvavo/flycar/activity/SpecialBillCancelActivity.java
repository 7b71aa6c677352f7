/*
 * Shows a car's brand, model, guide price, special price and the saving between them, all taken
 * from the launching Intent's extras. Buttons go back or phone Constants.SERVICE. onResume and
 * onPause keep the shared Constants.APPSHOWED flag in step with whether the screen is visible.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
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
 * 申请优惠取消订单页面
 *
 */

public class SpecialBillCancelActivity extends Activity implements OnClickListener {
	
	private Button btn_back;
	private Button btn_phone;
	
	private TextView text_carBrand;
	private TextView text_carType;
	private TextView text_zhidao;
	private TextView text_tejia;
	private TextView text_lisheng;
	
	/**
	 * Always two decimals, and at least one integer digit. For example, 12.3 gives "12.30" and
	 * 0.5 gives "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set here and cleared in onPause, so the shared flag is true only while this screen is in
		// front.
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
		setContentView(R.layout.activity_cancled);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_zhidao = (TextView) findViewById(R.id.text_zhidao);
		text_tejia = (TextView) findViewById(R.id.text_tejia);
		text_lisheng = (TextView) findViewById(R.id.text_lisheng);
		
		btn_back.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Inside this branch, guidePrice and specialPrice must both be present and numeric.
		// Float.parseFloat throws on null or non-numeric text, and onCreate would then fail.
		if (intent != null) {
			text_carBrand.setText(intent.getStringExtra("brand"));
			text_carType.setText(intent.getStringExtra("design"));
			String guidePrice = intent.getStringExtra("guidePrice");
			String specialPrice = intent.getStringExtra("specialPrice");
			float gPrice = Float.parseFloat(guidePrice);
			float sPrice = Float.parseFloat(specialPrice);
			text_zhidao.setText("￥"+df.format(gPrice)+"万");
			text_tejia.setText("￥"+df.format(sPrice)+"万");
			// The saving is the float difference rounded by df. For example, a guide price of 20.5
			// and a special price of 18.3 subtract to about 2.1999998, which is shown as "￥2.20万".
			text_lisheng.setText("￥"+df.format(gPrice-sPrice)+"万");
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
			// ACTION_CALL dials straight away rather than opening the dialer, and on Android this
			// needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.SERVICE)));
			break;
		default:
			break;
		}
	}
}
