/*
 * Robolectric tests follow a special car from the home list to its page, through the colour
 * choice, login, order and deposit payment. They also cover a car sold out in the meantime, ended
 * or empty cars, an unreachable order URL and a car without a guide price. Stock is read from the
 * server's detail route with stock, so a test compares it before and after an order, and other
 * buyers' orders are posted directly with order. The goods helper builds a car page and waits
 * until its colour buttons exist. Constants.SPECIALCARSUB and the AliPayTools answer are changed
 * only inside try blocks and restored in finally.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.Pay_zhifubaoTejia;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.SpecialBillFinishActivity;
import com.dalvavo.flycar.activity.SpecialBillWaitActivity;
import com.dalvavo.flycar.activity.SpecialGoodsActivity;
import com.dalvavo.flycar.activity.ToPaySpecialBillActivity;
import com.dalvavo.flycar.adapter.SpecialGoodsAdapter;
import com.dalvavo.flycar.bean.SpecialCarBean;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SHA1;
import com.pay.pay_library.alipay.AliPayTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

/** Special cars (catalog: 1 奥迪 A4L stock 1, 2 本田 思域 stock 20, 3 ended); stock is read from the server. */
@RunWith(RobolectricTestRunner.class)
public class SpecialGoodsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend, and with it the catalog's stock, before every test.
		Backend.start();
	}

	@Test
	public void aLoggedOutBuyerChoosesAColourLogsInAndTheOrderLowersTheStock() throws Exception {
		// The stock is read before ordering so the end of the test can check that one order
		// lowered it by exactly one.
		int stock = stock("2");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		// The list loads asynchronously; once it holds five rows, row 3 is the one for car id 2,
		// as the intent checks below confirm.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).performItemClick(3);
		Intent toGoods = Backend.next(home, SpecialGoodsActivity.class);
		assertEquals("2", toGoods.getStringExtra("id"));
		// The list hands the current stock to the car page as a string extra.
		assertEquals(String.valueOf(stock), toGoods.getStringExtra("stock"));

		SpecialGoodsActivity goods = goods(toGoods);
		assertEquals("本田 思域", text(goods, R.id.text_goodsName));
		assertEquals("2016款 1.8L 豪华版", text(goods, R.id.text_dang));
		assertEquals("13.99万", text(goods, R.id.text_goodsPrice));
		assertEquals("12.80万", text(goods, R.id.text_goodsPrice2));
		// The saving is the guide price less the special price: 13.99 − 12.80 = 1.19 (in units of
		// 10,000).
		assertEquals("立省1.19万", text(goods, R.id.text_goodsPrice3));
		assertEquals("立即抢购", text(goods, R.id.text_confirmToPay));

		goods.findViewById(R.id.layout_purchaseIt).performClick();
		// Buying without a colour only shows a toast and starts nothing.
		assertEquals("请选择车辆颜色", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.started(goods));

		// Child 1 of the colour row is the colour that the order later records as 红色.
		View red = ((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildAt(1);
		red.findViewById(R.id.btn_specialColor).performClick();
		assertEquals(View.VISIBLE, red.findViewById(R.id.image_specialFlag).getVisibility());
		goods.findViewById(R.id.layout_purchaseIt).performClick();
		Intent login = Backend.started(goods);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A logged-out buyer is sent to login with requestCode 888, the code under which the
		// result is delivered back below.
		assertEquals(888, login.getIntExtra("requestCode", 0));

		Backend.logIn();
		// Delivering the login result with code 888 after logging in makes the page continue the
		// purchase, which is why the test waits for the next started activity.
		shadowOf(goods).receiveResult(login, 888, null);
		Backend.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
		Intent toPay = Backend.started(goods);
		assertEquals(ToPaySpecialBillActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(stock - 1, stock("2"));
		JSONObject order = Backend.specialOrders().getJSONObject(0);
		// The order id on the server is what the pay screen receives as billNum.
		assertEquals(order.getString("id"), toPay.getStringExtra("billNum"));
		assertEquals("红色", order.getString("color"));
		assertEquals(order.getJSONObject("carSpecial").getString("endTime"), toPay.getStringExtra("endTime"));
	}

	@Test
	public void aCarSoldOutMeanwhileAnswersWithTheCodesMessageAndEndedOrEmptyCarsCannotBeBought() throws Exception {
		// The buyer is logged in, so the purchase goes straight to the server.
		Backend.logIn();
		// The home list handed over stock 1; other buyers take what is left before this one taps.
		SpecialGoodsActivity goods = goods(new Intent().putExtra("id", "1").putExtra("stock", "1"));
		((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildAt(0)
				.findViewById(R.id.btn_specialColor).performClick();
		// A second account logs in with the password hashed by SHA1.hex_sha1 and uses its token to
		// buy car 1 until the server's stock reaches zero.
		String other = Backend.newAccount("abc123");
		String token = Backend.get("/account?mobilePhone=" + other + "&code=" + SHA1.hex_sha1("abc123")
				+ "&deviceToken=null").getJSONObject("body").getString("token");
		while (stock("1") > 0) {
			order(token, "1");
		}
		goods.findViewById(R.id.layout_purchaseIt).performClick();
		// The page still believes one car is left, so it is the server's refusal that produces
		// this toast.
		Backend.waitFor(() -> "很遗憾,该车辆已被抢购一空!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("被抢光啦!", text(goods, R.id.text_confirmToPay));
		// After the refusal the button label changes, the countdown is hidden and no screen is
		// started.
		assertEquals(View.GONE, goods.findViewById(R.id.text_timeLeft).getVisibility());
		assertNull(Backend.started(goods));

		SpecialGoodsActivity empty = goods(new Intent().putExtra("id", "1").putExtra("stock", "0"));
		// A stock extra of 0 shows a sold-out label without the exclamation mark used after the
		// server's refusal.
		assertEquals("被抢光啦", text(empty, R.id.text_confirmToPay));
		// Car 3 has ended in the catalog, so even with stock and a chosen colour the purchase
		// starts nothing.
		SpecialGoodsActivity ended = goods(new Intent().putExtra("id", "3").putExtra("stock", "3"));
		assertEquals("已结束", text(ended, R.id.text_confirmToPay));
		assertEquals(View.GONE, ended.findViewById(R.id.text_timeLeft).getVisibility());
		((ViewGroup) ended.findViewById(R.id.layout_forColor)).getChildAt(0)
				.findViewById(R.id.btn_specialColor).performClick();
		ended.findViewById(R.id.layout_purchaseIt).performClick();
		assertNull(Backend.started(ended));
	}

	@Test
	public void theDepositOfAWaitingOrderStaysUnpaidUntilTheBillingStandInAnswersPaid() throws Exception {
		Backend.logIn();
		// The order is posted directly with the logged-in user's token, so the waiting order
		// exists before the orders screen opens.
		String billNum = order(UserInfo.getInstance().getToken(), "2");
		PurchaseOrderActivity orders = Backend.openOrders(0);
		orders.findViewById(R.id.btn_voucherOrders).performClick();
		Backend.waitForRows(orders, 1);
		SpecialBillWaitActivity waiting = Backend.open(Backend.tap(orders, 1));
		Backend.assertPrices(waiting);
		assertEquals("本田 思域", text(waiting, R.id.text_carBrand));
		assertEquals("去支付订金", text(waiting, R.id.btn_pay));
		waiting.findViewById(R.id.layout_toPayBill).performClick();

		ToPaySpecialBillActivity toPay = Robolectric
				.buildActivity(ToPaySpecialBillActivity.class, Backend.started(waiting)).setup().get();
		// The countdown text is filled asynchronously; a colon shows it has been formatted.
		Backend.waitFor(() -> text(toPay, R.id.text_payTimeLeft).contains(":"));
		Backend.assertPrices(toPay);
		assertEquals("2016款 1.8L 豪华版", text(toPay, R.id.text_carType));
		assertEquals("￥2000元", text(toPay, R.id.text_carPrice));
		toPay.findViewById(R.id.layout_confirmToPay).performClick();
		Intent toAlipay = Backend.started(toPay);
		assertEquals(billNum, toAlipay.getStringExtra("billNum"));

		Pay_zhifubaoTejia alipay = Robolectric.buildActivity(Pay_zhifubaoTejia.class, toAlipay).setup().get();
		// While AliPayTools answers unpaid, paying gives the unfinished toast and starts nothing.
		alipay.payClick(null);
		Backend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Backend.started(alipay));
		// Switching the answer to paid lets the same click reach the finish screen; finally
		// switches it back for later tests.
		AliPayTools.answerPaid(true);
		try {
			alipay.payClick(null);
			Backend.waitFor(() -> shadowOf(alipay).peekNextStartedActivity() != null);
		} finally {
			AliPayTools.answerPaid(false);
		}
		SpecialBillFinishActivity finish = Robolectric
				.buildActivity(SpecialBillFinishActivity.class, Backend.started(alipay)).setup().get();
		assertEquals("订单号:" + billNum, text(finish, R.id.text_billNum));
		Backend.assertPrices(finish);

		ToPaySpecialBillActivity expired = Robolectric.buildActivity(ToPaySpecialBillActivity.class,
				new Intent().putExtra("billNum", billNum).putExtra("endTime", "2015-01-01 00:00:00")).setup().get();
		assertEquals("很遗憾，订单已失效", text(expired, R.id.text_confirmToPay));
		expired.findViewById(R.id.layout_confirmToPay).performClick();
		assertNull(Backend.started(expired));
	}

	@Test
	public void anOrderThatCannotReachTheServerSaysSoAndAColourWithASpaceIsOrdered() throws Exception {
		Backend.logIn();
		SpecialGoodsActivity goods = goods(new Intent().putExtra("id", "2").putExtra("stock", "5"));
		ViewGroup colours = (ViewGroup) goods.findViewById(R.id.layout_forColor);
		colours.getChildAt(0).findViewById(R.id.btn_specialColor).performClick();
		String orders = Constants.SPECIALCARSUB;
		// Binding port 0 gets a free port and closing it at once leaves a port that refuses
		// connections, so the order request fails with a network error.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Constants.SPECIALCARSUB = "http://127.0.0.1:" + closed.getLocalPort() + "/laoyugouche/order/special";
		try {
			goods.findViewById(R.id.layout_purchaseIt).performClick();
			Backend.waitFor(() -> "网络错误,请检查设置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Constants.SPECIALCARSUB = orders;
		}
		assertNull(Backend.started(goods));

		// Child 2 is a colour whose name contains a space, and the stored order keeps the name
		// unchanged.
		colours.getChildAt(2).findViewById(R.id.btn_specialColor).performClick();
		goods.findViewById(R.id.layout_purchaseIt).performClick();
		Backend.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
		assertEquals("珍珠 白", Backend.specialOrders().getJSONObject(0).getString("color"));
	}

	@Test
	public void aSpecialCarWithoutAGuidePriceShowsNoPricesInTheListOrOnItsPage() throws Exception {
		JSONObject detail = Backend.get("/special/2/detail");
		// The detail is fetched from the server and its guidePrice removed, so both the list row
		// and the page can be fed a car without one.
		detail.getJSONObject("body").remove("guidePrice");
		SpecialCarBean car = com.alibaba.fastjson.JSON.parseObject(detail.getString("body"), SpecialCarBean.class);
		// The adapter builds its row directly with no parent, and without a guide price the saving
		// text stays empty.
		View row = new SpecialGoodsAdapter(RuntimeEnvironment.getApplication(), List.of(car)).getView(0, null, null);
		assertEquals("", text(row, R.id.text_goodsPrice3));

		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The network is reported absent only while the page is built, then restored, and the
		// trimmed detail is handed straight to response.
		shadowOf(net).setActiveNetworkInfo(null);
		SpecialGoodsActivity goods = Robolectric.buildActivity(SpecialGoodsActivity.class,
				new Intent().putExtra("id", "2").putExtra("stock", "5")).setup().get();
		shadowOf(net).setActiveNetworkInfo(online);
		goods.response(detail);
		assertEquals("", text(goods, R.id.text_goodsPrice3));
		// A missing guide price leaves the saving empty but still offers the car for purchase.
		assertEquals("立即抢购", text(goods, R.id.text_confirmToPay));
	}

	private static SpecialGoodsActivity goods(Intent intent) throws Exception {
		SpecialGoodsActivity goods = Robolectric.buildActivity(SpecialGoodsActivity.class, intent).setup().get();
		// The colour buttons appear only after the car's detail has loaded, so returning earlier
		// would hand back a page with nothing to click.
		Backend.waitFor(() -> ((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildCount() > 0);
		return goods;
	}

	/**
	 * The server sends stock as a string, so it is parsed to an int for arithmetic and comparison.
	 */
	private static int stock(String id) throws Exception {
		return Integer.parseInt(Backend.get("/special/" + id + "/detail").getJSONObject("body").getString("stock"));
	}

	private static String order(String token, String id) throws Exception {
		// Posts a special order for the car in colour 白色 as the token's account, which lowers that
		// car's stock, and returns the new order's id.
		return Backend.post("/order/special", "token", token, "carSpecialId", id, "color", "白色")
				.getJSONObject("body").getString("id");
	}
}
