/*
 * Shows a web page whose address comes from the "url" Intent extra, with JavaScript enabled and a
 * loading dialog while it loads. The dialog is shown only when a network connection is available,
 * and the WebViewClient dismisses it once a page finishes; the back key walks the page history
 * before leaving the screen.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;

public class Webview_advert extends Activity{
	private WebView wv;
	private String url;
	private Button btn_back;
	private LoadingDialog dialog;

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
		setContentView(R.layout.activity_web_contactus);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			//关联网络状态提示框
		dialog = new LoadingDialog(this,R.style.lodingDialog);
		// Touches outside cannot dismiss the dialog, so only onPageFinished closes it.
		dialog.setCanceledOnTouchOutside(false);
			//关联Html的容器
		wv = (WebView) findViewById(R.id.webView);
		WebSettings seting = wv.getSettings();
			seting.setJavaScriptEnabled(true);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings mWebSettings = wv.getSettings();
		mWebSettings.setAllowFileAccess(true);
			mWebSettings.setBuiltInZoomControls(false);

			Intent intent = getIntent();
			if (intent != null) {
				url = intent.getStringExtra("url");
				wv.loadUrl(url);

				ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();//返回网络的状况
				// Without an active, available network the dialog is skipped and the page loads
				// with no progress indicator.
				if (null != info && info.isAvailable()) {
					dialog.show();
				}
			}
		// onPageFinished dismisses the dialog for each finished page, including ones reached by
		// links or goBack.
		wv.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();//掩藏加载状态框
				}
			});
		}

	//        点击屏幕返回键
		@Override
		public boolean onKeyDown(int keyCoder, KeyEvent event) {
			// Consumes the back key: it goes back in history first and falls through to
			// onBackPressed only on the first page.
			if (keyCoder == KeyEvent.KEYCODE_BACK) {
				if(wv.canGoBack()){ //是否还可以退回的浏览记录
					wv.goBack(); //是网页后退
				}else{
					onBackPressed();
				}

				return true; //告诉系统消息已经处理完成
			}
			return false;
		}
	}
