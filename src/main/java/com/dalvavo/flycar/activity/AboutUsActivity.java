/*
 * Shows the about page: it fills the version label from the launching intent, listens to the
 * page's buttons and opens WebViewActivity for the agreement and contact buttons. Each of those
 * intents carries a "webString" page name and a "title" extra. Constants.APPSHOWED is true only
 * between onResume and onPause, so other code can tell whether this page is in front.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

/**
* 关于我们--页面
*/
public class AboutUsActivity extends Activity implements View.OnClickListener{
	
	/**返回*/
	private Button btn_back;
	/**版本号*/
	private TextView text_version;
	/**服务协议*/
	private Button btn_serviceAgreement;
	/**版本介绍*/
	private Button btn_editionIntroduction;
	/**联系我们*/
	private Button btn_contactUs;
	/**汽车协议*/
	private Button btn_buycarAgreement;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// Must run before the intent is read, because text_version is only assigned inside initId.
		initId();
		
		Intent intent=getIntent();
		if(intent!=null){
			String curVersion=intent.getStringExtra("curVersion");
			// If the launcher put no "curVersion" extra, getStringExtra gives null and the
			// concatenation shows "V null".
			text_version.setText("V "+curVersion);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and cleared in onPause, so the flag tracks only the foreground
		// period.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	/**
	 * 初始化id
	 */
	private void initId() {
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_serviceAgreement=(Button) findViewById(R.id.btn_serviceAgreement);
		btn_editionIntroduction=(Button) findViewById(R.id.btn_editionIntroduction);
		btn_contactUs=(Button) findViewById(R.id.btn_contactUs);
		btn_buycarAgreement=(Button) findViewById(R.id.btn_buycarAgreement);
		text_version=(TextView) findViewById(R.id.text_version);
		btn_back.setOnClickListener(this);
		btn_serviceAgreement.setOnClickListener(this);
		btn_editionIntroduction.setOnClickListener(this);
		btn_contactUs.setOnClickListener(this);
		btn_buycarAgreement.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		 // Back pops this page. Each agreement or contact button starts WebViewActivity with its
		 // own page name and title, and any other id falls to the empty default branch.
		 switch (v.getId()) {
		 case R.id.btn_back:
			 onBackPressed();
			 break;
		 case R.id.btn_serviceAgreement:
			 /**服务协议*/
			 Intent intent_service=new Intent(this,WebViewActivity.class);
			 intent_service.putExtra("webString", "uesr.html");
			 intent_service.putExtra("title", "\u670d\u52a1\u534f\u8bae");
			 startActivity(intent_service);
			 break;
		 case R.id.btn_buycarAgreement:
			 /**新车购车服务协议*/
			 Intent intent_newCarservice=new Intent(this,WebViewActivity.class);
			 intent_newCarservice.putExtra("webString", "sever.html");
			 intent_newCarservice.putExtra("title", "\u65b0\u8f66\u8d2d\u8f66\u534f\u8bae");
			 startActivity(intent_newCarservice);
			 break;
		 case R.id.btn_contactUs:
			 /**联系我们*/
			 Intent intent_Contact=new Intent(this,WebViewActivity.class);
			 intent_Contact.putExtra("webString", "lianxwm.html");
			 intent_Contact.putExtra("title", "\u8054\u7cfb\u6211\u4eec");
			 startActivity(intent_Contact);
			 break;
		default:
			break;
		}
	}
}
