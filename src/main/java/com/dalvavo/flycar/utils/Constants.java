/*
 * Holds mutable static settings shared across the app: server endpoints built on BASE_URL, storage
 * paths, a service number and the APPSHOWED flag that ConnectionChangeReceiver checks before
 * prompting. Every value is computed once when the class loads, so the derived URLs keep whatever
 * BASE_URL held at that moment.
 */
package com.dalvavo.flycar.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class Constants {
	public static int MONEY = 2000;

	 /**
	  * Taken from the flycar.baseUrl system property at class load, falling back to the literal
	  * default; reassigning BASE_URL afterwards leaves the URLs below unchanged.
	  */
	 public static String BASE_URL = System.getProperty("flycar.baseUrl",
			 "https://203.0.113.1:8089/laoyugouche");
	 /**
	  * Has two %s slots for String.format-style filling, the trade number first and the phone
	  * second.
	  */
	 public static String CALLBACK = BASE_URL +
	 "/alipay/callback1?out_trade_no=%s&phone=%s";
	public static String ADV_HOME = BASE_URL
			+ "/advert/main_android_1080_1920";
	public static String ADV_LEAD = BASE_URL + "/lead1.png";
	public static String CAR_BRAND_NEW = BASE_URL
			+ "/brands/new";
	public static String CAR_BRAND_USED = BASE_URL
			+ "/brands/used";
	public static String USER_SMSCODE = BASE_URL
			+ "/account/sms?mobilePhone=%s" + "&type=2";
	public static String USER_REGISTER = BASE_URL + "/account";
	/**
	 * Three %s slots are filled in order: mobile phone, code, then device token.
	 */
	public static String USER_LOGIN = BASE_URL
			+ "/account?mobilePhone=%s&code=%s&deviceToken=%s";
	public static String RESET_PASSWORD = BASE_URL
			+ "/account/reset";
	public static String APP_VERSION = BASE_URL
			+ "/system/version";
	public static String CAR_TYPE = BASE_URL + "/brands/";
	public static String CAR_DETAIL = BASE_URL + "/models/";
	public static String CITYS = BASE_URL + "/cityList";
	public static String INQUIRY = BASE_URL + "/order";
	public static String BILLS = BASE_URL + "/orders";
	public static String BILLS_CANCEL = BASE_URL + "/order/";// +orderId;
	public static String WISHCAR_ADD = BASE_URL
			+ "/carcollect/add";
	public static String WISHCAR_QUERY = BASE_URL
			+ "/carcollects";
	public static String WISHCAR_DEL = BASE_URL
			+ "/carcollect/delete/";// +userId;
	public static String PUBLISHCAR = BASE_URL
			+ "/statistic/toporder";
	public static String SPECIALCAR = BASE_URL + "/special/1";// 特价车
	public static String SPECIALDETAILS = BASE_URL
			+ "/special/";// 特价车详情
	public static String SPECIALCARSUB = BASE_URL
			+ "/order/special";
	public static String SPECIALCARBILLS = BASE_URL
			+ "/order/special/list";// 特价车订单
	public static String FEE_BACK = BASE_URL
			+ "/refund/request";

	public static String HAND_USERINFO = BASE_URL
			+ "/order/addUserInfo";

	public static String SERVICE = "4000000000";

	@SuppressLint("SdCardPath")
	public static String USER_LOGO = "/sdcard/laoyugouche/userlogo.jpg";
	/**
	 * Resolved from the external storage directory once at class load, unlike USER_LOGO, which is
	 * a literal /sdcard path.
	 */
	public static String START = Environment.getExternalStorageDirectory()
			.getPath() + "/laoyu";

	public static String CHANGE_INFO = BASE_URL
			+ "/accounts/";

	public static String FEED_BACK = BASE_URL + "/feedback";

	public static String NOTICE = BASE_URL + "/notices";

	public static String IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "Laoyugouche"
			+ File.separator + "images";

	/**
	 * Starts false, so ConnectionChangeReceiver raises no dialog until other code sets it to true.
	 */
	public static boolean APPSHOWED = false;

}
