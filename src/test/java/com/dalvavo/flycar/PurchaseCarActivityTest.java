/*
 * Robolectric tests of choosing a car: the brand list with its side bar and floating letter, the
 * model drawer, and the year tabs of designs. They go on through the needs screen to the inquiry
 * that Backend.ask sends, which ends on WaitForPriceActivity. Other tests cover the wish and
 * popular strips above the brands, load failures, the offline retry view and the list of what
 * others buy. Where an expected value is not fixed, such as the most-ordered design, it is read
 * from the server. frames advances the main looper and draws the window, which scrolling, the
 * drawer and the countdown need before their state can be checked.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.ask;
import static com.dalvavo.flycar.Backend.clickRow;
import static com.dalvavo.flycar.Backend.next;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.order;
import static com.dalvavo.flycar.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.PublicTogetherActivity;
import com.dalvavo.flycar.activity.PurchaseCarActivity;
import com.dalvavo.flycar.activity.PurchaseCarNeedsActivity;
import com.dalvavo.flycar.activity.PurchaseCarTypeActivity;
import com.dalvavo.flycar.activity.WaitForPriceActivity;
import com.dalvavo.flycar.bean.CarBrandBean;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SideBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Choosing a car: brand, model, design, the strips, and what others buy; then the ask. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCarActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void fromTheHomeScreenABrandModelAndDesignBecomeAnInquiry() throws Exception {
		Backend.logIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.click(home, R.id.func_purchaseCar);
		PurchaseCarActivity brands = open(next(home, PurchaseCarActivity.class));
		ListView list = (ListView) brands.findViewById(R.id.list_carChoose);
		// Waits for more than the header row.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(View.VISIBLE, brands.findViewById(R.id.sidebar).getVisibility());
		// The header, then 奥迪 (A), 宝马 and 本田 (B), 大众 (D), 丰田 (F).
		assertEquals(1 + 5, list.getAdapter().getCount());
		// One frame lays the rows out so getChildAt can read them.
		frames(brands, 1);
		assertEquals("A", text(list.getChildAt(1), R.id.catalog));
		assertEquals("奥迪", text(list.getChildAt(1), R.id.title));

		// The side bar's letter F scrolls 丰田 (row 5) into view.
		assertTrue(list.getLastVisiblePosition() < 5);
		SideBar bar = (SideBar) brands.findViewById(R.id.sidebar);
		// For example, a 540-pixel bar gives y = 110, the middle of the sixth of 27 equal bands
		// (100 to 120); the next assertion checks that this touch picks F.
		float y = bar.getHeight() * 5.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("F", ((TextView) brands.findViewById(R.id.dialog)).getText().toString());
		// Lifting the finger ends the touch, and a frame later 丰田, row 5, is the last visible row.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		frames(brands, 1);
		assertEquals(5, list.getLastVisiblePosition());
		// The floating letter above the list names the top row's initial.
		assertTrue(brands.findViewById(R.id.title_layout).isShown());
		assertEquals(((CarBrandBean) list.getItemAtPosition(list.getFirstVisiblePosition())).getInitial(),
				((TextView) brands.findViewById(R.id.title_layout_catalog)).getText().toString());

		// 奥迪 opens the drawer with its logo and models.
		list.setSelection(0);
		// Back at the top, a frame lays out row 1 so clickRow can click 奥迪.
		frames(brands, 1);
		clickRow(list, 1);
		ListView models = (ListView) brands.findViewById(R.id.right_drawer);
		// The header plus the two models of 奥迪.
		Backend.waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() == 1 + 2);
		// Eight frames, 800 ms of looper time, let the drawer finish opening.
		frames(brands, 8);
		assertTrue(((DrawerLayout) brands.findViewById(R.id.layout_drawer)).isDrawerOpen(Gravity.RIGHT));
		assertEquals("奥迪", ((TextView) brands.findViewById(R.id.text_carType)).getText().toString());
		ImageView logo = (ImageView) brands.findViewById(R.id.image_titleBrand);
		// The brand logo loads asynchronously.
		Backend.waitFor(() -> logo.getDrawable() != null);
		assertEquals("奥迪A4L", text(models.getChildAt(1), R.id.text_modelName));

		clickRow(models, 1);
		PurchaseCarTypeActivity type = open(next(brands, PurchaseCarTypeActivity.class));
		ViewGroup tabs = (ViewGroup) type.findViewById(R.id.scroll_yearType);
		// There are two year tabs, 2016 first; the first tab lists two designs and the second
		// lists one.
		Backend.waitFor(() -> tabs.getChildCount() == 2);
		assertEquals("2016款", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, type.findViewById(R.id.layout_emptyData).getVisibility());
		ListView designs = (ListView) type.findViewById(R.id.list_purchaseCarType);
		assertEquals(2, designs.getAdapter().getCount());
		tabs.getChildAt(1).performClick();
		assertEquals(1, designs.getAdapter().getCount());
		clickRow(designs, 0);
		PurchaseCarNeedsActivity needs = open(next(type, PurchaseCarNeedsActivity.class));
		assertEquals("奥迪 30 TFSI", text(needs, R.id.text_carBrand));
		assertEquals("2015款 舒适型", text(needs, R.id.text_carType));

		// ask submits the needs with the arguments 1, 0, 0 and returns the waiting screen; the
		// labels below are what these arguments give.
		WaitForPriceActivity wait = ask(needs, 1, 0, 0);
		assertEquals("奥迪 30 TFSI", text(wait, R.id.text_carBrand));
		assertEquals("黑色", text(wait, R.id.text_carColor));
		assertEquals("7天内", text(wait, R.id.text_buyTime));
		assertEquals("新车全款", text(wait, R.id.text_buyMode));
		assertEquals("北京上牌", text(wait, R.id.text_licenseCityName));
		assertEquals("北京提车", text(wait, R.id.text_carCityName));
		// Two frames pass before the countdown label is read.
		frames(wait, 2);
		// The server's one-day deadline, read in the phone's zone: under 24 hours left.
		assertTrue(text(wait, R.id.text_timeLeft), text(wait, R.id.text_timeLeft).matches("23:\\d\\d:\\d\\d"));
		// The order the server stored under the billId extra holds the same choices, with the
		// user's city named 北京市.
		JSONObject order = order(wait.getIntent().getStringExtra("billId"));
		assertEquals("1013", order.getString("carDesignId"));
		assertEquals("等待报价", order.getString("state"));
		assertEquals("黑色", order.getString("color"));
		assertEquals("北京市", order.getString("userCityName"));
	}

	@Test
	public void wishAndPopularStripsLeadStraightToTheNeeds() throws Exception {
		Backend.logIn();
		String token = UserInfo.getInstance().getToken();
		// A wish for design 3011 and an order for 5011 give both strips something to show.
		Backend.post("/carcollect/add", "token", token, "carDesignId", "3011");
		Backend.post("/order", "token", token, "carDesignId", "5011", "color", "白色", "buyTime", "7天内",
				"buyMode", "新车全款", "userCityName", "110100", "licenseCityName", "北京上牌", "carCityName", "北京提车");
		PurchaseCarActivity brands = Robolectric.buildActivity(PurchaseCarActivity.class).setup().get();
		ViewGroup wishes = (ViewGroup) brands.findViewById(R.id.layout_forWishCar);
		ViewGroup popular = (ViewGroup) brands.findViewById(R.id.layout_forPublicCar);
		Backend.waitFor(() -> wishes.getChildCount() == 1 && popular.getChildCount() > 0);
		assertEquals(View.VISIBLE, brands.findViewById(R.id.wish).getVisibility());
		assertEquals("本田 2.0L", text(wishes.getChildAt(0), R.id.text_myWishCarBrand));

		// The wish tile starts the needs screen directly with the design's extras.
		wishes.getChildAt(0).performClick();
		Intent wish = next(brands, PurchaseCarNeedsActivity.class);
		assertEquals("3011", wish.getStringExtra("carDesignId"));
		assertEquals("舒适版", wish.getStringExtra("carType"));
		assertEquals("白色,黑色,红色", wish.getStringExtra("color"));

		// The popular strip's first tile is the server's top design, named as brandName, a space,
		// then designName.
		JSONObject top = Backend.get("/statistic/toporder").getJSONArray("body").getJSONObject(0);
		String name = top.getJSONObject("brand").getString("brandName") + " " + top.getString("designName");
		assertEquals(name, text(popular.getChildAt(0), R.id.text_publicCarBrand));
		popular.getChildAt(0).performClick();
		PurchaseCarNeedsActivity needs = open(next(brands, PurchaseCarNeedsActivity.class));
		assertEquals(top.getString("id"), needs.getIntent().getStringExtra("carDesignId"));
		assertEquals(top.getString("year") + "款 " + top.getString("remark"), text(needs, R.id.text_carType));
		// The needs screen shows one color view per comma-separated color.
		assertEquals(top.getString("color").split(",").length,
				((ViewGroup) needs.findViewById(R.id.layout_forScrollColor)).getChildCount());
	}

	@Test
	public void aFailedBrandsOrDesignsLoadClosesItsLoadingDialog() throws Exception {
		// The URLs are static fields, so the originals are saved and restored in finally; without
		// that, later tests in the same run would keep the broken routes.
		String brands = Constants.CAR_BRAND_NEW;
		String designs = Constants.CAR_DETAIL;
		// Brands answered "401" (the orders, asked with no token); designs from a route that is not there.
		Constants.CAR_BRAND_NEW = Constants.BASE_URL + "/orders";
		Constants.CAR_DETAIL = Constants.BASE_URL + "/no-such-route/";
		try {
			Robolectric.buildActivity(PurchaseCarActivity.class).setup();
			// Each failure shows its own toast and leaves no loading dialog showing.
			Backend.waitFor(() -> "服务器开小差了，请重试...".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Robolectric.buildActivity(PurchaseCarTypeActivity.class, new Intent().putExtra("carId", "101")).setup();
			Backend.waitFor(() -> "网络错误,请检查设置".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Constants.CAR_BRAND_NEW = brands;
			Constants.CAR_DETAIL = designs;
		}
	}

	@Test
	public void withoutNetworkTheRetryViewShowsAndReloads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PurchaseCarActivity brands = Robolectric.buildActivity(PurchaseCarActivity.class).setup().get();
		// Offline at creation, the brand area is hidden and the no-wireless image is shown.
		assertEquals(View.GONE, brands.findViewById(R.id.layout_drawer).getVisibility());
		assertTrue(brands.findViewById(R.id.image_noWireless).isShown());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, tapping the image loads the full list: the header plus five
		// brands.
		Backend.click(brands, R.id.image_noWireless);
		ListView list = (ListView) brands.findViewById(R.id.list_carChoose);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 5);
		assertEquals(View.VISIBLE, brands.findViewById(R.id.layout_drawer).getVisibility());
	}

	@Test
	public void whatOthersBuyLeadsToTheNeeds() throws Exception {
		Backend.logIn();
		// An order for design 4011 gives the list at least one entry.
		Backend.post("/order", "token", UserInfo.getInstance().getToken(), "carDesignId", "4011", "color", "黑色",
				"buyTime", "7天内", "buyMode", "新车全款", "userCityName", "110100", "licenseCityName", "北京上牌",
				"carCityName", "北京提车");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.click(home, R.id.func_seeAround);
		PublicTogetherActivity together = open(next(home, PublicTogetherActivity.class));
		ListView list = (ListView) together.findViewById(R.id.list_publicTogether);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		frames(together, 2);
		// The most-ordered design comes first, with 200 added to its order count.
		JSONObject top = Backend.get("/statistic/toporder").getJSONArray("body").getJSONObject(0);
		String name = top.getJSONObject("brand").getString("brandName") + " " + top.getString("designName");
		View first = list.getChildAt(0);
		assertEquals(name, text(first, R.id.text_carBrand));
		assertEquals(top.getString("year") + "款 " + top.getString("remark"), text(first, R.id.text_carDetails));
		// For example, an ext2 of 3 shows as 203.
		assertEquals(String.valueOf(200 + top.getInt("ext2")), text(first, R.id.text_peopleCount));
		// The row's button opens the needs screen for that design.
		first.findViewById(R.id.btn_toCar).performClick();
		PurchaseCarNeedsActivity needs = open(next(together, PurchaseCarNeedsActivity.class));
		assertEquals(name, text(needs, R.id.text_carBrand));
		assertEquals(top.getString("id"), needs.getIntent().getStringExtra("carDesignId"));
	}

	/** Lets time pass and draws the screen, frame by frame (animations run on drawing). */
	private static void frames(Activity activity, int count) {
		View decor = activity.getWindow().getDecorView();
		// The canvas bitmap matches the window's size, so the window must already be laid out,
		// since Bitmap.createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			// Each frame is 100 ms of main-looper time, so eight frames make 800 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			decor.draw(canvas);
		}
	}
}
