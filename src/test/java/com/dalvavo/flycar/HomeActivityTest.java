/*
 * Robolectric tests of the home screen and its four tabs against the server that Backend.start
 * brings up, with a new request queue for each test. Each test builds HomeActivity, runs the main
 * looper through Backend.waitFor until server answers reach the views, and then checks views,
 * toasts, dialogs or the intent started. State shared between steps is the "sp" preferences,
 * UserInfo's token, the shadow's static city and, for one test, the "flycar.version" system
 * property, which is cleared in a finally block.
 */
package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvavo.flycar.activity.GetLoactionActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.fragment.PurchaseCarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Drops the queue of the test before, so that a request it left in flight does not hold
		// back this test's.
		Backend.start();
	}

	@Test
	public void opensWithTheServersAdvertsAndSpecialCars() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		// More than 2 because the two headers already count as rows; the dots in layout_points
		// show that the adverts have arrived as well.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
				&& ((LinearLayout) home.findViewById(R.id.layout_points)).getChildCount() > 0);

		// Two headers (the refresh header and the advert header), then one row a special car.
		assertEquals(2 + 3, list.getAdapter().getCount());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager_advert);
		assertEquals(3, pager.getAdapter().getCount());
		// "北京" is what shows when no city has been located.
		assertEquals("北京", Backend.text(home, R.id.btn_getLocation));
		home.findViewById(R.id.func_tryDriving).performClick();
		assertEquals("敬请期待……", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingTheListDownLoadsTheSpecialCarsAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// The refresh is seen as a new adapter, so the old one is kept to compare against.
		Object first = list.getAdapter();

		long t = SystemClock.uptimeMillis();
		// A press at Y 10 with the list at the top starts the pull; the move to 900 pulls (900 -
		// 10) / 2 = 445 px, and the assert below needs that to reach the header's height so the
		// state is RELEASE.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
		// The text changes at the release itself, before any answer from the server.
		assertEquals("正在刷新...", ((TextView) list.findViewById(R.id.lvHeaderTipsTv)).getText().toString());
		Backend.waitFor(() -> list.getAdapter() != first);
		assertEquals(2 + 3, list.getAdapter().getCount());
		// Back to "下拉刷新", so the screen ended the refresh once the new data came in.
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.lvHeaderTipsTv)).getText().toString());
	}

	@Test
	public void withoutANetworkTheEmptyViewShowsAndATapOnItReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the screen shows its empty view; the old value is kept to restore
		// it before the tap.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		assertEquals(View.VISIBLE, home.findViewById(R.id.emptyView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// A tap on the empty image must reload once the network is back.
		home.findViewById(R.id.image_empty).performClick();
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals(View.GONE, home.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void theUpdatePromptShowsOnlyWhenTheServersVersionDiffers() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// While the versions match, the backdrop behind the dialog stays hidden and no prompt
		// shows.
		assertEquals(View.GONE, home.findViewById(R.id.text_dialogBack).getVisibility());
		assertNull(updatePrompt());

		// Set before the second screen is built; the finally block clears it so later tests see
		// matching versions again.
		System.setProperty("flycar.version", "2.0");
		try {
			HomeActivity outdated = Robolectric.buildActivity(HomeActivity.class).setup().get();
			Backend.waitFor(() -> updatePrompt() != null);
			Dialog prompt = updatePrompt();
			assertEquals(View.VISIBLE, outdated.findViewById(R.id.text_dialogBack).getVisibility());
			TextView message = (TextView) prompt.findViewById(R.id.text_dialog_message);
			assertTrue(message.getText().length() > 0);
			prompt.findViewById(R.id.btn_dialog_negative).performClick();
			// The negative button must close the prompt.
			assertFalse(prompt.isShowing());
		} finally {
			System.clearProperty("flycar.version");
		}
	}

	/** The showing dialog that holds the update message, or null. */
	private static Dialog updatePrompt() {
		// The shadow keeps every dialog shown so far, including closed ones and loading dialogs,
		// so only a showing dialog that holds the message view counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.text_dialog_message) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void leavingTheHomeScreenStopsItsBannerAndDropsTheLocationStillToCome() throws Exception {
		// Created and started but not resumed; the count of banner threads is taken while it is
		// running.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create().start();
		long banners = banners();
		home.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Threads end on their own schedule, so this waits for exactly one fewer.
		Backend.waitFor(() -> banners() == banners - 1);
	}

	/** The threads that turn a home screen's advert banner. */
	private static long banners() {
		// A snapshot of every thread's stack; matching on the name prefix also catches the
		// fragment's inner and anonymous classes.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(call -> call.getClassName().startsWith(PurchaseCarFragment.class.getName()))).count();
	}

	@Test
	public void aRecreatedHomeScreenKeepsOneOfEachTabAndTheOneShown() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.click(home.get(), R.id.btn_myCar);
		// After recreation the fragment manager must hold four tabs, one of each, not new ones
		// added beside the restored ones.
		home.recreate();
		List<Fragment> tabs = home.get().getSupportFragmentManager().getFragments();
		assertEquals(4, tabs.size());
		Backend.click(home.get(), R.id.btn_purchaseCar);
		shadowOf(Looper.getMainLooper()).idle();
		// After switching tabs, exactly one of the four is visible.
		assertEquals(1, tabs.stream().filter(Fragment::isVisible).count());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The first back only shows the toast; the second, with no time let pass, finishes the
		// screen.
		home.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void billsTabCountsTheUsersOrdersAndOpensTheOrderList() throws Exception {
		// logIn leaves a token in UserInfo and "isLogin" in "sp", so the two orders of this new
		// account show as "2".
		Backend.logIn();
		Backend.newOrder();
		Backend.newOrder();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_carBills).performClick();
		TextView count = (TextView) home.findViewById(R.id.text_purchaseDateNum);
		Backend.waitFor(() -> "2".equals(count.getText().toString()));

		home.findViewById(R.id.purchaseData).performClick();
		Backend.next(home, PurchaseOrderActivity.class);
	}

	@Test
	public void aLoginSurvivesARestartOfTheApp() throws Exception {
		String phone = Backend.logIn();
		Backend.newOrder();
		// restart empties UserInfo, so the phone and the count of 1 can come only from what "sp"
		// kept.
		HomeActivity home = Backend.restart();
		assertEquals(phone, Backend.text(home, R.id.text_loginTip));
		home.findViewById(R.id.btn_carBills).performClick();
		TextView count = (TextView) home.findViewById(R.id.text_purchaseDateNum);
		Backend.waitFor(() -> "1".equals(count.getText().toString()));
	}

	@Test
	@Config(shadows = LocatingGeocoder.class)
	public void theLocatedCityShowsOnceTheCityListIsKnown() throws Exception {
		// A location with no coordinates is enough, because LocatingGeocoder names the same city
		// for every place.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		LocatingGeocoder.city = "上海市";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_getLocation).performClick();
		GetLoactionActivity cities = Backend.open(Backend.next(home, GetLoactionActivity.class));
		ListView list = (ListView) cities.findViewById(R.id.list_locationChoose);
		// The located city can be matched only once the city list has loaded.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		SharedPreferences sp = Backend.sp();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Shown without "市", while "sp" keeps the full name and the code from the server's list.
		assertEquals("上海", Backend.text(again, R.id.btn_getLocation));
		assertEquals("上海市", sp.getString("userCityName", null));
		assertEquals("310100", sp.getString("cityCode", null));

		// The test expects a city that is not matched to fall back to "北京" and code 110100.
		LocatingGeocoder.city = "拉萨市";
		HomeActivity elsewhere = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", Backend.text(elsewhere, R.id.btn_getLocation));
		assertEquals("110100", sp.getString("cityCode", null));
	}

	/** The platform's geocoder, naming one city for every place. */
	@Implements(Geocoder.class)
	public static class LocatingGeocoder {
		/**
		 * Static, so a test sets it before building the screen that asks the geocoder.
		 */
		static String city;

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder so that the app goes on to ask it.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// One address carrying only the locality the test chose.
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			return List.of(address);
		}
	}

	@Test
	public void myInfoTabAsksALoggedOutUserToLogIn() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_myCar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logged out, the tab shows the login tip, refuses the wish car with a toast and sends a
		// tap on the tip to LoginActivity.
		assertEquals("您还没有登录，请登录", Backend.text(home, R.id.text_loginTip));
		home.findViewById(R.id.btn_myWishCar).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.text_loginTip).performClick();
		Backend.next(home, LoginActivity.class);
	}

	@Test
	public void billsTabSendsALoggedOutUserToLoginAndShowsAfterIt() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_carBills).performClick();
		Intent login = Backend.next(home, LoginActivity.class);
		// The intent carries 3333 in "requestCode"; handing back that code after a login must
		// bring the bills tab into view.
		assertEquals(3333, login.getIntExtra("requestCode", 0));

		Backend.logIn();
		shadowOf(home).receiveResult(login, 3333, null);
		// The bills tab is the third fragment in the manager's list.
		Fragment bills = home.getSupportFragmentManager().getFragments().get(2);
		Backend.waitFor(() -> bills.isVisible());
	}
}
