/*
 * Lets the user type a destination, shows AMap input tips for the text as it changes, and returns
 * the typed text to the calling activity. Each text change builds a new Inputtips request. Its
 * callback replaces the list adapter with the latest tips and makes a row click copy that tip's
 * name into the field. The finish button returns the field's text, not a selected row, as the
 * endPlace extra under result code 303.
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

public class ChooseEndPlaceActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_chooseFinish;
	private EditText edit_endPlace;
	private ListView list_endPlaces;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseendplace);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_chooseFinish = (Button) findViewById(R.id.btn_chooseFinish);
		edit_endPlace = (EditText) findViewById(R.id.edit_endPlace);
		list_endPlaces = (ListView) findViewById(R.id.list_endPlaces);
		emptyView = (TextView) findViewById(R.id.text_emptyView);

		btn_back.setOnClickListener(this);
		btn_chooseFinish.setOnClickListener(this);

		// Runs on every edit, including the setText done by a row click, so picking a tip starts
		// another tip request for that name.
		edit_endPlace.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {// 当文字改变时
				final String keyWord = s.toString();
				// 搜索输入的位置的信息
				Inputtips inputTips = new Inputtips(ChooseEndPlaceActivity.this,
						new Inputtips.InputtipsListener() {
							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								// Only rCode 0 refreshes the list; any other code leaves the
								// previous tips on screen.
								if (rCode == 0) {// 正确返回
									// Holds one map per tip, in tipList order, each with the tip's
									// name under placeName and its district under placeDistrict.
									// For example, three tips give three maps.
									final List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
									for (int i = 0; i < tipList.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("placeName", tipList.get(i).getName());
										map.put("placeDistrict", tipList.get(i).getDistrict());
										dataList.add(map);
									}
									final PlaceChooseAdapter adapter = new PlaceChooseAdapter(
											ChooseEndPlaceActivity.this,
											dataList);
									list_endPlaces.setAdapter(adapter);
									adapter.notifyDataSetChanged();// 更新listView
									// The listener is reattached with each response, so it reads
									// the dataList behind the adapter now shown and position
									// indexes straight into it.
									list_endPlaces
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> arg0,
														View arg1, int position,
														long arg3) {
													edit_endPlace.setText(dataList.get(position).get("placeName"));
												}
											});
								}
							}
						});
				try {
					// An emptied field drops the adapter and shows emptyView instead of sending a
					// request.
					if ("".equals(keyWord)) {
						list_endPlaces.setAdapter(null);
						list_endPlaces.setEmptyView(emptyView);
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
			String endPlace = edit_endPlace.getText().toString();
			// Only the exact empty string is refused; text made of spaces passes and is returned
			// unchanged.
			if ("".equals(endPlace)) {
				Toast.makeText(this, "终点位置不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("endPlace", endPlace);
			// The caller receives result code 303 and reads the place from the endPlace extra.
			setResult(303,intent);
			this.finish();
			break;
		}
	}

}
