/*
 * Shows a grid filled by XingjiabiAdapter under four filter buttons, each opening its own
 * drop-down PopupWindow below itself. initId binds the buttons and builds each window from a
 * string array resource through LaoyuUtils.initData and LaoyuUtils.initPopupwindow, before
 * onCreate attaches the adapter. Nothing in this class reads a choice made in the windows.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.XingjiabiAdapter;
import com.dalvavo.flycar.utils.LaoyuUtils;

import java.util.List;
import java.util.Map;

public class Xingjiabi extends Activity implements OnClickListener{
	private Button btn_brand,btn_price,btn_pailiang,btn_sort,btn_back;
	/**
	 * Static, so the four lists persist across instances; each is passed back into
	 * LaoyuUtils.initData and replaced by its return value on every creation.
	 */
	private static List<Map<String, String>> brandList;
	private static List<Map<String, String>> priceList;
	private static List<Map<String, String>> pailiangList;
	private static List<Map<String, String>> sortList;
	private PopupWindow brandWindow;
	private PopupWindow priceWindow;
	private PopupWindow pailiangWindow;
	private PopupWindow sortWindow;
	private GridView gridView;
	private XingjiabiAdapter xingjiabiAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingjiabi);
		initId();
		
		xingjiabiAdapter = new XingjiabiAdapter(this);
		gridView.setAdapter(xingjiabiAdapter);
	}

	private void initId() {
		btn_brand = (Button) findViewById(R.id.btn_brand);
		btn_price = (Button) findViewById(R.id.btn_price);
		btn_pailiang = (Button) findViewById(R.id.btn_pailiang);
		btn_sort = (Button) findViewById(R.id.btn_sort);
		btn_back = (Button) findViewById(R.id.btn_back);
		gridView = (GridView) findViewById(R.id.gridView);
		
		btn_brand.setOnClickListener(this);
		btn_price.setOnClickListener(this);
		btn_pailiang.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		// Each list is built before its window, because initPopupwindow receives the list just
		// returned.
		brandList=LaoyuUtils.initData(this, brandList,R.array.brand_arr,4);
		brandWindow = LaoyuUtils.initPopupwindow(this, brandList);
		
		priceList=LaoyuUtils.initData(this, priceList,R.array.price_arr,9);
		priceWindow = LaoyuUtils.initPopupwindow(this, priceList);
		
		pailiangList=LaoyuUtils.initData(this, pailiangList,R.array.pailiang_arr,8);
		pailiangWindow = LaoyuUtils.initPopupwindow(this, pailiangList);
		
		sortList=LaoyuUtils.initData(this, sortList,R.array.sort_arr,4);
		sortWindow = LaoyuUtils.initPopupwindow(this, sortList);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_brand:
			// showAsDropDown anchors the window directly under the button that was pressed.
			brandWindow.showAsDropDown(btn_brand);
			break;
		case R.id.btn_price:
			priceWindow.showAsDropDown(btn_price);
			break;
		case R.id.btn_pailiang:
			pailiangWindow.showAsDropDown(btn_pailiang);
			break;
		case R.id.btn_sort:
			sortWindow.showAsDropDown(btn_sort);
			break;

		default:
			break;
		}
	}
}
