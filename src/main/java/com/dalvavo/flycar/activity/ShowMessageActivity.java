/*
 * Shows one of two notice lists in a single ListView, switched by two tab buttons: an activity
 * list from ActivityInfoAdapter and a system list backed by totalList through SystemInfoAdapter.
 * INFOSTATE records which tab is showing, so tapping the current tab again does nothing, and
 * onCreate selects the activity tab at start. Choosing the system tab sends a request through
 * VolleyRequest. A successful reply reaches response, which rebuilds totalList and refreshes the
 * adapter, and a failed one reaches errorResponse as a toast. A long press opens a delete
 * confirmation only while the system tab is showing.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.ActivityInfoAdapter;
import com.dalvavo.flycar.adapter.SystemInfoAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.Notice;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动通知页面
 *
 */

public class ShowMessageActivity extends Activity implements OnClickListener,JsonCallBack<JSONObject>,JsonErrorCallBack<VolleyError> {

	private ActivityInfoAdapter activityInfoAdapter;
	private SystemInfoAdapter systemInfoAdapter;
	private ListView list_showMessage;
	private LinearLayout layout_noactive;
	private Button btn_back;
	private Button btn_showActivityInfo;
	private Button btn_showSystemInfo;
	
	/**
	 * Starts at 0, so the first onClick from onCreate passes the != 1 check and applies the
	 * activity tab styling.
	 */
	private int INFOSTATE = 0; //信息展示当前状态，0静默，1活动信息，2系统信息
	private AlertDialog dialog;
	
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;
	/**
	 * Passed to systemInfoAdapter when that adapter is built. response edits this list in place
	 * and then notifies that adapter.
	 */
	private List<Notice> totalList = new ArrayList<Notice>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shared static flag, set while this screen is in front and cleared again in onPause.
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
		setContentView(R.layout.activity_showmessage);
		
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		// This activity is both the success and the error callback, so the result of every
		// getDatas call arrives in response or errorResponse.
		request = new VolleyRequest(queue,this,this);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_showActivityInfo = (Button) findViewById(R.id.btn_showActivityInfo);
		btn_showSystemInfo = (Button) findViewById(R.id.btn_showSystemInfo);
		list_showMessage = (ListView) findViewById(R.id.list_showMessage);
		layout_noactive = (LinearLayout) findViewById(R.id.layout_noactive);
		
		btn_back.setOnClickListener(this);
		btn_showActivityInfo.setOnClickListener(this);
		btn_showSystemInfo.setOnClickListener(this);
		
		activityInfoAdapter = new ActivityInfoAdapter(this);
		systemInfoAdapter = new SystemInfoAdapter(this,totalList);
	
		// Built once and reused. The negative button closes it through the dialog field, which is
		// already assigned by the time any button can be pressed.
		dialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("确定要删除该消息吗？")
						.setPositiveButton("确定 ",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Toast.makeText(ShowMessageActivity.this,"此处为删除选择项功能，待完善",Toast.LENGTH_SHORT).show();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.dismiss();
							}
						})
						.create();
		
		// Calls the tab handler directly so the activity list shows first. It must run after both
		// adapters and the list view are set up.
		onClick(btn_showActivityInfo);
		list_showMessage.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long itemId) {
				// Only the system tab offers deletion. On the activity tab a long press opens
				// nothing.
				if (INFOSTATE == 2) {
					dialog.show();
				}
				return false;
			}
		});
	}
	
	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		case R.id.btn_showActivityInfo:
			// Guarded so that tapping the selected tab again neither restyles nor re-binds the
			// list.
			if (INFOSTATE != 1) {
				INFOSTATE = 1;
				btn_showActivityInfo.setBackgroundResource(R.drawable.btn_selected_01);
				btn_showActivityInfo.setTextColor(Color.WHITE);
				btn_showSystemInfo.setBackgroundResource(R.drawable.btn_unselected_03);
				btn_showSystemInfo.setTextColor(Color.rgb(240, 90, 20));

				list_showMessage.setAdapter(activityInfoAdapter);
				// The empty view stays attached when the adapter is later swapped, so it also
				// governs what shows when the system list is empty.
				list_showMessage.setEmptyView(layout_noactive); //若无活动信息，弹出提示语
				list_showMessage.setDividerHeight(16);
			}
			break;
		case R.id.btn_showSystemInfo:
			if (INFOSTATE != 2) {
				INFOSTATE = 2;
				btn_showActivityInfo.setBackgroundResource(R.drawable.btn_unselected_01);
				btn_showActivityInfo.setTextColor(Color.rgb(240, 90, 20));
				btn_showSystemInfo.setBackgroundResource(R.drawable.btn_selected_03);
				btn_showSystemInfo.setTextColor(Color.WHITE);
				
				list_showMessage.setAdapter(systemInfoAdapter);
				list_showMessage.setDividerHeight(2);
				
				// Fetches on every switch to the system tab. The results fill totalList
				// asynchronously in response.
				request.getDatas(Constants.NOTICE);
			
				
			}

			break;
		default:
			break;
		}
	}
	@Override
	public void response(JSONObject response) {	
		try {
			// Uses equals on the raw value, so only the string "200" matches. Any other code,
			// including a numeric 200, leaves the list unchanged and shows no message.
			if ("200".equals(response.get("code"))) {
				JSONArray array = (JSONArray) response.get("body");
				List<Notice> list = new ArrayList<Notice>();
				Notice notice;
				
				// Each element must carry all six fields. A missing field throws JSONException,
				// which is caught below and drops the whole batch, because totalList is only
				// touched after the loop.
				for (int i = 0;i < array.length();i++) {
					notice = new Notice();
					JSONObject object = (JSONObject) array.get(i);
					
					notice.setContent(object.getString("content"));
					notice.setCreateTime(object.getString("createTime"));
					notice.setId(object.getString("id"));
					notice.setSubTopic(object.getString("subTopic"));
					notice.setTopic(object.getString("topic"));
					notice.setType(object.getInt("type"));
					
					list.add(notice);
				}
	
				// Clears the shared list and refills it only after the full parse has succeeded,
				// then tells the adapter to redraw.
				totalList.removeAll(totalList);
				totalList.addAll(list);
				systemInfoAdapter.notifyDataSetChanged();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void errorResponse(VolleyError error) {	
		// Every network or server error gives the same short toast and leaves the current list as
		// it was.
		Toast.makeText(this,"网络错误,请检查设置",Toast.LENGTH_SHORT).show();
	}
	
	
}
