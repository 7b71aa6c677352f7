/*
 * Signs a user in by phone number and password: the typed password is SHA-1 hashed into the
 * Constants.USER_LOGIN URL template along with the device ID, and the URL is fetched through a
 * VolleyRequest that calls back response or errorResponse. On a success with accountType "2", the
 * body fills the UserInfo singleton and the "sp" preferences, and the stored phone number is
 * registered as a JPush tag through mHandler. After a two-second background sleep, handler
 * finishes the screen with a result chosen by the requestCode extra. Returning from registration
 * fills both fields and logs in at once, while returning from password recovery only fills the
 * phone field.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.LaoyuUtils;
import com.dalvavo.flycar.utils.SHA1;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener,JsonCallBack<JSONObject>,JsonErrorCallBack<VolleyError>{

	private Button btn_back;					//返回
	private Button btn_login;					//登录
	private Button btn_regist;					//注册
	private Button btn_forgetPassword;			//忘记密码
	private EditText edit_userNum;				//手机号
	private EditText edit_password;				//密码
	/**
	 * Read from the launching intent's "requestCode" extra, defaulting to 0, and passed to handler
	 * after a successful login to choose the activity result.
	 */
	private int requestCode;					//请求码
	/**
	 * Device ID from TelephonyManager, used as the third argument of the login URL.
	 */
	private String deviceToken;					//设备码
	private VolleyRequest request;				//volley
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private String mobilePhone;
	private String password;
	/**
	 * Login URL, built either in onClick or, after registration, in onActivityResult; onClick
	 * reuses it unchanged when FLAG is false.
	 */
	private String path;
	private UserInfo userInfo;
	private SharedPreferences sp;
	/**
	 * When false, the next login click keeps the prebuilt path instead of formatting a new one;
	 * onClick sets it back to true right after checking it.
	 */
	private boolean FLAG = true;
	
	/**
	 * Message what codes for mHandler, selecting alias or tag registration with JPush.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		init();
		
		Intent intent = getIntent();
		if (intent!=null) {
			requestCode = intent.getIntExtra("requestCode", 0);
		}
		
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue,this,this);
		
		userInfo = UserInfo.getInstance();
		
		// Both fields get the same watcher, so an edit to either one re-evaluates the button
		// background.
		setConfirmColor(edit_userNum);
		setConfirmColor(edit_password);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Static flag that is true only while this screen is between onResume and onPause.
		Constants.APPSHOWED = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	
	// 手机号为11位且密码不少于6位时切换登录按钮背景
	private void setConfirmColor(EditText editText){
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only lengths are checked: an 11-character number with the password "abc123" (6
				// characters) selects the pressed background, while a 10-character number selects
				// the normal one.
				if (edit_userNum.getText().toString().length()==11 && edit_password.getText().toString().length() >= 6) {
					btn_login.setBackgroundResource(R.drawable.btn_begin_pressed);
				}else {
					btn_login.setBackgroundResource(R.drawable.btn_next_normal);
				}
				// Runs after an edit to either field and keeps the phone field's cursor at its
				// end.
				edit_userNum.setSelection(edit_userNum.getText().length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_forgetPassword = (Button) findViewById(R.id.btn_forgetPassword);
		edit_userNum = (EditText) findViewById(R.id.edit_userNum);
		edit_password = (EditText) findViewById(R.id.edit_password);
		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Prefills the last phone number saved under "oldMobile"; if the key is missing, null is
		// passed and the field shows empty.
		edit_userNum.setText(sp.getString("oldMobile", null));
		edit_userNum.setSelection(edit_userNum.getText().length());
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_forgetPassword.setOnClickListener(this);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceToken = tm.getDeviceId();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Sets RESULT_CANCELED before leaving, so the caller sees that the login was
			// abandoned.
			setResult(RESULT_CANCELED);
			onBackPressed();
			break;
		
		case R.id.btn_login:
			mobilePhone = edit_userNum.getText().toString();
			password = edit_password.getText().toString();
			// Only the phone length is enforced; the watcher's six-character password rule changes
			// the background and never blocks the request.
			if (mobilePhone.length()!=11) {
				Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			if (FLAG) {
				path = String.format(Constants.USER_LOGIN, mobilePhone,SHA1.hex_sha1(password),deviceToken);
			}
			FLAG = true;
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active or available network, nothing is sent and the button stays clickable.
			if (info==null||!info.isAvailable()) {
				Toast.makeText(this, "登录失败，请检查网络设置", Toast.LENGTH_LONG).show();
			}else {
				request.getDatas(path);
				btn_login.setText("登录中...");
				// Stays disabled until response or errorResponse re-enables it, so repeated taps
				// cannot send duplicate requests.
				btn_login.setClickable(false);
			}
			break;
			
		case R.id.btn_forgetPassword:
			Intent intent = new Intent(getApplicationContext(),ForgetpasswordActivity.class);
			startActivityForResult(intent, 100);
			break;
			
		case R.id.btn_regist:
			Intent registIntent = new Intent(this,RegistActivity.class);
			startActivityForResult(registIntent, 112);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode parameter shadows the field; here it is the code this activity passed to
		// startActivityForResult, 112 for registration and 100 for password recovery.
		if (requestCode==112 && resultCode == RESULT_OK) {
			edit_userNum.setText(data.getStringExtra("userNumber"));
			edit_password.setText(data.getStringExtra("password"));
			// Built from the registration values; FLAG false then makes onClick keep this path,
			// and onClick still reads mobilePhone and password from the just-filled fields so that
			// response can save them.
			path = String.format(Constants.USER_LOGIN, edit_userNum.getText().toString(), SHA1.hex_sha1(edit_password.getText().toString()),deviceToken);
			FLAG = false;
			onClick(btn_login);
			
		}else if (requestCode == 100 && resultCode == RESULT_OK) {
			edit_userNum.setText(data.getStringExtra("userNumber"));
		}
	}

	/**
	 * 返回JSON
	 */
	@Override
	public void response(JSONObject response) {
		try {
			String code = response.getString("code");
			if ("200".equals(code)) {
				
				JSONObject body = response.getJSONObject("body");
				String type = body.getString("accountType");
				// Any accountType other than "2" is refused even with a 200 code, and the button
				// is restored.
				if (!type.equals("2")) {
					Toast.makeText(this, "登录类型不匹配", Toast.LENGTH_LONG).show();
					btn_login.setText("开始");
					btn_login.setClickable(true);
				}else {
					Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
					userInfo.setId(body.getString("id"));
					userInfo.setMobilePhone(body.getString("mobilePhone"));
					userInfo.setToken(body.getString("token"));
					userInfo.setDeviceToken(body.getString("deviceToken"));
					userInfo.setRegisterTime(body.getString("registerTime"));
					// optInt and optString fall back to 0 or an empty string when a field is
					// absent, whereas a missing id, token or other getString field throws
					// JSONException and stops the update partway.
					userInfo.setStatus(body.optInt("status"));
					userInfo.setAccountType(body.optInt("accountType"));
					userInfo.setNickname(body.optString("nickname"));
					userInfo.setPic(body.optString("pic"));
					userInfo.setCode(body.optString("code"));
					
					Editor editor = sp.edit();
					editor.putBoolean("isLogin", true);
					editor.putString("mobilePhone", mobilePhone);
					// Stores the SHA-1 hash, not the typed password.
					editor.putString("password", SHA1.hex_sha1(password));
					editor.putString("id", body.getString("id"));
					// Same key as two lines above, so the committed value is the server's number
					// rather than the typed one.
					editor.putString("mobilePhone", body.getString("mobilePhone"));
					editor.putString("token", body.getString("token"));
					editor.putString("deviceToken", body.getString("deviceToken"));
					editor.putString("registerTime", body.getString("registerTime"));
					editor.putInt("status", body.optInt("status"));
					editor.putInt("accountType", body.optInt("accountType"));
					editor.putString("nickname", body.optString("nickname"));
					editor.putString("pic", body.optString("pic"));
					editor.putString("code", body.optString("code"));
					// commit writes synchronously, so setTag reads the server's phone number from
					// sp immediately afterwards.
					editor.commit();
					
					setTag();
					
					// Sleeps two seconds off the main thread, then passes requestCode to handler,
					// which finishes the activity.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								Message msg = handler.obtainMessage();
								msg.arg1 = requestCode;
								handler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					
					
				}
			}else {
				String tips = response.getString("msg");
				Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
				btn_login.setText("开始");
				btn_login.setClickable(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the main looper because the field is initialized when the activity is constructed,
	 * so handleMessage may call setResult and finish.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Any other code, including the default 0, skips setResult, but finish still runs.
			switch (msg.arg1) {
			case 111:
				Intent intent = new Intent();
				intent.putExtra("userNumber", mobilePhone);
				// For 111, the caller receives the login number as "userNumber" with result code
				// 111.
				setResult(111, intent);
				break;
				
			case 888:
				setResult(888);
				break;
			case 2222:
				setResult(2222);
				break;
			case 3333:
				setResult(3333);
				break;
			}
			finish();
		}
	};

	@Override
	public void errorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置",Toast.LENGTH_SHORT).show();
		btn_login.setText("开始");
		btn_login.setClickable(true);
		error.printStackTrace();
	}
	
	/**
	 * Carries JPush registration requests: MSG_SET_ALIAS holds an alias string in obj and
	 * MSG_SET_TAGS holds a Set of tags, each paired with its own callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(),null, (Set<String>) msg.obj,mTagsCallback);
				break;
			}
		}
	};

	// 设置Tag
	@SuppressWarnings("unchecked")
	private void setTag(){
		// Reads the number just committed in response; if the key is missing, the set holds a
		// single null.
		String tag = sp.getString("mobilePhone", null);
		LinkedHashSet<String> sets = new LinkedHashSet<String>();
		sets.add(tag);
		
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS,sets));
	}
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// 超时且有网络时，60秒后重试
				if (LaoyuUtils.isConnected(getApplicationContext())) {
					// Re-queues the same alias through mHandler so that the retry takes the
					// MSG_SET_ALIAS path again; without a connection, no retry is scheduled.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				break;
			}

		}

	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// 超时且有网络时，60秒后重试
				if (LaoyuUtils.isConnected(getApplicationContext())) {
					// The retry resends the tags that JPush reported back.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			default:
				break;
			}

		}

	};
}
