/*
 * Shows the signed-in user's wish-car list along with its empty and offline states. Each onResume
 * calls getDatas, which checks for an active network and then requests WISHCAR_QUERY with the
 * user's token. The reply arrives in jsonCallBack, which parses the body into MyWishCarBean items,
 * sets a fresh adapter and hooks a long press that opens DialogActivity to delete an entry. Errors
 * and the offline case show emptyView, an empty list shows layout_emptyData, and tapping either
 * state's image runs getDatas again. The loading dialog is shown only when the "curFragment"
 * preference is 2.
 */
package com.dalvavo.flycar.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.activity.AddWishCarActivity;
import com.dalvavo.flycar.activity.DialogActivity;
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

/**
 * 个人中心里我的心愿单
 *
 */
public class MyWishCarFargment extends Fragment implements View.OnClickListener{
	
	private View view;
	private Button btn_addWishCar;
	private ListView list_myWishCar;
	private LinearLayout layout_emptyData;
	private FrameLayout emptyView;		//代表没有网的情况
	private ImageView image_empty;		//从没有网到网络通畅的点击事件
	private ImageView image_nodata;		
	
	//请求转圈圈
	private LoadingDialog dialog;
	
	//设置Volley请求
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private JsonCallBack<JSONObject> jsonCallBack;
	private JsonErrorCallBack<VolleyError> jsonErrorCallBack;
	
	private List<MyWishCarBean> dataList;
	
	private MyWishCarAdapter adapter;
	
	private UserInfo userInfo;
	private VolleyRequest request;
	
	//获取手机屏幕分辨率的宽和高代码
	private DisplayMetrics dm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mywishcar, null);
		
		dialog = new LoadingDialog(getActivity(), R.style.lodingDialog);
		// Touching outside the dialog does not close it, so it stays until code dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		
		emptyView = (FrameLayout) view.findViewById(R.id.emptyView);
		image_empty = (ImageView) view.findViewById(R.id.image_empty);
		layout_emptyData = (LinearLayout) view.findViewById(R.id.layout_emptyData);
		image_nodata = (ImageView) view.findViewById(R.id.image_nodata);
		image_nodata.setOnClickListener(this);
		
		image_empty.setOnClickListener(this);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		android.view.ViewGroup.LayoutParams params = emptyView.getLayoutParams();
		int height = dm.heightPixels;
		// Both empty-state views get the same LayoutParams object, whose height is the screen
		// height in pixels minus 192; a 1920-pixel screen gives 1728.
		params.height = height - 192;
		emptyView.setLayoutParams(params);
		layout_emptyData.setLayoutParams(params);
		
		btn_addWishCar = (Button) view.findViewById(R.id.btn_addWishCar);
		list_myWishCar = (ListView) view.findViewById(R.id.list_myWishCar);
		
		volleySingleton = VolleySingleton.getInstance(getActivity());
		queue = volleySingleton.getRuquestQueue();
		
		jsonCallBack = new JsonCallBack<JSONObject>() {

			@Override
			public void response(JSONObject response) {
				try {
					Object s = response.get("code");
					// The "code" value must equal the string "200"; any other value only dismisses
					// the dialog and leaves the previous list and adapter in place.
					if("200".equals(s)){
						String bodyJson = response.get("body").toString();
						// fastjson maps each element of the body array to a MyWishCarBean,
						// replacing dataList, and a new adapter is built around that list on every
						// reply.
						dataList = JSONArray.parseArray(bodyJson,MyWishCarBean.class);
						adapter = new MyWishCarAdapter(getActivity(), dataList);//将dataList传递到adapter中
						list_myWishCar.setAdapter(adapter);
						dialog.dismiss();
						// When the list is empty, layout_emptyData is made visible and set as the
						// list's empty view.
						if(dataList.size() == 0){
							layout_emptyData.setVisibility(View.VISIBLE);
							list_myWishCar.setEmptyView(layout_emptyData);
						}
						
						//长按删除心愿单
						list_myWishCar.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view,
									int position, long id) {
								
								Intent intent = new Intent(getActivity() , DialogActivity.class);
								intent.putExtra("msgType", 5);
								// position indexes dataList, which matches the rows because the
								// adapter was built from the same list; the item's id goes to
								// DialogActivity as "wishDel", together with msgType 5.
								intent.putExtra("wishDel", dataList.get(position).getId());
								startActivity(intent);
								
								// Returning false leaves the long press unconsumed by this
								// listener.
								return false;
							}
						});
					}else{
						dialog.dismiss();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		};
		jsonErrorCallBack = new JsonErrorCallBack<VolleyError>() {

			@Override
			public void errorResponse(VolleyError error) {
				// Any request error shows the no-network view as the list's empty view.
				list_myWishCar.setEmptyView(emptyView);
				dialog.dismiss();
			}
		};
		
		userInfo = UserInfo.getInstance();
		// Built once and reused by every getDatas call, with the two callbacks above receiving
		// each reply or error.
		request = new VolleyRequest(queue, jsonCallBack, jsonErrorCallBack);
		
		btn_addWishCar.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume reloads the list when the user comes back from
		// AddWishCarActivity or DialogActivity.
		getDatas();
	}
	/**
	 * 获取数据的方法
	 */
	private void getDatas(){
		SharedPreferences sp = getActivity().getSharedPreferences("sp", getActivity().MODE_PRIVATE);
		// Read on every call; only the value 2 shows the loading dialog, and any other value runs
		// the same request without it.
		int curFragment = sp.getInt("curFragment", 0);
		if(curFragment == 2){
			dialog.show();
			// The URL is WISHCAR_QUERY with the current UserInfo token as the token query
			// parameter.
			String url = Constants.WISHCAR_QUERY + "?token=" + userInfo.getToken();
			ConnectivityManager cmg = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
			NetworkInfo info = cmg.getActiveNetworkInfo();
			// Checks for an active network first; without one, emptyView is shown and no request
			// is sent.
			if(info != null && info.isAvailable()){
				// Both empty states are hidden before the request, so an old state is not left
				// showing while the request runs.
				emptyView.setVisibility(View.GONE);
				layout_emptyData.setVisibility(View.GONE);
				request.getDatas(url);
				
			}else{
				emptyView.setVisibility(View.VISIBLE);
				list_myWishCar.setEmptyView(emptyView);
				// Dismissing a dialog that is not showing has no effect, so this line serves both
				// branches of the curFragment check.
				dialog.dismiss();
			}
		}else{
			String url = Constants.WISHCAR_QUERY + "?token=" + userInfo.getToken();
			ConnectivityManager cmg = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
			NetworkInfo info = cmg.getActiveNetworkInfo();
			if(info != null && info.isAvailable()){
				emptyView.setVisibility(View.GONE);
				layout_emptyData.setVisibility(View.GONE);
				request.getDatas(url);
				
			}else{
				emptyView.setVisibility(View.VISIBLE);
				list_myWishCar.setEmptyView(emptyView);
				dialog.dismiss();
			}
		}
	
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.btn_addWishCar:
			intent = new Intent(getActivity() , AddWishCarActivity.class);
			startActivity(intent);
			break;

		// Tapping the no-data image or the no-network image both retry the same fetch.
		case R.id.image_nodata:
			getDatas();
			break;
		case R.id.image_empty:
			getDatas();
			break;
		default:
			break;
		}
	}
}
