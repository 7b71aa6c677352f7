/*
 * Lets the signed-in user change their phone number. Pressing the code button sends a GET through
 * VolleyRequest for an SMS code and starts a 60-second countdown on that button. Pressing confirm
 * POSTs the number, code, hashed password and token through VolleyPost. The activity itself
 * receives the replies of both helpers: response/errorResponse for the code request,
 * postResponse/postErrorResponse for the change. On a "200" reply it stores the number and returns
 * it to the caller. All three text fields share one watcher that recolours the confirm button.
 */
package com.dalvavo.flycar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.dalvavo.flycar.utils.VolleyPost.CallbackVolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhonenumber extends Activity implements OnClickListener, JsonCallBack<JSONObject>,CallbackVolleyPost,
	postErrorCallBack<VolleyError>,JsonErrorCallBack<VolleyError>{
	private Button confirm;
	private Button btn_back;
	private Intent intent;
	private VolleySingleton volleySingleton;
	private VolleyRequest request;
	/** 短信验证码EditText **/
	private EditText edit_testCode;
	
	/** 获取短信验证码按钮 **/
	private Button btn_testCode;
	/** 新手机号 **/
	private String phoneNumber;
	/** 短信验证码 **/
	private String smsCode_user;
	/** 密码输入框 **/
	private EditText edit_passWord;
	private String passWord;
	/** 手机号输入框 **/
	private EditText edit_phoneNumber;
	/** 提交手机号给POST的Map **/
	private HashMap<String, String> modifyPhoneMap =new HashMap<String,String>();
	/**
	 * Replaced on each code-button press. onDestroy cancels only the timer held here.
	 */
	private TimeCount time;
	private String deviceToken;
	private RequestQueue queue;
	private VolleyPost volleyPost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phonenumber);
		initId();

		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		// Passing this twice makes response() and errorResponse() below receive the SMS-code
		// reply.
		request = new VolleyRequest(queue,this,this);
		volleyPost = new VolleyPost(this, this, this);
		// The same watcher logic goes on all three fields, so editing any one re-checks all three
		// lengths together.
		setConfirmColor(edit_phoneNumber);
		setConfirmColor(edit_testCode);
		setConfirmColor(edit_passWord);
		
	}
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
		if (time != null) {
			// Stops onTick/onFinish from touching btn_testCode after the activity is gone.
			time.cancel();
		}
	}
	/**
	 * 输入变化时改变confirm按钮颜色
	 **/
	private void setConfirmColor(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Example: an 11-char number, a 4-char code and a 7-char password give the pressed
				// drawable. A 3-char code falls back to the normal drawable. This only colours the
				// button; onClick still runs its own checks.
				if (edit_phoneNumber.getText().toString().length() ==11
						&& edit_passWord.getText().toString().length() >= 6 
						&& edit_testCode.getText().toString().length() == 4) {
					confirm.setBackground(getResources().getDrawable(R.drawable.btn_begin_pressed));
				} else {
					confirm.setBackground(getResources().getDrawable(R.drawable.btn_next_normal));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	/**Id初始化**/
	private void initId(){
		btn_testCode = (Button) findViewById(R.id.btn_testCode);
		confirm = (Button) findViewById(R.id.confirm);
		btn_back=(Button) findViewById(R.id.btn_back);
		edit_phoneNumber  = (EditText) findViewById(R.id.edit_phoneNumber);
		edit_testCode = (EditText) findViewById(R.id.edit_testCode);
		edit_passWord = (EditText) findViewById(R.id.edit_passWord);
		btn_testCode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	/**监听器**/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_testCode:
			// A new timer is built on every press, but it is started only when the length check
			// below passes.
			time = new TimeCount(60000, 1000);
			phoneNumber = edit_phoneNumber.getText().toString();
			// Only the length is tested, so any 11 characters pass.
			if (phoneNumber.length()!=11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			} else {
				//开始计时
				time.start();
				// Moves the cursor into the code field so the user can type the code as soon as it
				// arrives.
				edit_testCode.setFocusable(true);
				edit_testCode.setFocusableInTouchMode(true);
				edit_testCode.requestFocus();
				Toast.makeText(this, "验证码发送中,请稍后...", Toast.LENGTH_LONG).show();
				btn_testCode.setBackground(getResources().getDrawable(R.drawable.btn_next_normal));
				// USER_SMSCODE is a format string with the number substituted in. The reply goes
				// to response() or errorResponse().
				String path = String.format(Constants.USER_SMSCODE,phoneNumber);
				//请求短信验证码
				request.getDatas(path);
			}
			break;
		case R.id.confirm://修改
			phoneNumber = edit_phoneNumber.getText().toString();
			smsCode_user = edit_testCode.getText().toString();
			passWord = edit_passWord.getText().toString();
			// The checks run in order: number, code, then password. The first failure shows its
			// toast and nothing is sent.
			if (phoneNumber.length() != 11) {
				Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_LONG).show();
			} else if(smsCode_user.length() != 4){
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
			} else if (passWord.length()<6||passWord.length()>12) {
				Toast.makeText(this, "请输入6~12位数的密码", Toast.LENGTH_LONG).show();
			} else {
				modifyPhoneMap.put("mobilePhone", phoneNumber);
				modifyPhoneMap.put("smsCode", smsCode_user);
				// The password is sent as the hex string returned by SHA1.hex_sha1, not as typed.
				modifyPhoneMap.put("code", SHA1.hex_sha1(passWord));
				modifyPhoneMap.put("token", UserInfo.getInstance().getToken());
				// The user id is appended to CHANGE_INFO. The reply arrives in postResponse or
				// postErrorResponse.
				volleyPost.getData(Constants.CHANGE_INFO+UserInfo.getInstance().getId(),modifyPhoneMap);
				Toast.makeText(this, "修改中,请稍后...", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	/**
	 * 设置返回值
	 */
	private void getBack() {
		intent = new Intent();
		// phoneNumber was read on the last confirm press, so this is the number the server
		// accepted.
		intent.putExtra("back_phone", phoneNumber);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 触摸屏幕时收起软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches no view consumed, and acts on the down event only.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            if (getCurrentFocus() != null  
                    && getCurrentFocus().getWindowToken() != null) {  
                ( (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))  
                        .hideSoftInputFromWindow(  
                                getCurrentFocus().getWindowToken(),  
                                InputMethodManager.HIDE_NOT_ALWAYS);  
            }  
        }  
        return super.onTouchEvent(event);  
	}
	@Override
	public void postResponse(JSONObject jsonResult) {
		try {
			// A reply without "code" throws JSONException, which is only printed, so the user sees
			// no toast.
			String code = jsonResult.getString("code");
			if ("200".equals(code)) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
				// The new number is written both to the in-memory UserInfo and to the "sp"
				// preferences before getBack finishes the screen.
				UserInfo.getInstance().setMobilePhone(phoneNumber);
				getSharedPreferences("sp", MODE_PRIVATE).edit().putString("mobilePhone", phoneNumber).commit();
				getBack();
			} else {
				String tips = jsonResult.getString("msg");
				Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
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
	public void errorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
	/**计时器**/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长和计时间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕
			// Makes the code button clickable again with the resend label once the full 60000 ms
			// have elapsed.
			btn_testCode.setBackground(getResources().getDrawable(R.drawable.btn_begin_pressed));
			btn_testCode.setText("重新发送");
			btn_testCode.setClickable(true);// 可重新获取验证码
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Set on every tick, so the button stays unclickable for the whole countdown.
			btn_testCode.setClickable(false);// 防止重复点击
			// Integer division drops the remainder; for example, 42500 ms left shows 42秒.
			btn_testCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	@Override
	public void response(JSONObject jsonResult) {
		try {
			String code = jsonResult.getString("code");
			// Only failures are reported, using the server's "msg"; a "200" reply needs nothing
			// because the countdown is already running.
			if (!code.equals("200")) {
				Toast.makeText(this, jsonResult.getString("msg"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
