package com.dalvavo.flycar;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, for the README's start command: starts the stand-in server on this machine,
 * launches HomeActivity under Robolectric through the app's manifest and prints what the home
 * screen shows. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_specialGoods);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

		StringBuilder out = new StringBuilder("\nFlyCar home screen (server " + Constants.BASE_URL + ")\ntabs:");
		for (int id : new int[] { R.id.btn_purchaseCar, R.id.btn_microCar, R.id.btn_carBills, R.id.btn_myCar }) {
			out.append(" [").append(((RadioButton) home.findViewById(id)).getText()).append(']');
		}
		out.append("\ncity: ").append(((Button) home.findViewById(R.id.btn_getLocation)).getText());
		out.append("\nadverts: ").append(((ViewPager) home.findViewById(R.id.pager_advert)).getAdapter().getCount());
		out.append("\nspecial cars:");
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append("\n  ").append(((TextView) row.findViewById(R.id.text_goodsName)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.text_dang)).getText())
					.append("  ").append(((TextView) row.findViewById(R.id.text_goodsPrice)).getText());
		}
		System.out.println(out);
	}
}
