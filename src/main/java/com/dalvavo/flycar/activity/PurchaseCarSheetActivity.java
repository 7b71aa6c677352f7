/*
 * Shows a car purchase order, counts down to its expiry, collects the buyer's name, ID number and
 * phone, and submits them before a payment step. onCreate reads the bill number and expiry time
 * from the launching Intent and starts a TimeCount. Its ticks render the remaining time, and its
 * finish clears isClickable, which gates the confirm button. A valid confirm posts the buyer
 * fields through VolleyPost. On success with isChooseZhifubao set, postResponse issues a GET
 * through VolleyRequest, and response opens PurchaseWaitCredentials when that reply's code is 200.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.CallbackVolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both Volley callback pairs itself, so the instance passed to VolleyPost and
 * VolleyRequest in onCreate gets the submission result in postResponse or postErrorResponse and
 * the payment check result in response or errorResponse.
 */
public class PurchaseCarSheetActivity extends Activity implements OnClickListener,
		CallbackVolleyPost,
		postErrorCallBack<com.android.volley.VolleyError>,
		JsonCallBack<JSONObject>,
		JsonErrorCallBack<com.android.volley.VolleyError> {
	private Button btn_back, btn_payInWeixin, btn_payInZhifubao,
			btn_payInLianLian;
	private LinearLayout layout_payInWeixin, layout_payInZhifubao,
			layout_payInLianLian, layout_confirmToPay;
	private TextView text_timeLeft, text_carPrice, text_confirmToPay,
			text_purchaseRules;
	private EditText edit_tryPerson, edit_identityCard, edit_phoneNum;
	private TimeCount timeCount;
	/**
	 * onClick keeps exactly one of these three flags true; isChooseZhifubao starts true, so by
	 * default a successful submission leads to the follow-up request in postResponse.
	 */
	private boolean isChooseWeixin = false;
	private boolean isChooseZhifubao = true;
	private boolean isChooseLianlian = false;
	/**
	 * Milliseconds from now until the expiration time, computed once in onCreate; zero or less
	 * means the order has already expired.
	 */
	private long diff;
	/**
	 * Order id from the Intent, sent as the "id" field and formatted into the Constants.CALLBACK
	 * URL.
	 */
	private String billNum = "";
	/**
	 * Reused across submissions; each confirm overwrites the same five keys before posting.
	 */
	private HashMap<String, String> userInfoMap = new HashMap<String, String>();
	private RequestQueue queue;
	private VolleySingleton volleySingleton;
	private VolleyPost volleyPost;
	private VolleyRequest request;
	/**
	 * Pads hours, minutes and seconds to two digits in the countdown text, e.g. 5 becomes 05.
	 */
	private DecimalFormat df = new DecimalFormat("00");
	/**
	 * Cleared when the order expires, either at start or when the timer finishes; confirm clicks
	 * do nothing while it is false.
	 */
	private boolean isClickable = true;
	private LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecarsheet);
		// An outside touch cannot close the dialog, so it stays up until a callback dismisses it.
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);
		initId();
		text_carPrice.setText("￥" + Constants.MONEY + "元");
		volleySingleton = VolleySingleton.getInstance(this);
		// This activity serves as the context and as both the success and error callback for both
		// helpers.
		volleyPost = new VolleyPost(this, this, this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue, this, this);
		Intent intent = getIntent();
		if (intent != null) {
			billNum = intent.getStringExtra("billNum");
		}
		// Prefills the phone field from stored preferences; a null value leaves the field empty.
		String phoneNum = getSharedPreferences("sp", MODE_PRIVATE).getString(
				"mobilePhone", null);
		edit_phoneNum.setText(phoneNum);
		String expirationTime = intent.getStringExtra("expirationTime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = sdf.parse(expirationTime);
			// Parses a formatted "now" with the same pattern, so both dates lose their
			// milliseconds and diff is whole seconds. E.g. an expiry one hour ahead gives diff =
			// 3600000, and the timer ticks once per second.
			Date d2 = sdf.parse(sdf.format(new Date()));
			diff = d1.getTime() - d2.getTime();
			// A zero or negative difference shows the expiry message at once and disables confirm
			// without starting a timer.
			if (diff > 0) {
				timeCount = new TimeCount(diff, 1000);
				timeCount.start();
			} else {
				text_confirmToPay.setText("很遗憾，报价单失效");
				text_timeLeft.setVisibility(View.GONE);
				isClickable = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	};

	/**
	 * Only the enclosing layouts get this activity as their click listener, not the three payment
	 * buttons themselves.
	 */
	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_payInWeixin = (Button) findViewById(R.id.btn_payInWeixin);
		btn_payInZhifubao = (Button) findViewById(R.id.btn_payInZhifubao);
		btn_payInLianLian = (Button) findViewById(R.id.btn_payInLianLian);
		layout_payInWeixin = (LinearLayout) findViewById(R.id.layout_payInWeixin);
		layout_payInZhifubao = (LinearLayout) findViewById(R.id.layout_payInZhifubao);
		layout_payInLianLian = (LinearLayout) findViewById(R.id.layout_payInLianLian);
		layout_confirmToPay = (LinearLayout) findViewById(R.id.layout_confirmToPay);
		text_timeLeft = (TextView) findViewById(R.id.text_payTimeLeft);
		text_carPrice = (TextView) findViewById(R.id.text_carPrice);
		text_confirmToPay = (TextView) findViewById(R.id.text_confirmToPay);
		text_purchaseRules = (TextView) findViewById(R.id.text_purchaseRules);
		edit_tryPerson = (EditText) findViewById(R.id.edit_tryPerson);
		edit_identityCard = (EditText) findViewById(R.id.edit_identityCard);
		edit_phoneNum = (EditText) findViewById(R.id.edit_phoneNum);
		btn_back.setOnClickListener(this);
		layout_payInWeixin.setOnClickListener(this);
		layout_payInZhifubao.setOnClickListener(this);
		layout_payInLianLian.setOnClickListener(this);
		layout_confirmToPay.setOnClickListener(this);
		text_purchaseRules.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Each payment case highlights its own button, resets the other two and sets only its own
		// flag, so postResponse later sees a single choice.
		case R.id.layout_payInWeixin:
			btn_payInWeixin.setBackgroundResource(R.drawable.btn_pressed);
			btn_payInZhifubao.setBackgroundResource(R.drawable.btn_default);
			btn_payInLianLian.setBackgroundResource(R.drawable.btn_default);
			isChooseWeixin = true;
			isChooseZhifubao = false;
			isChooseLianlian = false;
			break;
		case R.id.layout_payInZhifubao:
			btn_payInWeixin.setBackgroundResource(R.drawable.btn_default);
			btn_payInZhifubao.setBackgroundResource(R.drawable.btn_pressed);
			btn_payInLianLian.setBackgroundResource(R.drawable.btn_default);
			isChooseWeixin = false;
			isChooseZhifubao = true;
			isChooseLianlian = false;
			break;
		case R.id.layout_payInLianLian:
			btn_payInWeixin.setBackgroundResource(R.drawable.btn_default);
			btn_payInZhifubao.setBackgroundResource(R.drawable.btn_default);
			btn_payInLianLian.setBackgroundResource(R.drawable.btn_pressed);
			isChooseWeixin = false;
			isChooseZhifubao = false;
			isChooseLianlian = true;
			break;
		case R.id.text_purchaseRules:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webString", "sever.html");
			intent.putExtra("title", "购车协议");
			startActivity(intent);
			break;
		case R.id.layout_confirmToPay:
			// Does nothing once the order has expired.
			if (isClickable) {
				String buyerName = edit_tryPerson.getText().toString();
				String buyerIdCardNum = edit_identityCard.getText().toString();
				String buyerMobile = edit_phoneNum.getText().toString();
				if (TextUtils.isEmpty(buyerName)) {
					Toast.makeText(this, "请填写购车人姓名", Toast.LENGTH_SHORT)
							.show();
				} else if (buyerIdCardNum.length() != 15
						&& buyerIdCardNum.length() != 18) {
					Toast.makeText(this, "请填写购车人正确的身份证号码",
							Toast.LENGTH_SHORT).show();
				} else if (buyerMobile.length() != 11) {
					Toast.makeText(this, "请填写购车人的正确电话号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The token comes from the UserInfo singleton. The map is posted to
					// Constants.HAND_USERINFO, and the dialog stays shown until postResponse or
					// postErrorResponse dismisses it.
					userInfoMap.put("token", UserInfo.getInstance().getToken());
					userInfoMap.put("id", billNum);
					userInfoMap.put("buyerName", buyerName);
					userInfoMap.put("buyerIdCardNum", buyerIdCardNum);
					userInfoMap.put("buyerMobile", buyerMobile);
					volleyPost.getData(Constants.HAND_USERINFO, userInfoMap);
					dialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Started in onCreate with the remaining diff and a one-second step; as an inner class it can
	 * update this activity's views and isClickable.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕时触发
			text_confirmToPay.setText("很遗憾，报价单失效");
			text_timeLeft.setVisibility(View.GONE);
			isClickable = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Splits the remaining milliseconds into units and leaves out leading zero units. E.g.
			// 90061000 ms gives day 1, hours 1, minutes 1, second 1, shown as 1天01:01:01.
			long day = millisUntilFinished / (1000 * 60 * 60 * 24);
			if (day != 0) {
				long hours = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				long minutes = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
				long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
						* 60 * 1000)
						/ 1000;
				text_timeLeft.setText(day + "天"
						+ df.format(hours) + ":" + df.format(minutes) + ":"
						+ df.format(second));
			} else {
				// day is 0 in this branch, so hours is just ms / 3600000; e.g. 3725000 ms shows
				// 1:02:05.
				long hours = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				if (hours != 0) {
					long minutes = (millisUntilFinished - hours * (1000 * 60 * 60))/ (1000 * 60);
					long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
							* 60 * 1000)
							/ 1000;
					text_timeLeft.setText(hours + ":" + df.format(minutes) + ":"
							+ df.format(second));
				} else {
					// hours is 0 here, so minutes is ms / 60000. E.g. 65000 ms shows 1:05, while
					// 9000 ms gives minutes 0 and shows 9 followed by the seconds suffix.
					long minutes = (millisUntilFinished - hours * (1000 * 60 * 60))/ (1000 * 60);
					if (minutes != 0) {
						long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
								* 60 * 1000)
								/ 1000;
						text_timeLeft.setText(minutes + ":" + df.format(second));
					} else {
						long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes
								* 60 * 1000)
								/ 1000;
						text_timeLeft.setText(second + "秒");
					}
				}
			}
		}
	}

	@Override
	public void postResponse(JSONObject response) {
		// For the equals test to match, the code value must be the String "200"; any other value
		// takes the failure toast.
		dialog.dismiss();
		try {
			if (response.get("code").equals("200")) {
				if (isChooseZhifubao) {
					// Shown again until the payment callback answers in response().
					dialog.show();
					// Builds the query URL from the bill number and the current phone text; its
					// result arrives in response or errorResponse.
					request.getDatas(String.format(Constants.CALLBACK, billNum,
							edit_phoneNum.getText().toString()));
				} else if (isChooseWeixin) {
					// The other two options only show a toast and send no request.
					Toast.makeText(PurchaseCarSheetActivity.this, "微信支付",
							Toast.LENGTH_LONG).show();
				} else if (isChooseLianlian) {
					Toast.makeText(PurchaseCarSheetActivity.this, "连连支付",
							Toast.LENGTH_LONG).show();
				}

			} 
			else {
				Toast.makeText(PurchaseCarSheetActivity.this, "提交用户信息失败",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(com.android.volley.VolleyError error) {
		dialog.dismiss();
		Toast.makeText(PurchaseCarSheetActivity.this, "提交用户信息失败",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void response(JSONObject response) {
		dialog.dismiss();
		try {
			// Here the code is read as an int. A code of 200 opens the waiting screen and returns
			// early; any other code, or a JSONException, falls through to the incomplete-payment
			// toast.
			if (200 == response.getInt("code")) {
				Intent intent=new Intent(PurchaseCarSheetActivity.this, PurchaseWaitCredentials.class);
				startActivity(intent);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(PurchaseCarSheetActivity.this, "支付未完成", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets a shared static flag while this screen is in the foreground; onPause clears it.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so onTick and onFinish stop touching views after destruction.
		// timeCount is null when the order had already expired at start or the expiry time failed
		// to parse.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
	@Override
	public void errorResponse(com.android.volley.VolleyError error) {
		// Handles a failed payment-check GET and shows the same failure toast as
		// postErrorResponse.
		dialog.dismiss();
		Toast.makeText(PurchaseCarSheetActivity.this, "提交用户信息失败",
				Toast.LENGTH_LONG).show();
	}
}
