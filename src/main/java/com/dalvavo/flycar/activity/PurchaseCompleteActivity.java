/*
 * Shows a finished purchase-on-behalf order and lets the user go back to the order list or start a
 * refund. Every displayed field comes from the private preferences file car_pref, not from the
 * launching intent. onCreate opens the preferences before calling initId, because initId both
 * finds the views and fills them from the stored values. Only after that does onCreate read the
 * intent's state extra, which relabels or disables the refund button. onClick sends back presses
 * to onBackPressed and passes the stored order number to ReturnMoneyActivity, while onResume and
 * onPause set and clear the static flag Constants.APPSHOWED.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.DecimalFormat;

//代购完结页面
public class PurchaseCompleteActivity extends Activity implements View.OnClickListener {

    private Button btn_back;
    private Button btn_returnMoney;
    private TextView text_billNum;//订单号
    private TextView text_carBrand;//车品牌
    private TextView text_carType;//车型号
    private TextView text_color;//车颜色
    private TextView text_buyTime;//购车时间
    private TextView text_buyMode;//购车模式
    private TextView text_lisenceCity;//上牌城市
    private TextView text_carCityName;//购车城市
    private NetworkImageView carImage;//车的图片
    private ImageView image_zheng;
    private TextView yuji;//预计货期
    private TextView guoqi;//过期时间
    private TextView text_deliveryCycle;//发车周期
    private TextView text_leagueCondition;//联盟条件
    private TextView text_vehiclePrices;//车价
    private TextView text_purchaseTax;//购置税
    private TextView text_premium;//保费
    private TextView text_licenseFee;//上牌费
    private TextView text_remarks;//备注
    private TextView text_guidePrice;//指导价
    private TextView text_savePrice;//帮您省
    /**
     * Copied from the intent's state extra. It is 0 when the extra is absent. Only 2 and 3 change
     * the refund button, and 2 also makes onClick ignore refund clicks.
     */
    private int state = 0;//订单状态

    private SharedPreferences sp;//配置文件
    /**
     * Name of the preferences file that the order details are read from. It is opened in private
     * mode in onCreate.
     */
    private String CAR_PRE = "car_pref";

    /**
     * Read from the stored key billNum and later passed to the refund page. If the key is missing
     * it stays null, and the label then shows the text null.
     */
    private String billNum;//订单号
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    /**
     * Stored image URL. On screens denser than 2 its last 19 characters are cut off before use, so
     * there it must be non-null and at least that long, or substring throws.
     */
    private String picString;//车的图片路径
    /**
     * Groups whole numbers by thousands with no decimals, so 125000 becomes 125,000. Every amount
     * is cast to int first, which truncates: 1234.9 shows as 1,234.
     */
    private DecimalFormat dff=new DecimalFormat(",###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchasecomplete);
        //初始化sp
        sp = getSharedPreferences(CAR_PRE, MODE_PRIVATE);
        //初始化控件
        initId();
        // Looked up here rather than in initId. It only becomes visible when state is 2 or 3, and
        // otherwise keeps the layout's setting.
        image_zheng = (ImageView) findViewById(R.id.image_zheng);
        //接收Intent传递来的数据
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which matches neither branch below, so the refund button
            // keeps its layout text and stays clickable.
            state = intent.getIntExtra("state", 0);
            //2：退款中，不可再点；3：可重新退款
            if (state == 2) {
                image_zheng.setVisibility(View.VISIBLE);
                btn_returnMoney.setText("退款中");
                // This runs after initId has registered the click listener. setOnClickListener
                // makes a view clickable again, so setClickable(false) must come after it to take
                // effect.
                btn_returnMoney.setClickable(false);
            } else if (state == 3) {
                image_zheng.setVisibility(View.VISIBLE);
                // State 3 only relabels the button. It stays clickable, and onClick opens the
                // refund page as it does for state 0.
                btn_returnMoney.setText("重新退款");
            }
        }
    }

    //初始化控件
    private void initId() {
        // Finds every view and registers this activity as the click handler for both buttons. It
        // then fills the views from sp, so onCreate must open sp before calling this method.
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_returnMoney = (Button) findViewById(R.id.btn_returnMoney);
        text_billNum = (TextView) findViewById(R.id.text_billNum);
        text_carBrand = (TextView) findViewById(R.id.text_carBrand);
        text_carType = (TextView) findViewById(R.id.text_carType);
        text_color = (TextView) findViewById(R.id.text_color);
        text_buyTime = (TextView) findViewById(R.id.text_buyTime);
        text_buyMode = (TextView) findViewById(R.id.text_buyMode);
        text_lisenceCity = (TextView) findViewById(R.id.text_lisenceCity);
        text_carCityName = (TextView) findViewById(R.id.text_carCityName);
        carImage = (NetworkImageView) findViewById(R.id.image_carPhoto);
        yuji = (TextView) findViewById(R.id.yuji);
        guoqi = (TextView) findViewById(R.id.guoqi);
        text_deliveryCycle = (TextView) findViewById(R.id.text_deliveryCycle);
        text_leagueCondition = (TextView) findViewById(R.id.text_leagueCondition);
        text_vehiclePrices = (TextView) findViewById(R.id.text_vehiclePrices);
        text_purchaseTax = (TextView) findViewById(R.id.text_purchaseTax);
        text_premium = (TextView) findViewById(R.id.text_premium);
        text_licenseFee = (TextView) findViewById(R.id.text_licenseFee);
        text_remarks = (TextView) findViewById(R.id.text_remarks);
        text_guidePrice = (TextView) findViewById(R.id.text_guidePrice);
        text_savePrice = (TextView) findViewById(R.id.text_savePrice);
        btn_back.setOnClickListener(this);
        btn_returnMoney.setOnClickListener(this);

        //给控件赋值
        volleySingleton= VolleySingleton.getInstance(this);
        // Image loader taken from the Volley singleton; carImage uses it below to fetch the car
        // picture.
        imageLoader=volleySingleton.getImageLoader();
        //【1，订单编号】
        billNum = sp.getString("billNum", null);
        // String concatenation turns a missing billNum into the text 订单号:null instead of failing.
        text_billNum.setText("订单号:" + billNum);
        //【2，车的logo】
        picString = sp.getString("pictureUrlStr", null);
        //【3，车品牌】
        //【4，车型】
        sp.getString("remark", null);
        String carBrandStr = sp.getString("carBrandStr", null);
        text_carBrand.setText(carBrandStr);
        String carTypeStr = sp.getString("carTypeStr", null);
        text_carType.setText(carTypeStr);
        String createTime = sp.getString("createTime", null);
        //【5，车颜色】
        String color = sp.getString("color", null);
        text_color.setText(color);
        //【6，购车时间】
        String buyTime = sp.getString("buyTime", null);
        text_buyTime.setText(buyTime);
        //【7，购车模式】
        String buyMode = sp.getString("buyMode", null);
        text_buyMode.setText(buyMode);
        //【8，上牌城市】
        String licenseCityName = sp.getString("licenseCityName", null);
        text_lisenceCity.setText(licenseCityName);
        //【9，购车城市】
        String carCityName = sp.getString("carCityName", null);
        text_carCityName.setText(carCityName);
        //车的图片
        float density = getResources().getDisplayMetrics().density;
        // A density above 2, such as 3.0, loads the shortened URL with a fixed query string
        // appended. A density of 2.0 or lower loads the stored URL unchanged.
        if(density>2){
            String replace = picString.substring(0, picString.length()-19);
            carImage.setImageUrl(replace+"?imageView2/2/w/237", imageLoader);
        }else {
            carImage.setImageUrl(picString, imageLoader);
        }
        // Drawable resource that NetworkImageView uses as its default image for carImage.
        carImage.setDefaultImageResId(R.drawable.purchase_instead);
        //【10，预计货期】
        String deliveryCycle=sp.getString("deliveryCycle", null);
        // Putting the constant first makes a null deliveryCycle simply fail the test. Only the
        // exact text 预定 makes the yuji label visible.
        if("预定".equals(deliveryCycle)){
            yuji.setVisibility(View.VISIBLE);
        }
        //【11，过期】
        String expirationTime = sp.getString("expirationTime", null);
        // Shown exactly as stored. The payback page keeps only the first ten characters instead.
        guoqi.setText(expirationTime);
        //【12，发车周期】
        text_deliveryCycle.setText(deliveryCycle);
        //【13，联盟条件】
        String leagueCondition = sp.getString("leagueCondition", null);
        text_leagueCondition.setText(leagueCondition);
        String remarks = sp.getString("remarks", null);
        text_remarks.setText(remarks);
        //【16，购置税】
        String purchaseTax = sp.getString("purchaseTax", null);
        // Float.parseFloat throws on null or non-numeric text. This key and every later amount key
        // must therefore hold a number, or onCreate fails.
        float purchaseTax_f = Float.parseFloat(purchaseTax);
        text_purchaseTax.setText("￥ "+dff.format((int)purchaseTax_f));
        //【17，保费】
        String premium = sp.getString("premium", null);
        float premium_f = Float.parseFloat(premium);
        text_premium.setText("￥ "+dff.format((int)premium_f));
        //【18，上牌费】
        String licenseFee = sp.getString("licenseFee", null);
        float licenseFee_f = Float.parseFloat(licenseFee);
        text_licenseFee.setText("￥ "+dff.format((int)licenseFee_f));
        //【19，指导价】
        String guidePrice = sp.getString("guidePrice", null);
        float guidePrice_f = Float.parseFloat(guidePrice);
        // The stored guide price is multiplied by 10000 before display, so 12.5 becomes 125000 and
        // shows as ￥ 125,000.
        text_guidePrice.setText("￥ "+dff.format((int)(guidePrice_f*10000)));
        //【20，商家报价】
        String vehiclePrices = sp.getString("vehiclePrices", null);
        // vehiclePrices_f also feeds the savings below: guide price times 10000 minus vehicle price.
        // For example, 12.5 and 118000 give "￥ 7,000". A vehicle price above the guide price shows
        // a negative figure.
        float vehiclePrices_f = Float.parseFloat(vehiclePrices);
        text_vehiclePrices.setText("￥ "+dff.format((int)vehiclePrices_f));
        //【21，帮您省】
        text_savePrice.setText("￥ "+dff.format((int)(guidePrice_f*10000-vehiclePrices_f)));
    }

    /**
     * Dispatches on the clicked view's id. Both buttons were registered with this listener in
     * initId.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://退回页面
                onBackPressed();
                break;
            case R.id.btn_returnMoney://我要退款
                // State 2 means a refund is already in progress, so a click is ignored here even
                // if it reaches the listener.
                if(state != 2) {
                    Intent intent = new Intent(this, ReturnMoneyActivity.class);
                    // The order number travels under the extra key dingdanhao. finish then removes
                    // this page, so it is not left in the back stack behind the refund page.
                    intent.putExtra("dingdanhao",billNum);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Static flag shared with the other order pages; this page sets it true while it is in the
        // foreground.
        Constants.APPSHOWED=true;
    }

    protected void onPause() {
        super.onPause();
        // When one of these pages opens another, this onPause runs before the new page's onResume.
        // The flag therefore ends up true again.
        Constants.APPSHOWED=false;
    }

    /**
     * This does not call super: back opens the order list and finishes this page. btn_back also
     * goes through here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PurchaseOrderActivity.class));
        finish();
    }
}
