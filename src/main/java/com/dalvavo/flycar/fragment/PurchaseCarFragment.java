/*
 * Builds the car-buying home screen. It is a list whose header holds an auto-rotating advert pager
 * with dot indicators and entry tiles, filled with special-offer cars fetched over the network,
 * plus a location lookup that picks the stored city code. onCreateView reads the saved city list,
 * wires the views, fires two Volley requests through getDatas and starts a background thread that
 * moves the pager every three seconds through viewHandler. The advert reply rebuilds the dots and
 * pages, the car reply fills the list and closes the loading dialog, and a shared error reply
 * shows the empty view. Pulling the list or tapping the empty image runs getDatas again, and
 * onDestroyView stops the thread, the location updates and the pending requests.
 */
package com.dalvavo.flycar.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.activity.GetLoactionActivity;
import com.dalvavo.flycar.activity.PublicTogetherActivity;
import com.dalvavo.flycar.activity.PurchaseCarActivity;
import com.dalvavo.flycar.activity.ShowMessageActivity;
import com.dalvavo.flycar.activity.SpecialGoodsActivity;
import com.dalvavo.flycar.activity.Webview_advert;
import com.dalvavo.flycar.adapter.SpecialGoodsAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.AdvertHomeBean;
import com.dalvavo.flycar.bean.CityBean;
import com.dalvavo.flycar.bean.SpecialCarBean;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.customview.MyListView;
import com.dalvavo.flycar.customview.MyListView.OnRefreshListener;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购车首页：顶部广告轮播、功能入口和可下拉刷新的特价车列表
 */
public class PurchaseCarFragment extends Fragment implements OnClickListener,OnPageChangeListener,AMapLocationListener,OnRefreshListener{
	private View view;
	private MyListView specialGoodsList;
	private View headView;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private VolleySingleton volleySingleton;
	private JsonCallBack<JSONObject> jsonCallBack;
	private JsonCallBack<JSONObject> jsonCallBack2;
	private JsonErrorCallBack<com.android.volley.VolleyError> jsonErrorCallBack;
	private VolleyRequest request;
	private VolleyRequest request2;
	private ViewPager pager_advert;
	private LinearLayout layout_points;
	private Button btn_getLocation,btn_showMessage;
	private LoadingDialog dialog;
	private FrameLayout emptyView;
	private ImageView image_empty;
	private SpecialGoodsAdapter adapter;
	private List<AdvertHomeBean> advList;
	private List<ImageView> advImages;
	private Button[] btns;
	/**
	 * Index of the page whose dot was last unmarked; -1 until the first page change.
	 */
	private int prePagerNum = -1;
	/**
	 * Page whose dot is shown as selected; reset to 0 on every load, because a new adapter starts
	 * at page 0.
	 */
	private int curPagerNum = 0;
	private int widgetHeight = 0;
	private DisplayMetrics dm;
	private RelativeLayout func_tryDriving,func_purchaseCar,func_seeAround;
	private LocationManagerProxy mLocationManagerProxy;
	private List<CityBean> cities;
	/**
	 * One map per saved city, with the keys "cityId" and "cityName";
	 * onLocationChanged(AMapLocation) matches the located city against these names.
	 */
	private List<Map<String ,String>> cityList= new ArrayList<Map<String ,String>>();
	// 判断是否为下拉刷新的操作，下拉刷新时不显示加载对话框
	private boolean isOnRefreash = false ;

