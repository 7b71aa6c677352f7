/*
 * Drives three activities under Robolectric through their views and checks what they show or hand
 * back. The first test opens each of four filter popups on the Xingjiabi screen, checks that its
 * list matches a string array, and picks the last entry. The other two tests type a place into the
 * start and end pickers, or leave it empty, and check the toast or the result the activity
 * finishes with. assertAnswer holds the shared check of finishing, result code and extra.
 */
package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvavo.flycar.activity.ChooseEndPlaceActivity;
import com.dalvavo.flycar.activity.ChooseStartPlaceActivity;
import com.dalvavo.flycar.activity.Xingjiabi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the code starts: the value-for-money grid and the two place pickers. */
@RunWith(RobolectricTestRunner.class)
public class XingjiabiActivityTest {

	@Test
	public void eachFilterPopupListsItsArrayAndAPickShowsIt() {
		Xingjiabi screen = Robolectric.buildActivity(Xingjiabi.class, new Intent()).setup().get();
		// Built with an empty Intent, the grid starts with no items.
		assertEquals(0, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());

		int[] buttons = { R.id.btn_brand, R.id.btn_price, R.id.btn_pailiang, R.id.btn_sort };
		int[] arrays = { R.array.brand_arr, R.array.price_arr, R.array.pailiang_arr, R.array.sort_arr };
		// buttons and arrays are paired by index, so both must keep the same order and length.
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			// This takes the most recently shown popup, so if a click opened none, the previous,
			// already dismissed popup would be found and isShowing would fail.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
			String[] items = screen.getResources().getStringArray(arrays[i]);
			assertEquals(items.length, list.getAdapter().getCount());
			// Checking the last row tests the adapter's upper bound; an array of 5 items, for
			// example, checks position 4.
			int last = items.length - 1;
			TextView row = (TextView) list.getAdapter().getView(last, null, list);
			assertEquals(items[last], row.getText().toString());
			// Position and id are both the last index, and the screen is expected to toast the
			// picked text.
			list.performItemClick(row, last, last);
			assertEquals(items[last], ShadowToast.getTextOfLatestToast());
			popup.dismiss();
		}
	}

	@Test
	public void aTypedStartPlaceComesBackAsTheAnswer() {
		ChooseStartPlaceActivity screen = Robolectric.buildActivity(ChooseStartPlaceActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_startPlace)).setText("天安门");
		// Lets work posted to the main looper run, such as a tips answer, before the tip count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView tips = (ListView) screen.findViewById(R.id.list_startPlaces);
		// A single tip equal to the typed keyword matches the Inputtips stub, which answers each
		// request with the keyword itself.
		assertEquals(1, tips.getAdapter().getCount());
		TextView name = (TextView) tips.getAdapter().getView(0, null, tips).findViewById(R.id.text_placeName);
		assertEquals("天安门", name.getText().toString());

		// The row view is passed as null; the check is that the pick copies the tip's name into
		// the field.
		tips.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("天安门", ((EditText) screen.findViewById(R.id.edit_startPlace)).getText().toString());
		screen.findViewById(R.id.btn_chooseFinish).performClick();
		assertAnswer(screen, 302, "startPlace", "天安门");
	}

	@Test
	public void anEmptyPlaceShowsTheMessageAndTheEndPickerAnswers303() {
		ChooseStartPlaceActivity start = Robolectric.buildActivity(ChooseStartPlaceActivity.class).setup().get();
		start.findViewById(R.id.btn_chooseFinish).performClick();
		assertEquals("起始位置不能为空！", ShadowToast.getTextOfLatestToast());
		// An empty place leaves the activity open.
		assertTrue(!start.isFinishing());

		ChooseEndPlaceActivity end = Robolectric.buildActivity(ChooseEndPlaceActivity.class).setup().get();
		end.findViewById(R.id.btn_chooseFinish).performClick();
		assertEquals("终点位置不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) end.findViewById(R.id.edit_endPlace)).setText("首都机场");
		end.findViewById(R.id.btn_chooseFinish).performClick();
		assertAnswer(end, 303, "endPlace", "首都机场");
	}

	/**
	 * The activity must be finishing and have set the given result code, and its result Intent
	 * must carry place under key.
	 */
	private static void assertAnswer(Activity screen, int code, String key, String place) {
		assertTrue(screen.isFinishing());
		assertEquals(code, shadowOf(screen).getResultCode());
		assertEquals(place, shadowOf(screen).getResultIntent().getStringExtra(key));
	}
}
