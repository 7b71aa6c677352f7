/*
 * Shows the designs of one car, named by the "carId" extra, for the city code saved in the "sp"
 * preferences, and opens PurchaseCarNeedsActivity with the details of the tapped design. getData
 * checks connectivity and sends the request. response turns the body into one tab per second-level
 * key, each holding groups of CarDetailBean, and builds a row of buttons that swap the list
 * adapter. Four lists indexed by the tab number curNum are shared by the item click, the tab
 * buttons and the scroll listener that drives the sticky group header: btnList holds the labels,
 * carLists the groups, scollList the flattened rows and sortList one letter per row. Failures show
 * the no-network view, the empty-data view or a toast.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.PurchaseCarTypeAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.CarDetailBean;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both Volley callbacks.
 */
public class PurchaseCarTypeActivity extends Activity implements
		View.OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError> {
	private Button btn_back;
	private LinearLayout scroll_yearType;
	private ListView list_purchaseCarType;
	private LinearLayout titleLayout;// 吸顶 标签(list的title)
	/**
	 * Taken from the "carId" extra and placed in the request path between CAR_DETAIL and
	 * "/designs".
	 */
	private String carId;
	private TextView title;
	private LinearLayout layout_title;
	private LinearLayout layout_noWireless;//无网络加载view
	private ImageView image_noWireless;//无网络提示图片
	private LinearLayout layout_emptyData;//无数据加载view
	private ImageView image_nodata;//无数据提示图片
	/**
	 * Sent as the cityId query parameter; the built-in default is used when the preference was
	 * never saved.
	 */
	private String cityCode;
	private VolleyRequest request;//网络请求类
	private VolleySingleton volleySingleton;//volley实例	
	private RequestQueue queue;
	private LoadingDialog dialog;
	/**
	 * One entry per tab, in button order; each entry is that tab's groups in the collator order of
	 * their keys, and is what the adapter receives.
	 */
	private List<List<List<CarDetailBean>>> carLists = new ArrayList<List<List<CarDetailBean>>>();
	/**
	 * Tab button labels, filled in the same order as carLists, scollList and sortList, so one
	 * index addresses all four.
	 */
	private List<String> btnList = new ArrayList<String>();
	private List<List<String>> sortList = new ArrayList<List<String>>();// 每项所属分组的字母标识
	private List<List<CarDetailBean>> scollList = new ArrayList<List<CarDetailBean>>();//滑动状态下车型信息(用于list中标题栏显示)
	/**
	 * Buttons created in response, indexed like btnList; the tab click handler restyles all of
	 * them through this array.
	 */
	private Button[] btns;
	private int curNum = 0; // 当前选中的年款（标签）
	private int lastFirstVisibleItem = -1; // 上次第一个可见元素

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecartype);
		btn_back = (Button) findViewById(R.id.btn_back);
		scroll_yearType = (LinearLayout) findViewById(R.id.scroll_yearType);
		list_purchaseCarType = (ListView) findViewById(R.id.list_purchaseCarType);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_noWireless = (LinearLayout) findViewById(R.id.layout_noWireless);
		image_noWireless = (ImageView) findViewById(R.id.image_noWireless);
		image_noWireless.setOnClickListener(this);
		layout_emptyData = (LinearLayout) findViewById(R.id.layout_emptyData);
		image_nodata = (ImageView) findViewById(R.id.image_nodata);
		image_nodata.setOnClickListener(this);
		dialog = new LoadingDialog(this, R.style.lodingDialog);
		// 获取carId
		Intent carIntent = getIntent();
		if (carIntent != null) {
			carId = carIntent.getStringExtra("carId");
		}
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		// Both callbacks are this activity, so results come back to response or errorResponse.
		request = new VolleyRequest(queue, this, this);
		// 获取之前选择的城市code
		SharedPreferences sharedata = getSharedPreferences("sp", MODE_PRIVATE);
		cityCode = sharedata.getString("cityCode", "110100");
		// getData runs before titleLayout and title are looked up; they are read only in listeners
		// that response installs, and Volley delivers the response on the main thread after
		// onCreate returns.
		getData();
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title_layout_catalog);

		btn_back.setOnClickListener(this);

		// item条目点击监听,打开购车需求填写界面
		list_purchaseCarType
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent carIntent = new Intent(
								PurchaseCarTypeActivity.this,
								PurchaseCarNeedsActivity.class);
						// 车款的设计id
						String carDesignId = scollList.get(curNum)
								.get(position).getId();
						carIntent.putExtra("carDesignId", carDesignId);
						// 车款ext1字段
						String ext1 = scollList.get(curNum).get(position)
								.getExt1();
						carIntent.putExtra("ext1", ext1);
						// 车款对应的品牌名和车型名
						String carBrand = scollList.get(curNum).get(position)
								.getBrand().getBrandName()
								+ " "
								+ scollList.get(curNum).get(position)
										.getDesignName();
						carIntent.putExtra("carBrand", carBrand);
						// carBrand is "brandName designName" and carType is "<year>款 <remark>",
						// e.g. year 2017 and remark X give "2017款 X".
						String carType = scollList.get(curNum).get(position)
								.getYear()
								+ "款 "
								+ scollList.get(curNum).get(position)
										.getRemark();
						carIntent.putExtra("carType", carType);
						String color = scollList.get(curNum).get(position)
								.getColor();
						carIntent.putExtra("color", color);
						// 车款的图片
						String picture;
						float density = getResources().getDisplayMetrics().density;
						// On screens with density above 2, e.g. 3.0, the large picture is sent
						// with the "?imageView2/2/w/237" suffix appended; otherwise the mini
						// picture is sent unchanged.
						if (density > 2) {
							picture = scollList.get(curNum).get(position)
									.getModel().getModelPicLarge()
									+ "?imageView2/2/w/237";
						} else {
							picture = scollList.get(curNum).get(position)
									.getModel().getModelPicMini();
						}
						carIntent.putExtra("picture", picture);
						startActivity(carIntent);
					}
				});
	}

	private void getData() {
		// The dialog is shown in both branches. The offline branch dismisses it at once, while
		// online it stays up until response or errorResponse dismisses it.
		dialog.show();
		ConnectivityManager me = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = me.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			request.getDatas(Constants.CAR_DETAIL + carId
					+ "/designs?cityId=" + cityCode);
		} else {
			// The no-network view becomes the list's empty view, so it appears only while the list
			// has no rows; tapping its image calls getData again.
			layout_emptyData.setVisibility(View.GONE);
			list_purchaseCarType.setEmptyView(layout_noWireless);
			dialog.dismiss();
		}
	}

	// 根据ListView的当前位置获取分类的首字母的Char ascii值
	public int getSectionForPosition(int position) {
		// Returns the uppercased first character of the row's group letter as an int, e.g. B gives
		// 66; response assigns these letters as A, B, C and so on, one per group.
		return sortList.get(curNum).get(position).toUpperCase().charAt(0);
	}

	// 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	public int getPositionForSection(int section) {
		// Linear scan of the current tab that returns the first row with a matching letter, or -1.
		// Each group's rows are contiguous, so the result is the first row of that group.
		for (int i = 0; i < sortList.get(curNum).size(); i++) {
			String sortStr = sortList.get(curNum).get(i);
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
			// Retries through getData, which checks connectivity again.
			getData();
			break;
		case R.id.image_nodata:
			// Sends the request again at once, without the connectivity check, and then shows the
			// loading dialog.
			request.getDatas(Constants.CAR_DETAIL + carId + "/designs?cityId="
					+ cityCode);
			dialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Each successful response makes the empty-data view the list's empty view again, in place of
	 * the no-network view that the offline branch of getData sets; the list shows it only while it
	 * has no rows.
	 */
	@Override
	public void response(JSONObject response) {
			try {
				// Dismissed before parsing, so the dialog is gone on every branch, including the
				// JSONException toast.
				dialog.dismiss();
				layout_noWireless.setVisibility(View.GONE);
				list_purchaseCarType.setEmptyView(layout_emptyData);
				// Only a code equal to the string "200" counts as success; any other value,
				// including a numeric 200, falls through to the toast at the end.
				if ("200".equals(response.get("code"))) {
					JSONObject objectYear = (JSONObject) response.get("body");
					// The body is an object of objects; the first-level key names are not used,
					// and only the keys of their values become tabs.
					Iterator it = objectYear.keys();
					while (it.hasNext()) {
						String name = it.next().toString();
						JSONObject objSerie = (JSONObject) objectYear.get(name);
						Iterator iterator1 = objSerie.keys();
						List<String> listSerie = new ArrayList<String>();
						while (iterator1.hasNext()) {
							String key1 = iterator1.next().toString();
							listSerie.add(key1);
						}
						// The keys are copied in reverse, sorted with the Chinese collator and
						// then read from the end, so tabs come out in descending collator order,
						// e.g. keys 2016 and 2017 give buttons 2017, then 2016.
						int lastIndex = listSerie.size() - 1;
						String arr[] = new String[listSerie.size()];
						for (int i = lastIndex; i >= 0; i--) {
							arr[lastIndex - i] = listSerie.get(i);
						}
						final Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
						Arrays.sort(arr, cmp);
						for (int j = arr.length - 1; j >= 0; j--) {
							btnList.add(arr[j]);
							JSONObject objYear = (JSONObject) objSerie
									.get(arr[j]);
							Iterator iterator2 = objYear.keys();
							// Each group in the tab gets the next letter starting from 'A', and
							// every car in it is tagged with that letter, e.g. groups of 2 and 3
							// cars give A, A, B, B, B.
							char car_num = 'A';
							
							List<List<CarDetailBean>> carGroups = new ArrayList<List<CarDetailBean>>();// 按分组分类的车款集合
							List<String> letters = new ArrayList<String>();// 排序用首字母集合
							List<CarDetailBean> cars = new ArrayList<CarDetailBean>();
							List<String> listYear = new ArrayList<String>();
							// 先把分组的键放进一个list，并排序
							while (iterator2.hasNext()) {
								String key2 = iterator2.next().toString();
								listYear.add(key2);
							}
							String yearArr[] = new String[listYear.size()];
							for (int i = 0; i < listYear.size(); i++) {
								   yearArr[i] = listYear.get(i);
							}
							final Comparator comp = Collator.getInstance(java.util.Locale.CHINA);
							// Groups are put in ascending collator order of their keys, which
							// fixes both their order in the list and their letters.
							Arrays.sort(yearArr, comp);
							for (int i = 0; i < yearArr.length; i++) {
								List<CarDetailBean> data = JSONArray
										.parseArray(
												objYear.get(yearArr[i])
														.toString(),
												CarDetailBean.class);
								carGroups.add(data);
								for (int index = 0; index < data.size(); index++) {
									letters.add(car_num + "");
									cars.add(data.get(index));
								}
								car_num++;
							}
							// These adds, together with the btnList add above, keep all four lists
							// aligned on the same tab index.
							scollList.add(cars);
							sortList.add(letters);
							carLists.add(carGroups);
						
						}

					}
					// carLists grows together with btnList, so when it is not empty, the division
					// by btnList.size() below cannot be by zero.
					if(carLists.size()!= 0){
						layout_title.setVisibility(View.VISIBLE);
						// 循环布局
						String[] year = new String[btnList.size()];
						btns = new Button[btnList.size()];
						for (int i = 0; i < btnList.size(); i++) {
							year[i] = btnList.get(i);  
						}
						ViewGroup.LayoutParams par = scroll_yearType.getLayoutParams();
						// Integer division of the strip's layout width, e.g. 600 over 3 tabs gives
						// 200 per button.
						int btnWidth = par.width / btnList.size();
						for (int x = 0; x < btnList.size(); x++) {

							final Button btn;
							ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
									btnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
							btn = new Button(PurchaseCarTypeActivity.this);
							btn.setLayoutParams(layoutParams);
							btn.setText(year[x]);
							btns[x] = btn;
							// The tag carries the tab index, which the click handler reads back as
							// curNum.
							btn.setTag(x);// 给每个按钮设置tag,用于区分
							btn.setGravity(Gravity.CENTER);
							// With several tabs the first starts out selected and the others use
							// the end or middle unselected drawables; a single tab uses
							// btn_selected.
							if (btnList.size() > 1) {
								// 给每个不同的button设置不同背景色
								if (x == 0) {
									btn.setTextColor(Color.WHITE);
									btn.setBackgroundResource(R.drawable.btn_selected_01);
								} else if (x == (btnList.size() - 1)) {
									btn.setTextColor(Color.rgb(245, 76, 34));
									btn.setBackgroundResource(R.drawable.btn_unselected_03);
								} else {
									btn.setTextColor(Color.rgb(245, 76, 34));
									btn.setBackgroundResource(R.drawable.btn_unselected_02);
								}
							} else {
								btn.setTextColor(Color.WHITE);
								btn.setBackgroundResource(R.drawable.btn_selected);
							}
							// Button加入布局
							scroll_yearType.addView(btn);

							// Button点击事件
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									int x = Integer.parseInt(btn.getTag()
											.toString());
									curNum = Integer.parseInt(btn.getTag()
											.toString());
									PurchaseCarTypeAdapter adapter = new PurchaseCarTypeAdapter(
											PurchaseCarTypeActivity.this,
											carLists.get(Integer
													.parseInt(btn.getTag()
															.toString())),
											sortList.get(Integer.parseInt(btn
													.getTag().toString())));
									// Every button is first set to unselected by its position, and
									// then the tapped one gets the selected drawable for its
									// position.
									for (int i = 0; i < btnList.size(); i++) {
										if (i == 0) {
											btns[i].setBackgroundResource(R.drawable.btn_unselected_01);
											btns[i].setTextColor(Color
													.rgb(245, 76, 34));
										} else if (i == (btnList.size() - 1)) {
											btns[i].setBackgroundResource(R.drawable.btn_unselected_03);
											btns[i].setTextColor(Color
													.rgb(245, 76, 34));
										} else {
											btns[i].setBackgroundResource(R.drawable.btn_unselected_02);
											btns[i].setTextColor(Color
													.rgb(245, 76, 34));
										}
									}
									if (x == 0) {
										btns[x].setBackgroundResource(R.drawable.btn_selected_01);
										btns[x].setTextColor(Color.WHITE);
									} else if (x == (btnList.size() - 1)) {
										btns[x].setBackgroundResource(R.drawable.btn_selected_03);
										btns[x].setTextColor(Color.WHITE);
									} else {
										btns[x].setBackgroundResource(R.drawable.btn_selected_02);
										btns[x].setTextColor(Color.WHITE);
									}

									// A new adapter starts at the top, so the header is reset to
									// the group of the first row.
									list_purchaseCarType.setAdapter(adapter);// list重新复制
									// 吸顶标题归位第一个,并重新绑定数据
									title.setText(scollList.get(curNum).get(0).getGroup());
								}
							});
						}
						// The list starts on the first tab, matching the button styled as selected
						// above.
						curNum = 0; // 把第一个按钮设置成被选中状态
						PurchaseCarTypeAdapter adapter = new PurchaseCarTypeAdapter(
																					this,
																					carLists.get(curNum),
																					sortList.get(curNum));
						list_purchaseCarType.setAdapter(adapter);// 设置适配器
						list_purchaseCarType.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView absListView, int i) {

							}
							/**
							 * 设置标题栏位置、内容和效果
							 */
							@Override
							public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
								// listView无数据或只有一条数据时不需要执行以下操作
								if (sortList.get(curNum).size() > 1) {
									// Reads the letters of the top visible row and the row after
									// it, to tell whether a new group starts directly below the
									// top row.
									int section = getSectionForPosition(firstVisibleItem);
									int nextSection = getSectionForPosition(firstVisibleItem + 1);
									int nextSecPosition = getPositionForSection(nextSection);
									// The header text is recomputed only when the top row changes;
									// it shows the group of the first row in that row's section.
									if (firstVisibleItem != lastFirstVisibleItem) {
										MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
										params.topMargin = 0;
										titleLayout.setLayoutParams(params);
										title.setText(scollList.get(curNum).get(getPositionForSection(section)).getGroup());
									}
									// When the next row opens a new group, the header is pushed up
									// by how far the top row's bottom lies above the header
									// height, e.g. height 60 and bottom 40 give topMargin -20.
									// Once the bottom is at or below the height, the margin goes
									// back to 0.
									if (nextSecPosition == firstVisibleItem + 1) {
										View childView = view.getChildAt(0);
										if (childView != null) {
											int titleHeight = titleLayout.getHeight();
											int bottom = childView.getBottom();
											MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
											if (bottom < titleHeight) {
												float pushedDistance = bottom- titleHeight;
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
									// Stored so the next scroll callback can skip the header
									// update while the top row stays the same.
									lastFirstVisibleItem = firstVisibleItem;
								}else{// listView只有一个车型
									// With a single row there is nothing to push, so the header
									// just shows that row's group.
									title.setText(scollList.get(curNum).get(0).getGroup());
								}
							}
							});
					}
					else{
						// With no tabs, the empty-data view stays the list's empty view.
						list_purchaseCarType.setEmptyView(layout_emptyData);
					}
					return;
				}
				// Reached only when code is not "200".
				Toast.makeText(PurchaseCarTypeActivity.this, "服务器开小差了，请重试...", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PurchaseCarTypeActivity.this, "服务器开小差了，请重试...", Toast.LENGTH_SHORT).show();
			}
		
	}
	@Override
	public void errorResponse(com.android.volley.VolleyError error) {
		// The error path leaves the empty views as they are, so the toast is the only sign of the
		// failure.
		dialog.dismiss();
		Toast.makeText(PurchaseCarTypeActivity.this, "网络错误,请检查设置", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.APPSHOWED is a shared static flag, set to true while this activity is resumed
		// and to false once it pauses.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
}
