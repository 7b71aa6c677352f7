/*
 * Hosts the CarbuyingProcess_Yikoujia and CarbuyingProcess_Tejiache fragments in one container and
 * switches between them with two radio buttons. onCreate binds the views through initId. On a
 * first start it adds both fragments; on a recreated screen it picks up the restored ones by tag.
 * After that, onClick only toggles which fragment is shown and which tab marker TextView is
 * visible. Both fragments stay attached the whole time, so switching keeps each one's state
 * instead of rebuilding it.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.fragment.CarbuyingProcess_Tejiache;
import com.dalvavo.flycar.fragment.CarbuyingProcess_Yikoujia;
import com.dalvavo.flycar.utils.Constants;

/**
 * 一口价 / 特价车 切换界面
 */
public class CarbuyingProcess extends Activity implements View.OnClickListener {
	private RadioButton btn_yikoujia, btn_tejiache;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * On a recreated screen these are replaced by the instances the manager restored, so onClick
	 * shows and hides the fragments the manager actually holds.
	 */
	private CarbuyingProcess_Yikoujia yikoujia;
	private CarbuyingProcess_Tejiache tejiache;
	private TextView tab_yikoujia, tab_tejiache;
	private Button btn_back;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carbuyingprocess);

		initId();

		yikoujia = new CarbuyingProcess_Yikoujia();
		tejiache = new CarbuyingProcess_Tejiache();
		fragmentManager = getFragmentManager();
		// A recreated screen gets both fragments back restored, under their tags.
		if (savedInstanceState != null) {
			yikoujia = (CarbuyingProcess_Yikoujia) fragmentManager.findFragmentByTag("yikoujia");
			tejiache = (CarbuyingProcess_Tejiache) fragmentManager.findFragmentByTag("tejiache");
			return;
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		// The tags are what let the recreated-screen branch find these fragments again. The
		// yikoujia fragment is left visible to match the radio button checked in initId.
		fragmentTransaction.add(R.id.replaceLayout, yikoujia, "yikoujia");
		fragmentTransaction.add(R.id.replaceLayout, tejiache, "tejiache");
		fragmentTransaction.hide(tejiache);// 先进来就隐藏 特价车
		fragmentTransaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set true while this screen is in the foreground and cleared again in onPause.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}

	private void initId() {
		btn_yikoujia = (RadioButton) findViewById(R.id.btn_yikoujia);
		btn_tejiache = (RadioButton) findViewById(R.id.btn_tejiache);
		tab_yikoujia = (TextView) findViewById(R.id.tab_yikoujia);
		tab_tejiache = (TextView) findViewById(R.id.tab_tejiache);
		btn_back = (Button) findViewById(R.id.btn_back);

		// Starting checked keeps the radio state in step with the fragment onCreate leaves
		// visible.
		btn_yikoujia.setChecked(true);

		btn_yikoujia.setOnClickListener(this);
		btn_tejiache.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yikoujia:
			// A committed transaction cannot be reused, so each tap begins a fresh one. Show and
			// hide go into the same commit so both fragments change together.
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(yikoujia);
			fragmentTransaction.hide(tejiache);
			fragmentTransaction.commit();
			tab_yikoujia.setVisibility(View.VISIBLE);
			tab_tejiache.setVisibility(View.GONE);
			break;
		case R.id.btn_tejiache:
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(tejiache);
			fragmentTransaction.hide(yikoujia);
			fragmentTransaction.commit();
			tab_tejiache.setVisibility(View.VISIBLE);
			tab_yikoujia.setVisibility(View.GONE);
			break;
		case R.id.btn_back:// 返回
			this.onBackPressed();
			break;
		}
	}
}
