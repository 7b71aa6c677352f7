/*
 * Does the same payment flow as Pay_zhifubao but for a special-price car. It inflates its own
 * layout, labels the product 特价车, and binds SpecialBillFinishActivity as the end activity. The
 * price still comes from Constants.MONEY, and the bill number comes from the launching intent.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pay.pay_library.alipay.AliPayTools;
import com.pay.pay_library.alipay.ProductInfo;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

public class Pay_zhifubaoTejia extends Activity {
	private ProductInfo productInfo;
	private String billNum;
	private TextView product_price;
	private String callBackUrl = "http://203.0.113.10:8089/shop/alipay/callback";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymain_tejia);
		product_price = (TextView) findViewById(R.id.product_price);
		product_price.setText("￥"+Constants.MONEY+"元");
		Intent intent = getIntent();
		if (intent != null) {
			// This extra is overwritten in payClick; only billNum is used from the intent.
			productInfo = (ProductInfo) intent.getSerializableExtra("productInfo");
			billNum = intent.getStringExtra("billNum");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Constants.APPSHOWED = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	/** 立刻开通点击事件 **/
	public void payClick(View view){
		AliPayTools temp = AliPayTools.getInstance(Pay_zhifubaoTejia.this);
		String orderName = "汽车商城";
		String productName = "特价车";
        productInfo = new ProductInfo();
        productInfo.setPrice(Constants.MONEY);
        productInfo.setProductDescription(productName);
        productInfo.setProductName(orderName);
        productInfo.setOrderGroupId(billNum);
        productInfo.setCallBackUrl(callBackUrl);
        temp.getOrderInfo(productInfo.getProductName(), productInfo.getProductDescription(), productInfo.getPrice()+"", productInfo.getOrderGroupId(),callBackUrl);
        temp.pay(productInfo);
        // This is the only step besides the layout and product name that differs from the regular
        // payment screen.
        temp.bindEndActivity(SpecialBillFinishActivity.class);
	}
	/** 取消点击事件 **/
	public void cancelClick(View view){
		finish();
	}
}
