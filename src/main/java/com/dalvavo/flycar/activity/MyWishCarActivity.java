/*
 * Shows the user's wish-car list and reloads it on every onResume, so returning from adding or
 * deleting a car refreshes it. getDatas shows a loading dialog, then either switches to the
 * no-network layout or requests WISHCAR_QUERY with the user's token. The reply is parsed by the
 * jsonCallBack field into MyWishCarBean objects for the adapter. Tapping the empty or no-network
 * layout retries.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.MyWishCarAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.MyWishCarBean;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWishCarActivity extends Activity implements OnClickListener, JsonErrorCallBack<VolleyError>{
	private Button btn_back;
	private Button btn_addWishCar;
	private ListView list_myWishCar;
	private LinearLayout layout_noWireless;
	private LinearLayout layout_emptyData;
	private LoadingDialog dialog;
	private VolleySingleton volleySingleton;
	private VolleyRequest request;
	private RequestQueue queue;
	private UserInfo userInfo;
	private MyWishCarAdapter adapter;
	/** 加载数据监听器 **/
	private JsonCallBack<JSONObject> jsonCallBack;
	/** JAVA与JSON之间转换用 **/
	private List<MyWishCarBean> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywishcar);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_addWishCar = (Button) findViewById(R.id.btn_addWishCar);
		list_myWishCar = (ListView) findViewById(R.id.list_myWishCar);
		layout_emptyData = (LinearLayout) findViewById(R.id.layout_emptyData);
		layout_noWireless = (LinearLayout) findViewById(R.id.layout_noWireless);
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		// Blocks dismissal by outside taps; only the reply, an error or the no-network branch
		// closes it.
		dialog.setCanceledOnTouchOutside(false);
		
		layout_emptyData.setOnClickListener(this);
		layout_noWireless.setOnClickListener(this);
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		
		//适配异步请求返回的数据
		jsonCallBack = new JsonCallBack<JSONObject>() {
			@Override
			public void response(JSONObject jsonResult) {
				//更新列表
				dialog.dismiss();
				try {
					// get returns the raw value, so this matches only the string "200", not the
					// number 200.
					if ("200".equals(jsonResult.get("code"))) {
						dataList = JSONArray.parseArray(jsonResult.get("body").toString(),MyWishCarBean.class);

						adapter = new MyWishCarAdapter(MyWishCarActivity.this,dataList);
						
						// For an empty list the empty-data layout is shown; its click listener
						// calls getDatas again.
						if (dataList.size()==0) {
							layout_emptyData.setVisibility(View.VISIBLE);
							list_myWishCar.setEmptyView(layout_emptyData);
						}
						list_myWishCar.setAdapter(adapter);
						
						list_myWishCar.setOnItemLongClickListener(new OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									final int position, long id) {
								Intent intent = new Intent(MyWishCarActivity.this,DialogActivity.class);
								// The message type 5 and the car's id tell DialogActivity what to
								// act on. onResume reloads the list when the user comes back.
								intent.putExtra("msgType", 5);
								intent.putExtra("wishDel", dataList.get(position).getId());
								startActivity(intent);
								// Returning false leaves the long press unconsumed.
								return false;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		userInfo = UserInfo.getInstance();
		request = new VolleyRequest(queue, jsonCallBack,this);
		
		btn_back.setOnClickListener(this);
		btn_addWishCar.setOnClickListener(this);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume, including the first one right after onCreate.
		getDatas();
		Constants.APPSHOWED = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	/** 开启对话框并获取数据 **/
	private void getDatas(){
		dialog.show();
		//判断是否有网络
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Without an active network, no request is sent. The no-network layout becomes the empty
		// view, and the empty-data layout is hidden so both are not visible at once.
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			layout_emptyData.setVisibility(View.GONE);
			list_myWishCar.setEmptyView(layout_noWireless);
			dialog.dismiss();
		} else {
			request.getDatas(Constants.WISHCAR_QUERY + "?token=" + userInfo.getToken());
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
		case R.id.btn_addWishCar:
			startActivity(new Intent(MyWishCarActivity.this,AddWishCarActivity.class));
			break;
		case R.id.layout_emptyData:
			getDatas();
			break;
		}
	}
	@Override
	public void errorResponse(VolleyError error) {
		// A failed request is shown the same way as having no network.
		layout_emptyData.setVisibility(View.GONE);
		list_myWishCar.setEmptyView(layout_noWireless);
		dialog.dismiss();
	}

}
