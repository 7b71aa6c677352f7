package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.Pay_zhifubaoTejia;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.SpecialBillCancelActivity;
import com.dalvavo.flycar.activity.SpecialBillFinishActivity;
import com.dalvavo.flycar.activity.SpecialBillWaitActivity;
import com.dalvavo.flycar.activity.SpecialGoodsActivity;
import com.dalvavo.flycar.activity.ToPaySpecialBillActivity;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.SHA1;
import com.pay.pay_library.alipay.AliPayTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Special cars (catalog: 1 奥迪 A4L stock 1, 2 本田 思域 stock 5, 3 ended); stock is read from the server. */
@RunWith(RobolectricTestRunner.class)
public class SpecialGoodsActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void aLoggedOutBuyerChoosesAColourLogsInAndTheOrderLowersTheStock() throws Exception {
		int stock = stock("2");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		shadowOf(list).performItemClick(3);
		Intent toGoods = Backend.started(home);
		assertEquals("2", toGoods.getStringExtra("id"));

		SpecialGoodsActivity goods = open(toGoods);
		assertEquals("本田 思域", text(goods, R.id.text_goodsName));
		assertEquals("2016款 1.8L 豪华版", text(goods, R.id.text_dang));
		assertEquals("13.99万", text(goods, R.id.text_goodsPrice));
		assertEquals("12.80万", text(goods, R.id.text_goodsPrice2));
		assertEquals("立省1.19万", text(goods, R.id.text_goodsPrice3));
		assertEquals("立即抢购", text(goods, R.id.text_confirmToPay));

		goods.findViewById(R.id.layout_purchaseIt).performClick();
		assertEquals("请选择车辆颜色", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.started(goods));

