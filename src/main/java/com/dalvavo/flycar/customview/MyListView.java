/*
 * Pull-to-refresh for a ListView. The constructor measures the header and hides it with a negative
 * top padding equal to its height. onTouchEvent follows a drag that begins at the top, shows half
 * of the finger's travel as header and moves the state through PULL, RELEASE and REFRESHING.
 * changeState keeps the text, progress bar and padding in step with the state. A release past the
 * header's height calls onRefresh once, and the header stays open until the caller calls
 * onRefreshComplete.
 */
package com.dalvavo.flycar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvavo.flycar.R;

/**
 * A ListView that reloads when pulled down at its top. It adds one header of its own
 * (refresh_headview), so its callers count their rows from 1.
 */
public class MyListView extends ListView {
	/**
	 * DONE hides the header, PULL and RELEASE follow the finger short of or past full height, and
	 * REFRESHING holds it open.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View headView;
	private TextView tipsView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no drag from the top is being followed; any value of 0 or more is the Y where the
	 * pull began.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_headview, null);
		tipsView = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		progressBar = (ProgressBar) headView.findViewById(R.id.lvHeaderProgressBar);
		// Both specs of 0 are UNSPECIFIED, so the height measured is the header's natural height
		// before any layout.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Not selectable, so taps on the header give no item click; it still takes position 0.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press at the top starts a pull; elsewhere a drag just scrolls.
			startY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// A drag that began lower can still pull once the list has scrolled back to the top,
			// counting from that point.
			if (startY < 0 && isAtTop()) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// The cast comes before the integer halving: with a 120 px header, a 300 px drag
				// gives 150, padding 30 and RELEASE, while a 200 px drag gives 100, padding -20
				// and PULL.
				int pulled = (int) (event.getY() - startY) / 2;
				if (pulled > 0) {
					headView.setPadding(0, pulled - headHeight, 0, 0);
					changeState(pulled >= headHeight ? RELEASE : PULL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only RELEASE starts a refresh; PULL snaps back, and DONE or REFRESHING stay as they
			// are.
			if (state == RELEASE) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				changeState(DONE);
			}
			startY = -1;
			break;
		}
		// The list still gets every event, so it scrolls as usual during a pull.
		return super.onTouchEvent(event);
	}

	/** Whether nothing is above the rows shown: the hidden header may count as not visible. */
	private boolean isAtTop() {
		// && binds tighter than ||: true at position 0, or at position 1 when the first child's
		// top is not above the list's edge.
		return getFirstVisiblePosition() == 0 || getFirstVisiblePosition() == 1
				&& getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	/** Hides the header again after a refresh; it may be called when none is running. */
	public void onRefreshComplete() {
		changeState(DONE);
	}

	private void changeState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL) {
			tipsView.setText("下拉刷新");
		} else if (state == RELEASE) {
			tipsView.setText("松开刷新");
		} else if (state == REFRESHING) {
			tipsView.setText("正在刷新...");
			// PULL and RELEASE leave the padding where onTouchEvent put it.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsView.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
