/*
 * Feedback screen: a logged-in user types text and submits it with their token through VolleyPost,
 * which calls back postResponse on a server reply or postErrorResponse on a network failure. The
 * login flag is read from the private "sp" preferences at each submit, and the screen closes only
 * when the reply code is "200".
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends Activity implements View.OnClickListener, VolleyPost.CallbackVolleyPost, VolleyPost.postErrorCallBack<VolleyError>{

	/**
	 * The counter shows this budget minus the current length, e.g. 35 typed characters show 165;
	 * it does not limit the input itself.
	 */
	private int editCount = 200;
	/**
	 * Reused across submits, so each send overwrites the same two keys.
	 */
	private HashMap<String, String> feedbackMap = new HashMap<String, String>();
	private EditText edit_feedBack;
	private TextView text_editCount;
	private SharedPreferences sp;
	private boolean loginState;
	private Button btn_back;
	private Button btn_submit;
	private VolleyPost volleyPost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initId();
		// The activity is passed as context, success callback and error callback, so replies
		// arrive in postResponse and postErrorResponse.
		volleyPost = new VolleyPost(this, this, this);
		sp = this.getSharedPreferences("sp", MODE_PRIVATE);
		
		edit_feedBack.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, deletions included, so the counter, the cursor position
				// and the keyboard request are refreshed on each keystroke.
				text_editCount.setText(editCount-edit_feedBack.getText().length()+"");
				 // Moves the cursor back to the end after each change, even when the user edited
				 // mid-text.
				 edit_feedBack.setSelection(edit_feedBack.getText().length());
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				 imm.showSoftInput(edit_feedBack,0);
			}
		});
	}

	private void initId() {
		edit_feedBack = (EditText) findViewById(R.id.edit_feedBack);
		text_editCount = (TextView) findViewById(R.id.text_editCount);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared flag that is set while this screen is in the foreground and cleared in onPause.
		Constants.APPSHOWED=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED=false;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
			
		case R.id.btn_submit:
			// Read fresh on each tap, so a login or logout made elsewhere takes effect here; a
			// missing key counts as logged out.
			loginState = sp.getBoolean("isLogin", false);
			if (loginState) {
				String words = edit_feedBack.getText().toString();
				// Empty text stops the submit with a toast; whitespace-only text passes this
				// check.
				if (TextUtils.isEmpty(words)) {
					Toast.makeText(this, "提交内容不能为空", Toast.LENGTH_LONG).show();
					break;
				}
				feedbackMap.put("token", UserInfo.getInstance().getToken());
				feedbackMap.put("content", words);
				volleyPost.getData(Constants.FEED_BACK, feedbackMap);
				Toast.makeText(this, "提交中,请稍后...", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "没登陆不能使用该功能,请先登录!", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void postResponse(JSONObject response) {
		try {
			// get returns the raw value, so only a string "200" matches; any other code, a numeric
			// one included, shows the failure toast and keeps the screen open.
			if ("200".equals(response.get("code"))){
				Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				Toast.makeText(this, "提交反馈失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
}
