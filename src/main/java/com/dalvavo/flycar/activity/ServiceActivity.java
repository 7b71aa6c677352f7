/*
 * Customer service hub where each tappable view opens another screen or places a call. Common
 * questions open WebViewActivity with a page name and a title as extras, and the club row opens
 * LaoyuClubActivity. The buying-process button opens CarbuyingProcess, and the phone row dials
 * Constants.SERVICE. Constants.APPSHOWED is set while the screen is in the foreground.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

/** 客服中心界面 */
public class ServiceActivity extends Activity implements View.OnClickListener {

	private Button btn_back, btn_wenti, btn_goucheliucheng;
	private RelativeLayout relative_club, relative_phone;
	/**
	 * Shared by the club and buying-process branches, each of which replaces it before starting
	 * its activity.
	 */
	private Intent intent;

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
		setContentView(R.layout.activity_service);
		initId();
	}

	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_wenti = (Button) findViewById(R.id.btn_wenti);
		relative_club = (RelativeLayout) findViewById(R.id.relative_club);
		relative_phone = (RelativeLayout) findViewById(R.id.relative_phone);
		btn_goucheliucheng = (Button) findViewById(R.id.btn_goucheliucheng);
		btn_back.setOnClickListener(this);
		btn_wenti.setOnClickListener(this);
		relative_club.setOnClickListener(this);
		relative_phone.setOnClickListener(this);
		btn_goucheliucheng.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_wenti:
			// 常见问题(html)
			Intent intent_wenti = new Intent(this, WebViewActivity.class);
			// WebViewActivity receives only the page name; how it loads that page is up to that
			// screen.
			intent_wenti.putExtra("webString", "yikj.html");
			intent_wenti.putExtra("title", "常见问题");
			startActivity(intent_wenti);
			break;
		case R.id.relative_club:
			intent = new Intent(getApplicationContext(),
					LaoyuClubActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_phone:
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent intent_tel = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + Constants.SERVICE));
			startActivity(intent_tel);
			break;
		case R.id.btn_goucheliucheng:
			intent = new Intent(getApplicationContext(),
					CarbuyingProcess.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
