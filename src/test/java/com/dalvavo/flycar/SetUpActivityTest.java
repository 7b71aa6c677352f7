/*
 * Robolectric tests drive the settings screen, the feedback form, the about page, the service
 * centre, the buying-process tabs and the dialog activity, each against a backend reset by
 * Backend.start before every test. A test builds an activity and clicks views through Backend
 * helpers. It then takes the intent the activity started with next and builds that screen with
 * open, asserting texts, result codes, shared preferences and files. Asynchronous answers are
 * awaited with Backend.waitFor, or by idling the main looper, before anything is asserted. The
 * flycar.version system property is set only inside try blocks and cleared in finally, so other
 * tests see the default version.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.next;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.sp;
import static com.dalvavo.flycar.Backend.text;
import static com.dalvavo.flycar.Backend.toast;
import static com.dalvavo.flycar.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.dalvavo.flycar.activity.AboutUsActivity;
import com.dalvavo.flycar.activity.CarbuyingProcess;
import com.dalvavo.flycar.activity.DialogActivity;
import com.dalvavo.flycar.activity.FeedBackActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LaoyuClubActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.ServiceActivity;
import com.dalvavo.flycar.activity.SetUpActivity;
import com.dalvavo.flycar.activity.WebViewActivity;
import com.dalvavo.flycar.fragment.CarbuyingProcess_Yikoujia;
import com.dalvavo.flycar.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Settings, feedback, about and agreements, the service centre and the dialog screen. */
@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the state Backend.start sets up rather
		// than from whatever an earlier test left.
		Backend.start();
	}

	@Test
	public void settingsChecksTheVersionAndLogsOut() throws Exception {
		// The returned phone number is kept to check later that the login screen still shows it
		// after logout.
		String phone = Backend.logIn();
		// The avatar file is created so that logout can be seen deleting it; createNewFile returns
		// false if the file already exists, so a leftover file also fails here.
		assertTrue(new File(Constants.USER_LOGO).createNewFile());
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		// With no flycar.version property set, the version check compares against 1.0 and reports
		// the app as current.
		assertEquals("V 1.0", text(setUp, R.id.text_version));
		Backend.click(setUp, R.id.relative_versionUpdate);
		// The version check answers asynchronously, so the toast is polled until it matches
		// instead of being read at once.
		Backend.waitFor(() -> "当前版本已为最新版本".equals(toast()));

		// Reporting 1.1 makes the check find a newer release; the finally clears the property even
		// if waitFor fails.
		System.setProperty("flycar.version", "1.1");
		try {
			Backend.click(setUp, R.id.relative_versionUpdate);
			Backend.waitFor(() -> shadowOf(setUp).peekNextStartedActivity() != null);
		} finally {
			System.clearProperty("flycar.version");
		}
		Intent update = next(setUp, DialogActivity.class);
		// The default of 0 makes a missing msgType extra fail here, while 4 is the value this
		// update path sends.
		assertEquals(4, update.getIntExtra("msgType", 0));
		DialogActivity dialog = open(update);
		assertEquals("发现新版本", text(dialog, R.id.text_dialog_message));
		assertEquals("去更新", text(dialog, R.id.btn_dialog_positive));
		Backend.click(dialog, R.id.btn_dialog_positive);
		// Confirming the update finishes the dialog with result code 100 for the screen that
		// started it.
		assertEquals(100, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());

		Backend.click(setUp, R.id.btn_logOut);
		// The logout confirmation is a plain Dialog rather than an activity, so it is read from
		// ShadowDialog and searched through its window's decor view.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗?", text(confirm.getWindow().getDecorView(), R.id.text_dialog_message));
		confirm.findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(setUp.isFinishing());
		// The default of true means a missing isLogin key would fail; logout must write false.
		assertFalse(sp().getBoolean("isLogin", true));
		assertFalse(new File(Constants.USER_LOGO).exists());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logout keeps the phone number, so a fresh login screen shows it prefilled.
		assertEquals(phone, text(login, R.id.edit_userNum));
		SetUpActivity loggedOut = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		// Built after logout, the settings screen hides its logout button.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.btn_logOut).getVisibility());
	}

	@Test
	public void feedbackCountsAndReachesTheServer() throws Exception {
		Backend.logIn();
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		Backend.click(setUp, R.id.btn_feedback);
		FeedBackActivity feedback = open(next(setUp, FeedBackActivity.class));
		type(feedback, R.id.edit_feedBack, "希望多些特价车");
		// The counter shows characters left: the seven characters typed leave 193, so it counts
		// down from 200.
		assertEquals("193", text(feedback, R.id.text_editCount));
		// The NetworkDispatcher thread count is taken before the submit so it can be compared
		// afterwards.
		long dispatchers = dispatchers();
		Backend.click(feedback, R.id.btn_submit);
		Backend.waitFor(feedback::isFinishing);
		assertEquals("反馈成功", toast());
		// The post goes through the app's one request queue; it starts no threads of its own.
		assertEquals(dispatchers, dispatchers());
	}

	/**
	 * Counts live threads that are Volley NetworkDispatcher instances; a submit that built its own
	 * request queue would raise this number.
	 */
	private static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void feedbackNeedsALoginAndText() throws Exception {
		// Built before any login, so the first submit is refused for the missing login before the
		// text is even considered.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.edit_feedBack, "很好");
		Backend.click(feedback, R.id.btn_submit);
		assertEquals("没登陆不能使用该功能,请先登录!", toast());
		Backend.logIn();
		// After logging in, an empty text is refused with its own toast and the form stays open.
		type(feedback, R.id.edit_feedBack, "");
		Backend.click(feedback, R.id.btn_submit);
		assertEquals("提交内容不能为空", toast());
		assertFalse(feedback.isFinishing());
	}

	/** Opens the agreement page a button starts and checks its title and page. */
	private static void page(Activity from, int button, String file, String title) throws Exception {
		Backend.click(from, button);
		WebViewActivity web = open(next(from, WebViewActivity.class));
		assertEquals(title, text(web, R.id.text_title));
		// The page must load the bundled asset URL built from the file name.
		assertEquals("file:///android_asset/" + file,
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the asset proves the file is really packaged; a URL that only names a missing
		// file would throw here.
		web.getAssets().open(file).close();
	}

	@Test
	public void aboutShowsTheVersionAndEachAgreement() throws Exception {
		// No login is needed to reach the about page.
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		Backend.click(setUp, R.id.btn_aboutUs);
		AboutUsActivity about = open(next(setUp, AboutUsActivity.class));
		assertEquals("V 1.0", text(about, R.id.text_version));
		// Each call starts from the about screen, and next takes the intent that its button click
		// just started.
		page(about, R.id.btn_serviceAgreement, "uesr.html", "服务协议");
		page(about, R.id.btn_buycarAgreement, "sever.html", "新车购车协议");
		page(about, R.id.btn_contactUs, "lianxwm.html", "联系我们");
	}

	@Test
	public void serviceCentreOpensItsPagesAndCalls() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.click(home, R.id.btn_myCar);
		// Idling the main looper lets the myCar click finish before the service button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Backend.click(home, R.id.btn_service);
		ServiceActivity service = open(next(home, ServiceActivity.class));
		page(service, R.id.btn_wenti, "yikj.html", "常见问题");
		Backend.click(service, R.id.relative_club);
		open(next(service, LaoyuClubActivity.class));
		Backend.click(service, R.id.relative_phone);
		// Backend.started returns the intent the activity launched; the phone row dials directly
		// with ACTION_CALL.
		Intent call = Backend.started(service);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		Backend.click(service, R.id.btn_goucheliucheng);
		CarbuyingProcess process = open(next(service, CarbuyingProcess.class));
		List<Fragment> pages = process.getFragmentManager().getFragments();
		// The fragment manager's order is not relied on: the fixed-price tab is found by its type
		// and the special tab is the other of the two.
		Fragment fixed = pages.get(0) instanceof CarbuyingProcess_Yikoujia ? pages.get(0) : pages.get(1);
		Fragment special = pages.get(0) == fixed ? pages.get(1) : pages.get(0);
		// The fixed-price tab is the one shown first.
		assertTrue(fixed.isVisible() && !special.isVisible());
		Backend.click(process, R.id.btn_tejiache);
		// Idling commits the fragment transaction so that the visibility checks see the switched
		// tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(special.isVisible() && !fixed.isVisible());
		assertEquals(View.VISIBLE, process.findViewById(R.id.tab_tejiache).getVisibility());
		// The tab indicators swap together with the fragments.
		assertEquals(View.GONE, process.findViewById(R.id.tab_yikoujia).getVisibility());
	}

	@Test
	public void theBuyingProcessKeepsOneOfEachTabWhenRecreated() {
		ActivityController<CarbuyingProcess> process = Robolectric.buildActivity(CarbuyingProcess.class).setup();
		// Recreating restores the fragments, and the size check shows they are not added a second
		// time.
		process.recreate();
		List<Fragment> pages = process.get().getFragmentManager().getFragments();
		assertEquals(2, pages.size());
		Backend.click(process.get(), R.id.btn_tejiache);
		shadowOf(Looper.getMainLooper()).idle();
		// Here index 1 is the tab that btn_tejiache brings forward, and it alone is visible after
		// the switch.
		assertTrue(pages.get(1).isVisible() && !pages.get(0).isVisible());
	}

	@Test
	public void lostNetworkWhileShownOpensTheSettingsDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, a connectivity broadcast reports the connection as lost.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// While APPSHOWED is false the broadcast starts nothing; setting it to true below makes
		// the same broadcast open the dialog.
		Constants.APPSHOWED = false;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to its receiver before the started intents are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		Constants.APPSHOWED = true;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		DialogActivity dialog = open(started);
		assertEquals("网络连接不可用，是否进行设置？", text(dialog, R.id.text_dialog_message));
		Backend.click(dialog, R.id.btn_dialog_positive);
		// The positive button opens the system settings and finishes the dialog.
		assertEquals(Settings.ACTION_SETTINGS, Backend.started(dialog).getAction());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void dialogType3LogsOut() throws Exception {
		Backend.logIn();
		// msgType 3 asks the dialog activity for the logout confirmation.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("msgType", 3);
		DialogActivity dialog = open(intent);
		assertEquals("确定要退出登录吗？", text(dialog, R.id.text_dialog_message));
		Backend.click(dialog, R.id.btn_dialog_positive);
		assertFalse(sp().getBoolean("isLogin", true));
		// This logout empties the stored phone number; the default of null makes a missing key
		// fail.
		assertEquals("", sp().getString("mobilePhone", null));
		assertTrue(dialog.isFinishing());
	}
}
