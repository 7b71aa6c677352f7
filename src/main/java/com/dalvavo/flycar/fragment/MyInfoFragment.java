/*
 * Shows the personal-center screen: a login line, an avatar, and buttons for settings, the wish
 * list and service. Login state comes from the "isLogin" key of the "sp" preferences, read in
 * onCreateView and again in onResume. The avatar is picked in a fixed order: the cached file at
 * Constants.USER_LOGO, else a download of the user's picture path through the shared Volley queue,
 * else the default icon. Login and user-info screens are started through the host activity with
 * request codes 111 and 112, and onActivityResult updates the text and avatar for those codes.
 */
package com.dalvavo.flycar.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.activity.LoginActivity;
import com.dalvavo.flycar.activity.MyWishCarActivity;
import com.dalvavo.flycar.activity.ServiceActivity;
import com.dalvavo.flycar.activity.SetUpActivity;
import com.dalvavo.flycar.activity.UserInfoActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.LaoyuUtils;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.io.File;

/**
 * 个人中心的布局的Fragment
 *
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {
	
	private View view;
	private Button btn_setUp , btn_myWishCar , btn_service;
	private TextView text_loginTip;
	private ImageView image_userInfo;
	
	/**
	 * A cached copy only: onResume reloads it from preferences, a login result sets it to true,
	 * and onClick uses it to gate the wish-list and user-info actions.
	 */
	private boolean loginState;//记录用户的登录信息
	
	//设置Volley请求
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	
	private UserInfo userInfo;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myinfo, null);
		btn_setUp = (Button) view.findViewById(R.id.btn_setUp);
		btn_myWishCar = (Button) view.findViewById(R.id.btn_myWishCar);
		btn_service = (Button) view.findViewById(R.id.btn_service);
		text_loginTip = (TextView) view.findViewById(R.id.text_loginTip);
		image_userInfo = (ImageView) view.findViewById(R.id.image_userInfo);
		
		// Opens the private preferences file named "sp", the same name MyWishCarFargment uses for
		// its curFragment key.
		sp = getActivity().getSharedPreferences("sp", getActivity().MODE_PRIVATE);
		
		userInfo = UserInfo.getInstance();
		
		btn_setUp.setOnClickListener(this);
		btn_myWishCar.setOnClickListener(this);
		btn_service.setOnClickListener(this);
		text_loginTip.setOnClickListener(this);
		image_userInfo.setOnClickListener(this);
		
		volleySingleton = VolleySingleton.getInstance(getActivity());
		queue = volleySingleton.getRuquestQueue();
		loginState = sp.getBoolean("isLogin", false);//默认是false
		
		if(loginState){
			// This text comes from the "mobilePhone" preference, but onResume, which runs after
			// onCreateView, replaces it with the number held in UserInfo.
			text_loginTip.setText(sp.getString("mobilePhone", null));
			File file = new File(Constants.USER_LOGO);
			if(!file.exists()){
				// The URL is the image host followed by the stored picture path; it is only used
				// when that path is non-empty.
				String url = "http://images.carshop.example/"+userInfo.getPic();
				if(TextUtils.isEmpty(userInfo.getPic())){
					
					BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geren);
					Bitmap bitmap = bitmapDrawable.getBitmap();
					image_userInfo.setImageBitmap(bitmap);
				}else{
					
					getPic(url);
				}
			}else{

				// A cached file takes priority over the network, so once it exists the avatar is
				// decoded locally instead of being fetched again.
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.USER_LOGO);
				image_userInfo.setImageBitmap(bitmap);
			}
			
		}else{
			text_loginTip.setText("您还没有登录，请登录");
		
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geren);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			image_userInfo.setImageBitmap(bitmap);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading isLogin on each resume lets the screen reflect a login or logout done in
		// another activity; the avatar choice below repeats onCreateView's order.
		loginState = sp.getBoolean("isLogin", false);//默认是false
		if(loginState){
			text_loginTip.setText(userInfo.getMobilePhone());
			File file = new File(Constants.USER_LOGO);
			if(!file.exists()){
				String url = "http://images.carshop.example/"+userInfo.getPic();
				if(TextUtils.isEmpty(userInfo.getPic())){
					
					BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geren);
					Bitmap bitmap = bitmapDrawable.getBitmap();
					image_userInfo.setImageBitmap(bitmap);
				}else{
					getPic(url);
				}
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.USER_LOGO);
				image_userInfo.setImageBitmap(bitmap);
			}
		
		}else{
			text_loginTip.setText("您还没有登录，请登录");
			
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geren);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			image_userInfo.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.text_loginTip:
			// The tip opens login only while logged out. Because the activity starts the request,
			// the result reaches the activity's onActivityResult, and this fragment's handler sees
			// it only if the activity passes it on.
			if(!loginState){
				intent = new Intent(getActivity() , LoginActivity.class);
				// The same code, 111, is also put into the intent as the "requestCode" extra.
				intent.putExtra("requestCode", 111);
				getActivity().startActivityForResult(intent, 111);
			}
			break;
		case R.id.btn_setUp:
			intent = new Intent(getActivity() , SetUpActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_myWishCar:
			// Without a login, the wish list is not opened and a short toast asks the user to log
			// in.
			if(loginState){
				intent = new Intent(getActivity() , MyWishCarActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_service:
			intent = new Intent(getActivity() , ServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.image_userInfo:
			if(loginState){
				intent = new Intent(getActivity() , UserInfoActivity.class);
				getActivity().startActivityForResult(intent, 112);
			}else{
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 111 accepts either result code 111222 or 111, and both branches do the same
		// thing. data must be non-null, since getStringExtra is called on it directly. loginState
		// changes in memory only; the "isLogin" preference is not written here.
		if(requestCode == 111 && resultCode == 111222){
			String number = data.getStringExtra("userNumber");
			text_loginTip.setText(number);
			loginState = true;
			
		}else if(requestCode == 111 && resultCode == 111){
			String number = data.getStringExtra("userNumber");
			text_loginTip.setText(number);
			loginState = true;
			
		}else if(requestCode == 112 && resultCode == 112){
			File file = new File(Constants.USER_LOGO);
			if(file.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.USER_LOGO);
				image_userInfo.setImageBitmap(bitmap);
			}else{
				String pic = userInfo.getPic();
				if(TextUtils.isEmpty(pic)){
					
					BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_geren);
					Bitmap bitmap = bitmapDrawable.getBitmap();
					
					image_userInfo.setImageBitmap(bitmap);
				}else{
					getPic("http://images.carshop.example/"+pic);
				}
			}
		}
	}
	
	private void getPic(String url){
		
		// maxWidth and maxHeight of 0 ask Volley for the bitmap at full decoded size in ARGB_8888,
		// 4 bytes per pixel: a 200×200 image takes 160,000 bytes.
		ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				image_userInfo.setImageBitmap(response);
				// After the bitmap is shown, it is passed to LaoyuUtils.saveCroppedImage.
				LaoyuUtils.saveCroppedImage(response);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			// On failure nothing changes, so the image view keeps whatever it showed before.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
		// Uses the queue shared through VolleySingleton; Volley's default delivery runs the
		// listeners on the main thread, so touching the view there is allowed.
		queue.add(imageRequest);
	}

}
