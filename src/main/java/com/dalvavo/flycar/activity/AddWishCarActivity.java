/*
 * Lets the user pick a wished-for car: it loads the brands for the stored city, grouped by initial
 * letter, into a list with an A–Z side bar and a section header pinned to the top. Tapping a brand
 * opens a right-hand drawer, requests that brand's models and fetches its logo on a background
 * thread. Both server replies arrive in response(), and REQUEST_TYPE decides how each is handled:
 * 0 means brands, and after the first good brand reply it stays 1 for model replies. Choosing a
 * model starts AddWishTypeActivity for a result, and this page finishes when code 1222 comes back.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.CarChooseAdapter;
import com.dalvavo.flycar.adapter.PurchaseCarDetailsAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dalvavo.flycar.bean.CarBrandBean;
import com.dalvavo.flycar.bean.CarTypeBean;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.SideBar;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加意向车型--页面
 */
public class AddWishCarActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, VolleyRequest.JsonCallBack<JSONObject>,
		VolleyRequest.JsonErrorCallBack<VolleyError> {
	/** 返回 */
	private Button btn_back;
	/** 品牌 */
	private ListView list_carChoose;
	/** 城市code */
	private String cityCode;
	/** VolleySingleton */
	private VolleySingleton volleySingleton;
	/** RequestQueue */
	private RequestQueue queue;
	/** ImageLoader */
	private ImageLoader imageLoader;
	/** VolleyRequest */
	private VolleyRequest request;
	/** 请求失败 */
	private ImageView image_noWireless;
	/** 加载 */
	private LoadingDialog loadingDialog;
	/** 车品牌详情适配器 */
	private CarChooseAdapter adapter;
	/** 字母显示 */
	private SideBar sideBar;
	/** 字母显示 */
	private TextView dialog;
	/** 顶部 */
	private LinearLayout titleLayout;
	/** 顶部 */
	private TextView title;
	/** 滑动到顶部时的position */
	private int lastFirstVisibleItem = -1;
	/** 请求响应时间 */
	private String time;
	/** 滑动菜单 */
	private DrawerLayout mDrawerLayout;
	/** 车品牌车型详情 */
	private ListView mDrawerList;
	/** 品牌名称 */
	private TextView text_carType;
	/** 品牌LOGO */
	private ImageView image_titleBrand;
	/** 数据集合 */
	private List<CarBrandBean> dataList = new ArrayList<CarBrandBean>();
	/** 请求结果区分 */
	private int REQUEST_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addwishcar);
		btn_back = (Button) findViewById(R.id.btn_back);
		image_noWireless = (ImageView) findViewById(R.id.image_noWireless);
		btn_back.setOnClickListener(this);
		image_noWireless.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this, R.style.lodingDialog);
		loadingDialog.setCanceledOnTouchOutside(false);
		/**滑动菜单*/
		mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
		/** 品牌 */
		list_carChoose = (ListView) findViewById(R.id.list_carChoose);
		/**车品牌车型详情*/
		mDrawerList = (ListView) findViewById(R.id.right_drawer);
		
		initViews();
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		imageLoader = volleySingleton.getImageLoader();
		request = new VolleyRequest(queue, this, this);
		// Falls back to city code "110100" when preferences file "sp" holds no "cityCode".
		cityCode = getSharedPreferences("sp", Context.MODE_PRIVATE).getString(
				"cityCode", "110100");
		// In this pattern '%' is not a letter, so it is copied as is between the date and the
		// clock time. The string is kept in time so the retry image resends the same requestTime.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
		time = format.format(new Date());
		getDatas(time);
		
		list_carChoose.setOnItemClickListener(this);
		/**drawerList--header*/
		View header=LayoutInflater.from(this).inflate(R.layout.item_title_trydriving, null);
		text_carType=(TextView) header.findViewById(R.id.text_carType);
		image_titleBrand=(ImageView) header.findViewById(R.id.image_titleBrand);
		mDrawerList.addHeaderView(header);
		// The drawer starts locked closed, so a swipe cannot open it while it is empty.
		// onItemClick opens it in code, onDrawerOpened unlocks it, and onDrawerClosed locks it
		// again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {}
			
			@Override
			public void onDrawerOpened(View arg0) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			
			@Override
			public void onDrawerClosed(View arg0) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				// Clears the models, logo and brand name so the next brand never briefly shows the
				// previous brand's data.
				mDrawerList.setAdapter(null);
				image_titleBrand.setImageBitmap(null);
				text_carType.setText("");
			}
		});
		
		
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

	/**
	 * Shows the loading dialog and sends the brand request only when a network is active. With no
	 * network it dismisses the dialog and hides the whole drawer layout, which response() makes
	 * visible again.
	 */
	private void getDatas(String time) {
		loadingDialog.show();
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			request.getDatas(Constants.CAR_BRAND_NEW + "?cityId=" + cityCode
					+ "&requestTime=" + time);
		} else {
			loadingDialog.dismiss();
			mDrawerLayout.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		title = (TextView) this.findViewById(R.id.title_layout_catalog);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar writes the touched letter into this TextView.
		sideBar.setTextView(dialog);
		// 设置右侧[A-Z]快速导航栏触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						// -1 means no brand starts with the touched letter, so the list stays
						// where it is.
						if (position != -1) {
							list_carChoose.setSelection(position);
						}
					}
				});
		list_carChoose = (ListView) findViewById(R.id.list_carChoose);
	}

	/**
	 * 根据列表下标返回该项初始字母(大写)的编码
	 * 
	 * @param position
	 *            列表下标
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the uppercased first letter of the brand's initial; an
		// initial "b" gives 'B', which is 66. The initial must be non-empty.
		return dataList.get(position).getInitial().toUpperCase()
				.charAt(0);
	}

	/**
	 * 根据初始字母的正确的hash编码返回其正确的初始字母位置(下标),若不存在该初始字母,返回-1
	 * 
	 * @param section
	 *            初始字母hash编码
	 */
	public int getPositionForSection(int section) {
		// Linear scan that returns the first brand whose initial matches. Because dataList is
		// filled group by group, this is where that letter's section starts.
		for (int i = 0; i < dataList.size(); i++) {
			String sortStr = dataList.get(i).getInitial();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.image_noWireless:
			// Retry after a failure, sent with the same stored timestamp.
			getDatas(time);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The drawer opens at once; the model list appears when the reply reaches response().
		mDrawerLayout.openDrawer(Gravity.RIGHT);
		// Uses the same callback as the brand request. A brand row can only be tapped after the
		// brand list loaded, which set REQUEST_TYPE to 1, so this reply is handled as models.
		request.getDatas(Constants.CAR_TYPE
				+ dataList.get(position).getId() + "/models" + "?cityId=" + cityCode);
		text_carType.setText(dataList.get(position).getBrandName());
		// The logo is fetched with its own HttpClient off the main thread. A non-200 status or an
		// I/O error returns null, which leaves the header image empty.
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... arg0) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet=new HttpGet(arg0[0]);
				try {
					HttpResponse response=httpClient.execute(httpGet);
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						byte[] bytes=EntityUtils.toByteArray(response.getEntity());
						Bitmap bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						return bitmap;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on failure alike, so the client's connections are always
					// released.
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				image_titleBrand.setImageBitmap(result);
			}
			
		}.execute(dataList.get(position).getLogoLarge());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddWishTypeActivity is started with request code 1222, and a 1222 result from it closes
		// this page as well.
		if (requestCode == 1222&&resultCode == 1222) {
			finish();
		}
	}

	@Override
	public void response(JSONObject json) {
		// Undoes the hiding done by getDatas when there was no network.
		mDrawerLayout.setVisibility(View.VISIBLE);
		// 0 is the first, brand-list reply; model replies are handled in the else branch.
		if(REQUEST_TYPE==0){
			try {
				if ("200".equals(json.getString("code"))) {
					JSONObject body = (JSONObject) json.get("body");
					/** 字母 */
					JSONArray initials = (JSONArray) body.get("initials");
					JSONObject object = (JSONObject) body.get("brands");
					// body.initials lists letters, and body.brands maps each letter to an array of
					// brands. Each array is parsed with fastjson and appended in the order of
					// initials, so dataList is grouped by initial.
					for (int i = 0; i < initials.length(); i++) {
						List<CarBrandBean> list = com.alibaba.fastjson.JSONArray.parseArray(object.get(
						
						initials.getString(i)).toString(), CarBrandBean.class);
						for (int j = 0; j < list.size(); j++) {
							dataList.add(list.get(j));
						}
					}
					// Built only once, because REQUEST_TYPE becomes 1 right after.
					adapter = new CarChooseAdapter(this, dataList,
							imageLoader);
					list_carChoose.setAdapter(adapter);
					loadingDialog.dismiss();
					
					list_carChoose.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView arg0, int arg1) {
							
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int arg2, int arg3) {
							// An empty list has no section; the last brand has no next one (-1).
							if (firstVisibleItem >= dataList.size()) {
								return;
							}
							int section = getSectionForPosition(firstVisibleItem);
							// -1 matches no character, so nextSecPosition becomes -1 on the last
							// row and the push step below is skipped.
							int nextSection = firstVisibleItem + 1 < dataList.size()
									? getSectionForPosition(firstVisibleItem + 1) : -1;
							int nextSecPosition = getPositionForSection(nextSection);
							// The margin and header text are reset only when the top row changes,
							// not on every scroll pixel.
							if (firstVisibleItem != lastFirstVisibleItem) {
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
										.getLayoutParams();
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
								// The header shows the initial of the first brand in the top row's
								// section.
								title.setText(dataList
										.get(getPositionForSection(section))
										.getInitial());
							}
							// The next row starts a new section, so the header is pushed up as
							// that row arrives. With a header 60 px high and the top child's
							// bottom at 20, topMargin becomes -40 and the header slides partly off
							// the top.
							if (nextSecPosition == firstVisibleItem + 1) {
								View childView = view.getChildAt(0);
								if (childView != null) {
									int titleHeight = titleLayout.getHeight();
									int bottom = childView.getBottom();
									ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
											.getLayoutParams();
									if (bottom < titleHeight) {
										float pushedDistance = bottom - titleHeight;
										params.topMargin = (int) pushedDistance;
										titleLayout.setLayoutParams(params);
									} else {
										if (params.topMargin != 0) {
											params.topMargin = 0;
											titleLayout.setLayoutParams(params);
										}
									}
								}
							}
							lastFirstVisibleItem = firstVisibleItem;
						}
					});
					sideBar.setVisibility(View.VISIBLE);
					// From now on, replies are treated as model lists.
					REQUEST_TYPE = 1;
				} else {
					// A non-200 code only closes the loading dialog, and REQUEST_TYPE stays 0.
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(REQUEST_TYPE==1){
			try {
				if ("200".equals(json.getString("code"))) {
					// In a model reply, body is itself an array of models.
					final ArrayList<CarTypeBean> carTypeBeans = (ArrayList<CarTypeBean>) com.alibaba.fastjson.JSONArray.parseArray(json.get("body")

					.toString(), CarTypeBean.class);
					PurchaseCarDetailsAdapter carDetailAdapter;
					// The adapter gets true on screens denser than 2, for example a density of
					// 3.0, and false otherwise.
					if (getResources().getDisplayMetrics().density > 2) {
						carDetailAdapter = new PurchaseCarDetailsAdapter(this,
								carTypeBeans, true);
					} else {
						carDetailAdapter = new PurchaseCarDetailsAdapter(this,
								carTypeBeans, false);
					}
					mDrawerList.setAdapter(carDetailAdapter);
					mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// 下标0是标题头
							if (arg2 > 0) {
								Intent detailIntent = new Intent(
										AddWishCarActivity.this,
										AddWishTypeActivity.class);
								// The header takes list position 0, so a tap at position 3 reads
								// carTypeBeans index 2.
								String carId = carTypeBeans.get(arg2 - 1).getId();
								detailIntent.putExtra("carId", carId);
								// 1222 is the request code that onActivityResult checks.
								startActivityForResult(detailIntent, 1222);
							}
						}
					});
					
				} else {
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void errorResponse(VolleyError error) {
		loadingDialog.dismiss();
		// The retry image appears only while the brand list has no items; tapping it calls
		// getDatas again.
		list_carChoose.setEmptyView(image_noWireless);
	}
}
