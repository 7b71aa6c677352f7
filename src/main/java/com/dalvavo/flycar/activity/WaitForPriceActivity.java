/*
 * Shows a pending price-inquiry bill passed in through Intent extras, counts down to its
 * expiration time, and lets the user cancel it, call the service line or go back. onCreate fills
 * the views from the extras, builds the confirmation dialog and the shared VolleyRequest, then
 * compares the expiration time with now to either start the TimeCount timer or mark the bill
 * expired at once. isCancleable links the parts: an expired deadline clears it, and the cancel
 * button then stops opening the dialog. The dialog's confirm button sends the cancel request,
 * whose reply arrives in response or errorResponse.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both Volley callbacks, so every reply to request arrives
 * in response or errorResponse on this activity.
 */
public class WaitForPriceActivity extends Activity implements OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError> {
	private Button btn_back, btn_cancelPrice,btn_callService;
	private LinearLayout layout_waitForPrice;
	private NetworkImageView img_car;
	private TextView text_carBrand, text_carType, text_createTime, text_carColor, text_buyTime, text_buyMode,
			text_licenseCityName, text_carCityName, text_remark, text_state, text_timeLeft;

	private ImageLoader imageLoader;
	private String pictureUrlStr,backType;
	private String remark;
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;
	private UserInfo userInfo;
	private String billId;
	private Dialog dialog;
	/**
	 * Pads each countdown unit to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat df = new DecimalFormat("00");

	private String expirationTime;// 报价到期时间
	private TimeCount timeCount;
	/**
	 * Starts true; set to false once the deadline has passed, after which btn_cancelPrice no
	 * longer opens the cancel dialog.
	 */
	private boolean isCancleable = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flag, raised while this screen is in the foreground and lowered again in
		// onPause.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasewaitforprice);
		// initId must run first: it binds the views and creates the VolleySingleton that the
		// extras handling below uses for the image loader and request queue.
		initId();
		dialog = new Dialog(WaitForPriceActivity.this, R.style.theme_common_dialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
		TextView text_dialog_title = (TextView) dialogView.findViewById(R.id.text_dialog_title);
		TextView text_dialog_message = (TextView) dialogView.findViewById(R.id.text_dialog_message);
		Button btn_dialog_positive = (Button) dialogView.findViewById(R.id.btn_dialog_positive);
		Button btn_dialog_negative = (Button) dialogView.findViewById(R.id.btn_dialog_negative);
		text_timeLeft = (TextView) findViewById(R.id.text_timeLeft);
		text_dialog_title.setText("提示:");
		text_dialog_message.setText("确定要取消询价吗?");
		btn_dialog_positive.setText("确定");
		btn_dialog_negative.setText("取消");
		btn_dialog_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the cancel URL from billId and the user's token; the dialog stays open
				// until response sees a success code.
				request.getDatas(Constants.BILLS_CANCEL+billId + "/cancel" + "?token=" + userInfo.getToken());
			}
		});
		btn_dialog_negative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Any non-empty value under "AAA" sends the back button to PurchaseOrderActivity
			// instead of HomeActivity.
			backType = intent.getStringExtra("AAA");
			pictureUrlStr = intent.getStringExtra("pictureUrlStr");
			// Drops the last 19 characters of the picture URL extra before loading it; the extra
			// must be present and at least that long, or substring throws.
			pictureUrlStr = pictureUrlStr.substring(0, pictureUrlStr.length() - 19);
			remark = intent.getStringExtra("remark");
			billId = intent.getStringExtra("billId");
			text_carBrand.setText(intent.getStringExtra("carBrandStr"));
			text_carType.setText(intent.getStringExtra("carTypeStr"));
			text_createTime.setText(intent.getStringExtra("createTime"));
			text_carColor.setText(intent.getStringExtra("color"));
			text_buyTime.setText(intent.getStringExtra("buyTime"));
			text_buyMode.setText(intent.getStringExtra("buyMode"));
			text_licenseCityName.setText(intent.getStringExtra("licenseCityName"));
			text_carCityName.setText(intent.getStringExtra("carCityName"));
			text_remark.setText(remark);
			
			userInfo = UserInfo.getInstance();
			
			img_car.setImageUrl(pictureUrlStr, imageLoader);
			img_car.setDefaultImageResId(R.drawable.special_instead);
			// request is only created when an Intent is present, and both the cancel dialog and
			// response depend on it.
			queue = volleySingleton.getRuquestQueue();
			request = new VolleyRequest(queue, this, this);
			expirationTime = intent.getStringExtra("expirationTime");
		}

		// Formatting and reparsing the current time truncates it to whole seconds, so diff is a
		// whole number of seconds: an expiration 90 seconds ahead gives 90000 ms and a timer
		// ticking every 1000 ms.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = sdf.parse(expirationTime);
			Date d2 = sdf.parse(sdf.format(new Date()));

			long diff = d1.getTime() - d2.getTime();
			// A deadline equal to or before now shows the expired state immediately and disables
			// cancelling, without starting a timer.
			if (diff>0) {
				timeCount = new TimeCount(diff, 1000);
				timeCount.start();
			}else {
				text_state.setText("很遗憾，报价单失效");
				text_timeLeft.setVisibility(View.GONE);
				isCancleable=false;
			}

		} catch (ParseException e) {
			// On an unparseable expiration time neither branch runs: no countdown starts, the
			// state text is unchanged and cancelling stays allowed.
			e.printStackTrace();
		}

	}

	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_cancelPrice = (Button) findViewById(R.id.btn_cancelPrice);
		btn_callService=(Button) findViewById(R.id.btn_callService);
		layout_waitForPrice = (LinearLayout) findViewById(R.id.layout_waitForPrice);

		img_car = (NetworkImageView) findViewById(R.id.img_car);

		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);
		text_createTime = (TextView) findViewById(R.id.text_createTime);
		text_carColor = (TextView) findViewById(R.id.text_carColor);
		text_buyTime = (TextView) findViewById(R.id.text_buyTime);
		text_buyMode = (TextView) findViewById(R.id.text_buyMode);
		text_licenseCityName = (TextView) findViewById(R.id.text_licenseCityName);
		text_carCityName = (TextView) findViewById(R.id.text_carCityName);
		text_remark = (TextView) findViewById(R.id.text_remark);

		text_state = (TextView) findViewById(R.id.text_state);

		btn_back.setOnClickListener(this);
		btn_callService.setOnClickListener(this);
		btn_cancelPrice.setOnClickListener(this);
		layout_waitForPrice.setOnClickListener(this);

		volleySingleton = VolleySingleton.getInstance(this);
		imageLoader = volleySingleton.getImageLoader();
		
	}
