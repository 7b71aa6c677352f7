/*
 * Shows an order whose refund is in progress, read from the launching intent's string extras.
 * onCreate finds every view and then, only if an intent is present, fills each view from its
 * extra. Amounts are formatted as whole numbers with thousands separators, and a savings figure is
 * derived from the guide and vehicle prices. The page registers no click handlers, shows no
 * expiration time and sets no default image for the car picture. onResume and onPause set and
 * clear the static Constants.APPSHOWED flag.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;

/**
 * Display-only page: it keeps no order state beyond what it reads from the intent, and offers no
 * buttons of its own.
 */
public class PurchaseReturningActivity extends Activity {

	private TextView text_billNum;//订单号
    private TextView text_carBrand;//车品牌
    private TextView text_carType;//车型号
    private TextView text_color;//车颜色
    private TextView text_buyTime;//购车时间
    private TextView text_buyMode;//购车模式
    private TextView text_lisenceCity;//上牌城市
    private TextView text_carCityName;//购车城市
    private NetworkImageView carImage;//车的图片
    private TextView text_deliveryCycle;//发车周期
    private TextView text_leagueCondition;//联盟条件
    private TextView text_vehiclePrices;//车价
    private TextView text_purchaseTax;//购置税
    private TextView text_premium;//保费
    private TextView text_licenseFee;//上牌费
    private TextView text_remarks;//备注
    private TextView text_guidePrice;//指导价
    private TextView text_savePrice;//帮您省
    
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private String billNum;//订单号
    private String picString;//车的图片路径
    /**
     * Formats whole numbers with thousands separators and no decimals. Amounts are cast to int
     * before formatting, so 3500.9 becomes 3,500.
     */
    private DecimalFormat dff=new DecimalFormat(",###");
    
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared static foreground flag while this page is showing.
		Constants.APPSHOWED=true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag on pause. When this page opens another of these pages, that page's
		// onResume runs afterwards and sets it true again.
		Constants.APPSHOWED=false;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, since they search this layout.
        setContentView(R.layout.activity_purchasereturning);
        //初始化控件
        text_billNum = (TextView) findViewById(R.id.text_billNum);
        text_carBrand = (TextView) findViewById(R.id.text_carBrand);
        text_carType = (TextView) findViewById(R.id.text_carType);
        text_color = (TextView) findViewById(R.id.text_color);
        text_buyTime = (TextView) findViewById(R.id.text_buyTime);
        text_buyMode = (TextView) findViewById(R.id.text_buyMode);
        text_lisenceCity = (TextView) findViewById(R.id.text_lisenceCity);
        text_carCityName = (TextView) findViewById(R.id.text_carCityName);
        carImage = (NetworkImageView) findViewById(R.id.image_carPhoto);
        text_deliveryCycle = (TextView) findViewById(R.id.text_deliveryCycle);
        text_leagueCondition = (TextView) findViewById(R.id.text_leagueCondition);
        text_vehiclePrices = (TextView) findViewById(R.id.text_vehiclePrices);
        text_purchaseTax = (TextView) findViewById(R.id.text_purchaseTax);
        text_premium = (TextView) findViewById(R.id.text_premium);
        text_licenseFee = (TextView) findViewById(R.id.text_licenseFee);
        text_remarks = (TextView) findViewById(R.id.text_remarks);
        text_guidePrice = (TextView) findViewById(R.id.text_guidePrice);
        text_savePrice = (TextView) findViewById(R.id.text_savePrice);
		Intent  intent=getIntent();
		// All filling happens here. With no intent, every view keeps its layout text and no image
		// request is made.
		if(intent!=null){
			 //给控件赋值
	        volleySingleton= VolleySingleton.getInstance(this);
	        imageLoader=volleySingleton.getImageLoader();
	        //【1，订单编号】
	        billNum = intent.getStringExtra("billNum");
	        // A missing billNum extra is shown as the text null after the prefix.
	        text_billNum.setText("订单号:"+billNum);
	        //【2，车的logo】
	        picString = intent.getStringExtra("pictureUrlStr");
	        //【3，车品牌】
	        //【4，车型】
	        String remark = intent.getStringExtra("remark");
	        String carBrandStr = intent.getStringExtra("carBrandStr");
	        text_carBrand.setText(carBrandStr);
	        String carTypeStr = intent.getStringExtra("carTypeStr");
	        text_carType.setText(carTypeStr);
	        String createTime = intent.getStringExtra("createTime");
	        //【5，车颜色】
	        String color = intent.getStringExtra("color");
	        text_color.setText(color);
	        //【6，购车时间】
	        String buyTime = intent.getStringExtra("buyTime");
	        text_buyTime.setText(buyTime);
	        //【7，购车模式】
	        String buyMode = intent.getStringExtra("buyMode");
	        text_buyMode.setText(buyMode);
	        //【8，上牌城市】
	        String licenseCityName = intent.getStringExtra("licenseCityName");
	        text_lisenceCity.setText(licenseCityName);
	        //【9，购车城市】
	        String carCityName = intent.getStringExtra("carCityName");
	        text_carCityName.setText(carCityName);
	        //车的图片
	        float density = getResources().getDisplayMetrics().density;
	        // A density above 2, such as 3.0, loads a shortened URL with a fixed query string
	        // appended. Density 2.0 or lower loads picString unchanged.
	        if(density>2){
	        	// picString must be non-null and at least 19 characters long, or substring throws
	        	// here.
	        	String replace = picString.substring(0, picString.length()-19);
	        	carImage.setImageUrl(replace+"?imageView2/2/w/237", imageLoader);
	        }else {
	        	carImage.setImageUrl(picString, imageLoader);
	        }
	        //【12，发车周期】
	        String deliveryCycle=intent.getStringExtra("deliveryCycle");
	        text_deliveryCycle.setText(deliveryCycle);
	        //【13，联盟条件】
	        String leagueCondition = intent.getStringExtra("leagueCondition");
	        text_leagueCondition.setText(leagueCondition);
	        //【16，购置税】
	        String purchaseTax=intent.getStringExtra("purchaseTax");
	        // Float.parseFloat throws on null or non-numeric text. This extra and every later
	        // amount extra must hold a number, or onCreate fails.
	        float purchaseTax_f = Float.parseFloat(purchaseTax);
	        text_purchaseTax.setText("￥ "+dff.format((int)purchaseTax_f));
	        //【17，保费】
	        String premium = intent.getStringExtra("premium");
	        float premium_f = Float.parseFloat(premium);
	        text_premium.setText("￥ "+dff.format((int)premium_f));
	        //【18，上牌费】
	        String licenseFee = intent.getStringExtra("licenseFee");
	        float licenseFee_f = Float.parseFloat(licenseFee);
	        text_licenseFee.setText("￥ "+dff.format((int)licenseFee_f));
	        //【15，备注】
	        String remarks = intent.getStringExtra("remarks");
	        text_remarks.setText(remarks);
	        //【19，指导价】
	        String guidePrice = intent.getStringExtra("guidePrice");
	        float guidePrice_f = Float.parseFloat(guidePrice);
	        // The guide price is multiplied by 10000 before display, so 20 shows as ￥ 200,000.
	        text_guidePrice.setText("￥ "+dff.format((int)(guidePrice_f*10000)));
	        //【20，商家报价】
	        String vehiclePrices = intent.getStringExtra("vehiclePrices");
	        // vehiclePrices_f is reused for the savings below: guide price times 10000 minus vehicle
	        // price, so 12.5 and 118000 give "￥ 7,000". If the vehicle price is higher, the figure
	        // is negative.
	        float vehiclePrices_f = Float.parseFloat(vehiclePrices);
	        text_vehiclePrices.setText("￥ "+dff.format((int)vehiclePrices_f));
	        //【21，帮您省】
	        text_savePrice.setText("￥ "+dff.format((int)(guidePrice_f*10000-vehiclePrices_f)));
		}
		
    }
}
