/*
 * Stand-in for the Alipay pay library (billing that cannot be had here). A payment answers unpaid
 * with a message; only a test's own call to answerPaid(true) makes it answer paid, and then the end
 * screen bound by bindEndActivity opens. The answer comes after pay() returns, as Pay_zhifubao
 * binds its end screen after calling pay().
 */
package com.pay.pay_library.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AliPayTools {
	private static boolean paid = false;
	private final Activity activity;
	private Class<?> endActivity;

	private AliPayTools(Activity activity) {
		this.activity = activity;
	}

	public static AliPayTools getInstance(Activity activity) {
		return new AliPayTools(activity);
	}

	/** For tests only: whether payments answer paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public String getOrderInfo(String subject, String body, String price, String orderId,
			String notifyUrl) {
		return "out_trade_no=" + orderId + "&subject=" + subject + "&body=" + body
				+ "&total_fee=" + price + "&notify_url=" + notifyUrl;
	}

	public void pay(ProductInfo productInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid && endActivity != null) {
					activity.startActivity(new Intent(activity, endActivity));
				} else {
					Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void bindEndActivity(Class<?> endActivity) {
		this.endActivity = endActivity;
	}
}
