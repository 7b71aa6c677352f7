package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.PurchaseCarNeedsActivity;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.WaitForPriceActivity;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.MyListView;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SHA1;
import com.dalvavo.flycar.utils.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.FlycarServer;

/** Test help: the stand-in server at Constants.BASE_URL, accounts, orders, and a user's taps and waits. */
public final class Backend {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private Backend() {
	}

	/**
	 * Starts the stand-in server on the port of Constants.BASE_URL (once per JVM) and asks it once,
	 * so that its first answer to the app is not slowed by its start. The avatar file goes to a new
	 * path this machine can write (the app's is on the phone's sdcard). The queue that the test before
	 * left is stopped and dropped, so that a request it left in flight holds back none of this test's.
	 */
	public static void start() throws Exception {
		Field instance = VolleySingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		VolleySingleton old = (VolleySingleton) instance.get(null);
		if (old != null) {
			old.getRuquestQueue().stop();
			instance.set(null, null);
		}
		FlycarServer.start(new URL(Constants.BASE_URL).getPort());
		get("/system/version");
		File logo = new File(System.getProperty("java.io.tmpdir"), "userlogo" + System.nanoTime() + ".jpg");
		logo.deleteOnExit();
		Constants.USER_LOGO = logo.getPath();
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A GET of a path under BASE_URL, straight to the server (as the merchant side would). */
	public static JSONObject get(String path) throws Exception {
		return send(path, null);
	}

	/** A form POST of key, value pairs to a path under BASE_URL. */
	public static JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		return send(path, body.toString());
	}

	private static JSONObject send(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return new JSONObject(bytes.toString("UTF-8"));
		}
	}

	/** A new 11-digit phone number. */
	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** The last SMS code the server texted to the phone, as its owner reads it off the SMS. */
	public static String sms(String phone) throws Exception {
		int port = new URL(Constants.BASE_URL).getPort();
		waitFor(() -> FlycarServer.smsTo(port, phone) != null);
		return FlycarServer.smsTo(port, phone);
	}

	/** A new phone number, registered on the server with the password. */
	public static String newAccount(String password) throws Exception {
		String phone = newPhone();
		get("/account/sms?mobilePhone=" + phone + "&type=2");
		post("/account", "mobilePhone", phone, "code", SHA1.hex_sha1(password),
				"accountType", "2", "smsCode", sms(phone), "deviceToken", "null");
		return phone;
	}

	/** Logs a new account in through LoginActivity, as a user would; returns its phone. */
	public static String logIn() throws Exception {
		String phone = newAccount("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_userNum, phone);
		type(login, R.id.edit_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> sp().getBoolean("isLogin", false));
		return phone;
	}

	/** Starts the app anew, as a new process would (the account only in "sp"), and opens 我的. */
	public static HomeActivity restart() throws Exception {
		Field instance = UserInfo.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.btn_myCar);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The app's "sp" preferences. */
	public static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE);
	}

	/** An inquiry for design 3011 posted straight to the server, as the inquiry screens would; returns its id. */
	public static String newOrder() throws Exception {
		JSONObject reply = post("/order", "token", UserInfo.getInstance().getToken(),
				"carDesignId", "3011", "color", "红色", "buyTime", "一个月内", "buyMode", "全款",
				"userCityName", "110100", "licenseCityName", "北京", "carCityName", "天津", "remark", "要天窗");
		return reply.getJSONObject("body").getString("id");
	}

	/** The server's copy of one of the user's orders. */
	public static JSONObject order(String id) throws Exception {
		JSONArray all = get("/orders?token=" + UserInfo.getInstance().getToken() + "&current=1&pageSize=2000")
				.getJSONArray("body");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no order " + id);
	}

	/** The user's special orders on the server, newest first. */
	public static JSONArray specialOrders() throws Exception {
		return get("/order/special/list?token=" + UserInfo.getInstance().getToken()).getJSONArray("body");
	}

	/** The guide price, special price and saving of special car 2 (本田 思域), as its screens show them. */
	public static void assertPrices(Activity screen) {
		assertEquals("￥13.99万", text(screen, R.id.text_zhidao));
		assertEquals("￥12.80万", text(screen, R.id.text_tejia));
		assertEquals("￥1.19万", text(screen, R.id.text_lisheng));
	}

	/** Moves an order ("order") or a special order ("special") to a state on the server's merchant route. */
	public static void merchant(String kind, String id, String state) throws Exception {
		JSONObject reply = get("/merchant/" + kind + "/" + id + "/state?state=" + URLEncoder.encode(state, "UTF-8"));
		assertEquals(reply.toString(), "200", reply.getString("code"));
	}

	/** Clicks a view of an activity. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The latest toast, once the main looper has run. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity an activity started, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent the activity started next, which must open the given screen. */
	public static Intent next(Activity from, Class<?> screen) {
		Intent intent = started(from);
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen an intent names, through its whole start. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** Hands the finished screen's result to the one that started it. */
	public static void answer(Activity from, Activity to, Intent request) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps a list row as a user would (the row's view as laid out). */
	public static void clickRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Picks colour, time and mode by index and asks; returns the WaitForPriceActivity it opens. */
	public static WaitForPriceActivity ask(PurchaseCarNeedsActivity needs, int colour, int time, int mode)
			throws Exception {
		pick(needs, R.id.layout_colorChoose, R.id.layout_forScrollColor, colour);
		pick(needs, R.id.layout_timeChoose, R.id.layout_forScrollTime, time);
		pick(needs, R.id.layout_methodChoose, R.id.layout_forScrollMethod, mode);
		click(needs, R.id.btn_askForPrice);
		waitFor(() -> shadowOf(needs).peekNextStartedActivity() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		return open(next(needs, WaitForPriceActivity.class));
	}

	/** Opens a picker of the needs screen and taps its choice of that index. */
	public static void pick(Activity needs, int row, int strip, int index) {
		click(needs, row);
		assertTrue(((View) needs.findViewById(strip).getParent()).isShown());
		((ViewGroup) needs.findViewById(strip)).getChildAt(index).performClick();
	}

	/** Opens the order list from the bills tab of the home screen, as a logged-in user would. */
	public static PurchaseOrderActivity openOrders(int rows) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_carBills).performClick();
		Fragment bills = home.getSupportFragmentManager().getFragments().get(2);
		waitFor(() -> bills.isVisible());
		bills.getView().findViewById(R.id.purchaseData).performClick();
		PurchaseOrderActivity orders = open(next(home, PurchaseOrderActivity.class));
		waitForRows(orders, rows);
		return orders;
	}

	public static void waitForRows(PurchaseOrderActivity orders, int rows) throws Exception {
		MyListView list = (MyListView) orders.findViewById(R.id.list_purchaseOrders);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
	}

	/** A row of the order list (1 is the first order, below the refresh header). */
	public static View row(Activity orders, int position) {
		MyListView list = (MyListView) orders.findViewById(R.id.list_purchaseOrders);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row of the order list and returns the screen it started. */
	public static Intent tap(Activity orders, int position) {
		MyListView list = (MyListView) orders.findViewById(R.id.list_purchaseOrders);
		list.performItemClick(row(orders, position), position, position);
		return started(orders);
	}
}
