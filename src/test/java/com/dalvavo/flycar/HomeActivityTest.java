package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.Webview_advert;
import com.dalvavo.flycar.fragment.PurchaseCarFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void opensWithTheServersAdvertsAndSpecialCars() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
				&& ((LinearLayout) home.findViewById(R.id.layout_points)).getChildCount() > 0);

		// Two headers (the refresh header and the advert header), then one row a special car.
		assertEquals(2 + 3, list.getAdapter().getCount());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager_advert);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("北京", ((Button) home.findViewById(R.id.btn_getLocation)).getText().toString());

		pager.getChildAt(0).performClick();
		Intent advert = shadowOf(home).getNextStartedActivity();
		assertEquals(Webview_advert.class.getName(), advert.getComponent().getClassName());
		assertNotNull(advert.getStringExtra("url"));
	}

	@Test
	public void billsTabSendsALoggedOutUserToLoginAndShowsAfterIt() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_carBills).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3333, login.getIntExtra("requestCode", 0));

		Backend.logIn();
		shadowOf(home).receiveResult(login, 3333, null);
		Fragment bills = home.getSupportFragmentManager().getFragments().get(2);
		Backend.waitFor(() -> bills.isVisible());
	}
}
