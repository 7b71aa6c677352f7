/*
 * Settings screen that shows the app version and offers an update check, feedback, an about page
 * and logout. onCreate reads the version first so that init can label text_version with it. It
 * then reads "isLogin" from the "sp" preferences to show or hide the logout button and its two
 * divider lines, and builds a confirmation dialog whose positive button clears the stored login.
 * The update check sends a GET through VolleyRequest, and response compares the server's version
 * string with curVersion.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置界面(包含退出当前用户登录,意见反馈,软件更新等) */
public class SetUpActivity extends Activity implements View.OnClickListener,
		VolleyRequest.JsonCallBack<JSONObject>,
		VolleyRequest.JsonErrorCallBack<VolleyError> {

	private Button btn_back, btn_feedback, btn_aboutUs, btn_logOut;
	private RelativeLayout relative_versionUpdate;
	private TextView text_version, line1, line2;

	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;

	/**
	 * Stays null if the package lookup throws; the label then reads "V null" and AboutUsActivity
	 * receives null.
	 */
	private String curVersion;
	// 判断用户是否登录
	private boolean isLogin;
	private SharedPreferences sp;
	private Dialog dialog;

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

		setContentView(R.layout.activity_setup);
		
		// 获取当前应用版本
		getVersionName();
		init();

		sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Read only here, so the logout branch of onClick uses this snapshot; a login made
		// elsewhere is not seen until the screen is created again.
		isLogin = sp.getBoolean("isLogin", false);
		// 如果已经登录则显示退出登录按钮
		if (isLogin) {
			btn_logOut.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		}else {
			btn_logOut.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		// Built once in onCreate and shown on demand from btn_logOut; its positive handler uses
		// sp, which is assigned above.
		dialog = new Dialog(this, R.style.theme_common_dialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
		TextView text_dialog_title = (TextView) dialogView
				.findViewById(R.id.text_dialog_title);
		TextView text_dialog_message = (TextView) dialogView
				.findViewById(R.id.text_dialog_message);
		Button btn_dialog_positive = (Button) dialogView
				.findViewById(R.id.btn_dialog_positive);
		Button btn_dialog_negative = (Button) dialogView
				.findViewById(R.id.btn_dialog_negative);
		/* 设置text */
		text_dialog_title.setText("提示:");
		text_dialog_message.setText("确定要退出登录吗?");
		btn_dialog_positive.setText("确定");
		btn_dialog_negative.setText("取消");

		btn_dialog_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 退出登录,清除状态,变为未登录
				SharedPreferences.Editor edit = sp.edit();
				// Logging out keeps the current number under "oldMobile" while blanking
				// "mobilePhone" and "password"; commit writes synchronously before the screen
				// closes.
				edit.putBoolean("isLogin", false);
				edit.putString("mobilePhone", "");
				edit.putString("oldMobile", UserInfo.getInstance()
						.getMobilePhone());
				edit.putString("password", "");
				edit.commit();

				// 删除本地缓存的头像文件
				File file = new File(Constants.USER_LOGO);
				// delete returns false when no cached avatar exists, and logout goes on
				// regardless.
				file.delete();

				// 隐藏退出登录按钮
				btn_logOut.setVisibility(View.GONE);
				// 然后关闭此界面
				dialog.dismiss();
				finish();
			}
		});
		btn_dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// 将此布局加载到dialog
		dialog.setContentView(dialogView);
	}

	/* 获取当前应用版本名称 */
	private void getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			curVersion = packInfo.versionName;
		}
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		relative_versionUpdate = (RelativeLayout) findViewById(R.id.relative_versionUpdate);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		text_version = (TextView) findViewById(R.id.text_version);
		btn_aboutUs = (Button) findViewById(R.id.btn_aboutUs);
		btn_logOut = (Button) findViewById(R.id.btn_logOut);
		
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);

		btn_back.setOnClickListener(this);
		relative_versionUpdate.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_aboutUs.setOnClickListener(this);
		btn_logOut.setOnClickListener(this);

		// Depends on getVersionName having run first in onCreate; swapping the two calls would
		// label the version "V null".
		text_version.setText("V " + curVersion);

		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue, this, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.relative_versionUpdate:
			request.getDatas(Constants.APP_VERSION);
			break;
		case R.id.btn_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.btn_aboutUs:
			Intent intent = new Intent(this, AboutUsActivity.class);
			intent.putExtra("curVersion", curVersion);
			startActivity(intent);
			break;
		case R.id.btn_logOut:
			if (isLogin) {
				dialog.show();
			} else {
				Toast.makeText(this, "当前未登录", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理回传结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes only when both the request code and the result code equal 111111; any other
		// result is ignored.
		if (requestCode == 111111 && resultCode == 111111) {
			this.finish();
		}
	}

	@Override
	public void response(JSONObject response) {
		try {
			// The code must arrive as the string "200"; a numeric 200 would not equal it and would
			// take the else branch.
			if ("200".equals(response.get("code"))) {
				String version = ((JSONObject) response.get("body"))
						.getString("android.version");
				// Any difference from curVersion, older or newer, opens DialogActivity with
				// msgType 4; for example, either "1.2" or "1.0" from the server against a local
				// "1.1" prompts.
				if (version.equals(curVersion)) {
					Toast.makeText(this, "当前版本已为最新版本",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, DialogActivity.class);
					intent.putExtra("msgType", 4);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, "服务器开小差了，请重试...",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求错误的回调
	 */
	@Override
	public void errorResponse(VolleyError error) {
		Toast.makeText(this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}
}
