/*
 * Lets the user type a start point, lists AMap input tips for the text after every change, and
 * hands the chosen text back to the caller. Every change creates a fresh Inputtips request. A
 * successful reply rebuilds the list adapter from the returned tips and rebinds row clicks to copy
 * a tip name into the field. Confirming returns the field text, not the clicked row, as the
 * startPlace extra with result code 302.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.PlaceChooseAdapter;
import com.dalvavo.flycar.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择起点位置
public class ChooseStartPlaceActivity extends Activity implements
		View.OnClickListener {
	private Button btn_back, btn_chooseFinish;
	private EditText edit_startplace;
	private ListView list_startPlaces;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosestartplace);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_chooseFinish = (Button) findViewById(R.id.btn_chooseFinish);
		edit_startplace = (EditText) findViewById(R.id.edit_startPlace);
		list_startPlaces = (ListView) findViewById(R.id.list_startPlaces);
		emptyView = (TextView) findViewById(R.id.text_emptyView);

		btn_back.setOnClickListener(this);
		btn_chooseFinish.setOnClickListener(this);

		// Fires for every change, including the setText from a row click, so choosing a tip
		// triggers a new tip lookup for that name.
		edit_startplace.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {// 当文字改变时
				final String keyWord = s.toString();
				// 搜索输入的位置的信息
				Inputtips inputTips = new Inputtips(
						ChooseStartPlaceActivity.this, new Inputtips.InputtipsListener() {
							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								// Only rCode 0 updates the list; other codes keep whatever tips
								// were shown before.
								if (rCode == 0) {// 正确返回
									// Builds one map per tip in tipList order, storing the name as
									// placeName and the district as placeDistrict. Two tips, for
									// example, produce two maps.
									final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
									for (int i = 0; i < tipList.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("placeName", tipList.get(i)
												.getName());
										map.put("placeDistrict", tipList.get(i)
												.getDistrict());
										dataList.add(map);
									}
									final PlaceChooseAdapter adapter = new PlaceChooseAdapter(
											ChooseStartPlaceActivity.this,
											dataList);
									list_startPlaces.setAdapter(adapter);
									adapter.notifyDataSetChanged();// 更新listView
									// Re-registered on each reply so the click reads the same
									// dataList the visible adapter was built from; position maps
									// directly to a tip.
									list_startPlaces
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1, int position,
														long arg3) {
													edit_startplace
															.setText(dataList
																	.get(position)
																	.get("placeName"));
												}
											});
								}
							}
						});
				try {
					// Clearing the text removes the adapter and shows emptyView, and no request is
					// sent for the empty keyword.
					if ("".equals(keyWord)) {
						list_startPlaces.setAdapter(null);
						list_startPlaces.setEmptyView(emptyView);
					} else {
						inputTips.requestInputtips(keyWord, "010");// 请求输入提示
					}
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.btn_chooseFinish:
			String startPlace = edit_startplace.getText().toString();
			// Only the exact empty string is rejected; whitespace-only text is accepted and
			// returned as typed.
			if ("".equals(startPlace)) {
				Toast.makeText(this, "起始位置不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("startPlace", startPlace);
			// The caller receives result code 302 and reads the place from the startPlace extra.
			setResult(302, intent);
			this.finish();
			break;
		}
	}
}
