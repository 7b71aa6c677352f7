/*
 * Shows one special-offer car, loaded by the id in the launching intent, and lets a logged-in user
 * order it in a chosen color. onCreate binds the views and calls getDatas, which fetches the
 * detail over Volley when a network is up. response parses it into bean, builds one color button
 * per color, fills prices and photos, and starts TimeCount to count down to the sale's end. A
 * purchase tap checks stock, color and login, posts the order on an AsyncTask and opens the
 * payment screen on success. The fields color, isEmpty and bean are shared by these steps, and
 * color can only be set by listeners that response creates, so an order can only be placed after a
 * successful load.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.SpecialCarDetailBean;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost.CallbackVolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialGoodsActivity extends Activity implements
		OnClickListener, JsonCallBack<JSONObject>, CallbackVolleyPost,
		JsonErrorCallBack<VolleyError>, postErrorCallBack<VolleyError> {
	/**
	 * The image loader, request queue and singleton come from VolleySingleton in onCreate; request
	 * wraps the queue for the detail fetch.
	 */
	private ImageLoader imageLoader;
	private VolleyRequest request;
	private RequestQueue queue;
	private VolleySingleton volleySingleton;
	private LinearLayout layout_purchaseIt, dataView, layout_noWireless;
	private TextView text_timeLeft, text_confirmToPay;
	private Button btn_back;
	private TimeCount timeCount;
	/**
	 * Stays empty until a color button is tapped; while empty, a purchase tap only shows a toast
	 * asking for a color.
	 */
	private String color = "";
	/**
	 * Pads countdown parts to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	/**
	 * Formats prices with two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat dff = new DecimalFormat("0.00");
	private LoadingDialog dialog;
	private NetworkImageView image_goodsPhoto, image_goodsPhotoDetail;
	private LinearLayout layout_forColor;
	private TextView text_goodsPrice, text_goodsPrice2, text_goodsPrice3,
			text_dang, text_goodsName;
	private String id;
	/**
	 * Set in onCreate when the stock extra is zero or less; it blocks purchase taps and stops
	 * response from starting the countdown or replacing the sold-out label.
	 */
	private boolean isEmpty = false;
	/**
	 * imgs and btns are parallel arrays indexed by color position, filled in response and read by
	 * every color listener.
	 */
	private ImageView imgs[];
	private Button btns[];
	private UserInfo userInfo;
	/**
	 * Null until response parses a successful detail; the order request and the success handler
	 * read it.
	 */
	private SpecialCarDetailBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialgoods);
		btn_back = (Button) findViewById(R.id.btn_back);
		layout_purchaseIt = (LinearLayout) findViewById(R.id.layout_purchaseIt);
		text_timeLeft = (TextView) findViewById(R.id.text_timeLeft);
		text_confirmToPay = (TextView) findViewById(R.id.text_confirmToPay);
		layout_forColor = (LinearLayout) findViewById(R.id.layout_forColor);
		text_goodsPrice = (TextView) findViewById(R.id.text_goodsPrice);
		text_goodsPrice2 = (TextView) findViewById(R.id.text_goodsPrice2);
		text_goodsPrice3 = (TextView) findViewById(R.id.text_goodsPrice3);
		text_dang = (TextView) findViewById(R.id.text_dang);
		text_goodsName = (TextView) findViewById(R.id.text_goodsName);
		image_goodsPhoto = (NetworkImageView) findViewById(R.id.image_goodsPhoto);
		image_goodsPhotoDetail = (NetworkImageView) findViewById(R.id.image_goodsPhotoDetail);
		dataView = (LinearLayout) findViewById(R.id.dataView);
		layout_noWireless = (LinearLayout) findViewById(R.id.layout_noWireless);
		// Outside touches cannot dismiss the loading dialog, so it stays up until a result or
		// error arrives.
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);
		btn_back.setOnClickListener(this);
		layout_purchaseIt.setOnClickListener(this);
		layout_noWireless.setOnClickListener(this);
		userInfo = UserInfo.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
			String stock = intent.getStringExtra("stock");
			// A stock string such as "0" or "-1" marks the car sold out before any data loads.
			if (Float.parseFloat(stock) <= 0) {
				isEmpty = true;
				text_confirmToPay.setText("被抢光啦");
				text_confirmToPay.setClickable(false);
				text_timeLeft.setVisibility(View.GONE);
			}
			volleySingleton = VolleySingleton.getInstance(this);
			queue = volleySingleton.getRuquestQueue();
			imageLoader = volleySingleton.getImageLoader();
			// The activity is passed as both callbacks, so the detail result arrives at response
			// and errors at errorResponse.
			request = new VolleyRequest(queue, this, this);
			getDatas();
		}
	}

	/**
	 * Shows the dialog, then requests SPECIALDETAILS + id + "/detail", e.g. id "42" gives a path
	 * ending in "42/detail". Offline, it hides dataView at once; tapping the no-network layout
	 * calls this again.
	 */
	private void getDatas() {
		dialog.show();
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			request.getDatas(Constants.SPECIALDETAILS + id + "/detail");
		} else {
			dialog.dismiss();
			dataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.layout_noWireless:
			getDatas();
			break;
		// Checks run in order: not sold out, color chosen, logged in, then button text; any failed
		// check ends the tap.
		case R.id.layout_purchaseIt:
			if (!isEmpty) {
				SharedPreferences sp = getSharedPreferences("sp",
						Activity.MODE_PRIVATE);
				boolean isLogin = sp.getBoolean("isLogin", false);
				// Checked before login, so a user without a color is never sent to the login
				// screen.
				if ("".equals(color)) {
					Toast.makeText(SpecialGoodsActivity.this, "请选择车辆颜色", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (isLogin) {
					// The button text works as sale state: only the running-sale label set in
					// response allows an order, while the ended and sold-out labels make the tap
					// do nothing.
					if ("立即抢购".equals(text_confirmToPay.getText().toString())) {
						if ("".equals(color)) {
							Toast.makeText(SpecialGoodsActivity.this, "请选择车辆颜色",
									Toast.LENGTH_SHORT).show();
							return;
						}
						dialog.show();
						// Runs the HTTP post off the main thread; onPostExecute then updates views
						// on the main thread.
						new AsyncTask<Void, Void, String>() {

							@Override
							protected String doInBackground(Void... params) {
								HttpClient httpClient = new DefaultHttpClient();
								// All order data goes in the query string; the color is passed
								// through Uri.encode because it may hold non-ASCII text.
								String uri = Constants.SPECIALCARSUB
										+ "?token=" + userInfo.getToken()
										+ "&carSpecialId=" + bean.getId()
										+ "&color=" + Uri.encode(color) + "&carBrandId="
										+ bean.getBrandId() + "&carModelId="
										+ bean.getModelId();
								HttpPost httpPost = new HttpPost(uri);
								try {
									HttpResponse response = httpClient
											.execute(httpPost);
									int code = response.getStatusLine()
											.getStatusCode();
									if (code == 200) {
										String result = EntityUtils
												.toString(response.getEntity());
										return result;
									}
									// A non-200 status returns a string that is not JSON, so
									// parsing it in onPostExecute throws JSONException, whose
									// catch tells the user the server is busy.
									return "XXXX";
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									// Runs on every path, including the early return of a 200
									// body, so each order opens and closes its own client.
									httpClient.getConnectionManager().shutdown();
								}
								// Reached only after a caught I/O or protocol exception, which
								// onPostExecute reports as a network error.
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								dialog.dismiss();
								// null is a network error: no answer came back.
								if (result == null) {
									Toast.makeText(SpecialGoodsActivity.this, "网络错误,请检查设置",
											Toast.LENGTH_SHORT).show();
									return;
								}
								try {
									// The server wraps its answer in a code field and, on success,
									// a body object whose id is the order number.
									JSONObject object = new JSONObject(result);
									String code = object.optString("code");
									if ("200".equals(code)) {
										JSONObject json = object
												.getJSONObject("body");
										String billNum = json.optString("id");
										if (billNum != null) {
											Intent intent = new Intent(
													SpecialGoodsActivity.this,
													ToPaySpecialBillActivity.class);
											// Saves the order number and car details under the
											// "sp" preferences, while billNum and endTime also go
											// to the payment screen as extras.
											SharedPreferences sp = getSharedPreferences(
													"sp",
													Activity.MODE_PRIVATE);
											Editor editor = sp.edit();
											editor.putString("spId", billNum);
											editor.putString(
													"spBrand",
													bean.getBrand()
															.getBrandName()
															+ bean.getModel()
																	.getModelName());
											editor.putString("spExpirationTime",
													bean.getEndTime());
											editor.putString("spDesign",
													bean.getDesign());
											editor.putString("spGuidePrice",
													bean.getGuidePrice());
											editor.putString("spSpecialPrice",
													bean.getSpecialPrice());
											editor.commit();
											intent.putExtra("billNum", billNum);
											intent.putExtra("endTime",
													bean.getEndTime());
											startActivity(intent);
										}
									} else if ("400".equals(code)) {
										text_confirmToPay.setText("被抢光啦!");
										text_confirmToPay.setClickable(false);
										text_timeLeft
												.setVisibility(View.GONE);
										Toast.makeText(SpecialGoodsActivity.this,
												"很遗憾,该车辆已被抢购一空!", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(SpecialGoodsActivity.this,
												"服务器繁忙,请稍后重试!", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(SpecialGoodsActivity.this,
											"服务器繁忙,请稍后重试!", Toast.LENGTH_SHORT).show();
								}

							}
						}.execute(null, null, null);

					}
				} else {
					// Request code 888 is also passed as an extra; onActivityResult waits for it.
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("requestCode", 888);
					startActivityForResult(intent, 888);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when login reports result 888 is the purchase tap replayed, so the order goes ahead
		// with the color already chosen.
		if (requestCode == 888 && resultCode == 888) {
			onClick(layout_purchaseIt);
		}
	}

	@Override
	public void response(JSONObject response) {
		try {
			Object result = response.get("code");
			// The code is compared as an Object, so only a string "200" counts as success; any
			// other value hides the content.
			if ("200".equals(result)) {
				dialog.dismiss();
				dataView.setVisibility(View.VISIBLE);
				Object object = response.get("body");
				// Parses the body text into the bean with fastjson.
				bean = com.alibaba.fastjson.JSONObject.parseObject(
						object.toString(), SpecialCarDetailBean.class);
				// A color field such as "red,white" yields two rows, each flag tagged with its
				// index so its listener knows its position.
				final String[] colors = bean.getColor().split(",");
				imgs = new ImageView[colors.length];
				btns = new Button[colors.length];
				for (int i = 0; i < colors.length; i++) {
					View v = getLayoutInflater().inflate(
							R.layout.itemcolor_specials, null);
					Button tv = (Button) v.findViewById(R.id.btn_specialColor);
					final ImageView iv = (ImageView) v
							.findViewById(R.id.image_specialFlag);
					tv.setText(colors[i]);
					iv.setTag(i);
					imgs[i] = iv;
					btns[i] = tv;
					// Marks only the tapped index: its flag shows, its text turns orange and its
					// color is stored; every other row is hidden and turned grey.
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							for (int j = 0; j < colors.length; j++) {
								if (j == (Integer) iv.getTag()) {
									imgs[j].setVisibility(View.VISIBLE);
									color = colors[j];
									btns[j].setTextColor(Color.rgb(240, 80, 35));
								} else {
									imgs[j].setVisibility(View.GONE);
									btns[j].setTextColor(Color.rgb(102, 102,
											102));
								}
							}
						}
					});
					layout_forColor.addView(v);
				}
				image_goodsPhoto.setDefaultImageResId(R.drawable.special_instead);
				image_goodsPhoto.setImageUrl(bean.getBannerPicLarge(),
						imageLoader);
				image_goodsPhotoDetail.setImageUrl(bean.getDetailPicLarge(),
						imageLoader);
				// Prices are shown in 万: guide "25.8" and special "22.3" show "25.80万", "22.30万"
				// and a saving of "3.50万".
				String guidePrice = bean.getGuidePrice();
				String specialPrice = bean.getSpecialPrice();
				try {
					float gPrice = Float.parseFloat(guidePrice);
					float sPrice = Float.parseFloat(specialPrice);
					text_goodsPrice.setText(dff.format(gPrice) + "万");
					text_goodsPrice2.setText(dff.format(sPrice) + "万");
					text_goodsPrice3.setText("立省" + dff.format((gPrice - sPrice)) + "万");
				} catch (NumberFormatException | NullPointerException e) {
					// A null, empty or non-numeric price leaves the three price texts empty.
				}
				text_dang.setText(bean.getDesign());
				text_goodsName.setText(bean.getBrand().getBrandName() + " "
						+ bean.getModel().getModelName());
				// The end time must match this pattern; formatting then parsing now gives the
				// current time cut to whole seconds, so diff is in whole-second milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date d1 = null;
				try {
					d1 = sdf.parse(bean.getEndTime());
					Date d2 = sdf.parse(sdf.format(new Date()));
					long diff = d1.getTime() - d2.getTime();
					// A sold-out car keeps its label; otherwise a positive diff starts the
					// countdown and zero or less ends the sale at once.
					if (!isEmpty) {
						if (diff > 0) {
							text_confirmToPay.setText("立即抢购");
							timeCount = new TimeCount(diff, 1000);
							timeCount.start();
						} else {
							text_confirmToPay.setText("已结束");
							text_confirmToPay.setClickable(false);
							text_timeLeft.setVisibility(View.GONE);
						}
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			} else {
				dialog.dismiss();
				dataView.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A Volley error is handled the same way as being offline.
	 */
	@Override
	public void errorResponse(VolleyError error) {
		dialog.dismiss();
		dataView.setVisibility(View.GONE);
	}

	/**
	 * On code "200" this opens the payment screen without extras; anything else is ignored.
	 */
	@Override
	public void postResponse(JSONObject response) {
		try {
			Object code = response.get("code");
			if ("200".equals(code)) {
				startActivity(new Intent(SpecialGoodsActivity.this,
						ToPaySpecialBillActivity.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		dialog.dismiss();
		dataView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.APPSHOWED is true while this screen is in the foreground and set false again
		// in onPause.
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
		// Cancelling stops onTick and onFinish from updating views after the activity is
		// destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	/**
	 * Counts down to the sale end, updating text_timeLeft about once a second, and on finish marks
	 * the sale ended and the button inactive.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			text_confirmToPay.setText("已结束");
			text_confirmToPay.setClickable(false);
			text_timeLeft.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time into days, hours, minutes and seconds and drops the
			// leading parts that are zero: 90,061,000 ms shows "1天01:01:01", 3,725,000 shows
			// "1:02:05", 125,000 shows "2:05" and 42,000 shows "42秒".
			long d = millisUntilFinished / (1000 * 60 * 60 * 24);
			if (d != 0) {
				long h = (millisUntilFinished - 1000 * d * 60 * 60 * 24)
						/ (60 * 60 * 1000);
				long m = (millisUntilFinished - 1000 * d * 60 * 60 * 24
						- 1000 * h * 60 * 60)
						/ (60 * 1000);
				long s = (millisUntilFinished - 1000 * d * 60 * 60 * 24
						- 1000 * h * 60 * 60 - 1000 * m * 60) / 1000;
				text_timeLeft.setText(d + "天" + df.format(h) + ":"
						+ df.format(m) + ":" + df.format(s));
			} else {
				long h = (millisUntilFinished - 1000 * d * 60 * 60 * 24)
						/ (60 * 60 * 1000);
				// With no days left, d is zero and its terms drop out, so hours come straight from
				// the remaining milliseconds.
				if (h != 0) {
					long m = (millisUntilFinished - 1000 * h * 60 * 60)
							/ (60 * 1000);
					long s = (millisUntilFinished - 1000 * d * 60 * 60 * 24
							- 1000 * h * 60 * 60 - 1000 * m * 60) / 1000;
					text_timeLeft.setText(h + ":" + df.format(m) + ":"
							+ df.format(s));
				} else {
					long m = (millisUntilFinished - 1000 * h * 60 * 60)
							/ (60 * 1000);
					// Under an hour, h is also zero, so minutes and seconds come from the raw
					// remainder; under a minute only seconds are shown.
					if (m != 0) {
						long s = (millisUntilFinished - 1000 * d * 60 * 60 * 24
								- 1000 * h * 60 * 60 - 1000 * m * 60) / 1000;
						text_timeLeft.setText(m + ":" + df.format(s));
					} else {
						long s = (millisUntilFinished - 1000 * d * 60 * 60 * 24
								- 1000 * h * 60 * 60 - 1000 * m * 60) / 1000;
						text_timeLeft.setText(s + "秒");
					}
				}
			}
		}
	}
}
