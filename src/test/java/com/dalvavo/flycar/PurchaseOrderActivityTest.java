/*
 * Robolectric tests of the order list and the screens its rows open. They cover the label for each
 * order state and its target screen, the refund flow, asking again after a cancel, the
 * special-offer tab with pull-to-refresh, countdowns that stop, switching tabs while requests are
 * in flight, and the no-network view. Orders are created with newOrder() or a POST to
 * /order/special, moved through states with merchant(), and read back with order() or
 * specialOrders(). tap() returns the intent a row click starts, or null when it starts none, and
 * open() builds the target activity. Time-driven behaviour is checked by advancing the main
 * looper's clock in ticks().
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.merchant;
import static com.dalvavo.flycar.Backend.newOrder;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.openOrders;
import static com.dalvavo.flycar.Backend.order;
import static com.dalvavo.flycar.Backend.row;
import static com.dalvavo.flycar.Backend.tap;
import static com.dalvavo.flycar.Backend.text;
import static com.dalvavo.flycar.Backend.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.dalvavo.flycar.activity.FinishDatingActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.PurchaseCancelActivity;
import com.dalvavo.flycar.activity.PurchaseCarPriceSheetActivity;
import com.dalvavo.flycar.activity.PurchaseCarSheetActivity;
import com.dalvavo.flycar.activity.PurchaseCompleteActivity;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.PurchasePayBackActivity;
import com.dalvavo.flycar.activity.PurchaseReturningActivity;
import com.dalvavo.flycar.activity.PurchaseSheetUselessActivity;
import com.dalvavo.flycar.activity.PurchaseSucceedActivity;
import com.dalvavo.flycar.activity.PurchaseUselessActivity;
import com.dalvavo.flycar.activity.PurchaseWaitCredentials;
import com.dalvavo.flycar.activity.ReturnMoneyActivity;
import com.dalvavo.flycar.activity.SpecialBillCancelActivity;
import com.dalvavo.flycar.activity.SpecialBillFinishActivity;
import com.dalvavo.flycar.activity.SpecialBillWaitActivity;
import com.dalvavo.flycar.activity.WaitForPriceActivity;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.MyListView;
import com.dalvavo.flycar.utils.VolleySingleton;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFinishedListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The order list reached from the bills tab, and the screen each order state opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void listShowsEachStatesLabelAndOpensItsScreen() throws Exception {
		Backend.logIn();
		// Each entry holds the backend state, the label the list shows for it, and the screen a
		// tap starts, with null meaning a tap starts nothing.
		String[][] states = {
				{ "等待报价", "等待报价", WaitForPriceActivity.class.getName() },
				{ "等待支付购车订金", "已报价", PurchaseCarPriceSheetActivity.class.getName() },
				{ "等待购车凭证", "等待购车凭证", PurchaseWaitCredentials.class.getName() },
				{ "完成购车凭证", "完成购车凭证", PurchaseCompleteActivity.class.getName() },
				{ "等待退款", "等待退款", PurchaseCompleteActivity.class.getName() },
				{ "完成退款", "完成退款", PurchasePayBackActivity.class.getName() },
				{ "已签约", "已签约", FinishDatingActivity.class.getName() },
				{ "成功购车", "成功购车", PurchaseSucceedActivity.class.getName() },
				{ "报价单失效", "报价单失效", PurchaseSheetUselessActivity.class.getName() },
				{ "购车凭证失效", "购车凭证失效", PurchaseSheetUselessActivity.class.getName() },
				{ "取消订单", "已取消", PurchaseCancelActivity.class.getName() },
				{ "订单已失效", "订单已失效", null } };
		String[] ids = new String[states.length];
		// The list shows the newest order first: create them last to first.
		for (int i = states.length - 1; i >= 0; i--) {
			ids[i] = newOrder();
			// Order 0 is left as created. Its expected label "等待报价" shows that new orders start
			// out waiting for a price.
			if (i > 0) {
				merchant("order", ids[i], states[i][0]);
			}
		}
		PurchaseOrderActivity orders = openOrders(states.length);
		Intent payBack = null;
		for (int i = 0; i < states.length; i++) {
			// List rows are one ahead of the array index, so order i is row i + 1.
			assertEquals(states[i][0], states[i][1], text(row(orders, i + 1), R.id.btn_billState));
			Intent screen = tap(orders, i + 1);
			if (states[i][2] == null) {
				assertNull(states[i][0], screen);
				continue;
			}
			assertEquals(states[i][0], states[i][2], screen.getComponent().getClassName());
			Activity opened = open(screen);
			// Only screens that show a saving have text_savePrice, and those screens also show the
			// order number.
			if (opened.findViewById(R.id.text_savePrice) != null) {
				// The offer of a 17.98万 design: 170,800 asked, 9,000 below the guide price.
				assertEquals(states[i][0], "订单号:" + ids[i], text(opened, R.id.text_billNum));
				assertEquals(states[i][0], "￥ 9,000", text(opened, R.id.text_savePrice));
			}
			if (states[i][0].equals("完成退款")) {
				payBack = screen;
			}
		}
		// Tapping the waiting-for-refund order, index 4 at row 5, opens the complete screen with
		// state 2, which labels the refund as in progress.
		assertEquals(2, tap(orders, 5).getIntExtra("state", 0));
		Activity refunding = open(tap(orders, 5));
		assertEquals("退款中", text(refunding, R.id.btn_returnMoney));

		// No code starts these two: they show an order from the extras the other screens get.
		for (Class<? extends Activity> screen : List.of(PurchaseUselessActivity.class, PurchaseReturningActivity.class)) {
			// payBack is the tap intent for the refunded order, index 5, so both screens show that
			// order's number and price.
			Activity opened = open(new Intent(payBack).setClass(orders, screen));
			assertEquals("订单号:" + ids[5], text(opened, R.id.text_billNum));
			assertEquals("￥ 170,800", text(opened, R.id.text_vehiclePrices));
		}

		// Back from the list starts the home screen and finishes the list.
		orders.findViewById(R.id.btn_back).performClick();
		assertEquals(HomeActivity.class.getName(), Backend.started(orders).getComponent().getClassName());
		assertTrue(orders.isFinishing());
	}

	@Test
	public void refundSendsThePickedReasonAndTheOrderWaitsForIt() throws Exception {
		Backend.logIn();
		String id = newOrder();
		merchant("order", id, "完成购车凭证");
		PurchaseOrderActivity orders = openOrders(1);
		Activity complete = open(tap(orders, 1));
		complete.findViewById(R.id.btn_returnMoney).performClick();
		Intent toReturn = Backend.started(complete);
		// The order id travels under the extra "dingdanhao".
		assertEquals(id, toReturn.getStringExtra("dingdanhao"));
		Activity returnMoney = open(toReturn);

		// The checked button's own text is sent: the third, 预定时间太长.
		RadioGroup reasons = (RadioGroup) returnMoney.findViewById(R.id.radioGroup);
		reasons.getChildAt(2).performClick();
		returnMoney.findViewById(R.id.btn_confirmToReturn).performClick();
		Intent confirm = Backend.started(returnMoney);
		assertEquals("预定时间太长", confirm.getStringExtra("refundReason"));
		// msgType 6 makes the dialog screen show the refund confirmation text.
		assertEquals(6, confirm.getIntExtra("msgType", 0));
		Activity dialog = open(confirm);
		assertEquals("确定要退款吗？", text(dialog, R.id.text_dialog_message));
		dialog.findViewById(R.id.btn_dialog_positive).performClick();
		Backend.waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
		Intent answer = Backend.started(dialog);
		assertEquals(PurchaseCompleteActivity.class.getName(), answer.getComponent().getClassName());
		// State 2 means the refund is pending, as the list test shows; state 3 below means it was
		// refused.
		assertEquals(2, answer.getIntExtra("state", 0));
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		JSONObject order = order(id);
		assertEquals("等待退款", order.getString("state"));
		assertEquals("预定时间太长", order.getString("refundReason"));

		// Refused by the server (the refund is already done): the page offers to ask again.
		merchant("order", id, "完成退款");
		// The same confirm intent asks again after the merchant has already finished the refund,
		// so the server refuses this time.
		Activity again = open(confirm);
		again.findViewById(R.id.btn_dialog_positive).performClick();
		Backend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent failed = Backend.started(again);
		assertEquals(3, failed.getIntExtra("state", 0));
		assertEquals("退款失败", ShadowToast.getTextOfLatestToast());
		Activity retry = open(failed);
		assertEquals("重新退款", text(retry, R.id.btn_returnMoney));
		retry.findViewById(R.id.btn_returnMoney).performClick();
		assertEquals(ReturnMoneyActivity.class.getName(), Backend.started(retry).getComponent().getClassName());
	}

	@Test
	public void askingAgainAfterACancelledInquiryCreatesANewOrder() throws Exception {
		Backend.logIn();
		String id = newOrder();
		merchant("order", id, "取消订单");
		PurchaseOrderActivity orders = openOrders(1);
		Activity cancelled = open(tap(orders, 1));
		assertEquals("要天窗", text(cancelled, R.id.text_remark));

		// The login flag is read from the "sp" preferences at click time. Flipping isLogin here
		// switches the path without building a new screen.
		SharedPreferences sp = cancelled.getSharedPreferences("sp", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isLogin", false).commit();
		cancelled.findViewById(R.id.btn_reForPrice).performClick();
		assertEquals(LoginActivity.class.getName(), Backend.started(cancelled).getComponent().getClassName());
		// When the login gate is taken, no progress dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		sp.edit().putBoolean("isLogin", true).commit();
		cancelled.findViewById(R.id.btn_reForPrice).performClick();
		// Asking again posts a new inquiry. The wait screen starts only once the server answers,
		// and the cancelled screen then finishes.
		Backend.waitFor(() -> shadowOf(cancelled).peekNextStartedActivity() != null);
		Intent waiting = Backend.started(cancelled);
		assertEquals(WaitForPriceActivity.class.getName(), waiting.getComponent().getClassName());
		assertTrue(cancelled.isFinishing());
		// The new order has a new id and waits for a price. It copies the design, colour, remark
		// and cities from the cancelled order.
		JSONObject order = order(waiting.getStringExtra("billId"));
		assertNotEquals(id, order.getString("id"));
		assertEquals("等待报价", order.getString("state"));
		assertEquals("3011", order.getString("carDesignId"));
		assertEquals("红色", order.getString("color"));
		assertEquals("要天窗", order.getString("remark"));
		assertEquals("天津", order.getString("carCityName"));
		assertEquals("北京市", order.getString("userCityName"));
		open(waiting);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullToRefresh(Activity orders) {
		// The events go straight to onTouchEvent without dispatch. A drag from y 0 down to 2000
		// pixels, released there, stands for pulling past the header.
		MyListView list = (MyListView) orders.findViewById(R.id.list_purchaseOrders);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	@Test
	public void specialTabShowsEachStateAndPullToRefreshFollowsTheMerchant() throws Exception {
		Backend.logIn();
		// A special-offer order is bought directly through the API with the session token. A "200"
		// code confirms it, and the body's id identifies it.
		JSONObject bought = Backend.post("/order/special", "token", UserInfo.getInstance().getToken(),
				"carSpecialId", "2", "color", "红色");
		assertEquals(bought.toString(), "200", bought.getString("code"));
		String id = bought.getJSONObject("body").getString("id");
		// openOrders(0) expects no rows on the quote tab. The voucher button then switches to the
		// special tab.
		PurchaseOrderActivity orders = openOrders(0);
		orders.findViewById(R.id.btn_voucherOrders).performClick();
		waitForRows(orders, 1);
		String[][] states = {
				{ "等待支付购车订金", "等待支付", SpecialBillWaitActivity.class.getName() },
				{ "报价单失效", "订单已失效", SpecialBillCancelActivity.class.getName() },
				{ "完成购车凭证", "完成购车凭证", SpecialBillFinishActivity.class.getName() } };
		Activity opened = null;
		for (String[] state : states) {
			// The new special order already awaits its deposit, so the first pass needs no
			// merchant change and no refresh.
			if (!state[0].equals("等待支付购车订金")) {
				merchant("special", id, state[0]);
				pullToRefresh(orders);
				// The refresh reloads the list, and the wait holds until row 1 shows the label for
				// the new state.
				Backend.waitFor(() -> text(row(orders, 1), R.id.text_state).equals(state[1]));
			}
			assertEquals(state[1], text(row(orders, 1), R.id.text_state));
			Intent screen = tap(orders, 1);
			assertEquals(state[2], screen.getComponent().getClassName());
			opened = open(screen);
			assertEquals("本田 思域", text(opened, R.id.text_carBrand));
			Backend.assertPrices(opened);
			opened.findViewById(R.id.btn_phone).performClick();
			assertEquals("tel:4000000000", Backend.started(opened).getDataString());
		}
		assertEquals("订单号:" + id, text(opened, R.id.text_billNum));
		JSONObject special = Backend.specialOrders().getJSONObject(0);
		// The screen shows only the first ten characters of the order's expiration time.
		assertEquals(special.getString("expirationTime").substring(0, 10), text(opened, R.id.text_expirationTime));
		opened.findViewById(R.id.btn_back).performClick();
		Backend.next(opened, PurchaseOrderActivity.class);
		assertTrue(opened.isFinishing());
	}

	/** Runs the clock two seconds on; true if the text changed, as a running countdown changes it. */
	private static boolean ticks(View parent, int id) {
		// A text still unchanged after two seconds of looper time counts as a stopped countdown.
		String before = text(parent, id);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return !before.equals(text(parent, id));
	}

	@Test
	public void aCountdownStopsWithItsRowOrScreen() throws Exception {
		Backend.logIn();
		// Of the two price orders, the one created second is the newest and is row 1. The invalid
		// quote is row 2, and the special order fills the other tab.
		merchant("order", newOrder(), "报价单失效");
		newOrder();
		Backend.post("/order/special", "token", UserInfo.getInstance().getToken(), "carSpecialId", "2", "color", "红色");
		PurchaseOrderActivity orders = openOrders(2);
		// A row bound again, or a list loaded again, drops the row before and its countdown.
		View dropped = row(orders, 1);
		View bound = row(orders, 1);
		assertFalse(ticks(dropped, R.id.text_time));
		assertTrue(ticks(bound, R.id.text_time));
		// A new adapter instance is how the test tells that the list has been loaded again.
		ListAdapter before = ((MyListView) orders.findViewById(R.id.list_purchaseOrders)).getAdapter();
		pullToRefresh(orders);
		Backend.waitFor(() -> ((MyListView) orders.findViewById(R.id.list_purchaseOrders)).getAdapter() != before);
		assertFalse(ticks(bound, R.id.text_time));
		// Each screen is set up and then destroyed at once, so its countdown has to stop on
		// destroy.
		ActivityController<PurchaseSheetUselessActivity> useless = Robolectric
				.buildActivity(PurchaseSheetUselessActivity.class, tap(orders, 2)).setup().destroy();
		assertFalse(ticks(useless.get().getWindow().getDecorView(), R.id.text_timeLeft));
		// The invalid quote's row intent is retargeted to the other screens, giving each an order
		// with a deadline to count down.
		ActivityController<PurchaseCarPriceSheetActivity> quote = Robolectric.buildActivity(
				PurchaseCarPriceSheetActivity.class, tap(orders, 2).setClass(orders, PurchaseCarPriceSheetActivity.class))
				.setup().destroy();
		assertFalse(ticks(quote.get().getWindow().getDecorView(), R.id.text_timeLeft));
		ActivityController<PurchaseCarSheetActivity> sheet = Robolectric.buildActivity(
				PurchaseCarSheetActivity.class, tap(orders, 2).setClass(orders, PurchaseCarSheetActivity.class))
				.setup().destroy();
		assertFalse(ticks(sheet.get().getWindow().getDecorView(), R.id.text_payTimeLeft));

		orders.findViewById(R.id.btn_voucherOrders).performClick();
		waitForRows(orders, 1);
		View special = row(orders, 1);
		// Binding special row 1 a second time drops the first row view's countdown.
		row(orders, 1);
		assertFalse(ticks(special, R.id.text_time));
		ActivityController<SpecialBillWaitActivity> waiting = Robolectric
				.buildActivity(SpecialBillWaitActivity.class, tap(orders, 1)).setup().destroy();
		assertFalse(ticks(waiting.get().getWindow().getDecorView(), R.id.text_timeLeft));
	}

	@Test
	public void aTabLeftBeforeItsListArrivesKeepsItsOwnOrders() throws Exception {
		Backend.logIn();
		newOrder();
		Backend.post("/order/special", "token", UserInfo.getInstance().getToken(), "carSpecialId", "2", "color", "红色");
		// Both lists are asked for before either answers.
		RequestQueue queue = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRuquestQueue();
		AtomicInteger answered = new AtomicInteger();
		queue.addRequestFinishedListener((RequestFinishedListener<Object>) request -> answered.incrementAndGet());
		// Stopping the queue holds both list requests until start(), so the special tab is chosen
		// before either answer arrives.
		queue.stop();
		PurchaseOrderActivity orders = Robolectric.buildActivity(PurchaseOrderActivity.class).setup().get();
		orders.findViewById(R.id.btn_voucherOrders).performClick();
		queue.start();
		// Two finished requests means both tabs' lists have answered.
		Backend.waitFor(() -> answered.get() == 2);
		// The special tab keeps its own order even though the quote list answered too, and
		// switching back shows the quote order.
		assertEquals("等待支付", text(row(orders, 1), R.id.text_state));
		orders.findViewById(R.id.btn_priceOrders).performClick();
		assertEquals("等待报价", text(row(orders, 1), R.id.btn_billState));
	}

	@Test
	public void withoutNetworkTheListShowsItsViewAndATapReloads() throws Exception {
		Backend.logIn();
		newOrder();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the list and empty views stay hidden and only the no-network
		// view shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		PurchaseOrderActivity orders = Robolectric.buildActivity(PurchaseOrderActivity.class).setup().get();
		assertEquals(View.GONE, orders.findViewById(R.id.list_purchaseOrders).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.layout_emptyData).getVisibility());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_noWireless).getVisibility());

		// After the saved network info is restored, a tap on the no-network view reloads the list
		// and shows it.
		shadowOf(cm).setActiveNetworkInfo(network);
		orders.findViewById(R.id.layout_noWireless).performClick();
		waitForRows(orders, 1);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.list_purchaseOrders).getVisibility());
	}
}
