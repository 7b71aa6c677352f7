/*
 * Shows how many orders the logged-in user has and opens PurchaseOrderActivity on a tap of that
 * row. The count is reloaded whenever the tab is on screen: on resume while it is not hidden, and
 * each time it is shown again. It is the length of the body array that Constants.BILLS returns for
 * the user's token, asking for page 1 with up to 2000 rows.
 */
package com.dalvavo.flycar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单: the number of the user's orders, and the way to the order list.
 */
public class BillsFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout purchaseData;
	private TextView text_purchaseDateNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bill, null);
		purchaseData = (RelativeLayout) view.findViewById(R.id.purchaseData);
		text_purchaseDateNum = (TextView) view.findViewById(R.id.text_purchaseDateNum);
		purchaseData.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tabs switched by hide and show get no onResume, so onHiddenChanged covers that; a resume
		// while hidden is skipped.
		if (!isHidden()) {
			getDatas();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getDatas();
		}
	}

	/** Counts the user's orders; the tab is created at start, so this waits for a login. */
	private void getDatas() {
		// While "isLogin" in "sp" is false, no request goes out and the count stays as laid out.
		if (!getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
			return;
		}
		new VolleyRequest(VolleySingleton.getInstance(getActivity()).getRuquestQueue(),
				new JsonCallBack<JSONObject>() {
					@Override
					public void response(JSONObject response) {
						// opt returns the raw value, so only a code sent as the string "200" with
						// a body array updates the count; a failed request changes nothing.
						JSONArray body = response.optJSONArray("body");
						if ("200".equals(response.opt("code")) && body != null) {
							// Two orders on the server show as "2"; the count is only what that
							// one page holds.
							text_purchaseDateNum.setText(String.valueOf(body.length()));
						}
					}
				}, new JsonErrorCallBack<VolleyError>() {
					@Override
					public void errorResponse(VolleyError error) {
					}
				}).getDatas(Constants.BILLS + "?token=" + UserInfo.getInstance().getToken()
				+ "&current=1&pageSize=2000");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.purchaseData) {
			startActivity(new Intent(getActivity(), PurchaseOrderActivity.class));
		}
	}
}
