/*
 * Read-only detail view of a finished order: every value comes from the launching Intent's string
 * extras and is written once into the layout in onCreate, and nothing is sent back. Money fields
 * arrive as decimal strings, are parsed to float, truncated to int and grouped with thousands
 * separators. The guide price is multiplied by 10000 before it is displayed and before the saving
 * is computed against the vehicle price. The car picture loads through the ImageLoader of
 * VolleySingleton, with a different URL on high-density screens.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;

/**
 * 已完成订单，发起约定，下单
 *
 */
public class FinishDatingActivity extends Activity {

	private TextView text_billNum;
	private String billNum;
	private TextView text_carBrand;
	private TextView text_carType;
	private TextView text_color;
	private TextView text_buyTime;
	private TextView text_buyMode;
	private TextView text_lisenceCity;
	private TextView text_carCityName;
	private NetworkImageView carImage;
	private String picString;
	private TextView text_deliveryCycle;
	private TextView text_leagueCondition;
	private TextView text_purchaseTax;
	private TextView text_premium;
	private TextView text_licenseFee;
	private TextView text_remarks;
	private TextView text_guidePrice;
	private TextView text_vehiclePrices;
	private TextView text_savePrice;
	private TextView guoqi;
	private Button btn_back;
	/**
	 * Groups digits with commas and shows no fraction digits, e.g. 125000 formats as "125,000".
	 */
	private DecimalFormat dff = new DecimalFormat(",###");
	private VolleySingleton volleySingleton;
	private ImageLoader imageLoader;

	@Override
	protected void onResume() {
		super.onResume();
		// Shared foreground flag, set here and cleared in onPause.
		Constants.APPSHOWED=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED=false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finishdating);
		
		text_billNum = (TextView) findViewById(R.id.text_billNum);	//订单号
		text_carBrand = (TextView) findViewById(R.id.text_carBrand);//名称、指定
		text_carType = (TextView) findViewById(R.id.text_carType);//款式
		text_color = (TextView) findViewById(R.id.text_color);	//颜色
		text_buyTime = (TextView) findViewById(R.id.text_buyTime);	//购车时间
		text_buyMode = (TextView) findViewById(R.id.text_buyMode); //购车方式
		text_lisenceCity = (TextView) findViewById(R.id.text_lisenceCity); //上牌城市
		text_carCityName = (TextView) findViewById(R.id.text_carCityName);	//车源城市，订单城市
		carImage = (NetworkImageView) findViewById(R.id.image_carPhoto);	//车图片
		text_deliveryCycle = (TextView) findViewById(R.id.text_deliveryCycle);	//交车周期
		text_leagueCondition = (TextView) findViewById(R.id.text_leagueCondition);	//联盟
		text_vehiclePrices = (TextView) findViewById(R.id.text_vehiclePrices);	//车价
		text_purchaseTax = (TextView) findViewById(R.id.text_purchaseTax);	//购置税
		text_premium = (TextView) findViewById(R.id.text_premium);	//保费
		text_licenseFee = (TextView) findViewById(R.id.text_licenseFee);	//上牌费
		text_remarks = (TextView) findViewById(R.id.text_remarks);	//订车说明
		text_guidePrice = (TextView) findViewById(R.id.text_guidePrice);	//原价
		text_savePrice = (TextView) findViewById(R.id.text_savePrice);	//节省
		guoqi = (TextView) findViewById(R.id.guoqi);	//约定时间
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FinishDatingActivity.this.onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		// Every extra is read inside this branch; a null Intent leaves all fields with their
		// layout text.
		if (intent != null) {
			volleySingleton = VolleySingleton.getInstance(this);
			imageLoader = volleySingleton.getImageLoader();
			//约定截止日期
			String guoqiString = intent.getStringExtra("expirationTime");
			// Keeps the first ten characters of the expiration time. The extra must be present and
			// at least ten characters long, or substring throws.
			guoqi.setText(guoqiString.substring(0, 10));
			
			//订单号
			billNum = intent.getStringExtra("billNum");
			text_billNum.setText("订单号:"+billNum);
			//图片url
			picString = intent.getStringExtra("pictureUrlStr");
			//订单说明
			intent.getStringExtra("remark");
			//名称
			text_carBrand.setText(intent.getStringExtra("carBrandStr"));
			//款式
			text_carType.setText(intent.getStringExtra("carTypeStr"));
			//约定开始日期
			intent.getStringExtra("createTime");
			//颜色
			text_color.setText(intent.getStringExtra("color"));
			//购车时间
			text_buyTime.setText(intent.getStringExtra("buyTime"));
			//购车方式
			text_buyMode.setText(intent.getStringExtra("buyMode"));
			//上牌城市
			text_lisenceCity.setText(intent.getStringExtra("licenseCityName"));
			//车源城市
			text_carCityName.setText(intent.getStringExtra("carCityName"));
			
			// On screens with density above 2, the last 19 characters of pictureUrlStr are cut off
			// and a fixed query suffix is appended. Other screens use the URL unchanged. A picture
			// URL shorter than 19 characters throws here.
			float density = getResources().getDisplayMetrics().density;
			if(density > 2){
				String picStringDele = picString.substring(0, picString.length()-19);
				carImage.setImageUrl(picStringDele+"?imageView2/2/w/237", imageLoader);
			}else{
				carImage.setImageUrl(picString, imageLoader);
			}
			carImage.setDefaultImageResId(R.drawable.purchase_instead);
			//交车周期
			text_deliveryCycle.setText(intent.getStringExtra("deliveryCycle"));
			//联盟
			text_leagueCondition.setText(intent.getStringExtra("leagueCondition"));
			//购置税
			String purchaseTax = intent.getStringExtra("purchaseTax");
			// Float.parseFloat throws on a missing or non-numeric extra, and the (int) cast then
			// truncates toward zero, e.g. "3456.78" shows as "￥ 3,456". The premium, licence fee
			// and vehicle price below go through the same steps.
			float purchaseTax_f = Float.parseFloat(purchaseTax);
			text_purchaseTax.setText("￥ " + dff.format((int)purchaseTax_f));
			//保费
			String premium = intent.getStringExtra("premium");
			float premium_f = Float.parseFloat(premium);
			text_premium.setText("￥ " + dff.format((int)premium_f));
			//上牌费
			String licenseFee = intent.getStringExtra("licenseFee");
			float licenseFee_f = Float.parseFloat(licenseFee);
			text_licenseFee.setText("￥ " + dff.format((int)licenseFee_f));
			//备注
			text_remarks.setText(intent.getStringExtra("remarks"));
			//全款现金参考价
			String guidePrice = intent.getStringExtra("guidePrice");
			float guidePrice_f = Float.parseFloat(guidePrice);
			// The guide price is scaled by 10000 before truncation, e.g. "12.5" becomes 125000 and
			// shows "￥ 125,000".
			text_guidePrice.setText("￥ " + dff.format((int)(guidePrice_f*10000)));
			//车价
			String vehiclePrices = intent.getStringExtra("vehiclePrices");
			// The vehicle price is used unscaled and also feeds the saving. With guide price 12.5
			// and vehicle price 118000, the saving is 125000 - 118000 = 7000, shown as "￥ 7,000".
			// A vehicle price above the scaled guide price gives a negative saving.
			float vehiclePrices_f = Float.parseFloat(vehiclePrices);
			text_vehiclePrices.setText("￥ " + dff.format((int)vehiclePrices_f));
			//省钱
			text_savePrice.setText("￥ "+ dff.format((int)(guidePrice_f*10000 - vehiclePrices_f)));
		}
		
		
	}

	
	
}
