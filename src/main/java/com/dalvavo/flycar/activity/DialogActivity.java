/*
 * Shows one confirm dialog whose message and button labels are chosen by the msgType extra, then
 * performs the matching action when the positive button is pressed. The extra indexes three
 * parallel arrays. With no extra the index stays -1, the layout's own texts are kept, and the
 * positive button opens the system settings. On the positive button, type 3 clears the stored
 * login, type 4 returns result 100, type 5 sends a GET that deletes a wish car, and type 6 posts a
 * refund. The delete reply arrives in jsonCallBack, and the refund reply arrives in postResponse
 * or postErrorResponse.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity implements View.OnClickListener,
		VolleyPost.CallbackVolleyPost, VolleyPost.postErrorCallBack<VolleyError> {

	private Button btn_dialog_positive, btn_dialog_negative;
	private TextView text_dialog_message;
	/**
	 * Stays -1 when the extra is absent; otherwise it is used directly as an index from 0 to 6
	 * into msgs, posBtns and negBtns.
	 */
	private int msgPos = -1;// 进来提示信息的位置
	private String wishDel;// 接收传过来的应删除的心愿值 ID
	private HashMap<String, String> returnMonMap= new HashMap<String, String>();
	/**
	 * msgs, posBtns and negBtns must keep the same length and order, because one msgPos picks an
	 * entry from each. For example, msgType 4 takes the fifth entry of all three.
	 */
	private String[] msgs = new String[] { "确定要取消订单吗？", "确定要取消询价吗？",
			"确定要申请退款吗？", "确定要退出登录吗？", "发现新版本", "确定要删除该心愿车吗？","确定要退款吗？" };
	private String[] posBtns = new String[] { "确定", "确定", "确定", "确定", "去更新",
			"确定 ","确定 "};
	private String[] negBtns = new String[] { "取消", "取消", "取消", "取消", "稍后更新",
			"取消","取消"};

	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private UserInfo userInfo;
	private VolleyRequest request;// request请求 删除 心愿车、
	private VolleyRequest.JsonCallBack<JSONObject> jsonCallBack;
	private VolleyRequest.JsonErrorCallBack<VolleyError> jsonErrorCallBack;
	private VolleyPost volleyPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_dialog);

		btn_dialog_positive = (Button) findViewById(R.id.btn_dialog_positive);
		btn_dialog_negative = (Button) findViewById(R.id.btn_dialog_negative);
		text_dialog_message = (TextView) findViewById(R.id.text_dialog_message);

		// 获取 volleySingleton(单例) 对象
		volleySingleton = VolleySingleton.getInstance(this);
		userInfo = UserInfo.getInstance();

		// 获取volley 请求队列
		queue = volleySingleton.getRuquestQueue();
		// This activity serves as both the success and the error callback of its own VolleyPost.
		volleyPost = new VolleyPost(this,this,this);
		
		// 回调
		jsonCallBack = new VolleyRequest.JsonCallBack<JSONObject>() {
			@Override
			public void response(JSONObject response) {
				try {
					// String.equals matches only when the code field holds the string "200"; on a
					// match the dialog closes, otherwise it stays open. A reply without code
					// throws and is only logged.
					if ("200".equals(response.get("code"))) {
						DialogActivity.this.finish(); // 关闭当前 DialogActivity
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// 回调
		jsonErrorCallBack = new VolleyRequest.JsonErrorCallBack<VolleyError>() {
			@Override
			public void errorResponse(VolleyError error) {
				Toast.makeText(DialogActivity.this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
			}
		};
		// 实例化
		request = new VolleyRequest(queue, jsonCallBack, jsonErrorCallBack);

		Intent intent = this.getIntent();
		if (intent != null) {
			msgPos = intent.getIntExtra("msgType", -1);
			if (msgPos == 5) {
				wishDel = intent.getStringExtra("wishDel");
			}
			// The four refund fields are read only for type 6 and become the form map posted in
			// onClick; an absent extra is stored as null.
			if (msgPos == 6) {
				returnMonMap.put("orderId", intent.getStringExtra("orderId"));
				returnMonMap.put("refundReason", intent.getStringExtra("refundReason"));
				returnMonMap.put("userId", intent.getStringExtra("userId"));
				returnMonMap.put("userPhone", intent.getStringExtra("userPhone"));
			}
		}
		
		if (msgPos != -1) {
			text_dialog_message.setText(msgs[msgPos]);
			btn_dialog_positive.setText(posBtns[msgPos]);
			btn_dialog_negative.setText(negBtns[msgPos]);
		}
		btn_dialog_positive.setOnClickListener(this);
		btn_dialog_negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_positive:
			if (msgPos == -1) {
				// SDK_INT above 10 uses the generic settings action, and older versions start the
				// settings activity by its component name. Either way the dialog finishes right
				// after.
				if (Build.VERSION.SDK_INT > 10) { // API3.0以上
					Intent intent_settings = new Intent(
							Settings.ACTION_SETTINGS);
					startActivityForResult(intent_settings, 0);
				} else {
					Intent intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.Settings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);
					startActivityForResult(intent, 0);
				}
				this.finish();
			}
			if (msgPos == 3) { // 退出登录
				// Logging out sets isLogin to false and blanks the stored phone and password in
				// the sp preferences, then leaves through onBackPressed.
				SharedPreferences sp = this.getSharedPreferences("sp", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isLogin", false);
				edit.putString("mobilePhone", "");
				edit.putString("password", "");
				edit.commit();
				this.onBackPressed();
			}
			if (msgPos == 4) { // 发现新版本 点去更新
				Intent intent = new Intent();
				// Result code 100 tells the caller that the update button was chosen.
				this.setResult(100, intent);
				this.finish();
			}
			// Sends a GET to WISHCAR_DEL plus the wish id, with the user's token as a query
			// parameter. It is skipped when wishDel is the empty string.
			if (msgPos == 5 && !"".equals(wishDel)) { // 确定要删除心愿车
				request.getDatas(Constants.WISHCAR_DEL +
						wishDel + "?token=" + userInfo.getToken());
			}
			if(msgPos==6){ //退款申请
				volleyPost.getData(Constants.FEE_BACK, returnMonMap);
			}
			break;
		case R.id.btn_dialog_negative:
			this.finish();
			break;
		}
	}

	@Override
	public void postResponse(JSONObject response) {
		try {
			Object state = response.get("result");
			// Any result value other than success opens PurchaseCompleteActivity with state 3
			// instead of 2, and both paths close this dialog. A reply without result throws and is
			// only logged, which leaves the dialog open.
			if (state.equals("success")) {
				Toast.makeText(DialogActivity.this, "退款成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(DialogActivity.this,PurchaseCompleteActivity.class);
				intent.putExtra("state", 2);
				startActivity(intent);
				this.finish();
			} else {
				Toast.makeText(DialogActivity.this, "退款失败", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(DialogActivity.this,PurchaseCompleteActivity.class);
				intent.putExtra("state", 3);
				startActivity(intent);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		// A network failure on the refund post only shows a toast, and the dialog stays open.
		Toast.makeText(DialogActivity.this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}

}
