/*
 * Shows the details of a car purchase inquiry that arrive as Intent extras, and lets the user go
 * back, phone customer service or submit the same inquiry again. To resubmit, the stored extras,
 * the saved city and the current token go into a parameter map, which is posted to
 * Constants.INQUIRY through VolleyPost only when the saved login flag is set. The result comes
 * back on this same instance in postResponse or postErrorResponse, and both close the loading
 * dialog that onClick opened. On a "200" code, values from the response body plus the local
 * picture, brand, type and remark are passed to WaitForPriceActivity, and this screen closes.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.bean.WaitForPrice;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.CallbackVolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both VolleyPost callbacks, so every request result is
 * delivered back to this instance.
 */
public class PurchaseCancelActivity extends Activity implements OnClickListener,CallbackVolleyPost,postErrorCallBack<VolleyError> {
	
	private Button btn_back,btn_callService,btn_reForPrice;//返回按钮
	private LinearLayout linear_takeMsg;
	
	private ImageLoader imageLoader;
	private VolleySingleton volleySingleton;
	private VolleyPost volleyPost;
	
	/**
	 * Filled from the Intent in onCreate, then reused both for the request map in onClick and for
	 * the extras forwarded in postResponse.
	 */
	private String buyMode,buyTime,carBrandStr,carTypeStr,createTime,color,carCityName;
	private String licenseCityName,pictureUrlStr,picUrl,remark;
	
	private NetworkImageView img_car;
	private TextView text_carBrand,text_carType,text_createTime,text_carColor,text_buyTime,
			text_buyMode,text_licenseCityName,text_carCityName,text_remark;
	
