package com.dalvavo.flycar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.utils.Constants;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.FlycarServer;

/** Test help: the stand-in server at Constants.BASE_URL, accounts, and waiting for Volley. */
public final class Backend {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private Backend() {
	}

	/**
	 * Starts the stand-in server on the port of Constants.BASE_URL (once per JVM) and asks it once,
	 * so that its first answer to the app is not slowed by its start.
	 */
	public static void start() throws Exception {
		FlycarServer.start(new URL(Constants.BASE_URL).getPort());
		get("/system/version");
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

	/** A new 11-digit phone number, registered on the server with the password. */
	public static String newAccount(String password) throws Exception {
		String phone = "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
		String sms = get("/account/sms?mobilePhone=" + phone + "&type=2").getJSONObject("body")
				.getString("smsCode");
		post("/account", "mobilePhone", phone, "code", com.dalvavo.flycar.utils.SHA1.hex_sha1(password),
				"accountType", "2", "smsCode", sms, "deviceToken", "null");
		return phone;
	}

	/** Logs a new account in through LoginActivity, as a user would; returns its phone. */
	public static String logIn() throws Exception {
		String phone = newAccount("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_userNum)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE)
				.getBoolean("isLogin", false));
		return phone;
	}

	/** Clicks a view of an activity. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** The next activity an activity started, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
