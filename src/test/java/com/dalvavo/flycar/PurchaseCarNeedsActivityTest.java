/*
 * Robolectric tests drive the purchase-needs screen built by needs() and follow each intent it
 * starts into the login, city-picker, note and wait-for-price screens. Each target activity is
 * built from the captured intent, and answer() hands its result back to the needs or home screen.
 * Server answers arrive asynchronously, so the tests poll with Backend.waitFor before asserting.
 * Some choices outlive one screen: a new needs screen shows the purchase time and mode picked
 * before, and the city switched on the home screen. Backend.start() runs before every test, and
 * most tests log in first because an ask made while logged out is routed to the login gate.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.ask;
import static com.dalvavo.flycar.Backend.answer;
import static com.dalvavo.flycar.Backend.clickRow;
import static com.dalvavo.flycar.Backend.next;
import static com.dalvavo.flycar.Backend.open;
import static com.dalvavo.flycar.Backend.order;
import static com.dalvavo.flycar.Backend.pick;
import static com.dalvavo.flycar.Backend.sp;
import static com.dalvavo.flycar.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.activity.AllCitiesActivity;
import com.dalvavo.flycar.activity.GetLoactionActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.PurchaseCarNeedsActivity;
import com.dalvavo.flycar.activity.PurchaseOrderActivity;
import com.dalvavo.flycar.activity.TakeMessageActivity;
import com.dalvavo.flycar.activity.WaitForPriceActivity;
import com.dalvavo.flycar.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The purchase needs, their pickers and login gate, the wait for a price, and the home city. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCarNeedsActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** The needs screen for 大众 速腾 230TSI, with the extras PurchaseCarTypeActivity sends. */
	private static PurchaseCarNeedsActivity needs() {
		// The extras mirror what the car-type screen sends. The colour extra is a comma-separated
		// list whose entries become the colour picker's rows in order, so picking index 1 selects
		// "黑色", the second entry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseCarNeedsActivity.class)
				.putExtra("carDesignId", "4022").putExtra("ext1", "0").putExtra("carBrand", "大众 230TSI")
				.putExtra("carType", "2016款 豪华型").putExtra("color", "白色,黑色")
				.putExtra("picture", Constants.BASE_URL + "/pic/model/402.png?imageView2/2/w/120");
		// setup() takes the activity through its lifecycle until it is resumed and visible, so
		// clicks work at once. Each call builds a fresh screen, and the first test relies on that
		// to check which choices carry over to a new car.
		return Robolectric.buildActivity(PurchaseCarNeedsActivity.class, intent).setup().get();
	}

	@Test
	public void eachPickerMustBeChosenBeforeTheAsk() throws Exception {
		Backend.logIn();
		PurchaseCarNeedsActivity needs = needs();
		// An ask with choices missing toasts about the first one missing, in a fixed order:
		// colour, then purchase time, then purchase mode. Each pick below moves the toast on to
		// the next choice.
		Backend.click(needs, R.id.btn_askForPrice);
		assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
		pick(needs, R.id.layout_colorChoose, R.id.layout_forScrollColor, 0);
		Backend.click(needs, R.id.btn_askForPrice);
		assertEquals("请选择计划购车时间", ShadowToast.getTextOfLatestToast());
		pick(needs, R.id.layout_timeChoose, R.id.layout_forScrollTime, 2);
		Backend.click(needs, R.id.btn_askForPrice);
		assertEquals("请选择购车方式", ShadowToast.getTextOfLatestToast());
		// None of the three refused asks started a screen.
		assertNull(Backend.started(needs));

		// Opening one picker closes another; the time and mode chosen are kept for the next car.
		Backend.click(needs, R.id.layout_colorChoose);
		Backend.click(needs, R.id.layout_methodChoose);
		assertFalse(needs.findViewById(R.id.scroll_color).isShown());
		((ViewGroup) needs.findViewById(R.id.layout_forScrollMethod)).getChildAt(3).performClick();
		// A fresh screen for the same car prompts for colour again, but shows time row 2 as "30天内"
		// and mode row 3 as "置换贷款".
		PurchaseCarNeedsActivity next = needs();
		assertEquals("选择喜欢的颜色", text(next, R.id.text_colorChoose));
		assertEquals("30天内", text(next, R.id.text_timeChoose));
		assertEquals("置换贷款", text(next, R.id.text_methodChoose));
	}

	@Test
	public void aLoggedOutAskGoesThroughLoginAndResumes() throws Exception {
		// No logIn() here, so the ask below is sent to the login gate instead of the server.
		PurchaseCarNeedsActivity needs = needs();
		pick(needs, R.id.layout_colorChoose, R.id.layout_forScrollColor, 1);
		pick(needs, R.id.layout_timeChoose, R.id.layout_forScrollTime, 0);
		pick(needs, R.id.layout_methodChoose, R.id.layout_forScrollMethod, 0);
		Backend.click(needs, R.id.btn_askForPrice);
		// The gate is LoginActivity, carrying request code 888 as an extra. Login finishes with
		// result 888, and feeding that back below makes the needs screen resume the ask.
		Intent gate = Backend.started(needs);
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals(888, gate.getIntExtra("requestCode", 0));

		// A brand-new account, so the mobile number later found on the order can only have come
		// from this login.
		String phone = Backend.newAccount("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
		((EditText) login.findViewById(R.id.edit_userNum)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText("abc123");
		Backend.click(login, R.id.btn_login);
		// The login answer is asynchronous, so the test waits until the screen starts finishing.
		Backend.waitFor(login::isFinishing);
		assertEquals(888, shadowOf(login).getResultCode());

		// receiveResult delivers code 888 with no data, as if LoginActivity had returned. The
		// needs screen then repeats the ask, using the choices still picked.
		shadowOf(needs).receiveResult(gate, 888, null);
		Backend.waitFor(() -> shadowOf(needs).peekNextStartedActivity() != null);
		WaitForPriceActivity wait = open(next(needs, WaitForPriceActivity.class));
		assertEquals("黑色", text(wait, R.id.text_carColor));
		// The order is fetched from the backend by the billId extra. Its mobile field ties it to
		// the account that just logged in.
		assertEquals(phone, order(wait.getIntent().getStringExtra("billId")).getString("userMobile"));
	}

	@Test
	public void aCityChosenInEachPickerAndTheNoteComeBackAndAreSent() throws Exception {
		Backend.logIn();
		PurchaseCarNeedsActivity needs = needs();
		// Each of the three rows opens a picker whose intent is captured and built. answer()
		// returns the picker's result to the needs screen, which updates its row text.
		Backend.click(needs, R.id.layout_addLicense);
		Intent plate = Backend.started(needs);
		AllCitiesActivity all = Robolectric.buildActivity(AllCitiesActivity.class, plate).setup().get();
		assertEquals("上牌城市", text(all, R.id.text_funcTitle));
		ExpandableListView provinces = (ExpandableListView) all.findViewById(R.id.exList);
		// Positions in an expandable list count groups and expanded children together. Row 2 is
		// the province group; once it is expanded, its children follow, so row 4 is its second
		// city.
		clickRow(provinces, 2); // 广东
		clickRow(provinces, 4); // 广东's second city, 深圳
		answer(all, needs, plate);
		assertEquals("深圳上牌", text(needs, R.id.text_licenseCity));

		Backend.click(needs, R.id.layout_chooseCity);
		Intent pickup = Backend.started(needs);
		GetLoactionActivity cities = Robolectric.buildActivity(GetLoactionActivity.class, pickup).setup().get();
		assertEquals("提车城市", text(cities, R.id.text_funcTitle));
		ListView list = (ListView) cities.findViewById(R.id.list_locationChoose);
		// The city list fills asynchronously. The wait holds until the adapter reaches its loaded
		// count of 1 + 6 rows, so the click below lands on a loaded row.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 6);
		clickRow(list, 2); // 上海市
		answer(cities, needs, pickup);
		assertEquals("上海提车", text(needs, R.id.text_carInCity));
		// The default passed here equals the expected value. The check therefore holds whether a
		// pick-up city leaves cityCode unset or at 110100; the pick-up choice does not store the
		// picked city's code.
		assertEquals("110100", sp().getString("cityCode", "110100"));

		Backend.click(needs, R.id.layout_takeMsg);
		Intent note = Backend.started(needs);
		TakeMessageActivity take = Robolectric.buildActivity(TakeMessageActivity.class, note).setup().get();
		View finish = take.findViewById(R.id.btn_finish);
		// The finish button must have a non-zero height and a visible rectangle before it is
		// clicked.
		assertTrue(finish.getHeight() > 0 && finish.getGlobalVisibleRect(new Rect()));
		// The hurry option adds a fixed note. That note becomes the remark that reaches both the
		// wait screen and the stored order.
		Backend.click(take, R.id.layout_addMsgHurry);
		Backend.click(take, R.id.btn_finish);
		answer(take, needs, note);
		assertEquals("已捎话", text(needs, R.id.text_takeMsg));

		// ask() picks colour, time and mode by index and returns the wait screen. The order it
		// creates carries the licence city, pick-up city and note set above.
		WaitForPriceActivity wait = ask(needs, 0, 1, 1);
		assertEquals("深圳上牌", text(wait, R.id.text_licenseCityName));
		assertEquals("急需用车，尽快提车", text(wait, R.id.text_remark));
		JSONObject order = order(wait.getIntent().getStringExtra("billId"));
		assertEquals("深圳上牌", order.getString("licenseCityName"));
		assertEquals("上海提车", order.getString("carCityName"));
		assertEquals("急需用车，尽快提车", order.getString("remark"));
	}

	@Test
	public void theWaitForAPriceCallsServiceGoesBackAndCancelsTheInquiry() throws Exception {
		Backend.logIn();
		// The billId extra links this wait screen to the backend order whose state is checked
		// after each cancel attempt.
		WaitForPriceActivity wait = ask(needs(), 0, 0, 0);
		String billId = wait.getIntent().getStringExtra("billId");

		Backend.click(wait, R.id.btn_callService);
		Intent call = Backend.started(wait);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		// Back from a wait screen reached through the ask goes home. The same screen opened with
		// an extra "AAA" goes back to the order list instead.
		wait.onBackPressed();
		assertEquals(HomeActivity.class.getName(), Backend.started(wait).getComponent().getClassName());
		WaitForPriceActivity fromOrders = Robolectric.buildActivity(WaitForPriceActivity.class,
				new Intent(wait.getIntent()).putExtra("AAA", "AAA")).setup().get();
		fromOrders.onBackPressed();
		assertEquals(PurchaseOrderActivity.class.getName(),
				Backend.started(fromOrders).getComponent().getClassName());

		Backend.click(wait, R.id.btn_cancelPrice);
		// Cancelling asks for confirmation first. The negative button closes the dialog and leaves
		// the order still waiting for a price.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("确定要取消询价吗?", ((TextView) confirm.findViewById(R.id.text_dialog_message))
				.getText().toString());
		confirm.findViewById(R.id.btn_dialog_negative).performClick();
		assertFalse(confirm.isShowing());
		assertEquals("等待报价", order(billId).getString("state"));

		Backend.click(wait, R.id.btn_cancelPrice);
		// The positive button is clicked on the dialog captured earlier. Confirming cancels the
		// order on the server, and the screen finishes once the answer arrives.
		confirm.findViewById(R.id.btn_dialog_positive).performClick();
		Backend.waitFor(wait::isFinishing);
		assertEquals("取消订单", order(billId).getString("state"));
	}

	@Test
	public void theHomeCityIsSwitchedStoredAndAnswered() throws Exception {
		// The home screen is built without logging in. Its city button opens the city picker in
		// its switch-city mode, titled differently from the pick-up mode.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Backend.click(home, R.id.btn_getLocation);
		Intent switchCity = Backend.started(home);
		GetLoactionActivity cities = Robolectric.buildActivity(GetLoactionActivity.class, switchCity).setup().get();
		assertEquals("切换城市", text(cities, R.id.text_funcTitle));
		// Before any switch, the locate button shows the current city.
		assertEquals("北京市", text(cities, R.id.btn_locateCity));
		ListView list = (ListView) cities.findViewById(R.id.list_locationChoose);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 6);
		clickRow(list, 2); // 上海市
		// A row click stores both the city code and the city name in preferences at once, before
		// any result is handed back.
		assertEquals("310100", sp().getString("cityCode", ""));
		assertEquals("上海市", sp().getString("userCityName", ""));
		answer(cities, home, switchCity);
		// The home button and a new needs screen both read the stored city, showing "上海市" without
		// its final 市, as "上海" and "上海上牌".
		assertEquals("上海", text(home, R.id.btn_getLocation));
		assertEquals("上海上牌", text(needs(), R.id.text_licenseCity));
	}
}
