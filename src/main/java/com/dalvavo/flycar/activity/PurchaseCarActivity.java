/*
 * Shows a car-brand picker: on creation it checks connectivity and sends up to three Volley
 * requests, one each for the grouped brand list, the logged-in user's wish cars and published
 * cars. These fill an alphabetical ListView and two horizontal strips in its header. Tapping a
 * brand opens a right-hand drawer, fills it with that brand's models through the same
 * VolleyRequest, and downloads the brand logo on a background thread. Brand and model replies
 * share one callback, so the REQUEST_TYPE field routes them: the first successful reply is parsed
 * as brands, later ones as models. Tapping a strip car opens PurchaseCarNeedsActivity, tapping a
 * model opens PurchaseCarTypeActivity, and a pinned letter header plus a side letter index follow
 * scrolling through dataList.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.CarChooseAdapter;
import com.dalvavo.flycar.adapter.PurchaseCarDetailsAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvavo.flycar.bean.CarBrandBean;
import com.dalvavo.flycar.bean.CarTypeBean;
import com.dalvavo.flycar.bean.MyWishCarBean;
import com.dalvavo.flycar.bean.PublicCarBean;
import com.dalvavo.flycar.bean.UserInfo;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, JSON and error callback; errorResponse serves all three
 * requests built in onCreate.
 */
