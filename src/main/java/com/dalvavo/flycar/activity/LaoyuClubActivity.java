/*
 * Shows the static club layout and leaves through its back button; like the app's other screens,
 * it sets the shared Constants.APPSHOWED flag to true in onResume and to false in onPause.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.utils.Constants;

/**
 * The club page, a static page.
 */
public class LaoyuClubActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onResume() {
		super.onResume();
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laoyuclub);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is given this listener, so any other view id is ignored.
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}
}