		View red = ((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildAt(1);
		red.findViewById(R.id.btn_specialColor).performClick();
		assertEquals(View.VISIBLE, red.findViewById(R.id.image_specialFlag).getVisibility());
		goods.findViewById(R.id.layout_purchaseIt).performClick();
		Intent login = Backend.started(goods);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(888, login.getIntExtra("requestCode", 0));

		Backend.logIn();
		shadowOf(goods).receiveResult(login, 888, null);
		Backend.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
		Intent toPay = Backend.started(goods);
		assertEquals(ToPaySpecialBillActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(stock - 1, stock("2"));
		JSONObject order = orders().getJSONObject(0);
		assertEquals(order.getString("id"), toPay.getStringExtra("billNum"));
		assertEquals("红色", order.getString("color"));
		assertEquals(order.getJSONObject("carSpecial").getString("endTime"), toPay.getStringExtra("endTime"));
	}

	@Test
	public void aCarSoldOutMeanwhileAnswersWithTheCodesMessageAndEndedOrEmptyCarsCannotBeBought() throws Exception {
		Backend.logIn();
		// The home list handed over stock 1; other buyers take what is left before this one taps.
		SpecialGoodsActivity goods = open(new Intent().putExtra("id", "1").putExtra("stock", "1"));
		((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildAt(0)
				.findViewById(R.id.btn_specialColor).performClick();
		String other = Backend.newAccount("abc123");
		String token = Backend.get("/account?mobilePhone=" + other + "&code=" + SHA1.hex_sha1("abc123")
				+ "&deviceToken=null").getJSONObject("body").getString("token");
		while (stock("1") > 0) {
			order(token, "1");
		}
		goods.findViewById(R.id.layout_purchaseIt).performClick();
		Backend.waitFor(() -> "很遗憾,该车辆已被抢购一空!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("被抢光啦!", text(goods, R.id.text_confirmToPay));
		assertEquals(View.GONE, goods.findViewById(R.id.text_timeLeft).getVisibility());
		assertNull(Backend.started(goods));

		SpecialGoodsActivity empty = open(new Intent().putExtra("id", "1").putExtra("stock", "0"));
		assertEquals("被抢光啦", text(empty, R.id.text_confirmToPay));
		SpecialGoodsActivity ended = open(new Intent().putExtra("id", "3").putExtra("stock", "3"));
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
		String billNum = order(UserInfo.getInstance().getToken(), "2");
		SpecialBillWaitActivity waiting = Robolectric
				.buildActivity(SpecialBillWaitActivity.class, openRow(specialOrders().get()))
				.setup().get();
		assertPrices(waiting);
		assertEquals("本田 思域", text(waiting, R.id.text_carBrand));
		assertEquals("去支付订金", text(waiting, R.id.btn_pay));
		waiting.findViewById(R.id.layout_toPayBill).performClick();

		ToPaySpecialBillActivity toPay = Robolectric
				.buildActivity(ToPaySpecialBillActivity.class, Backend.started(waiting)).setup().get();
		Backend.waitFor(() -> text(toPay, R.id.text_payTimeLeft).contains(":"));
		assertPrices(toPay);
		assertEquals("2016款 1.8L 豪华版", text(toPay, R.id.text_carType));
		assertEquals("￥2000元", text(toPay, R.id.text_carPrice));
		toPay.findViewById(R.id.layout_confirmToPay).performClick();
		Intent toAlipay = Backend.started(toPay);
		assertEquals(billNum, toAlipay.getStringExtra("billNum"));

		Pay_zhifubaoTejia alipay = Robolectric.buildActivity(Pay_zhifubaoTejia.class, toAlipay).setup().get();
		alipay.payClick(null);
		Backend.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Backend.started(alipay));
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
		assertPrices(finish);

		ToPaySpecialBillActivity expired = Robolectric.buildActivity(ToPaySpecialBillActivity.class,
				new Intent().putExtra("billNum", billNum).putExtra("endTime", "2015-01-01 00:00:00")).setup().get();
		assertEquals("很遗憾，订单已失效", text(expired, R.id.text_confirmToPay));
		expired.findViewById(R.id.layout_confirmToPay).performClick();
		assertNull(Backend.started(expired));
	}

	@Test
	public void theOrderListOpensTheScreenOfEachSpecialOrderState() throws Exception {
		Backend.logIn();
		String billNum = order(UserInfo.getInstance().getToken(), "2");
		setState(billNum, "报价单失效");
		ActivityController<PurchaseOrderActivity> controller = specialOrders();
		Intent cancelled = openRow(controller.get());
		assertEquals(SpecialBillCancelActivity.class.getName(), cancelled.getComponent().getClassName());
		assertEquals("本田 思域", cancelled.getStringExtra("brand"));
		assertEquals("12.80", cancelled.getStringExtra("specialPrice"));

		setState(billNum, "完成购车凭证");
		controller.pause().resume();
		SpecialBillFinishActivity finish = Robolectric
				.buildActivity(SpecialBillFinishActivity.class, openRow(controller.get())).setup().get();
		assertEquals("订单号:" + billNum, text(finish, R.id.text_billNum));
		assertEquals("本田 思域", text(finish, R.id.text_carBrand));
		assertEquals(orders().getJSONObject(0).getString("expirationTime").substring(0, 10),
				text(finish, R.id.text_expirationTime));
		finish.findViewById(R.id.btn_phone).performClick();
		assertEquals("tel:4000000000", Backend.started(finish).getDataString());
		finish.findViewById(R.id.btn_back).performClick();
		assertEquals(PurchaseOrderActivity.class.getName(),
				Backend.started(finish).getComponent().getClassName());
	}

	private static SpecialGoodsActivity open(Intent intent) throws Exception {
		SpecialGoodsActivity goods = Robolectric.buildActivity(SpecialGoodsActivity.class, intent).setup().get();
		Backend.waitFor(() -> ((ViewGroup) goods.findViewById(R.id.layout_forColor)).getChildCount() > 0);
		return goods;
	}

	/** The order list on its 特价车 tab, tapped once the first tab has loaded, as a user would. */
	private static ActivityController<PurchaseOrderActivity> specialOrders() throws Exception {
		ActivityController<PurchaseOrderActivity> controller = Robolectric.buildActivity(PurchaseOrderActivity.class)
				.setup();
		ListView list = (ListView) controller.get().findViewById(R.id.list_purchaseOrders);
		Backend.waitFor(() -> list.getAdapter() != null);
		controller.get().findViewById(R.id.btn_voucherOrders).performClick();
		return controller;
	}

	/** Taps the newest special order (row 1; row 0 is the refresh header) once the list shows it. */
	private static Intent openRow(PurchaseOrderActivity orders) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.list_purchaseOrders);
		String state = orders().getJSONObject(0).getString("state");
		Backend.waitFor(() -> list.getChildCount() > 1 && list.getAdapter().getCount() > 1
				&& state.equals(((com.dalvavo.flycar.bean.SpecialCarBillsBean) list.getAdapter().getItem(1)).getState()));
		shadowOf(list).performItemClick(1);
		return Backend.started(orders);
	}

	private static void assertPrices(Activity screen) {
		assertEquals("￥13.99万", text(screen, R.id.text_zhidao));
		assertEquals("￥12.80万", text(screen, R.id.text_tejia));
		assertEquals("￥1.19万", text(screen, R.id.text_lisheng));
	}

	/** The merchant side moves the order on. */
	private static void setState(String billNum, String state) throws Exception {
		Backend.get("/merchant/special/" + billNum + "/state?state=" + java.net.URLEncoder.encode(state, "UTF-8"));
	}

	private static int stock(String id) throws Exception {
		return Integer.parseInt(Backend.get("/special/" + id + "/detail").getJSONObject("body").getString("stock"));
	}

	private static String order(String token, String id) throws Exception {
		return Backend.post("/order/special", "token", token, "carSpecialId", id, "color", "白色")
				.getJSONObject("body").getString("id");
	}

	private static org.json.JSONArray orders() throws Exception {
		return Backend.get("/order/special/list?token=" + UserInfo.getInstance().getToken()).getJSONArray("body");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