	/**
	 * Next banner page for the rotating thread, stepped through 0, 1, 2 by atomicOption.
	 */
	private AtomicInteger atomicInteger=new AtomicInteger(0);
	/**
	 * Volatile so the banner thread sees the null that onDestroyView writes on the main thread;
	 * the thread loops only while it is the thread stored here.
	 */
	private volatile Thread bannerThread;
	@SuppressLint("HandlerLeak")
 	private final Handler viewHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null||"".equals(msg)){
				msg.what=0;
			}
			pager_advert.setCurrentItem(msg.what);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Asks for a location before inflating; the answer arrives later through
		// onLocationChanged(AMapLocation).
		locate();

		view = inflater.inflate(R.layout.fragment_purchasecar,null);
		dialog = new LoadingDialog(getActivity(),R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);
		// The saved "city" value is parsed as a JSON object whose "body" array holds the cities;
		// when it is not JSON, such as the default, the JSONException is caught and cityList stays
		// empty.
		String city = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("city", "北京");
		if(!("北京市".equals(city))){
			try {
				JSONObject jsonObject = new JSONObject(city);
				cities = JSONArray.parseArray(jsonObject.get("body").toString(), CityBean.class);
				for(int i =0 ; i<cities.size();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cityId", cities.get(i).getId());
					map.put("cityName", cities.get(i).getName());
					cityList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		emptyView = (FrameLayout) view.findViewById(R.id.emptyView);
		image_empty = (ImageView) view.findViewById(R.id.image_empty);
		image_empty.setOnClickListener(this);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutParams ly = emptyView.getLayoutParams();
		// Sizes the empty view to the screen height less a fixed 192 pixels, e.g. 1920 - 192 =
		// 1728 on a screen 1920 pixels high.
		ly.height = dm.heightPixels - 192;
		emptyView.setLayoutParams(ly);
		

		// Order matters here: navFunc finds specialGoodsList, which getDatas inside advInit uses
		// at once. headviewFunc then builds the pager and dot row that the reply callbacks fill
		// once Volley delivers them on the main thread after this method returns.
		navFunc();
		
		advInit();	//初始化网络请求并加载数据

		headviewFunc(inflater);

		listviewFunc();
		return view ;
	}

	private void listviewFunc() {
		//在这里，headview一定要在adapter前添加，否则会报错
			// 使用方式（就像一个listview）HeadView 这个参数是 我们新写的headview 这个页面的 视图.xml
		specialGoodsList.addHeaderView(headView);
		// A pull gesture on the list then calls onRefresh.
		specialGoodsList.setonRefreshListener(this);
	}

	private void headviewFunc(LayoutInflater inflater) {
		headView = inflater.inflate(R.layout.headview_listview_specialgoods,null);
		pager_advert = (ViewPager) headView.findViewById(R.id.pager_advert);
		layout_points = (LinearLayout) headView.findViewById(R.id.layout_points);
		func_tryDriving = (RelativeLayout) headView.findViewById(R.id.func_tryDriving);
		func_purchaseCar = (RelativeLayout) headView.findViewById(R.id.func_purchaseCar);
		func_seeAround = (RelativeLayout) headView.findViewById(R.id.func_seeAround);
		func_tryDriving.setOnClickListener(this);
		func_purchaseCar.setOnClickListener(this);
		func_seeAround.setOnClickListener(this);
	
		// Page changes, whether from a swipe or from the banner thread, reach onPageSelected,
		// which moves the selected dot.
		pager_advert.setOnPageChangeListener(this);

		// 每隔三秒切换一次横幅; the thread ends once onDestroyView clears bannerThread
		bannerThread = new Thread(new Runnable() {
			public void run() {
				// Each pass posts the current index to viewHandler, then advances it and sleeps in
				// atomicOption, so the first page is set at once and the next ones every three
				// seconds.
				while(bannerThread == Thread.currentThread()){
					viewHandler.sendEmptyMessage(atomicInteger.get());
					atomicOption();
				}
			};
		});
		bannerThread.start();

	}
		/**
		 * Steps the counter and wraps it past 2 (0 to 1, 1 to 2, 2 to 3 then back to 0), so the
		 * pages cycle 0, 1, 2. An interrupt only cuts the sleep short; the caller's loop test
		 * decides whether to stop.
		 */
		private void atomicOption() {
		atomicInteger.incrementAndGet();
		if(atomicInteger.get()>2){
		atomicInteger.getAndAdd(-3);
		}
		try {
		Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		}
	/**
	 * Creates the shared queue and image loader, the two success callbacks and the shared error
	 * callback, binds them into two VolleyRequest objects and starts the first load. request
	 * serves the adverts and request2 the special cars.
	 */
	private void advInit() {
		volleySingleton= VolleySingleton.getInstance(getActivity());
		queue = volleySingleton.getRuquestQueue();
		imageLoader = volleySingleton.getImageLoader();
		//网络请求模块
		jsonCallBack = new JsonCallBack<JSONObject>() {
			public void response(JSONObject response) {
				// Ends the pull animation whatever the code is; this callback never closes the
				// loading dialog, which is left to jsonCallBack2 and the error callback.
				specialGoodsList.onRefreshComplete();
				//此处是 下拉刷新 后请求网络 这一段 在请求数据 完成后完成 加载完毕
				try {
					// Only a code equal to the string "200" counts as success; any other reply
					// leaves the current banner as it is.
					if("200".equals(response.get("code"))){
						advList = JSONArray.parseArray(response.get("body").toString(),AdvertHomeBean.class);
						// The dots come first, so btns matches advList before any page change
						// reaches onPageSelected.
						addButton();
						addAdvert();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			private void addButton() {
				// Builds one 10 by 10 dot per advert, tagged with its index; the old dots are
				// removed first, so repeated loads don't stack them.
				btns = new Button[advList.size()];
				curPagerNum = 0;
				layout_points.removeAllViews();
				for (int i = 0; i < advList.size(); i++) {
					Button btnPoint = new Button(getActivity());
					btnPoint.setTag(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
					params.leftMargin = 10;
					params.bottomMargin = 10;
					btnPoint.setLayoutParams(params);
					btns[i] = btnPoint;
					// Only the first dot starts selected, matching curPagerNum reset to 0 above: the
					// new adapter starts the pager at page 0 without telling onPageSelected.
					if (i == 0) {
						btnPoint.setBackgroundResource(R.drawable.btn_pager_selected);
					} else {
						btnPoint.setBackgroundResource(R.drawable.btn_pager_unselected);
					}
					layout_points.addView(btns[i]);// 添加按钮到布局中
				}
			}

			private void addAdvert() {
				//advPager的初始化
				ViewGroup.LayoutParams params = pager_advert.getLayoutParams();
				widgetHeight = params.width;
				int width = dm.widthPixels;
				// Keeps the banner at a 1080:346 ratio to the screen width, e.g. a width of 720
				// gives 720*346/1080 = 230 pixels high after integer division.
				widgetHeight = width * 346/1080;
				params.height = widgetHeight;
				pager_advert.setLayoutParams(params);
				advImages = new ArrayList<ImageView>();
				
				//imagViews的初始化
				for(int i = 0 ; i < advList.size();i++){
					final NetworkImageView image = (NetworkImageView) LayoutInflater.from(getActivity()).inflate(R.layout.image_adv, null);
					image.setDefaultImageResId(R.drawable.banner_instead);
					image.setImageUrl(advList.get(i).getPicLarge(), imageLoader);
					image.setScaleType(ScaleType.FIT_XY);
					// The advert's link is kept in the view tag and read back on a tap to open it
					// in Webview_advert.
					image.setTag(advList.get(i).getUrl());
					image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),Webview_advert.class);
							intent.putExtra("url", (String)image.getTag());
							startActivity(intent);
						}
					});
					advImages.add(image);
				}
				// The pages are the prebuilt images in advImages: each is added to the pager when
				// instantiated and removed when destroyed, and each image serves as its own key
				// object.
				PagerAdapter adapter=new PagerAdapter() {
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0==arg1;
					}
					@Override
					public int getCount() {
						return advImages.size();
					}
					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						container.addView(advImages.get(position));
						return advImages.get(position);
					}
					@Override
					public void destroyItem(ViewGroup container, int position,
							Object object) {
						container.removeView(advImages.get(position));
					}
				};
				pager_advert.setAdapter(adapter);
			}
			
		};

		// Shared by both requests: closes the dialog, makes emptyView the list's empty view and
		// ends the pull animation.
		jsonErrorCallBack = new JsonErrorCallBack<com.android.volley.VolleyError>() {
			@Override
			public void errorResponse(com.android.volley.VolleyError error) {
				dialog.dismiss();
				specialGoodsList.setEmptyView(emptyView);
				specialGoodsList.onRefreshComplete();	//  当加载完成失败后 下拉视图消失
			}
		};
		jsonCallBack2 = new JsonCallBack<JSONObject>() {
			public void response(JSONObject response) {
				// The dialog opened by getDatas closes here on success, since the advert callback
				// never closes it.
				dialog.dismiss();
				try {
					if("200".equals(response.get("code"))){
						final List<SpecialCarBean> specialList = JSONArray.parseArray(response.get("body").toString(),SpecialCarBean.class);
						// Each successful reply replaces the adapter with a new one over the fresh
						// list, and the click listener below is rebound to that same list.
						adapter = new SpecialGoodsAdapter(getActivity(), specialList);
						specialGoodsList.setAdapter(adapter);
						dialog.dismiss();
						
						specialGoodsList.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								//此监听 不同于其他--=此监听 包括了 顶部视图 headview 所以监听的集合也需要加上
								if(position>1){
									Intent intent = new Intent(getActivity(), SpecialGoodsActivity.class);
									intent.putExtra("id", specialList.get(position-2).getId());
									intent.putExtra("stock", specialList.get(position-2).getStock());
									startActivity(intent);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		// Both requests share one error callback, so a failure of either one shows the empty view.
		request = new VolleyRequest(queue,jsonCallBack,jsonErrorCallBack);

		request2 = new VolleyRequest(queue,jsonCallBack2,jsonErrorCallBack);

		getDatas();
	}

	/**
	 * 加载广告和特价车数据
	 */
	private void getDatas() {

		/**
		 * 下拉刷新时不显示加载对话框，其他情况显示
		 */
		if(isOnRefreash){
			// The flag is cleared here, so only the load started by that pull runs without the
			// dialog.
			isOnRefreash = false;
		 }else{
					dialog.show();
		 }
		ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active or usable network, no request is sent and the list is hidden in favour of
		// the empty view; tapping its image calls getDatas again.
		if(networkInfo == null || !networkInfo.isAvailable()){
			specialGoodsList.onRefreshComplete(); //  这里是空的话 显示刷新的显示动画取消
			emptyView.setVisibility(View.VISIBLE);
			specialGoodsList.setVisibility(View.GONE);
			specialGoodsList.setEmptyView(emptyView); //  控制网络不能用时 用empty布局替代

			dialog.dismiss(); //  网络错误时的动画结束

		}else{
			specialGoodsList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Resets the selected dot ahead of the advert reply, which rebuilds the dots from
			// index 0; the two requests below go out together and may answer in either order.
			curPagerNum = 0 ; 
			// 请求广告和特价车数据
			request.getDatas(Constants.ADV_HOME);
			request2.getDatas(Constants.SPECIALCAR);
		}
	}

	private void navFunc() {
		specialGoodsList = (MyListView) view.findViewById(R.id.list_specialGoods);
		btn_getLocation = (Button) view.findViewById(R.id.btn_getLocation);
		btn_showMessage = (Button) view.findViewById(R.id.btn_showMessage);
		btn_getLocation.setOnClickListener(this);
		btn_showMessage.setOnClickListener(this);
	}
	
	/**
	 * Registers this fragment for AMap location data from the "lbs" provider; results come to
	 * onLocationChanged(AMapLocation), and onDestroyView removes the registration.
	 */
	private void locate() {
		// 获取高德定位信息
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_empty:
			getDatas();
			break;
		case R.id.btn_getLocation:
			Intent intent = new Intent(getActivity(), GetLoactionActivity.class);
			intent.putExtra("title", "切换城市");
			// Request code 102 is matched in onActivityResult to show the chosen city.
			startActivityForResult(intent, 102);
			break;
		case R.id.btn_showMessage:
			Intent intent2 = new Intent(getActivity(), ShowMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.func_seeAround:
			startActivity(new Intent(getActivity(), PublicTogetherActivity.class));
			break;
		case R.id.func_purchaseCar:
			startActivity(new Intent(getActivity(), PurchaseCarActivity.class));
			break;
		case R.id.func_tryDriving:
			Toast.makeText(getActivity(), "敬请期待……", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int position) {
		// Ignores a selection of the page already marked; otherwise it unmarks the old dot and
		// marks the new one, indexing btns by page number, so btns must hold a dot for each page.
		if (curPagerNum != position) {
			prePagerNum = curPagerNum;
			curPagerNum = position;
			btns[prePagerNum].setBackgroundResource(R.drawable.btn_pager_unselected);
			btns[curPagerNum].setBackgroundResource(R.drawable.btn_pager_selected);
		}
	}
	/**
	 * These callbacks are required by the listener interface and left empty; only the AMapLocation
	 * overload acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A reply counts as a fix only when it is non-null and its error code is 0; otherwise the
		// else branch stores the default code 110100 and the name 北京市.
		if (amapLocation != null&& amapLocation.getAMapException().getErrorCode() == 0) {
			String city = amapLocation.getCity();
			boolean flag = false ;
			// Walks cityList in order: each non-matching city before a hit writes the default code
			// 110100, and a hit overwrites it with that city's id and stops. With an empty
			// cityList, nothing is written to cityCode here.
			for(int i =0;i<cityList.size();i++){
				Map<String,String> map = cityList.get(i);
				String cityName = map.get("cityName");
				if(city.equals(cityName)){
					SharedPreferences sp = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("cityCode", map.get("cityId"));
					edit.commit();
					flag = true;
					break;
				}else{
					SharedPreferences sp = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
					Editor edit = sp.edit();
					edit.putString("cityCode", "110100");
					edit.commit();
				}
			}
			Editor edit = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
			if(flag){
				// Drops the last character of the located name for the button, e.g. "上海市" shows as
				// "上海", while the full name is stored as userCityName.
				btn_getLocation.setText(city.substring(0, city.length() - 1));
				edit.putString("userCityName", city);
			}
			else{
				// Without a match in cityList, both the button and the stored name fall back to
				// Beijing.
				btn_getLocation.setText("北京");
				edit.putString("userCityName", "北京市");
			}
			edit.commit();
		} else {
			Editor edit = getActivity().getSharedPreferences("sp",Context.MODE_PRIVATE).edit();
			edit.putString("cityCode", "110100");
			edit.putString("userCityName", "北京市");
			edit.commit();
			btn_getLocation.setText("北京");
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner thread, the location request and the replies still due to this view end with it.
		bannerThread.interrupt();
		bannerThread = null;
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
		queue.cancelAll(jsonCallBack);
		queue.cancelAll(jsonCallBack2);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 102: the request sent from the btn_getLocation tap, and a picker
		// result set to 102 along with a "location" extra.
		if(requestCode==102&&resultCode==102){
			btn_getLocation.setText(data.getStringExtra("location"));
		}
	}
	@Override
	public void onRefresh() {
		isOnRefreash =true ;  //表示这个是下拉刷新事件
		// getDatas then skips the loading dialog and clears the flag; whichever reply callback
		// runs ends the pull animation.
		getDatas();
	}
}