/**
 * Inner class, so its callbacks can update this activity's views and isCancleable directly.
 */
class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			// Shows the same expired state as the past-deadline branch in onCreate, once the
			// countdown reaches zero.
			text_state.setText("很遗憾，报价单失效");
			text_timeLeft.setVisibility(View.GONE);
			isCancleable=false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into units and leaves out leading zero units: 90061000 ms
			// gives day 1, and the 3661000 ms left give hour 1, min 1, sec 1, shown as
			// "1天01:01:01".
			long day = millisUntilFinished / (24 * 60 * 60 * 1000);
			if (day != 0) {
				long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
				long min = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000) / (60 * 1000);
				long sec = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000 - min * 60 * 1000)
						/ 1000;
				text_timeLeft.setText(day + "天" + df.format(hour) + ":"
						+ df.format(min) + ":" + df.format(sec));
			} else {
				// With no whole day, day is 0 and its subtraction has no effect; 3661000 ms shows
				// as "1:01:01", with the hour unpadded.
				long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
				if (hour != 0) {
					long min = (millisUntilFinished - hour * 60 * 60 * 1000) / (60 * 1000);
					long sec = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000 - min * 60
							* 1000) / 1000;
					text_timeLeft.setText(hour + ":" + df.format(min) + ":"
							+ df.format(sec));
				} else {
					// Under an hour, 61000 ms shows as "1:01"; under a minute, 5000 ms shows as
					// "5秒".
					long min = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000)
							/ (60 * 1000);
					if (min != 0) {
						long sec = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000
								- min * 60 * 1000) / 1000;
						text_timeLeft.setText(min + ":" + df.format(sec));
					} else {
						long sec = ((millisUntilFinished - day * 24 * 60 * 60 * 1000) - hour * 60 * 60 * 1000
								- min * 60 * 1000) / 1000;
						text_timeLeft.setText(sec + "秒");
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// layout_waitForPrice also reports here but falls to default and does nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_callService:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.SERVICE));
			startActivity(dial);
			break;
		case R.id.btn_cancelPrice:
			if (isCancleable) {
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void response(JSONObject response) {
		try {
			// Success only when code equals the string "200"; any other value, including a numeric
			// 200, shows the server's msg instead. A missing key throws JSONException, which is
			// only printed.
			if ("200".equals(response.get("code"))) {
				// Closes the dialog before finishing so it does not outlive the activity's window.
				dialog.dismiss();
				finish();
			} else {
				Toast.makeText(this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so this activity is not finished here; it starts HomeActivity when
		// no "AAA" extra was given, else PurchaseOrderActivity.
		if (backType==null||"".equals(backType)) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, PurchaseOrderActivity.class);
			startActivity(intent);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates this destroyed activity's views; timeCount
		// is null when no timer was started.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	@Override
	public void errorResponse(VolleyError error) {
		// Handles every failed request, which here means only the cancel call.
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
}
