/*
 * Lets the user pick a refund reason for an order and hands the choice to DialogActivity. The
 * order number arrives in the "dingdanhao" extra. The RadioGroup listener maps the checked
 * button's position among the group's children to an entry of returnMsg. btn_confirmToReturn
 * forwards the order, the reason and the UserInfo id and phone, with msgType 6.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;

/** 订单详情的退款界面 */
public class ReturnMoneyActivity extends Activity {
	
	private RadioGroup radioGroup;
	/* 退款理由 */
	private String refundReason;
	/* 当前选中的位置 */
	private int curPos;
	/* 订单号 */
	private String orderId;
	private String[] returnMsg = { "还是直接去4S店买" ,"价格偏高" ,"预定时间太长",
			"我想买其他车款", "有额外附加条件", "动摇了，再考虑一下", "不想买了","" 
			};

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
		setContentView(R.layout.activity_returnmoney);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Starts one past the last valid index to mark that nothing is chosen yet; refundReason
		// stays null until a button is checked.
		curPos = returnMsg.length;

		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("dingdanhao");
		}

		getRefundReason();
	}
	/* 判断用户选择的何种退款原因 */
	private void getRefundReason() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Uses the child index, so the order of radio buttons in the layout must
						// match the order of returnMsg.
						curPos = group.indexOfChild(group.findViewById(checkedId));
						refundReason = returnMsg[curPos];
					}
				});
	}

	public void clicked(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_confirmToReturn:
			Intent intent = new Intent(this, DialogActivity.class);
			intent.putExtra("msgType", 6);
			intent.putExtra("orderId", orderId);
			intent.putExtra("refundReason", refundReason);
			intent.putExtra("userId", UserInfo.getInstance().getId());
			intent.putExtra("userPhone", UserInfo.getInstance().getMobilePhone());
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
