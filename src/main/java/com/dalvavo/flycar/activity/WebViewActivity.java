/*
 * Loads a page from the app's assets folder, named by the "webString" extra, under a title taken
 * from the "title" extra. Back first steps back through the page history and leaves the screen
 * only when there is no history left.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

/**
 * Shows one of the app's own pages (assets, named by "webString") under the "title" given.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webview;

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
		setContentView(R.layout.activity_webview);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("title"));
		webview = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links open inside this WebView instead of being handed to a
		// browser, which gives goBack a history to walk.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl("file:///android_asset/" + getIntent().getStringExtra("webString"));
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}
}
