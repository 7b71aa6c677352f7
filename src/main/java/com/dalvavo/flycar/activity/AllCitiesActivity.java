/*
 * Lets the user pick a city from a grouped, expandable list and returns the chosen city to the
 * caller. onCreate sets the title from the intent, then reads the "cities.txt" asset as UTF-8
 * text. Its "data" array is parsed into group names and per-group city lists at matching indexes,
 * and both are passed to the expandable adapter. Tapping a city returns it under "location" with
 * result code 102 and finishes.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.CitiesExpandableAdapter;
import com.dalvavo.flycar.utils.Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 城市列表   
 */
public class AllCitiesActivity extends Activity {

	private ExpandableListView exList;//展开式列表
	private List<String> proLists = new ArrayList<String>();//城市的组信息
	private List<List<String>> cityLists = new ArrayList<List<String>>();//城市的子条目信息
	private CitiesExpandableAdapter adapter;//数据适配器
	private String citiesString;//装载城市信息的json字符串
	private TextView text_funcTitle;//显示传递过来的标题
	private Button btn_back;//返回按键
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcities);
		
		//初始化控件
		btn_back = (Button) findViewById(R.id.btn_back);
		text_funcTitle = (TextView) findViewById(R.id.text_funcTitle);
		exList = (ExpandableListView) findViewById(R.id.exList);
		//返回按键
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//接收传递过来的文本信息
		Intent data = getIntent();
		if(data != null){
			text_funcTitle.setText(data.getStringExtra("title"));
		}
		
		//从assets中读取城市json字符串
		try {
			//得到资源Resources
			Resources resources = this.getResources();
			AssetManager assetManager = resources.getAssets();
			//根据文件名得到数据流
			InputStream inputStream = assetManager.open("cities.txt");
			//利用数据流得到长度
			int lenght = inputStream.available();
			//创建缓存器，用于存放文件内容，长度为文件的总长度
			byte[] buffer = new byte[lenght];
			//从输入流中读取一定数量的字节，并将其存储在缓冲区字节数组中，如：读取cities.txt文件，并将其存储在缓冲区数组buffer中  
			inputStream.read(buffer);
			inputStream.close();
			citiesString = new String(EncodingUtils.getString(buffer, "utf-8"));
		} catch (Exception e) {
		   e.printStackTrace();
	    }
		
		// An empty string skips building the list, so the screen shows only the title and back
		// button.
		if(!"".equals(citiesString)){
			//解析json数据生成展开式列表
			try {
				JSONObject jsonObject = new JSONObject(citiesString);
				JSONArray jsonArray = (JSONArray) jsonObject.get("data");
				// Each entry supplies a group "name" and a "cities" string array; appending both
				// per entry keeps the indexes of proLists and cityLists equal.
				for(int i=0;i<jsonArray.length();i++){
					JSONObject arrayObject = (JSONObject) jsonArray.get(i);
					proLists.add(arrayObject.getString("name"));
					JSONArray cityJSONArray = (JSONArray) arrayObject.get("cities");
					
					List<String> cities = new ArrayList<String>();
					for(int j=0;j<cityJSONArray.length();j++){
						cities.add(cityJSONArray.getString(j));
					}
					cityLists.add(cities);
				}
			} catch (JSONException e) {
				// On a parse error, groups already added stay, and the adapter is still built from
				// them.
				e.printStackTrace();
			}
			//将得到的列表数据放入适配器中
			adapter = new CitiesExpandableAdapter(this, proLists,cityLists);
			//设置显示城市的代码
			exList.setAdapter(adapter);
			//展开式列表的监听事件
			exList.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,View v,int groupPosition,
						int childPosition,long id) {
					//返回点击的城市
					Intent data = new Intent();
					
					// Group and child positions index cityLists directly, because its order
					// matches what the adapter received.
					String location = cityLists.get(groupPosition).get(childPosition);
					data.putExtra("location", location);
					//返回结果界面
					setResult(102,data);
					finish();
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Flag is true only while this activity is in the foreground.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
}
