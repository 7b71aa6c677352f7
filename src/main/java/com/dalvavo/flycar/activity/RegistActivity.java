/*
 * Registers a new user by phone number. btn_checkNum starts a 30-second TimeCount and sends a GET
 * through VolleyRequest, answered in response or errorResponse. btn_regist checks the three fields
 * and posts registMap through VolleyPost, answered in postResponse or postErrorResponse. On
 * success the number and password go back to the calling screen through setResult before
 * finishing, and Constants.APPSHOWED is true only while this screen is resumed.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SHA1;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 *
 */
public class RegistActivity extends Activity implements View.OnClickListener,
		VolleyRequest.JsonCallBack<JSONObject>, VolleyPost.CallbackVolleyPost,
		VolleyRequest.JsonErrorCallBack<VolleyError>,
		VolleyPost.postErrorCallBack<VolleyError> {

	private Button btn_back;
	private Button btn_checkNum;
	/* 注册按钮 */
	private Button btn_regist;

	/**
	 * 手机号码输入框
	 */
	private EditText edit_phoneNumber;
	/**
	 * 验证码输入框
	 */
	private EditText edit_smsCode;

	/* 输入密码 */
	private EditText edit_passWord;

	/**
	 * Reused across taps: each registration attempt overwrites the same five keys before posting,
	 * so nothing from an earlier attempt is left behind.
	 */
	private HashMap<String, String> registMap = new HashMap<String, String>();

	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;

	/**
	 * Countdown for the resend button; a new one is built on each press of btn_checkNum, and
	 * onDestroy cancels the one currently held so its ticks stop changing the button.
	 */
	private TimeCount time;

	private String deviceToken;

	private String smsCode_user;
	private String phoneNumber;
	private String passWord;
	private UserInfo userInfo;
	private VolleyPost volleyPost;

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
	protected void onDestroy() {
		super.onDestroy();
		// time is null only if btn_checkNum was never pressed.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		initId();

		userInfo = UserInfo.getInstance();

		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		// VolleyRequest and VolleyPost both get this activity as success and error listener, so
		// their results come back through the callback methods below.
		request = new VolleyRequest(queue, this, this);
		volleyPost = new VolleyPost(this, this, this);

		setConfirmColor(edit_phoneNumber);
		setConfirmColor(edit_smsCode);
		setConfirmColor(edit_passWord);
	}

	private void setConfirmColor(EditText et) {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Highlights the register button when the number has exactly 11 characters, the
				// code exactly 4 and the password at least 6. A 13-character password still lights
				// it here, though btn_regist later rejects anything over 12. Only the background
				// changes; the button stays clickable either way.
				if (edit_phoneNumber.getText().toString().length() == 11
						&& edit_passWord.getText().toString().length() >= 6
						&& edit_smsCode.getText().toString().length() == 4) {
					btn_regist
							.setBackgroundResource(R.drawable.btn_begin_pressed);
				} else {
					btn_regist.setBackgroundResource(R.drawable.btn_next_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_checkNum = (Button) findViewById(R.id.btn_checkNum);
		btn_regist = (Button) findViewById(R.id.btn_regist);

		edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
		edit_smsCode = (EditText) findViewById(R.id.edit_smsCode);
		edit_passWord = (EditText) findViewById(R.id.edit_passWord);

		btn_back.setOnClickListener(this);
		btn_checkNum.setOnClickListener(this);
		btn_regist.setOnClickListener(this);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		deviceToken = tm.getDeviceId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_checkNum:
			// The timer is built before the length check, so an invalid number still replaces time
			// but never starts it.
			time = new TimeCount(30 * 1000, 1000);

			phoneNumber = edit_phoneNumber.getText().toString();

			if (phoneNumber.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

			time.start();

			edit_smsCode.setFocusable(true);
			edit_smsCode.setFocusableInTouchMode(true);
			edit_smsCode.requestFocus();

			Toast.makeText(this, "验证码发送中,请稍后...", Toast.LENGTH_SHORT).show();

			btn_checkNum.setBackgroundResource(R.drawable.btn_next_normal);

			// 请求验证码
			String path = String.format(Constants.USER_SMSCODE, phoneNumber);

			request.getDatas(path);

			break;
		case R.id.btn_regist:
			phoneNumber = edit_phoneNumber.getText().toString();
			smsCode_user = edit_smsCode.getText().toString();
			passWord = edit_passWord.getText().toString();

			// Checks run in the order number, code, password; the first failure shows its toast
			// and returns without sending anything.
			if (phoneNumber.length() != 11) {
				Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (smsCode_user.length() != 4) {
				Toast.makeText(this, "请输入长度为4的验证码", Toast.LENGTH_LONG).show();
				return;
			}

			if (passWord.length() < 6 || passWord.length() > 12) {
				Toast.makeText(this, "请输入6~12位数的密码", Toast.LENGTH_LONG).show();
				return;
			}

			registMap.put("mobilePhone", phoneNumber);
			// The map does not hold the plain password: "code" carries the result of SHA1.hex_sha1
			// on it, while the SMS code goes under "smsCode".
			registMap.put("code", SHA1.hex_sha1(passWord));
			registMap.put("accountType", "2");
			registMap.put("smsCode", smsCode_user);
			// String.valueOf sends the text "null" if getDeviceId returned null.
			registMap.put("deviceToken", String.valueOf(deviceToken));

			volleyPost.getData(Constants.USER_REGISTER, registMap);

			Toast.makeText(this, "注册中,请稍后...", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码请求的回调函数
	 */
	@Override
	public void response(JSONObject response) {
		try {
			// Only a "200" code is logged and any other code is ignored; a missing code field
			// throws and ends in the catch.
			if (response.getString("code").equals("200")) {
				Log.i("info", "---------验证码---------");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册请求的回调函数
	 */
	@Override
	public void postResponse(JSONObject response) {
		try {
			// On "200" the number is stored in the shared UserInfo singleton and both credentials
			// are returned to the caller. Otherwise the server's "msg" text is shown and the
			// screen stays open for another attempt.
			if (response.getString("code").equals("200")) {
				Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
				userInfo.setMobilePhone(phoneNumber);

				Intent intent = new Intent();
				intent.putExtra("userNumber", phoneNumber);
				intent.putExtra("password", passWord);
				// 回传给上一个界面
				setResult(RESULT_OK, intent);

				finish();

			} else {
				String tips = response.getString("msg");
				Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证码请求的错误回调
	 */
	@Override
	public void errorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 注册请求的错误回调
	 */
	@Override
	public void postErrorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the 30 seconds end, makes the button clickable again and relabels it for
			// resending.
			btn_checkNum.setBackgroundResource(R.drawable.btn_begin_pressed);
			btn_checkNum.setText("重新发送");
			btn_checkNum.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			btn_checkNum.setClickable(false);
			// Shows whole seconds left by integer division; for example 29500 ms becomes "29秒".
			btn_checkNum.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
