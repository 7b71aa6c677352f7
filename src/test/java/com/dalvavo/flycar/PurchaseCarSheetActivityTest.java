/*
 * Robolectric tests follow a quote from the order list to its quote screen, then to the pay sheet
 * with its buyer fields and pay choices, and to the Alipay screen. merchant() moves the backend
 * order into a state, and order() reads it back to check what the sheet sent. Payment answers
 * arrive asynchronously, so the tests wait on toasts, started intents or finished Volley requests
 * through Backend.waitFor. AliPayTools.answerPaid switches the payment answer between unpaid and
 * paid, and a finally block resets it to unpaid.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.merchant;
import static com.dalvavo.flycar.Backend.newOrder;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.openOrders;
import static com.dalvavo.flycar.Backend.order;
import static com.dalvavo.flycar.Backend.tap;
import static com.dalvavo.flycar.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalvavo.flycar.activity.Pay_zhifubao;
import com.dalvavo.flycar.activity.PurchaseCarSheetActivity;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.PurchaseWaitCredentials;
import com.dalvavo.flycar.activity.WebViewActivity;
import com.dalvavo.flycar.utils.VolleySingleton;
import com.android.volley.RequestQueue.RequestFinishedListener;
import com.pay.pay_library.alipay.AliPayTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Accepting a quote: the buyer's details, the deposit, and Alipay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCarSheetActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Fills the three buyer fields that the confirm button checks in turn: name, ID number and
	 * phone.
	 */
	private static void fill(Activity sheet, String name, String idCard, String phone) {
		((EditText) sheet.findViewById(R.id.edit_tryPerson)).setText(name);
		((EditText) sheet.findViewById(R.id.edit_identityCard)).setText(idCard);
		((EditText) sheet.findViewById(R.id.edit_phoneNum)).setText(phone);
	}

	/** Taps 确认支付 and waits for the toast it answers with. */
	private static void confirmExpecting(Activity sheet, String toast) throws Exception {
		// Clearing toasts first stops an identical toast from an earlier tap from satisfying the
		// wait.
		ShadowToast.reset();
		sheet.findViewById(R.id.layout_confirmToPay).performClick();
		Backend.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An order with the merchant's offer, and its pay sheet opened with the extras the app gives it. */
	private static Activity sheetOf(String state, String expirationTime) throws Exception {
		// Creates an order and moves it to the given state. A null deadline falls back to the
		// order's own expirationTime, so the sheet has time left on its countdown.
		String id = newOrder();
		merchant("order", id, state);
		Intent intent = new Intent().putExtra("billNum", id).putExtra("expirationTime",
				expirationTime != null ? expirationTime : order(id).getString("expirationTime"));
		return Robolectric.buildActivity(PurchaseCarSheetActivity.class, intent).setup().get();
	}

	@Test
	public void depositChainEndsWithTheOrderWaitingForItsCredential() throws Exception {
		String phone = Backend.logIn();
		String id = newOrder();
		merchant("order", id, "等待支付购车订金");
		PurchaseOrderActivity orders = openOrders(1);
		Activity quote = open(tap(orders, 1));
		// Idling the main looper runs the quote screen's posted work, including the first
		// countdown update, before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The order asks 170,800 against a guide price of 179,800. Both are shown with a thousands
		// comma after the currency sign and a space.
		assertEquals("￥ 170,800", text(quote, R.id.text_vehiclePrices));
		assertEquals("￥ 179,800", text(quote, R.id.text_guidePrice));
		// The remaining time is shown as days followed directly by hh:mm:ss. The invalid-quote
		// screen in a later test puts two spaces there instead.
		assertTrue(text(quote, R.id.text_timeLeft), text(quote, R.id.text_timeLeft).matches("\\d天\\d\\d:\\d\\d:\\d\\d"));
		quote.findViewById(R.id.layout_toPayBill).performClick();
		Intent toPay = Backend.started(quote);
		assertEquals(id, toPay.getStringExtra("billNum"));
		Activity sheet = open(toPay);
		// The sheet shows a fixed deposit, and its phone field is prefilled with the logged-in
		// account's number.
		assertEquals("￥2000元", text(sheet, R.id.text_carPrice));
		assertEquals(phone, text(sheet, R.id.edit_phoneNum));

		sheet.findViewById(R.id.text_purchaseRules).performClick();
		Intent rules = Backend.started(sheet);
		assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("sever.html", rules.getStringExtra("webString"));
		open(rules);

		fill(sheet, "张三", "110101199001011234", phone);
		// The two other pay choices only toast their names. Neither one changes the order state or
		// leaves a progress dialog open.
		sheet.findViewById(R.id.layout_payInWeixin).performClick();
		confirmExpecting(sheet, "微信支付");
		sheet.findViewById(R.id.layout_payInLianLian).performClick();
		confirmExpecting(sheet, "连连支付");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("等待支付购车订金", order(id).getString("state"));

		// Nobody paid: the shop's confirmation answers unpaid, and the order keeps waiting for its deposit.
		List<String> answered = new CopyOnWriteArrayList<>();
		VolleySingleton.getInstance(sheet).getRuquestQueue()
				.addRequestFinishedListener((RequestFinishedListener<Object>) request -> answered.add(request.getUrl()));
		sheet.findViewById(R.id.layout_payInZhifubao).performClick();
		sheet.findViewById(R.id.layout_confirmToPay).performClick();
		Backend.waitFor(() -> answered.stream().anyMatch(url -> url.contains("/alipay/callback1")));
		// An unpaid answer starts no screen. It toasts instead and leaves the sheet open.
		assertNull(Backend.started(sheet));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The buyer's details were saved on the order even though payment did not complete.
		JSONObject order = order(id);
		assertEquals("等待支付购车订金", order.getString("state"));
		assertEquals("张三", order.getString("buyerName"));
		assertEquals("110101199001011234", order.getString("buyerIdCardNum"));

		// The payment provider's notice, a test's own call, records the deposit paid.
		merchant("order", id, "等待购车凭证");
		// Once the order is in the paid state, the same confirm leads to the screen that waits for
		// credentials, after an asynchronous check.
		sheet.findViewById(R.id.layout_confirmToPay).performClick();
		Backend.waitFor(() -> shadowOf(sheet).peekNextStartedActivity() != null);
		Activity waiting = open(Backend.started(sheet));
		assertTrue(waiting instanceof PurchaseWaitCredentials);
		// Back from the credentials screen returns to the order list.
		waiting.findViewById(R.id.btn_back).performClick();
		assertEquals(PurchaseOrderActivity.class.getName(), Backend.started(waiting).getComponent().getClassName());
	}

	@Test
	public void buyerDetailsAreCheckedBeforeAnythingIsSent() throws Exception {
		Backend.logIn();
		Activity sheet = sheetOf("等待支付购车订金", null);
		String id = sheet.getIntent().getStringExtra("billNum");
		sheet.findViewById(R.id.layout_payInWeixin).performClick();
		fill(sheet, "", "110101199001011234", "13900000000");
		// Each failing check toasts and stops. The empty name is caught first, then the 17-digit
		// ID, then the 10-digit phone.
		confirmExpecting(sheet, "请填写购车人姓名");
		fill(sheet, "张三", "11010119900101123", "13900000000");
		confirmExpecting(sheet, "请填写购车人正确的身份证号码");
		fill(sheet, "张三", "110101900101123", "1390000000");
		confirmExpecting(sheet, "请填写购车人的正确电话号码");
		// The buyer name is still empty on the server, so none of the refused confirms sent
		// anything.
		assertEquals("", order(id).getString("buyerName"));
		// A 15-digit ID number (the older cards) is taken as well.
		fill(sheet, "张三", "110101900101123", "13900000000");
		// With a 15-digit ID and an 11-digit phone, every check passes. The ID is then stored as
		// typed.
		confirmExpecting(sheet, "微信支付");
		assertEquals("110101900101123", order(id).getString("buyerIdCardNum"));

		// Past the deadline nothing is sent.
		Activity late = sheetOf("等待支付购车订金", "2000-01-01 00:00:00");
		// With a deadline long past, the sheet labels the quote as expired. A confirm then shows
		// no toast at all, not even a validation one.
		assertEquals("很遗憾，报价单失效", text(late, R.id.text_confirmToPay));
		fill(late, "张三", "110101199001011234", "13900000000");
		ShadowToast.reset();
		late.findViewById(R.id.layout_confirmToPay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInvalidQuoteCanBePaidWhileTimeIsLeft() throws Exception {
		Backend.logIn();
		String id = newOrder();
		// Even a quote the merchant marked invalid offers payment, as long as its expirationTime
		// is still ahead.
		merchant("order", id, "报价单失效");
		PurchaseOrderActivity orders = openOrders(1);
		Intent intent = tap(orders, 1);
		Activity useless = open(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(useless, R.id.text_timeLeft), text(useless, R.id.text_timeLeft).matches("\\d天  \\d\\d:\\d\\d:\\d\\d"));
		useless.findViewById(R.id.layout_toPayBill).performClick();
		Intent toPay = Backend.started(useless);
		assertEquals(PurchaseCarSheetActivity.class.getName(), toPay.getComponent().getClassName());
		assertEquals(id, toPay.getStringExtra("billNum"));

		// Reopening the same intent with a past deadline shows the order as cancelled for late
		// payment. The countdown is hidden, and the pay button starts nothing.
		Activity over = open(new Intent(intent).putExtra("expirationTime", "2000-01-01 00:00:00"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未按时支付,订单已取消", text(over, R.id.text_state));
		assertEquals(View.GONE, over.findViewById(R.id.text_timeLeft).getVisibility());
		over.findViewById(R.id.layout_toPayBill).performClick();
		assertNull(Backend.started(over));
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheTestSetsIt() throws Exception {
		// Opened directly with just a bill number, with no login, the screen still shows the
		// deposit amount.
		Activity pay = Robolectric.buildActivity(Pay_zhifubao.class, new Intent().putExtra("billNum", "100001"))
				.setup().get();
		assertEquals("￥2000元", text(pay, R.id.product_price));
		ArrayList<View> payButton = new ArrayList<>();
		// The pay and cancel buttons are found by their text rather than by id.
		pay.getWindow().getDecorView().findViewsWithText(payButton, "立即支付", View.FIND_VIEWS_WITH_TEXT);
		payButton.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.started(pay));
		try {
			// While AliPayTools answers paid, the same button leads to the credentials screen. The
			// finally block restores the unpaid answer even if an assertion fails.
			AliPayTools.answerPaid(true);
			payButton.get(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PurchaseWaitCredentials.class.getName(), Backend.started(pay).getComponent().getClassName());
		} finally {
			AliPayTools.answerPaid(false);
		}
		ArrayList<View> cancel = new ArrayList<>();
		pay.getWindow().getDecorView().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
		// Cancel finishes the pay screen.
		cancel.get(0).performClick();
		assertTrue(pay.isFinishing());
	}
}
