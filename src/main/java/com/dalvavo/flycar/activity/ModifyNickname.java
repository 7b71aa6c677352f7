/*
 * Lets the signed-in user change their nickname: the save button posts the typed text and the
 * UserInfo token to Constants.CHANGE_INFO plus the user's id through VolleyPost, which calls back
 * postResponse or postErrorResponse. On a 200 code, the nickname returned by the server updates
 * the UserInfo singleton and the "nickname" preference. The typed text then goes back to the
 * caller under "back_nickName" with RESULT_OK before the screen closes.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.CallbackVolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickname extends Activity implements OnClickListener,CallbackVolleyPost,postErrorCallBack<VolleyError>{

	private Button btn_back;
	private Button btn_save;
	private EditText edit_nickName;
	private String nickName;
	private Intent intent;
	/**
	 * Reused on every save; each put replaces the previous nickname and token values.
	 */
	private HashMap<String, String> modifyNickMap = new HashMap<String, String>();
	private VolleyPost volleyPost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		
		initId();
		
		volleyPost = new VolleyPost(this,this,this);
	}

	private void initId() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		edit_nickName = (EditText) findViewById(R.id.edit_nickName);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_save:
			nickName = edit_nickName.getText().toString();
			// Only an exactly empty string is refused, so a nickname of spaces alone is still
			// sent.
			if ("".equals(nickName)) {
				Toast.makeText(getApplicationContext(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			nickName = edit_nickName.getText().toString();
			modifyNickMap.put("nickname", nickName);
			modifyNickMap.put("token", UserInfo.getInstance().getToken());
			// The user id is appended directly to the CHANGE_INFO string, with no separator added
			// here.
			volleyPost.getData(Constants.CHANGE_INFO + UserInfo.getInstance().getId(), modifyNickMap);
			Toast.makeText(this, "修改中,请稍后...",Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	private void getBack() {
		intent = new Intent();
		intent.putExtra("back_nickName", nickName);
		// Has to run before the activity finishes for the caller to receive RESULT_OK; the extra
		// holds the typed text, not the server's returned value.
		setResult(RESULT_OK,intent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes arrive here; on press-down, the soft keyboard of the
		// focused view is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void postResponse(JSONObject response) {
		try {
			String code = response.getString("code");
			if ("200".equals(code)) {
				JSONObject body = response.getJSONObject("body");
				Toast.makeText(this, "修改成功",Toast.LENGTH_LONG).show();
				UserInfo.getInstance().setNickname(body.getString("nickname"));
				// Uses the same "sp" file and "nickname" key that LoginActivity writes on login.
				getSharedPreferences("sp", MODE_PRIVATE).edit().putString("nickname", body.getString("nickname")).commit();
				getBack();
				onBackPressed();
				finish();
			}else {
				String tips = response.getString("msg");
				Toast.makeText(this, tips,Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		// The field keeps its text, so the user can tap save again.
		Toast.makeText(this, "网络错误,请检查设置",Toast.LENGTH_SHORT).show();
	}
}
