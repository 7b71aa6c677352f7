/*
 * Collects a buyer's request for one car and posts it to the server, then opens the
 * waiting-for-quote screen when the server accepts it. onCreate reads the car details and a
 * comma-separated colour list from the launching intent. init binds the views, restores earlier
 * choices from the "sp" preferences and builds the time and method option buttons. Clicks open one
 * option row at a time or launch the city, message and login screens, whose results come back
 * through onActivityResult. The ask-for-price click validates the labels, checks the stored login
 * flag and posts through VolleyPost, whose reply lands in postResponse or postErrorResponse.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * The activity handles clicks on every view bound in init, and it receives both the success and
 * the error callback of its one post request, because it passes itself for each role.
 */
public class PurchaseCarNeedsActivity extends Activity implements OnClickListener, CallbackVolleyPost, postErrorCallBack<VolleyError> {

	private Button btn_back;
	private Button btn_askForPrice; // 询价按钮

	private LinearLayout layout_reChooseCar; // 返回上一页
	private RelativeLayout layout_colorChoose; // 颜色选择布局
	private RelativeLayout layout_timeChoose; // 购车时间布局
	private RelativeLayout layout_methodChoose; // 购车方式布局
	private LinearLayout layout_takeMsg; // 有话说布局
	private LinearLayout layout_addLicense; // 添加上牌城市
	private LinearLayout layout_chooseCity; // 提车城市

	private TextView text_colorChoose; // 选择喜欢的颜色
	private TextView text_timeChoose; // 选择购车时间
	private TextView text_methodChoose; // 选择购车方式
	private TextView text_takeMsg; // 有话说文本
	private TextView text_licenseCity; // 选择上牌城市
	private TextView text_carInCity; // 选择提车城市

	private ImageView image_colorChoose; // 选择喜欢的颜色 下拉图标
	private ImageView image_timeChoose; // 选择购车时间 下拉图标
	private ImageView image_methodChoose; // 选择购车方式 下拉图标

	/**
	 * Each flag mirrors whether its scroll row is visible. The row click handlers and the option
	 * buttons change the flag together with the row's visibility, so the two stay in step.
	 */
	private boolean isColorShowed = false; // 标识颜色选择滚动条是否已经显示
	private boolean isTimeShowed = false; // 标识时间选择滚动条是否已经显示
	private boolean isMethodShowed = false; // 标识购车方式选择滚动条是否已经显示
	private HorizontalScrollView scroll_color; // 颜色选择滚动条
	private HorizontalScrollView scroll_time; // 时间选择滚动条
	private HorizontalScrollView scroll_method; // 购车方式选择滚动条
	private LinearLayout layout_forScrollColor; // 颜色选择滚动条 为了添加按钮
	private LinearLayout layout_forScrollTime; // 时间选择滚动条 为了添加按钮
	private LinearLayout layout_forScrollMethod; // 购车方式选择滚动条 为了添加按钮
	private TextView colorLine; // 选择颜色下面的横线
	private TextView timeLine; // 选择时间下面的横线

	private TextView text_customCount; // 多少人同时与你一起购车

	private NetworkImageView image_car; // 提车报价页面的汽车图片

	private TextView text_carBrand; // 汽车品牌
	private TextView text_carType; // 车型

	private String[] colors; // 选择购车颜色滚动条 所显示的颜色（数组）

	/**
	 * The tag of each generated button is its index in this array. The entry's text is what ends
	 * up in the label, in preferences and in the request.
	 */
	private String[] times = { "7天内", "14天内", "30天内", "30天后", "短期内暂不购车" }; // 选择购车时间滚动条
																					// 所需要显示的时间

	private String[] methods = { "新车全款", "新车贷款", "置换全款", "置换贷款" }; // 选择购车方式滚动条
																				// 所需显示的方式

	private int TAKEMSGCODE = 301; // 跳转到有话说页面后 小布局选中后所回调

