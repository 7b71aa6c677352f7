/*
 * Draws the 27 labels evenly down its height, with the chosen one in another colour. A touch's Y
 * picks a label; each change of label tells the listener and shows the label in the TextView.
 * Lifting the finger clears the choice, the background and the TextView.
 */
package com.dalvavo.flycar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvavo.flycar.R;

/**
 * The A-Z letter index beside a brand list: touching a letter shows it in the given TextView and
 * tells the listener.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slice, with text at 70% of it and the baseline 20% above its
		// bottom: at 540 px each slice is 20 px, text 14 px, and "C" sits at 56.
		float letterHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(letterHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(245, 76, 34) : Color.rgb(102, 102, 102));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			canvas.drawText(LETTERS[i], x, letterHeight * (i + 1) - letterHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Y as a share of the height: 270 of 540 gives 13.5, so 13, "N". Truncation is toward
		// zero, so a Y just above the top still gives 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundColor(Color.TRANSPARENT);
			// Reset so that the next touch on the same letter notifies again.
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			// Only a change of letter notifies, not every move; a Y below the bottom gives 27 or
			// more and is ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Every event is consumed, including those that pick no letter.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
