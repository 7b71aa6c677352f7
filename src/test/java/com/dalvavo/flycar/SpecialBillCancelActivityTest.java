package com.dalvavo.flycar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvavo.flycar.activity.SpecialBillCancelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialBillCancelActivityTest {

	@Test
	public void showsTheOrderFromItsExtrasAndCallsTheService() {
		Intent intent = new Intent().putExtra("brand", "大众 朗逸").putExtra("design", "1.6L 自动舒适版")
				.putExtra("guidePrice", "12.5").putExtra("specialPrice", "10.3");
		SpecialBillCancelActivity activity = Robolectric
				.buildActivity(SpecialBillCancelActivity.class, intent).setup().get();

		assertEquals("大众 朗逸", text(activity, R.id.text_carBrand));
		assertEquals("1.6L 自动舒适版", text(activity, R.id.text_carType));
		assertEquals("￥12.50万", text(activity, R.id.text_zhidao));
		assertEquals("￥10.30万", text(activity, R.id.text_tejia));
		assertEquals("￥2.20万", text(activity, R.id.text_lisheng));

		activity.findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	private static String text(SpecialBillCancelActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
