/*
 * Shows a list of cities fetched from the server, with a header button holding the user's saved
 * city (default 北京市), and returns the chosen city to the caller as the "location" extra under
 * result code 102. Before fetching it checks connectivity; no network, a Volley error or a non-200
 * reply dismisses the loading dialog and makes the reload layout the list's empty view, and
 * tapping that layout fetches again. A successful reply is also cached in preferences under
 * "city". When the screen title is 切换城市, a picked row's code and name are also written to
 * preferences.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.GetLocationAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.CityBean;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区的activity
 */
public class GetLoactionActivity extends Activity implements OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError>{

	/**
	 * Filled from the launching intent's "title" extra; its text later decides whether a picked
	 * city is saved to preferences.
	 */
	private TextView text_funcTitle;
	private LoadingDialog loadingDialog;
	/** 重新加载布局  */
	private LinearLayout layout_noWireless;

	/** 所有城市列表  */
	private ListView list_locationChoose;
	private Button btn_back;
	private Button btn_locateCity;
	private View headView;
	
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;
	
	/**
	 * One map per city with keys "cityCode" and "userCityName", in server order; list position p
	 * maps to index p-1 because of the header row.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	private GetLocationAdapter adapter;
	private String userCityName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getlocation);

		text_funcTitle = (TextView)findViewById(R.id.text_funcTitle);
		layout_noWireless = (LinearLayout)findViewById(R.id.layout_noWireless);
		loadingDialog = new LoadingDialog(this, R.style.lodingDialog);
		loadingDialog.setCanceledOnTouchOutside(false);
		layout_noWireless.setOnClickListener(this);
		// Preferences named "sp" are shared with other screens; 北京市 is used until a city has been
		// saved.
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		userCityName = sp.getString("userCityName", "北京市");
		Intent data = getIntent();
		if(data != null) {
			text_funcTitle.setText(data.getStringExtra("title"));
		}
		initViews();
		
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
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
	
	private void initViews() {
		list_locationChoose = (ListView)findViewById(R.id.list_locationChoose);
		// The header takes list position 0, which shifts every city row down by one.
		headView = LayoutInflater.from(this).inflate(R.layout.headview_listview_chooselocation, null);
		btn_locateCity = (Button)headView.findViewById(R.id.btn_locateCity);
		btn_locateCity.setOnClickListener(this);
		list_locationChoose.addHeaderView(headView);
		
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		// This activity is both callbacks, so a reply arrives in response() and a failure in
		// errorResponse().
		request = new VolleyRequest(queue, this, this);
		getDatas();
		
		btn_locateCity.setText(userCityName);
		list_locationChoose.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, which has its own click handler on btn_locateCity.
				if(position>0){
					Intent data = new Intent();
					// Each name must end with a one-character suffix, which is cut off below: 北京市
					// becomes 北京.
					String cityName = dataList.get(position-1).get("userCityName");
					//截去 “市” 字
					String subName = cityName.substring(0, cityName.length()-1);
					data.putExtra("location", subName);
					//其他 地方 点击 选择地点 直接返回上一页
					if("切换城市".equals(text_funcTitle.getText().toString())) {
						// The full name and code are stored, so the header button shows the new
						// city the next time this screen opens.
						SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("cityCode", dataList.get(position-1).get("cityCode"));
						edit.putString("userCityName", dataList.get(position-1).get("userCityName"));
						edit.commit();
					} 
					// Both this path and the header button return code 102 with the same
					// "location" extra.
					setResult(102, data);
					finish();
				}
			}
		});
	}
	
	private void getDatas() {
		// Shown first; the no-network branch, the error callback and both reply branches each
		// dismiss it.
		loadingDialog.show();
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo == null || !activeNetInfo.isAvailable()) {
			loadingDialog.dismiss();
			// The list has no adapter yet, so the empty view, the reload layout, becomes visible.
			list_locationChoose.setEmptyView(layout_noWireless);
			return;
		}
		//使用queue发送请求
		request.getDatas(Constants.CITYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btn_back:
			onBackPressed();
			break;
		//重新加载
		case R.id.layout_noWireless:
			getDatas();
			break;
		//点击当前所在地区时，返回前个页面
		case R.id.btn_locateCity:
			Intent data = new Intent();
			// The button text is userCityName from preferences, trimmed the same way as list rows.
			String locationString = btn_locateCity.getText().toString();
			String subString = locationString.substring(0, locationString.length()-1);
			data.putExtra("location", subString);
			setResult(102, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void response(JSONObject response) {
		//解析可选城市数据
		try {
			// get() returns the raw value, so this branch runs only when "code" is the string
			// "200", not the number.
			if("200".equals(response.get("code"))) {
				//保存可选城市，首页定位时据此匹配城市
				getSharedPreferences("sp", MODE_PRIVATE).edit().putString("city", response.toString()).commit();
				// fastjson maps each element of "body" to a CityBean; its id and name fill the row
				// maps.
				List<CityBean> cities = JSONArray.parseArray(response.get("body").toString(), CityBean.class);
				for (int i = 0; i < cities.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cityCode", cities.get(i).getId());
					map.put("userCityName", cities.get(i).getName());
					dataList.add(map);
				}
				
				adapter = new GetLocationAdapter(GetLoactionActivity.this, dataList);
				list_locationChoose.setAdapter(adapter);
				loadingDialog.dismiss();
			} else {
				loadingDialog.dismiss();
				list_locationChoose.setEmptyView(layout_noWireless);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorResponse(VolleyError volleyError) {
		// Same fallback as a failed connectivity check: a tap on the reload layout calls
		// getDatas() again.
		loadingDialog.dismiss();
		list_locationChoose.setEmptyView(layout_noWireless);
	}
}
