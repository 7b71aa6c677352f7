/*
 * Robolectric tests of the wish-car list, shown both on a home tab and in MyWishCarActivity. They
 * also add and delete a wish through AddWishCarActivity, AddWishTypeActivity and DialogActivity.
 * Wishes reach the server through Backend.post or through the screens, and wishes() reads them
 * back so that assertRow can compare a row with the server's data. Each screen that another screen
 * starts is built with Robolectric from the captured intent. A lost network is simulated by
 * clearing the shadow ConnectivityManager's active network and later putting the saved one back.
 */
package com.dalvavo.flycar;

import static com.dalvavo.flycar.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvavo.flycar.activity.AddWishCarActivity;
import com.dalvavo.flycar.activity.AddWishTypeActivity;
import com.dalvavo.flycar.activity.DialogActivity;
import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.MyWishCarActivity;
import com.dalvavo.flycar.activity.PurchaseCarNeedsActivity;
import com.dalvavo.flycar.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWishCarActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void listsTheWishCarsOnTheWishTabAndFromMyInfoAndReloadsAfterNoNetwork() throws Exception {
		Backend.logIn();
		// Adds design 3011 to the account's wishes before any screen loads them.
		Backend.post("/carcollect/add", "token", UserInfo.getInstance().getToken(), "carDesignId", "3011");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.btn_microCar).performClick();
		ListView tab = (ListView) home.findViewById(R.id.list_myWishCar);
		// The tab loads asynchronously, so the wait needs both the list shown and its single row
		// laid out.
		Backend.waitFor(() -> tab.isShown() && tab.getChildCount() == 1);
		assertRow(tab.getChildAt(0));
		// The row's button starts the needs screen with the design id, the names and the
		// comma-separated colors as extras.
		tab.getChildAt(0).findViewById(R.id.btn_toCar).performClick();
		Intent needs = Backend.started(home);
		assertEquals(PurchaseCarNeedsActivity.class.getName(), needs.getComponent().getClassName());
		assertEquals("3011", needs.getStringExtra("carDesignId"));
		assertEquals("本田 2.0L", needs.getStringExtra("carBrand"));
		assertEquals("舒适版", needs.getStringExtra("carType"));
		assertEquals("白色,黑色,红色", needs.getStringExtra("color"));

		home.findViewById(R.id.btn_myCar).performClick();
		home.findViewById(R.id.btn_myWishCar).performClick();
		Intent toList = Backend.started(home);
		assertEquals(MyWishCarActivity.class.getName(), toList.getComponent().getClassName());
		// With no active network when the list screen is created, it shows the no-wireless layout
		// and hides the list.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		MyWishCarActivity list = Robolectric.buildActivity(MyWishCarActivity.class, toList).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_myWishCar);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_noWireless).getVisibility());
		assertEquals(View.GONE, rows.getVisibility());

		shadowOf(net).setActiveNetworkInfo(online);
		// After the network returns, tapping that layout reloads the list and hides the layout
		// again.
		list.findViewById(R.id.layout_noWireless).performClick();
		Backend.waitFor(() -> rows.isShown() && rows.getChildCount() == 1);
		assertEquals(View.GONE, list.findViewById(R.id.layout_noWireless).getVisibility());
		assertRow(rows.getChildAt(0));
	}

	@Test
	public void aWishCarAddedThroughBothScreensIsListedAndDeletedThroughTheDialog() throws Exception {
		Backend.logIn();
		ActivityController<MyWishCarActivity> controller = Robolectric.buildActivity(MyWishCarActivity.class).setup();
		MyWishCarActivity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.list_myWishCar);
		// An adapter means the load finished; with no wishes, the empty layout shows.
		Backend.waitFor(() -> rows.getAdapter() != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_emptyData).getVisibility());

		list.findViewById(R.id.btn_addWishCar).performClick();
		AddWishCarActivity add = Robolectric.buildActivity(AddWishCarActivity.class, Backend.started(list)).setup().get();
		ListView brands = (ListView) add.findViewById(R.id.list_carChoose);
		// Waits for five brand rows to be laid out before reading them.
		Backend.waitFor(() -> brands.getChildCount() == 5);
		assertEquals(View.VISIBLE, add.findViewById(R.id.sidebar).getVisibility());
		// The initial shows above the first brand of its letter only: 宝马 B, 本田 none.
		assertEquals("B", text(brands.getChildAt(1), R.id.catalog));
		assertEquals("本田", text(brands.getChildAt(2), R.id.title));
		assertEquals(View.GONE, brands.getChildAt(2).findViewById(R.id.catalog).getVisibility());

		// Clicking 本田 loads its models into the drawer and puts the brand in the drawer's title.
		shadowOf(brands).performItemClick(2);
		ListView models = (ListView) add.findViewById(R.id.right_drawer);
		Backend.waitFor(() -> models.getAdapter() != null && models.getChildCount() == 3);
		assertEquals("本田", text(add, R.id.text_carType));
		// A model starts the design screen for a result, with request code 1222 and the model's
		// carId.
		shadowOf(models).performItemClick(1);
		Intent toType = Backend.started(add);
		assertEquals("301", toType.getStringExtra("carId"));
		assertEquals(1222, shadowOf(add).getNextStartedActivityForResult().requestCode);

		AddWishTypeActivity type = Robolectric.buildActivity(AddWishTypeActivity.class, toType).setup().get();
		ListView designs = (ListView) type.findViewById(R.id.list_purchaseCarType);
		Backend.waitFor(() -> designs.getChildCount() == 1);
		// Two years, newest first: 2016 lists the 2.0L design.
		assertEquals(2, ((ViewGroup) type.findViewById(R.id.scroll_yearType)).getChildCount());
		// Choosing a design adds the wish, shown by a success toast and result code 1222; fed back
		// to the add screen, that code closes it too.
		shadowOf(designs).performItemClick(0);
		Backend.waitFor(() -> type.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1222, shadowOf(type).getResultCode());
		shadowOf(add).receiveResult(toType, 1222, null);
		assertTrue(add.isFinishing());

		// Pausing and resuming the list screen reloads it from the server.
		controller.pause().resume();
		Backend.waitFor(() -> rows.isShown() && rows.getChildCount() == 1);
		assertRow(rows.getChildAt(0));

		// A long press starts the confirmation dialog with msgType 5, and its positive button
		// deletes the wish on the server.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Intent toDelete = Backend.started(list);
		assertEquals(5, toDelete.getIntExtra("msgType", 0));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, toDelete).setup().get();
		assertEquals("确定要删除该心愿车吗？", text(dialog, R.id.text_dialog_message));
		dialog.findViewById(R.id.btn_dialog_positive).performClick();
		Backend.waitFor(() -> dialog.isFinishing());
		assertEquals(0, wishes().length());

		// After another reload the list is empty and the empty layout returns.
		controller.pause().resume();
		Backend.waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_emptyData).getVisibility());
	}

	@Test
	public void aCityWithOneBrandListsItUnderItsLetter() throws Exception {
		// The screen is created with no network, and the network is restored afterwards; a reply
		// is then handed in directly through response.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		AddWishCarActivity add = Robolectric.buildActivity(AddWishCarActivity.class).setup().get();
		shadowOf(net).setActiveNetworkInfo(online);
		JSONObject reply = Backend.get("/brands/new?cityId=110100");
		// The real brands reply, with its initials replaced by the single letter A, yields one
		// row, and the floating letter reads A.
		reply.getJSONObject("body").put("initials", new JSONArray().put("A"));
		add.response(reply);
		assertEquals(1, ((ListView) add.findViewById(R.id.list_carChoose)).getAdapter().getCount());
		assertEquals("A", text(add, R.id.title_layout_catalog));
	}

	/** The row of design 3011 (本田 雅阁 2016 2.0L 舒适版) with the server's count of its inquiries. */
	private static void assertRow(View row) throws Exception {
		assertEquals("本田 2.0L", text(row, R.id.text_carBrand));
		assertEquals("舒适版", text(row, R.id.text_carDetails));
		// The people count comes from the first wish on the server, which is design 3011 when it
		// is the only one.
		assertEquals(wishes().getJSONObject(0).getString("carDesignOrderNum"), text(row, R.id.text_peopleCount));
	}

	private static JSONArray wishes() throws Exception {
		// Uses the current token, so a user must be logged in first.
		return Backend.get("/carcollects?token=" + UserInfo.getInstance().getToken()).getJSONArray("body");
	}
}
