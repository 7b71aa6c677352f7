/*
 * Password reset by phone: the user requests an SMS code, then submits phone number, code and a
 * new password. The code request is a GET through VolleyRequest whose reply lands in response or
 * errorResponse. The reset is a POST through VolleyPost, answered in postResponse or
 * postErrorResponse. A 30-second TimeCount blocks repeat code requests, text watchers on all three
 * fields restyle the confirm button, and a successful reset hands the phone number back to the
 * caller as the result.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SHA1;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码修改页面
 *
 */
public class ForgetpasswordActivity extends Activity implements VolleyRequest.JsonCallBack<JSONObject>, View.OnClickListener, 
																VolleyRequest.JsonErrorCallBack<VolleyError>, VolleyPost.CallbackVolleyPost, 
																VolleyPost.postErrorCallBack<VolleyError>{

	private EditText edit_phoneNumber;
	private String phoneNumber;
	private EditText edit_testCode;
	private String smsCode_user;
	private Button btn_testCode;
	private VolleyRequest request;
	private TimeCount time;
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private Button btn_back;
	/**
	 * Form for the reset POST; it is reused across taps, so each submit overwrites the same four
	 * keys.
	 */
	private HashMap<String, String> registMap = new HashMap<String, String>();
	private VolleyPost volleyPost;
	private EditText edit_passWord;
	private String password;
	private Button confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initId();
		volleySingleton = VolleySingleton.getInstance(ForgetpasswordActivity.this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue, this, this);
		volleyPost = new VolleyPost(this, this, this);
		
		// One watcher per field, and each one tests all three fields, so the button style matches
		// the whole form after any edit.
		getConfirmColor(edit_phoneNumber);
		getConfirmColor(edit_testCode);
		getConfirmColor(edit_passWord);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Constants.APPSHOWED=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED=false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer touch the button after the screen
		// is gone.
		if (time != null) {
			time.cancel();
		}
	}
	
	private void getConfirmColor(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Only the background changes, and the button stays clickable either way. onClick
				// repeats these checks and also applies a 12-character password cap that this test
				// does not apply.
				if ((edit_phoneNumber.getText().toString().length() == 11) && 
						(edit_testCode.getText().toString().length() == 4) &&
						(edit_passWord.getText().toString().length() >= 6)) {
					confirm.setBackgroundResource(R.drawable.btn_begin_pressed);
				}else{
					confirm.setBackgroundResource(R.drawable.btn_next_normal);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	private void initId() {
		btn_testCode = (Button) findViewById(R.id.btn_testCode);
		confirm = (Button) findViewById(R.id.confirm);
		btn_back = (Button) findViewById(R.id.btn_back); //返回
		edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
		edit_testCode = (EditText) findViewById(R.id.edit_testCode);
		edit_passWord = (EditText) findViewById(R.id.edit_passWord);
		
		//添加监听器
		btn_testCode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		String path;
		switch (arg0.getId()) {
		case R.id.btn_back:
			
			this.onBackPressed();
			
			break;
			
		case R.id.btn_testCode:
			// A new timer is built on each tap, before the number is checked; it starts only when
			// the number has 11 characters.
			time = new TimeCount(30000,1000);
			phoneNumber = edit_phoneNumber.getText().toString();
			if (phoneNumber.length()!=11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			time.start();
			Toast.makeText(this, "验证码发送中,请稍后...", Toast.LENGTH_LONG).show();
			btn_testCode.setBackgroundResource(R.drawable.btn_next_normal);
			// The phone number is formatted into the USER_SMSCODE template to build the GET path.
			path = String.format(Constants.USER_SMSCODE, phoneNumber);
			request.getDatas(path);
			
			break;
			
		case R.id.confirm:
			phoneNumber = edit_phoneNumber.getText().toString();
			smsCode_user = edit_testCode.getText().toString();
			password = edit_passWord.getText().toString();
			
			if (phoneNumber.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (smsCode_user.length() != 4) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Accepts 6 to 12 characters inclusive; 5 or 13 are rejected.
			if ((password.length() < 6) || (password.length() > 12)) {
				Toast.makeText(this, "请输入6~12位数的密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// the server checks the code
			registMap.put("mobilePhone", phoneNumber);
			// The password goes out as the output of SHA1.hex_sha1 under the key "code", while the
			// SMS code goes under "smsCode".
			registMap.put("code", SHA1.hex_sha1(password));
			registMap.put("accountType", "1");
			registMap.put("smsCode", smsCode_user);
			volleyPost.getData(Constants.RESET_PASSWORD,registMap);
			Toast.makeText(this, "注册中,请稍后...", Toast.LENGTH_LONG).show();
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * Countdown for the code button: each tick disables it and shows the remaining whole seconds;
	 * when time runs out it is re-enabled with resend text.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			btn_testCode.setBackgroundResource(R.drawable.btn_begin_pressed);//恢复初始状态
			btn_testCode.setText("重新发送");
			btn_testCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_testCode.setClickable(false);
			// Integer division truncates, e.g. 12500 ms left shows "12秒".
			btn_testCode.setText(millisUntilFinished/1000+"秒");
		}
	}
	
	//点击屏幕隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only touches that no view consumed reach this method. On press, the keyboard is hidden
		// from the focused view's window, and the event still goes on to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) this
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void response(JSONObject response) {
		try {
			// getString returns the value as text, so a numeric 200 also counts as success; any
			// other code shows the server's msg. A missing code or msg throws JSONException, which
			// is only logged.
			if (!"200".equals(response.getString("code"))) {
				Toast.makeText(this, response.getString("msg"), Toast.LENGTH_LONG).show();
			}
			Log.i("info", "---------验证码---------");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void postResponse(JSONObject response) {
		try {
			// Unlike response, get returns the raw value here, so only a string "200" counts as
			// success.
			if ("200".equals(response.get("code"))){
				Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The caller receives the number under "userNumber" with RESULT_OK. On failure no
				// result is set and the screen stays open.
				intent.putExtra("userNumber", this.phoneNumber);
				this.setResult(RESULT_OK, intent);
				this.finish();
			}else{
				Toast.makeText(this, response.getString("msg"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void postErrorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void errorResponse(com.android.volley.VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
}