public class PurchaseCarActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, VolleyRequest.JsonCallBack<JSONObject>,
		VolleyRequest.JsonErrorCallBack<VolleyError> {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Row 0 is always listHeadView, so list position p maps to dataList index p - 1 throughout
	 * this class.
	 */
	private ListView list_carChoose;
	private VolleySingleton volleySingleton;
	/**
	 * request delivers both the brand list and each later model list to response(); request2 and
	 * request3 report to their own callbacks but share errorResponse.
	 */
	private VolleyRequest request, request2, request3;
	private UserInfo userInfo;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private CarChooseAdapter adapter;
	private FrameLayout wish;
	private TextView wish1;
	/**
	 * Filled only by jsonCallBack2 and jsonCallBack3, which append one view per car on each reply.
	 */
	private LinearLayout layout_forWishCar, layout_forPublicCar;
	private VolleyRequest.JsonCallBack<JSONObject> jsonCallBack2, jsonCallBack3;
	/**
	 * title shows the letter of the group at the top of the list, inside titleLayout.
	 */
	private TextView text_carType, title/* 副标题 */, dialog;
	private ImageView image_titleBrand;
	private View listHeadView;
	private Button btn_back;
	private LinearLayout titleLayout;
	private LoadingDialog loadingDialog;
	private int lastFirstVisibleItem = -1; // 记录上一首次可见项索引
	private SideBar sideBar;
	// 汽车品牌列表
	private List<CarBrandBean> dataList = new ArrayList<CarBrandBean>();
	// 记录用户是否登录
	private boolean isLogin;
	/**
	 * 0 until a brand list is parsed successfully, then 1; a failed brand reply leaves it 0 so a
	 * retry is still parsed as brands.
	 */
	private int REQUEST_TYPE = 0;
	private String cityCode;
	// 网络请求记录标志
	private String time;
	private ImageView image_noWireless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecar);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		image_noWireless = (ImageView) findViewById(R.id.image_noWireless);
		image_noWireless.setOnClickListener(this);

		loadingDialog = new LoadingDialog(PurchaseCarActivity.this,
				R.style.lodingDialog);
		loadingDialog.setCanceledOnTouchOutside(false);

		// Read before initViews() because initViews uses it to hide the wish section.
		isLogin = getSharedPreferences("sp", MODE_PRIVATE).getBoolean("isLogin", false);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);
		list_carChoose = (ListView) findViewById(R.id.list_carChoose);
		mDrawerList = (ListView) findViewById(R.id.right_drawer);

		initViews();

		volleySingleton = VolleySingleton.getInstance(this);
		userInfo = UserInfo.getInstance();
		imageLoader = volleySingleton.getImageLoader();
		queue = volleySingleton.getRuquestQueue();
		// Replies arrive at this activity's response() and errorResponse().
		request = new VolleyRequest(queue, this, this);

		jsonCallBack2 = new VolleyRequest.JsonCallBack<JSONObject>() {

			@Override
			public void response(JSONObject response) {
				try {
					// get() returns the raw value, so only the string "200" matches; response()
					// uses getString instead, which also accepts a number.
					if ("200".equals(response.get("code"))) {
						final List<MyWishCarBean> dataList = JSONArray.parseArray(
								response.get("body").toString(),
								MyWishCarBean.class);
						// 判断想要的车的数量
						if (dataList.size() == 0) {
							// An empty list hides the wish section even when the user is logged
							// in.
							wish.setVisibility(View.GONE);
							wish1.setVisibility(View.GONE);
						} else {
							wish.setVisibility(View.VISIBLE);
							wish1.setVisibility(View.VISIBLE);
						}
						// Each car gets one inflated view tagged with its index, which the click
						// listener uses to find its bean.
						for (int i = 0; i < dataList.size(); i++) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// 30 px gap to the previous item in the horizontal strip.
							params.leftMargin = 30;
							// 动态装入滚动条想要的汽车
							final View item_wishCar = LayoutInflater.from(
									PurchaseCarActivity.this).inflate(
									R.layout.item_scrollview_mywishcar_trydriving,
									null);
							item_wishCar.setLayoutParams(params);
							item_wishCar.setTag(i);

							NetworkImageView image_myWishCar = (NetworkImageView) item_wishCar
									.findViewById(R.id.image_myWishCar);
							// The thumbnail always uses the mini picture; the default image shows
							// until it loads.
							image_myWishCar.setImageUrl(dataList.get(i)
									.getCarDesign().getModel()
									.getModelPicMini(), imageLoader);
							image_myWishCar
									.setDefaultImageResId(R.drawable.purchase_instead);

							TextView text_myWishCarBrand = (TextView) item_wishCar
									.findViewById(R.id.text_myWishCarBrand);
							text_myWishCarBrand.setText(dataList.get(i)
									.getCarDesign().getBrand().getBrandName()
									+ " "
									+ dataList.get(i).getCarDesign()
											.getDesignName());

							layout_forWishCar.addView(item_wishCar);

							item_wishCar.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									// 获取点击的当前的子VIEW的内容
									MyWishCarBean myWishCarBean = dataList
											.get((Integer) item_wishCar
													.getTag());

									// The inner Intent is copied into a new one, so the result is
									// the same explicit Intent.
									Intent carIntent = new Intent(new Intent(
											PurchaseCarActivity.this,
											PurchaseCarNeedsActivity.class));
									
									String carDesignId = myWishCarBean
											.getCarDesign().getId();
									
									// 下单扩展用的数据
									String ext1 = myWishCarBean
											.getCarDesignOrderNum();
									// Sent under the key "ext1", which the public-car listener
									// also uses.
									carIntent.putExtra("ext1", ext1);
									
									carIntent.putExtra("carDesignId", carDesignId);
									
									
									String carBrand = myWishCarBean
											.getCarDesign().getBrand()
											.getBrandName()
											+ " "
											+ myWishCarBean.getCarDesign()
													.getDesignName();
									carIntent.putExtra("carBrand", carBrand);

									String carType = myWishCarBean
											.getCarDesign().getRemark();
									carIntent.putExtra("carType", carType);

									String color = myWishCarBean
											.getCarDesign().getColor();
									carIntent.putExtra("color", color);

									String picture;
									// 判断手机分辨率
									float density = getResources()
											.getDisplayMetrics().density;
									// Strictly greater: density 3.0 picks the large picture plus
									// the size suffix, density 2.0 picks the mini picture.
									if (density > 2) {
										picture = myWishCarBean.getCarDesign()
												.getModel().getModelPicLarge()
												+ "?imageView2/2/w/237";
									} else {
										picture = myWishCarBean.getCarDesign()
												.getModel().getModelPicMini();
									}
									carIntent.putExtra("picture", picture);

									startActivity(carIntent);

								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		// Unlike jsonCallBack2, this one never changes section visibility, even for an empty list.
		jsonCallBack3 = new VolleyRequest.JsonCallBack<JSONObject>() {

			@Override
			public void response(JSONObject response) {
				try {
					if ("200".equals(response.get("code"))) {
						final List<PublicCarBean> datalist = JSONArray.parseArray(response.get("body")
								.toString(), PublicCarBean.class);

						for (int i = 0; i < datalist.size(); i++) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = 30;
							// 动态装入滚动条的汽车
							final View item_publicCar = LayoutInflater.from(
									PurchaseCarActivity.this).inflate(
									R.layout.item_scrollview_publiccar_trydriving,
									null);
							item_publicCar.setLayoutParams(params);
							item_publicCar.setTag(i);

							NetworkImageView image_myWishCar = (NetworkImageView) item_publicCar
									.findViewById(R.id.image_publicCar);
							// The thumbnail uses the large picture here, unlike the wish strip.
							image_myWishCar.setImageUrl(datalist.get(i)
									.getModel().getModelPicLarge(), imageLoader);
							image_myWishCar
									.setDefaultImageResId(R.drawable.purchase_instead);

							TextView text_myWishCarBrand = (TextView) item_publicCar
									.findViewById(R.id.text_publicCarBrand);
							text_myWishCarBrand.setText(datalist.get(i)
									.getBrand().getBrandName()
									+ " "
									+ datalist.get(i).getDesignName());

							layout_forPublicCar.addView(item_publicCar);

							item_publicCar.setOnClickListener(new View.OnClickListener() {
								private PublicCarBean publicCarBean;

								@Override
								public void onClick(View arg0) {

									// 获取点击的当前的子VIEW的内容
									publicCarBean = datalist
											.get((Integer) item_publicCar
													.getTag());

									Intent carIntent = new Intent(new Intent(
											PurchaseCarActivity.this,
											PurchaseCarNeedsActivity.class));

									String carDesignId = publicCarBean.getId();
									carIntent.putExtra("carDesignId",
											carDesignId);
									
									// 下单扩展用的数据
									String ext1 = publicCarBean.getExt2();
									// getExt2 is stored under "ext1" so the next screen reads both
									// kinds of car from one key.
									carIntent.putExtra("ext1",
											ext1);

									String carBrand = publicCarBean.getBrand()
											.getBrandName()
											+ " "
											+ publicCarBean.getDesignName();
									carIntent.putExtra("carBrand", carBrand);

									// Prefixes the year and "款 " to the remark, for example year
									// 2015 and remark X give "2015款 X".
									String carType = publicCarBean.getYear()
											+ "款 " + publicCarBean.getRemark();
									carIntent.putExtra("carType", carType);

									String color = publicCarBean.getColor();
									carIntent.putExtra("color", color);

									String picture;
									// 判断手机分辨率
									float density = getResources()
											.getDisplayMetrics().density;
									if (density > 2) {
										picture = publicCarBean.getModel()
												.getModelPicLarge()
												+ "?imageView2/2/w/237";
									} else {
										picture = publicCarBean.getModel()
												.getModelPicMini();
									}
									carIntent.putExtra("picture", picture);

									startActivity(carIntent);

								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		// Both must exist before getDatas runs below, since it calls them.
		request2 = new VolleyRequest(queue, jsonCallBack2, this);
		request3 = new VolleyRequest(queue, jsonCallBack3, this);

		// "110100" is used only when no city code has been stored.
		cityCode = getSharedPreferences("sp", MODE_PRIVATE).getString("cityCode", "110100");

		// 记录网络请求标志
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
		time = format.format(new Date()); // new Date()为获取当前系统时间
		getDatas(time);

		list_carChoose.setOnItemClickListener(this);

		// 初始化抽屉标题
		View titleView = LayoutInflater.from(this).inflate(
				R.layout.item_title_trydriving, null);
		text_carType = (TextView) titleView.findViewById(R.id.text_carType);
		image_titleBrand = (ImageView) titleView
				.findViewById(R.id.image_titleBrand);
		// With this header, drawer list positions are shifted by one, as handled in response().
		mDrawerList.addHeaderView(titleView);

		// Locked closed so the user cannot swipe open an empty drawer; onItemClick opens it by
		// code.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
				// Unlocked while open so the user can swipe it closed.
				mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View arg0) {
				mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				// 清除抽屉内容
				mDrawerList.setAdapter(null);
				image_titleBrand.setImageBitmap(null);
			}
		});
	}
	
	/**
	 * Shows the loading dialog, then sends the requests only if a network is active and available;
	 * otherwise it dismisses the dialog and hides the drawer layout. Replies come back
	 * asynchronously to response(), jsonCallBack2 and jsonCallBack3.
	 */
	private void getDatas(String time) {
		loadingDialog.show();
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// 请求数据
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			// Handled by response() under REQUEST_TYPE 0.
			request.getDatas(Constants.CAR_BRAND_NEW + "?cityId=" + cityCode + "&requestTime=" + time);
			// 判断是否登录
			if (isLogin) {
				// Sent only when logged in, using the token from the shared UserInfo instance.
				request2.getDatas(Constants.WISHCAR_QUERY + "?token="
						+ userInfo.getToken());
			}
			request3.getDatas(Constants.PUBLISHCAR);
		} else {
			loadingDialog.dismiss();
			// response() makes this layout visible again on any reply to request.
			mDrawerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the pinned title, side index and list header, and installs the letter-touch and
	 * scroll listeners; it reads isLogin, so it must run after that field is set.
	 */
	private void initViews() {

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) this.findViewById(R.id.title_layout_catalog);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// +1 skips the list header row.
					list_carChoose.setSelection(position + 1);
				}
			}
		});

		// Same view as looked up in onCreate.
		list_carChoose = (ListView) findViewById(R.id.list_carChoose);

		// 添加至ListView HeaderView, 必要在setAdapter前进行添加header
		listHeadView = LayoutInflater.from(this).inflate(
				R.layout.headview_listview_trydriving, null);
		wish = (FrameLayout) listHeadView.findViewById(R.id.wish);
		wish1 = (TextView) listHeadView.findViewById(R.id.wish1);
		if (!isLogin) {
			wish.setVisibility(View.GONE);
			wish1.setVisibility(View.GONE);
		}
		layout_forWishCar = (LinearLayout) listHeadView
				.findViewById(R.id.layout_forWishCar);
		layout_forPublicCar = (LinearLayout) listHeadView
				.findViewById(R.id.layout_forPublicCar);

		list_carChoose.addHeaderView(listHeadView);

		// 判断界面是否显示一级分类界面
		list_carChoose.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Row 0 is the header, so no pinned letter is shown over it.
				if (firstVisibleItem == 0) {
					titleLayout.setVisibility(View.GONE);
					return;
				} else if (firstVisibleItem > 0) {
					// Converts the list position to a dataList index.
					firstVisibleItem -= 1;
					titleLayout.setVisibility(View.VISIBLE);
				} else {
					return;
				}
				// Sections are uppercase char codes, for example initial "b" gives 66.
				int section = getSectionForPosition(firstVisibleItem); // 当前项的所在组
				int nextSection = getSectionForPosition(firstVisibleItem + 1); // 下一项所在组
				// Index of the first row in the next row's group.
				int nextSecPosition = getPositionForSection(+nextSection);
				// The text and margin are rewritten only when the top row changes, not on every
				// scroll callback.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(dataList.get(getPositionForSection(section))
							.getInitial());
				}
				// True when the row after the top one starts a new group, so the pinned title is
				// pushed up as that group arrives.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						// Example: titleHeight 60 and bottom 25 give topMargin -35, sliding the
						// title partly off the top.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							layoutParams.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(layoutParams);
						} else {
							// Resets the margin only if it was changed, to avoid needless layout
							// passes.
							if (layoutParams.topMargin != 0) {
								layoutParams.topMargin = 0;
								titleLayout.setLayoutParams(layoutParams);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	// 根据ListView的当前位置获取分类的首字母的Char ascii值
	public int getSectionForPosition(int position) {
		// Uppercases the first char of the row's initial and returns its char code; an empty
		// initial would throw.
		return dataList.get(position).getInitial().toUpperCase().charAt(0);
	}

	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	public int getPositionForSection(int section) {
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.image_noWireless:
			// Retries with the original time value; REQUEST_TYPE decides how the brand reply is
			// parsed.
			getDatas(time);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View arg1, int position,
			long arg3) {
		// 判断是否是点击的headerView
		if (position > 0) {
			// Placeholder logo until the download finishes; onPostExecute removes it.
			image_titleBrand
					.setBackgroundResource(R.drawable.logo_instead);
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			// The model list reply comes to response() under REQUEST_TYPE 1.
			request.getDatas(Constants.CAR_TYPE + dataList.get(position - 1).getId()
					+ "/models" + "?cityId=" + cityCode);
			text_carType.setText(dataList.get(position - 1).getBrandName());
			// 使用Aynctask下载logo到图片控件里
			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... args) {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(args[0]);
					try {
						HttpResponse response = client.execute(get);
						// Any other status, or an exception, makes this return null.
						if (response.getStatusLine().getStatusCode() == 200) {
							byte[] byteArray = EntityUtils.toByteArray(response
									.getEntity());
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									byteArray, 0, byteArray.length);
							return bitmap;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Each tap makes its own client: its connections are closed here, read or not.
						client.getConnectionManager().shutdown();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					// Clears the placeholder; a null result leaves the image empty.
					image_titleBrand.setBackground(null);
					image_titleBrand.setImageBitmap(result);
				}
			}.execute(dataList.get(position - 1).getLogoLarge());
		}
	}

	@Override
	public void response(JSONObject response) {
		// Any reply to request shows the layout hidden by getDatas when offline.
		mDrawerLayout.setVisibility(View.VISIBLE);
		// Routes the reply: brand list while 0, a brand's model list once 1.
		if (REQUEST_TYPE == 0) {
			try {
				if ("200".equals(response.getString("code"))) {
					JSONObject object = (JSONObject) response.get("body");
					// initials gives the group order, and brands maps each initial to an array of
					// brands.
					org.json.JSONArray object_H = (org.json.JSONArray) object.get("initials");
					JSONObject object2 = (JSONObject) object.get("brands");

					// For example, initials ["A","B"] appends all A brands, then all B brands, to
					// dataList.
					for (int i = 0; i < object_H.length(); i++) {
						List<CarBrandBean> list = JSONArray.parseArray(
								object2.get(object_H.getString(i)).toString(),
								CarBrandBean.class);
						for (int j = 0; j < list.size(); j++) {
							dataList.add(list.get(j));
						}
					}
					adapter = new CarChooseAdapter(this, dataList, imageLoader);
					list_carChoose.setAdapter(adapter);
					// The dialog is dismissed only here, on the failure branch or on error; the
					// strip callbacks never touch it.
					loadingDialog.dismiss();
					// 设置索引为可见
					sideBar.setVisibility(View.VISIBLE);

					// From now on every reply to request is parsed as a model list.
					REQUEST_TYPE = 1;
				} else {
					// The dialog is dismissed before the error toast.
					loadingDialog.dismiss();
					Toast.makeText(PurchaseCarActivity.this, "服务器开小差了，请重试...",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				loadingDialog.dismiss();
				e.printStackTrace();
			}
		} else if (REQUEST_TYPE == 1) {
			try {
				if ("200".equals(response.getString("code"))) {
					// 车型列表
					final ArrayList<CarTypeBean> carTypeBeans = (ArrayList<CarTypeBean>) JSONArray
							.parseArray(response.get("body").toString(),
									CarTypeBean.class);
					// 判断屏幕密度是否大于2
					PurchaseCarDetailsAdapter adapter;
					// Passes true to the adapter when screen density exceeds 2, the same threshold
					// the strip listeners use for picture size.
					if (getResources().getDisplayMetrics().density > 2) {
						adapter = new PurchaseCarDetailsAdapter(this,
								carTypeBeans, true);
					} else {
						adapter = new PurchaseCarDetailsAdapter(this,
								carTypeBeans, false);
					}
					mDrawerList.setAdapter(adapter);
					mDrawerList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {

									// Position 0 is the drawer title header, so models map to
									// carTypeBeans[position - 1].
									if (position > 0) {
										// 创建该页面的intent
										Intent detailIntent = new Intent(
												new Intent(
														PurchaseCarActivity.this,
														PurchaseCarTypeActivity.class));
										// 获取车型ID
										String carId = carTypeBeans.get(
												position - 1).getId();
										detailIntent.putExtra("carId", carId);
										startActivity(detailIntent);
									}
								}
							});
				} else {
					// A failed model reply only dismisses the dialog, leaving the drawer open with
					// whatever it holds.
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void errorResponse(VolleyError error) {
		// Shared by all three requests; it only dismisses the dialog, so no error is shown.
		loadingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A shared static flag, true only while this screen is in the foreground.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
}