	/**
	 * Kept as a field and refilled on each resubmit click; put replaces existing keys, so each
	 * request carries the latest values.
	 */
	private HashMap<String, String> map = new HashMap<>();
	private LoadingDialog dialog;
	private String token,userCityName,carDesignId;
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_purchasecancel);
		
		// Must run before the Intent block below, because it assigns the views and the imageLoader
		// that block uses.
		initId();
		dialog = new LoadingDialog(this,R.style.lodingDialog);
		userInfo = UserInfo.getInstance();
		volleyPost = new VolleyPost(this, this, this);
		
		SharedPreferences preferences = getSharedPreferences("sp", MODE_PRIVATE);
		// Falls back to "北京市" when no city has been saved. The value is sent as userCityName.
		userCityName = preferences.getString("userCityName", "北京市");
		
		Intent intent = getIntent();
		if (intent != null) {
			carDesignId = intent.getStringExtra("carDesignId");
			// Only the shortened picUrl is loaded into img_car, while the full pictureUrlStr is
			// forwarded in postResponse. For example, a 50-character value gives a 31-character
			// picUrl.
			pictureUrlStr = intent.getStringExtra("pictureUrlStr");
			// drop the 19-character suffix of the picture URL
			picUrl = pictureUrlStr.substring(0, pictureUrlStr.length()-19);
			remark = intent.getStringExtra("remark");
			
			carBrandStr = intent.getStringExtra("carBrandStr");
			carTypeStr = intent.getStringExtra("carTypeStr");
			createTime = intent.getStringExtra("createTime");
			color = intent.getStringExtra("color");
			
			buyTime = intent.getStringExtra("buyTime");
			buyMode = intent.getStringExtra("buyMode");
			licenseCityName = intent.getStringExtra("licenseCityName");
			carCityName = intent.getStringExtra("carCityName");
			
			text_carBrand.setText(carBrandStr);
			text_carType.setText(carTypeStr);
			text_createTime.setText(createTime);
			text_carColor.setText(color);
			
			text_buyTime.setText(buyTime);
			text_buyMode.setText(buyMode);
			text_licenseCityName.setText(licenseCityName);
			text_carCityName.setText(carCityName);
			
			// When remark equals this fixed literal, the message row is hidden; any other value is
			// shown in text_remark. remark must be present, since equals is called on it.
			if (remark.equals("\u634e\u8bdd")) {
				linear_takeMsg.setVisibility(View.GONE);
			}else {
				linear_takeMsg.setVisibility(View.VISIBLE);
				text_remark.setText(remark);
			}
			
			img_car.setImageUrl(picUrl, imageLoader); 
			img_car.setDefaultImageResId(R.drawable.special_instead);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Static flag that is true while this screen is in the foreground and reset in onPause.
		Constants.APPSHOWED = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	
	private void initId() {
		this.btn_back = (Button) findViewById(R.id.btn_back);
		this.btn_callService = (Button) findViewById(R.id.btn_callService);
		
		this.linear_takeMsg = (LinearLayout) findViewById(R.id.linear_takeMsg);
		
		this.img_car = (NetworkImageView) findViewById(R.id.img_car);
		this.text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		this.text_carType = (TextView) findViewById(R.id.text_carType);
		this.text_createTime = (TextView) findViewById(R.id.text_createTime);
		this.text_carColor = (TextView) findViewById(R.id.text_carColor);
		
		this.text_buyTime = (TextView) findViewById(R.id.text_buyTime);
		this.text_buyMode = (TextView) findViewById(R.id.text_buyMode);
		this.text_licenseCityName = (TextView) findViewById(R.id.text_licenseCityName);
		this.text_carCityName = (TextView) findViewById(R.id.text_carCityName);
		this.text_remark = (TextView) findViewById(R.id.text_remark);
		
		this.btn_back.setOnClickListener(this);
		this.btn_callService.setOnClickListener(this);
		
		// The image loader fetched here is the one img_car uses in onCreate.
		volleySingleton = VolleySingleton.getInstance(this);
		imageLoader = volleySingleton.getImageLoader();
		
		// The lookups are repeated here with btn_reForPrice added, so all three buttons end up
		// routed to onClick.
		this.btn_back = (Button) findViewById(R.id.btn_back);
		this.btn_reForPrice = (Button) findViewById(R.id.btn_reForPrice);
		this.btn_callService = (Button) findViewById(R.id.btn_callService);
		this.btn_back.setOnClickListener(this);
		this.btn_reForPrice.setOnClickListener(this);
		this.btn_callService.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			
			this.onBackPressed();
			break;
		case R.id.btn_callService:
			// Uses ACTION_CALL, which places the call to Constants.SERVICE directly rather than
			// only opening the dialer.
			startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.SERVICE)));
			break;
		case R.id.btn_reForPrice:
			// The dialog opened here is closed either by the login redirect below or by one of the
			// request callbacks.
			dialog.show();
			Boolean isLogin = false;
			SharedPreferences preferences = getSharedPreferences("sp",
					MODE_PRIVATE);
			// Defaults to false when no login flag has been saved yet.
			isLogin = preferences.getBoolean("isLogin", false);
			
			token = userInfo.getToken();
			
			// The map is filled before the login check, so it is also filled when no request is
			// sent.
			map.put("token", token);
			map.put("carDesignId", this.carDesignId);
			map.put("color", this.color);
			map.put("buyTime", this.buyTime);
			map.put("buyMode", this.buyMode);
			
			map.put("userCityName", this.userCityName);
			map.put("licenseCityName", this.licenseCityName);
			map.put("carCityName", this.carCityName);
			map.put("remark", this.remark);
			
			// When the user is not logged in, no request goes out; after logging in they must tap
			// the button again.
			if (!isLogin) {
				dialog.dismiss();
				Intent loginInt = new Intent(this,LoginActivity.class);
				startActivity(loginInt);
			}else {
				// The reply arrives asynchronously in postResponse on success or in
				// postErrorResponse on a network failure.
				volleyPost.getData(Constants.INQUIRY, map);
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public void postResponse(JSONObject response) {
		dialog.dismiss();
		try {
			// The code is compared as the string "200" with equals, so a code parsed as a JSON
			// number does not match and falls through to the toast branch.
			if ("200".equals(response.get("code"))) {
				WaitForPrice waitForPrice = new WaitForPrice(); 
				// getString throws JSONException if any of these keys is missing. It is caught
				// below, so no navigation happens, and the dialog has already been dismissed.
				JSONObject body = response.getJSONObject("body");
				waitForPrice.setCreateTime(body.getString("createTime"));
				waitForPrice.setUserCityName(body.getString("userCityName"));
				waitForPrice.setPayment(body.getString("payment"));
				waitForPrice.setState(body.getString("state"));
				
				waitForPrice.setId(body.getString("id"));
				waitForPrice.setCarCityName(body.getString("carCityName"));
				waitForPrice.setLicenseCityName(body.getString("licenseCityName"));
				waitForPrice.setColor(body.getString("color"));
				waitForPrice.setBuyTime(body.getString("buyTime"));
				
				waitForPrice.setUserMobile(body.getString("userMobile"));
				waitForPrice.setExpirationTime(body.getString("expirationTime"));
				waitForPrice.setUserAccountId(body.getString("userAccountId"));
				waitForPrice.setCarDesignId(body.getString("carDesignId"));
				waitForPrice.setBuyMode(body.getString("buyMode"));
				
				// Server values such as id, times and cities are mixed with values kept locally
				// (picture URL, brand, type and remark), which the response body does not supply.
				Intent waitInt = new Intent(this,WaitForPriceActivity.class);
				waitInt.putExtra("billId", waitForPrice.getId());
				waitInt.putExtra("pictureUrlStr", pictureUrlStr);
				waitInt.putExtra("carBrandStr", carBrandStr);
				waitInt.putExtra("carTypeStr", carTypeStr);
				waitInt.putExtra("createTime", waitForPrice.getCreateTime());
				
				waitInt.putExtra("color", waitForPrice.getColor());		
				waitInt.putExtra("buyTime", waitForPrice.getBuyTime());
				waitInt.putExtra("buyMode", waitForPrice.getBuyMode());
				waitInt.putExtra("licenseCityName", waitForPrice.getLicenseCityName());
				waitInt.putExtra("expirationTime", waitForPrice.getExpirationTime());
				
				waitInt.putExtra("carCityName", waitForPrice.getCarCityName());
				waitInt.putExtra("remark", remark);
				waitInt.putExtra("AAA", "AAA");
				startActivity(waitInt);
				// Closing this screen means going back from WaitForPriceActivity skips this page.
				finish();
			}else{
				// The server's msg text is shown unchanged for any code other than "200".
				Toast.makeText(this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void postErrorResponse(VolleyError error) {
		// A network failure leaves the map and fields untouched, so the user can simply tap
		// resubmit again.
		dialog.dismiss();
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}

}
