/*
 * Robolectric tests cover the message screen and the advert web view that HomeActivity opens. The
 * message test follows the intent from the home screen's message button, sees the empty activity
 * tab, then switches to the system tab and waits for the server's notices. It then reads the first
 * row and long-presses it to reach the delete dialog. A second test points Constants.NOTICE at an
 * unknown route to get the network-error toast, restoring the field in finally. The advert test
 * clicks the first pager page, checks that the web view loads the URL it was handed, then walks
 * Back through the web view's history until the activity finishes.
 */
package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.activity.HomeActivity;
import com.dalvavo.flycar.activity.ShowMessageActivity;
import com.dalvavo.flycar.activity.Webview_advert;
import com.dalvavo.flycar.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's message button and adverts: ShowMessageActivity and Webview_advert. */
@RunWith(RobolectricTestRunner.class)
public class ShowMessageActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend before every test.
		Backend.start();
	}

	@Test
	public void systemTabListsTheServersNoticesAndALongPressAsksToDelete() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_showMessage).performClick();
		// getNextStartedActivity consumes the intent, and the message screen is built from it so
		// it receives the same extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowMessageActivity.class.getName(), intent.getComponent().getClassName());
		ShowMessageActivity messages = Robolectric.buildActivity(ShowMessageActivity.class, intent).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.list_showMessage);

		// The activity tab has no source of notices: its empty view shows.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.layout_noactive).getVisibility());

		messages.findViewById(R.id.btn_showSystemInfo).performClick();
		// The notices load asynchronously, so the test waits until the adapter holds all three of
		// them.
		Backend.waitFor(() -> list.getAdapter().getCount() == 3);
		// The row is built straight from the adapter, so its texts can be read without a layout
		// pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("询价服务已覆盖更多城市。", ((TextView) row.findViewById(R.id.text_infoContent)).getText().toString());
		assertEquals("2016-01-05 10:00:00", ((TextView) row.findViewById(R.id.text_infoTime)).getText().toString());

		// The long-click listener is called directly with the row and position 0, just as a long
		// press would deliver them.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast comes from confirming the dialog and is polled for, since it may not be shown
		// at once.
		Backend.waitFor(() -> "此处为删除选择项功能，待完善".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedLoadShowsTheNetworkMessage() throws Exception {
		// Constants.NOTICE is a static shared by every test, so its value is saved here and put
		// back in finally.
		String notices = Constants.NOTICE;
		Constants.NOTICE = Constants.BASE_URL + "/no-such-route";
		try {
			ShowMessageActivity messages = Robolectric.buildActivity(ShowMessageActivity.class).setup().get();
			messages.findViewById(R.id.btn_showSystemInfo).performClick();
			Backend.waitFor(() -> "网络错误,请检查设置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Constants.NOTICE = notices;
		}
	}

	@Test
	public void advertLoadsTheUrlItWasGivenAndBackWalksItsHistory() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager_advert);
		// The indicator dots appear only once the adverts have loaded, which means the pager has a
		// first page to click.
		Backend.waitFor(() -> ((LinearLayout) home.findViewById(R.id.layout_points)).getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The URL handed to the advert screen is kept to check what the web view loads and where
		// Back returns.
		String url = intent.getStringExtra("url");

		Webview_advert advert = Robolectric.buildActivity(Webview_advert.class, intent).setup().get();
		WebView web = (WebView) advert.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// The user follows a link (the shadow WebView keeps no history of its own): Back returns to
		// the advert, then leaves the screen.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(Constants.BASE_URL + "/advert/page/2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back goes back in the web view's history and leaves the activity open.
		advert.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(url, web.getOriginalUrl());
		assertFalse(advert.isFinishing());
		// With no history left, the second Back finishes the activity.
		advert.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(advert.isFinishing());
	}

}
