/*
 * Shows a waiting screen after a purchase. It offers a button back to PurchaseOrderActivity and a
 * button that phones Constants.SERVICE. While the screen is in the foreground it sets the shared
 * static flag Constants.APPSHOWED to true, and onPause clears it again.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

public class PurchaseWaitCredentials extends Activity implements
		View.OnClickListener {

	private Button btn_callService, btn_back;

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
		setContentView(R.layout.activity_purchasewaitcredentials);

		initId();
	}

	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_callService = (Button) findViewById(R.id.btn_callService);

		btn_back.setOnClickListener(this);
		btn_callService.setOnClickListener(this);
	}
	
	/**
	 * Back, whether from the system key or from btn_back, opens PurchaseOrderActivity and finishes
	 * this screen, rather than returning to whatever screen was below it.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, PurchaseOrderActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_callService:
			Intent intent_tel = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" +Constants.SERVICE));
			startActivity(intent_tel);
			break;
		default:
			break;
		}
	}
}
