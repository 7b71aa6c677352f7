/*
 * Lists publicly shared cars fetched from Constants.PUBLISHCAR. The list loads once in onCreate,
 * not on every resume. The activity is its own success and error callback for VolleyRequest. No
 * network, a non-"200" reply and a request error all show the no-network layout as the list's
 * empty view. Tapping that layout retries through getDatas.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.PublicTogetherAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.PublicCarBean;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicTogetherActivity extends Activity implements OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError> {
	private Button btn_back;
	private LoadingDialog dialog;
	private ListView list_publicTogether;
	private LinearLayout layout_noWireless;
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private PublicTogetherAdapter adapter;
	private VolleyRequest request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publictogether);
		btn_back = (Button) findViewById(R.id.btn_back);
		list_publicTogether = (ListView) findViewById(R.id.list_publicTogether);
		layout_noWireless = (LinearLayout) findViewById(R.id.layout_noWireless);
		
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue,this,this);
		// The only automatic load; coming back to this screen does not refresh the list.
		getDatas();
		
		btn_back.setOnClickListener(this);
		layout_noWireless.setOnClickListener(this);
		
	}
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
	/** 获取数据 **/
	private void getDatas(){
		dialog.show();
		//判断是否有网络
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			//无网络时在列表上显示无网络布局
			dialog.dismiss();
			// ListView shows the empty view only while it has no adapter or an empty one, so an
			// already loaded list stays visible.
			list_publicTogether.setEmptyView(layout_noWireless);
		}else {
			request.getDatas(Constants.PUBLISHCAR);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_noWireless:
			getDatas();
			break;
		}
	}
	
	@Override
	public void response(JSONObject jsonResult) {
		try {
			if ("200".equals(jsonResult.get("code"))) {
				// fastjson maps each element of "body" onto a PublicCarBean.
				List<PublicCarBean> dataList = JSONArray.parseArray(jsonResult.get("body").toString(),PublicCarBean.class);
				adapter = new PublicTogetherAdapter(PublicTogetherActivity.this, dataList);
				list_publicTogether.setAdapter(adapter);
				dialog.dismiss();
			} else {
				dialog.dismiss();
				// A non-"200" reply reuses the no-network layout, so tapping it retries the same
				// request.
				list_publicTogether.setEmptyView(layout_noWireless);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void errorResponse(VolleyError error) {
		// Handled the same way as a non-"200" reply: close the dialog and offer a retry.
		dialog.dismiss();
		list_publicTogether.setEmptyView(layout_noWireless);
		
	}
	
}