	/**
	 * The map is reused on every submit. Each key is put again on every submit, including remark
	 * on both branches, so values from an earlier attempt are overwritten rather than carried
	 * over.
	 */
	private HashMap<String, String> map = new HashMap<String, String>(); // 向服务器提交的参数
	private VolleyPost volleyPost; // 自己封装的post请求
	private VolleySingleton volleySingleton;
	private ImageLoader imageLoader;
	/**缓存登录成功后的信息*/
	private UserInfo userInfo ;
	/**登录令牌*/
	private String token ;
	/**自定义加载对话框*/
	private LoadingDialog dialog;
	/**与服务器交互的一些参数*/
	private String carBrandStr; /**汽车品牌名称*/ 
	private String carDesignId; /**汽车Id*/
	private String carTypeStr; /**车型*/
	private String color; /*颜色*/
	private String pictureUrlStr; /*图片*/
	private String buyMode; /**购车方式*/
	private String buyTime;/**购车时间*/
	private String userCityName;/**购车客户所在城市*/
	private String licenseCityName;/**上牌城市*/
	private String carCityName; /**提车城市*/
	/**有话说*/
	private String remark; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecarneeds);
		// init must run first because it binds text_customCount, the colour row and the other
		// views that the lines below write to.
		init();
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		Intent intent = getIntent();
		if(intent != null){
			String ext1Str = intent.getStringExtra("ext1");
			// The number of other buyers is shown with the "人" suffix, for example an ext1 of "12"
			// shows "12人".
			text_customCount.setText(ext1Str+"人");
			carBrandStr = intent.getStringExtra("carBrand");
			carDesignId = intent.getStringExtra("carDesignId");
			carTypeStr = intent.getStringExtra("carType");
			text_carBrand.setText(carBrandStr);
			text_carType.setText(carTypeStr);
			String colorStr = intent.getStringExtra("color");
			pictureUrlStr = intent.getStringExtra("picture");
			// The "color" extra must be present. For example, "红,白,黑" yields three buttons tagged
			// 0, 1 and 2, and each listener reads colors at its own tag.
			colors = colorStr.split(",");
			for (int i = 0; i < colors.length; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final Button btn = new Button(this);
				btn.setText(colors[i]);
				btn.setTag(i);
				params.leftMargin = 25 ;
				params.rightMargin = 10;
				btn.setLayoutParams(params);
				btn.setTextColor(Color.WHITE);
				btn.setTextSize(13);
				btn.setPadding(20, 15, 20, 15);
				btn.setGravity(Gravity.CENTER);
				btn.setLayoutParams(params);
				btn.setBackgroundResource(R.drawable.shape_rect_black);

				layout_forScrollColor.addView(btn);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scroll_color.setVisibility(View.GONE);
						image_colorChoose.setVisibility(View.GONE);
						colorLine.setVisibility(View.VISIBLE);
						// Unlike time and method, the chosen colour is not saved to preferences.
						// It lives only in this label, which is what the submit step checks and
						// sends.
						text_colorChoose.setText(colors[(Integer)btn.getTag()]);
						isColorShowed = false;
						text_colorChoose.setTextColor(Color.BLACK);
						
					}
				});
			}
		}
		volleySingleton = VolleySingleton.getInstance(this);
		imageLoader = volleySingleton.getImageLoader();
		// The picture URL comes from the intent, and the image is fetched through the shared
		// ImageLoader of the VolleySingleton.
		image_car.setImageUrl(pictureUrlStr, imageLoader);
		image_car.setDefaultImageResId(R.drawable.purchase_instead);
		
		// The activity is passed as the context, the response callback and the error callback, so
		// postResponse or postErrorResponse receives the result of getData.
		volleyPost = new VolleyPost(this, this, this);
		
		//从单例UserInfo中获取登录信息
		userInfo = UserInfo.getInstance() ;
		
		color = text_colorChoose.getText().toString();
		buyTime = text_timeChoose.getText().toString();
		buyMode = text_methodChoose.getText().toString();
		// The user's city name as stored beside its code, with the same fallback as the labels in
		// init(). It is sent as userCityName unchanged.
		userCityName = getSharedPreferences("sp", MODE_PRIVATE).getString("userCityName", "北京市");
		// The starting value is the label text with its suffix, for example "北京上牌".
		// onActivityResult replaces it in the same suffixed form, so the request always carries
		// the suffixed text.
		licenseCityName = text_licenseCity.getText().toString();;
		carCityName = text_carInCity.getText().toString();
		// At first this holds the label's placeholder text. It is replaced by the typed message
		// when that screen returns, or by a single space at submit time.
		remark = text_takeMsg.getText().toString();
	}

	/**
	 * Binds every view, sets click listeners, fills the city labels, restores saved choices and
	 * builds the time and method option rows. It is called once from onCreate.
	 */
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_askForPrice = (Button) findViewById(R.id.btn_askForPrice);

		layout_reChooseCar = (LinearLayout) findViewById(R.id.layout_reChooseCar);
		layout_colorChoose = (RelativeLayout) findViewById(R.id.layout_colorChoose);
		layout_timeChoose = (RelativeLayout) findViewById(R.id.layout_timeChoose);
		layout_methodChoose = (RelativeLayout) findViewById(R.id.layout_methodChoose);
		layout_takeMsg = (LinearLayout) findViewById(R.id.layout_takeMsg);
		layout_addLicense = (LinearLayout) findViewById(R.id.layout_addLicense);
		layout_chooseCity = (LinearLayout) findViewById(R.id.layout_chooseCity);

		text_colorChoose = (TextView) findViewById(R.id.text_colorChoose);
		text_timeChoose = (TextView) findViewById(R.id.text_timeChoose);
		text_methodChoose = (TextView) findViewById(R.id.text_methodChoose);
		text_takeMsg = (TextView) findViewById(R.id.text_takeMsg);
		text_licenseCity = (TextView) findViewById(R.id.text_licenseCity);
		text_carInCity = (TextView) findViewById(R.id.text_carInCity);
		image_colorChoose = (ImageView) findViewById(R.id.image_colorChoose);
		image_timeChoose = (ImageView) findViewById(R.id.image_timeChoose);
		image_methodChoose = (ImageView) findViewById(R.id.image_methodChoose);

		text_customCount = (TextView) findViewById(R.id.text_customCount);

		scroll_color = (HorizontalScrollView) findViewById(R.id.scroll_color);
		scroll_time = (HorizontalScrollView) findViewById(R.id.scroll_time);
		scroll_method = (HorizontalScrollView) findViewById(R.id.scroll_method);
		layout_forScrollColor = (LinearLayout) findViewById(R.id.layout_forScrollColor);
		layout_forScrollTime = (LinearLayout) findViewById(R.id.layout_forScrollTime);
		layout_forScrollMethod = (LinearLayout) findViewById(R.id.layout_forScrollMethod);
		colorLine = (TextView) findViewById(R.id.colorLine);
		timeLine = (TextView) findViewById(R.id.timeLine);

		image_car = (NetworkImageView) findViewById(R.id.image_car);
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);
		text_carType = (TextView) findViewById(R.id.text_carType);

		btn_back.setOnClickListener(this);
		btn_askForPrice.setOnClickListener(this);
		layout_reChooseCar.setOnClickListener(this);
		layout_colorChoose.setOnClickListener(this);
		layout_timeChoose.setOnClickListener(this);
		layout_addLicense.setOnClickListener(this);
		layout_chooseCity.setOnClickListener(this);
		layout_takeMsg.setOnClickListener(this);
		layout_methodChoose.setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		String cityName = sp.getString("userCityName", "北京市");
		// The last character of the city name is dropped before the suffix is added, so "北京市"
		// becomes "北京" and the labels read "北京上牌" and "北京提车".
		String eCityName = cityName.substring(0, cityName.length()-1);
		text_licenseCity.setText(eCityName+"上牌");
		text_carInCity.setText(eCityName+"提车");
		
		//本地存储
		String timeStr = sp.getString("购车时间", "");
		String methodStr =sp.getString("购车方式", "");
		String licenseStr = sp.getString("上牌城市", "");
		String carInCity = sp.getString("提车城市", "");
		if(!"".equals(timeStr)){
			text_timeChoose.setText(timeStr);
			// Black text marks a real choice. The placeholder keeps the layout's own colour, and
			// the submit step detects it by comparing text.
			text_timeChoose.setTextColor(Color.BLACK);
		}
		if(!"".equals(methodStr)){
			text_methodChoose.setText(methodStr);
			text_methodChoose.setTextColor(Color.BLACK);
		}
		if(!"".equals(licenseStr)){
			text_licenseCity.setText(licenseStr+"上牌");
		}
		if(!"".equals(carInCity)){
			text_carInCity.setText(carInCity+"提车");
		}

		// Builds one button per entry in times inside the time scroll row. The tag records the
		// index that the listener reads back.
		for (int i = 0; i < times.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final Button btn = new Button(PurchaseCarNeedsActivity.this);
			btn.setText(times[i]);
			btn.setTag(i);
			btn.setBackgroundResource(R.drawable.shape_rect_black);
			params.leftMargin = 25 ;
			params.rightMargin = 10;
			btn.setLayoutParams(params);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(13);
			btn.setPadding(20, 15, 20, 15);
			btn.setGravity(Gravity.CENTER);
			btn.setLayoutParams(params);
			layout_forScrollTime.addView(btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//本地存储
					SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("购车时间",times[(Integer)btn.getTag()]);
					// The choice is committed at once, so the next time this screen opens, init
					// restores it into the label.
					edit.commit();
					scroll_time.setVisibility(View.GONE);
					image_timeChoose.setVisibility(View.GONE);
					timeLine.setVisibility(View.VISIBLE);
					text_timeChoose.setText(times[(Integer)btn.getTag()]);
					isTimeShowed = false;
					text_timeChoose.setTextColor(Color.BLACK);
					
				}
			});
		}

		for (int i = 0; i < methods.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final Button btn = new Button(PurchaseCarNeedsActivity.this);
			btn.setText(methods[i]);
			btn.setTag(i);
			params.leftMargin = 25 ;
			params.rightMargin = 10;
			btn.setLayoutParams(params);
			btn.setPadding(20, 15, 20, 15);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(13);
			btn.setGravity(Gravity.CENTER_VERTICAL);
			btn.setBackgroundResource(R.drawable.shape_rect_black);
			layout_forScrollMethod.addView(btn);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//本地存储
					SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("购车方式",methods[(Integer)btn.getTag()]);
					edit.commit();
					// The method row has no underline view, so only the row and its icon are
					// hidden.
					scroll_method.setVisibility(View.GONE);
					image_methodChoose.setVisibility(View.GONE);
					text_methodChoose.setText(methods[(Integer)btn.getTag()]);
					isMethodShowed = false;
					text_methodChoose.setTextColor(Color.BLACK);
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Tapping re-choose-car behaves exactly like the back button.
		case R.id.layout_reChooseCar:
			onBackPressed();
			break;
		// Tapping an open row closes it. Opening a row also closes the other two rows and shows
		// their underlines again, so at most one option row is visible at a time.
		case R.id.layout_colorChoose:
			if (isColorShowed) {
				isColorShowed = false;
				image_colorChoose.setVisibility(View.GONE);
				scroll_color.setVisibility(View.GONE);
				colorLine.setVisibility(View.VISIBLE);
			} else {
				isColorShowed = true;
				scroll_color.setVisibility(View.VISIBLE);
				image_colorChoose.setVisibility(View.VISIBLE);
				colorLine.setVisibility(View.GONE);
				isTimeShowed = false;
				scroll_time.setVisibility(View.GONE);
				image_timeChoose.setVisibility(View.GONE);
				timeLine.setVisibility(View.VISIBLE);
				isMethodShowed = false;
				image_methodChoose.setVisibility(View.GONE);
				scroll_method.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_timeChoose:
			if (isTimeShowed) {
				isTimeShowed = false;
				scroll_time.setVisibility(View.GONE);
				image_timeChoose.setVisibility(View.GONE);
				timeLine.setVisibility(View.VISIBLE);
			} else {
				isTimeShowed = true;
				scroll_time.setVisibility(View.VISIBLE);
				image_timeChoose.setVisibility(View.VISIBLE);
				timeLine.setVisibility(View.GONE);
				isColorShowed = false;
				image_colorChoose.setVisibility(View.GONE);
				scroll_color.setVisibility(View.GONE);
				colorLine.setVisibility(View.VISIBLE);
				isMethodShowed = false;
				image_methodChoose.setVisibility(View.GONE);
				scroll_method.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_methodChoose:
			if (isMethodShowed) {
				isMethodShowed = false;
				image_methodChoose.setVisibility(View.GONE);
				scroll_method.setVisibility(View.GONE);
			} else {
				isMethodShowed = true;
				scroll_method.setVisibility(View.VISIBLE);
				image_methodChoose.setVisibility(View.VISIBLE);
				isColorShowed = false;
				image_colorChoose.setVisibility(View.GONE);
				scroll_color.setVisibility(View.GONE);
				colorLine.setVisibility(View.VISIBLE);
				isTimeShowed = false;
				scroll_time.setVisibility(View.GONE);
				image_timeChoose.setVisibility(View.GONE);
				timeLine.setVisibility(View.VISIBLE);
			}
			break;
		// Both city pickers must return result code 102. Request 102 updates the licence city and
		// request 311 updates the pickup city in onActivityResult.
		case R.id.layout_addLicense:
			Intent intent1 = new Intent(this,AllCitiesActivity.class);
			intent1.putExtra("title", "上牌城市") ;
			startActivityForResult(intent1, 102);
			break;
		case R.id.layout_chooseCity:
			Intent intent2 = new Intent(this,GetLoactionActivity.class);
			intent2.putExtra("title", "提车城市");
			startActivityForResult(intent2, 311);
			break;
		case R.id.layout_takeMsg:
			// The message screen is expected to return result code 301, the same value as
			// TAKEMSGCODE.
			startActivityForResult(new Intent(this, TakeMessageActivity.class), TAKEMSGCODE);
			break;
		case R.id.btn_askForPrice:
			// The labels are checked against their placeholder texts in order, and only the first
			// unfilled one is reported. The login flag is checked only after all three are filled.
			Boolean result = false;
			//从props中读取登录标识符
			SharedPreferences props = getSharedPreferences("sp",Activity.MODE_PRIVATE);
			Boolean isLogin = props.getBoolean("isLogin", false);
			if(text_colorChoose.getText().toString().equals("选择喜欢的颜色")){
				Toast.makeText(this,"请选择颜色",  Toast.LENGTH_LONG).show();
			}
			else if(text_timeChoose.getText().toString().equals("计划购车时间")){
				Toast.makeText(this,"请选择计划购车时间",  Toast.LENGTH_LONG).show();
			}
			else if(text_methodChoose.getText().toString().equals("购车方式")){
				Toast.makeText(this,"请选择购车方式",  Toast.LENGTH_LONG).show();
			}else if(isLogin !=null && isLogin){
				//显示数据加载提示框
				dialog.show();
				//如果已登录，取出登录信息
				//代表是向服务器提交数据，提交购买需求单位
				token = userInfo.getToken();
				map.put("token", token);
				map.put("carDesignId", carDesignId);
				map.put("color", text_colorChoose.getText().toString());
				map.put("buyTime", text_timeChoose.getText().toString());
				map.put("buyMode", text_methodChoose.getText().toString());
				map.put("userCityName", userCityName);
				map.put("licenseCityName", licenseCityName);
				map.put("carCityName", carCityName);
				// "已捎话" is set only when the message screen returns a message. Otherwise remark is
				// reset to a single space, which is then also forwarded to the next screen.
				if("已捎话".equals(text_takeMsg.getText().toString())){
					map.put("remark", remark);
				}else{
					remark = " ";
					map.put("remark", " ");
				}
				// The loading dialog shown above is dismissed in both postResponse and
				// postErrorResponse.
				volleyPost.getData(Constants.INQUIRY, map);
			}else{
				Intent login = new Intent(this,LoginActivity.class);
				login.putExtra("requestCode", 888);
				// After a successful login, result code 888 makes onActivityResult call onClick
				// again, so the submit resumes with the same checks.
				startActivityForResult(login,888);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs both a matching request code and a matching result code. A cancelled
		// screen matches none of them, so nothing changes.
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 888 && resultCode == 888){
			// The submit is replayed through onClick, so validation and the login check run again
			// with the new login state.
			onClick(btn_askForPrice);
		}
		if (requestCode == TAKEMSGCODE && resultCode == 301) {
			text_takeMsg.setText("已捎话");
			// data is read without a null check. The message screen must return an intent carrying
			// "takeMsg".
			remark = data.getStringExtra("takeMsg");
			text_takeMsg.setTextColor(Color.rgb(255, 102, 0));
			layout_takeMsg.setBackgroundResource(R.drawable.oval_white_orange);
		}
		if (requestCode == 311 && resultCode == 102) {
			//本地存储
			SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
			Editor edit = sp.edit();
			// The city is saved without its suffix, and init adds "提车" again the next time the
			// screen opens.
			edit.putString("提车城市",data.getStringExtra("location"));
			edit.commit();

			carCityName = data.getStringExtra("location")+"提车";
			text_carInCity.setText(carCityName);
			// Orange text and an orange-bordered background mark a city the user picked, as
			// opposed to the default from preferences.
			text_carInCity.setTextColor(Color.rgb(255, 102, 0));
			layout_chooseCity.setBackgroundResource(R.drawable.oval_white_orange);
		}
		if (requestCode == 102 && resultCode == 102) {
			// 本地存储
			SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putString("上牌城市",data.getStringExtra("location"));
			edit.commit();
			// The stored value and the text that is sent differ only by the "上牌" suffix appended
			// here.
			licenseCityName = data.getStringExtra("location")+"上牌";
			text_licenseCity.setText(licenseCityName);
			text_licenseCity.setTextColor(Color.rgb(255, 102, 0));
			layout_addLicense.setBackgroundResource(R.drawable.oval_white_orange);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the keyboard is hidden when an EditText has focus and the touch
		// falls outside it. The event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside. For an
			// EditText at left 100 with width 200, x 150 keeps the keyboard and x 350 hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	@Override
	public void postResponse(JSONObject response) {
		//数据加载框消失
		dialog.dismiss();
		try {
			// The code field must equal the string "200". Any other value, or a value of another
			// type, shows the network-error toast.
			if("200".equals(response.get("code"))){
				Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
				WaitForPrice waitForPrice = new WaitForPrice();
				// A missing body throws JSONException, which is only printed, and no toast
				// appears. Missing fields inside the body become empty strings through optString.
				JSONObject oResponse = response.getJSONObject("body");
				waitForPrice.setCreateTime(oResponse.optString("createTime"));
				waitForPrice.setUserCityName(oResponse.optString("userCityName"));
				waitForPrice.setPayment(oResponse.optString("payment"));
				waitForPrice.setState(oResponse.optString("state"));
				waitForPrice.setId(oResponse.optString("id"));
				waitForPrice.setCarCityName(oResponse.optString("carCityName"));
				waitForPrice.setLicenseCityName(oResponse.optString("licenseCityName"));
				waitForPrice.setExpirationTime(oResponse.optString("expirationTime"));
				waitForPrice.setColor(oResponse.optString("color"));
				waitForPrice.setBuyTime(oResponse.optString("buyTime"));
				waitForPrice.setUserMobile(oResponse.optString("userMobile"));
				waitForPrice.setUserAccountId(oResponse.optString("userAccountId"));
				waitForPrice.setCarDesignId(oResponse.optString("carDesignId"));
				waitForPrice.setBuyMode(oResponse.optString("buyMode"));
				// 转成待报价页面
				Intent intent = new Intent(this, WaitForPriceActivity.class);
				intent.putExtra("billId", waitForPrice.getId());
				intent.putExtra("pictureUrlStr", pictureUrlStr);
				intent.putExtra("carBrandStr", carBrandStr);
				intent.putExtra("carTypeStr", carTypeStr);
				intent.putExtra("createTime", waitForPrice.getCreateTime());
				intent.putExtra("color", waitForPrice.getColor());
				intent.putExtra("expirationTime", waitForPrice.getExpirationTime());
				intent.putExtra("buyTime", waitForPrice.getBuyTime());
				intent.putExtra("buyMode", waitForPrice.getBuyMode());
				intent.putExtra("licenseCityName", waitForPrice.getLicenseCityName());
				intent.putExtra("carCityName", waitForPrice.getCarCityName());
				intent.putExtra("remark", remark);
				startActivity(intent);
			}else{
				Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		//数据加载框消失
		dialog.dismiss();
		// Any transport failure shows the same toast as a non-200 reply, after the loading dialog
		// is closed.
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
	
	//为了判断应用当前是否显示
		@Override
		protected void onResume() {
			super.onResume();
			// The shared flag is true only while this screen is in the foreground, and onPause
			// clears it.
			Constants.APPSHOWED = true;
		}
		@Override
		protected void onPause() {
			super.onPause();
			Constants.APPSHOWED = false;
		}
}
