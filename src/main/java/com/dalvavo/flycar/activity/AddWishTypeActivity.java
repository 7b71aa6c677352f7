/*
 * Shows the design variants of one car model, grouped by model year, and adds the tapped design to
 * the user's wish list. onCreate reads carId from the intent and the city code from preferences,
 * then getData requests the design list. response parses it into year buttons and three
 * index-aligned lists, then binds the adapter for the year at curNum. curNum is shared by the year
 * buttons, the scroll listener that keeps a pinned group header in sync, and the item click that
 * posts the chosen design id with the user token. After a successful post, a two-second delay
 * leads to the handler setting result 1222 and finishing.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyPost;
import com.dalvavo.flycar.utils.VolleyPost.postErrorCallBack;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 仅仅作为添加心愿车型的activity时启动
 */
public class AddWishTypeActivity extends Activity implements OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError>, postErrorCallBack<VolleyError>  {

	private Button btn_back;//返回键
	private LinearLayout scroll_yearType;//存放年款车型的滚动组件
	private ListView list_purchaseCarType;//车款列表
	private LinearLayout layout_title;//存放车型分组条目的布局，没有数据的时候不显示
	private LinearLayout layout_emptyData;//没有数据和网络错误的时候的布局
	private ImageView image_noWireless;//无网络刷新
	private ImageView image_nodata;//无数据刷新
	private LinearLayout layout_noWireless;//无网络刷新
	
	//传递过来的车型id
	private String carId;
	
	//程序中使用的年款数量的数据源
	private List<String> btnList = new ArrayList<String>(); //年款分组的名称
	/**
	 * One entry per year button; each holds the bean lists of that year's subgroups in collated
	 * key order, and its index matches btnList, sortList and scollList.
	 */
	private List<List<List<CarDetailBean>>> carLists = new ArrayList<List<List<CarDetailBean>>>();//存放程序中实际使用的年款数量的集合
	/**
	 * Per year, one letter per bean in flattened order: 'A' for every bean of the first subgroup,
	 * 'B' for the second, and so on; the section lookups scan it.
	 */
	private List<List<String>> sortList = new ArrayList<List<String>>();//区分stickListView部分字母的数据源
	/**
	 * Per year, all beans flattened in the same order as sortList, so a single list position
	 * indexes both.
	 */
	private List<List<CarDetailBean>> scollList = new ArrayList<List<CarDetailBean>>();//实际的list数据源
	
	private RequestQueue queue;//voller请求队列
	private VolleySingleton volleySingleton;//voller单例类
	private VolleyRequest request;//voller请求类
	
	private VolleyPost volleyPost;
	
	private String cityCode;//当前城市的code号
	/**
	 * Set by the year buttons and reset to 0 after parsing; the item click, the scroll listener
	 * and both section lookups read it.
	 */
	private int curNum = 0;//目前显示的汽车年款的分组
	/**
	 * Starts at -1 so the first onScroll call always resets and retitles the header.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView title;
	private LinearLayout titleLayout;
	private LoadingDialog dialog;//dialog对话框
	private VolleyPost.CallbackVolleyPost cbVolleyPost;//声明一个回调接口对象
	
	private UserInfo userInfo;
	
	/**
	 * Receives the message sent by the delay thread after a successful add; it is created on the
	 * UI thread, so the dismiss and finish run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//关闭dialog对话框
			dialog.dismiss();

			setResult(1222);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchasecartype);
		
		//初始化控件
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
		// Must exist before getData, which shows it straight away.
		dialog = new LoadingDialog(this,R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);//设置点击dialog对话框的界面外部，dialog不会dismiss
		
		//从intent中得到carId
		Intent carIntent = getIntent();
		if(carIntent != null){
			carId = carIntent.getStringExtra("carId");
		}
		//初始化voller请求的基本信息
		volleySingleton = VolleySingleton.getInstance(AddWishTypeActivity.this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue, this,this);
		//得到当前的城市信息
		SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Falls back to "110100" when nothing is stored under "cityCode".
		cityCode = sp.getString("cityCode", "110100");

		userInfo = UserInfo.getInstance();
		
		//声明接口对象
		cbVolleyPost = new VolleyPost.CallbackVolleyPost() {
			
			@Override
			public void postResponse(JSONObject jsonObject) {
				try {
					// Only a string "200" counts as success; any other value, including a numeric
					// code, takes the else branch.
					if("200".equals(jsonObject.get("code"))){
						Toast.makeText(AddWishTypeActivity.this, jsonObject.get("msg").toString(), Toast.LENGTH_SHORT).show();
						// The wait runs off the UI thread; if the sleep is interrupted no message
						// is sent, so the dialog is not dismissed and the activity stays open.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2*1000);
									handler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}else{
						dialog.dismiss();
						list_purchaseCarType.setEmptyView(layout_noWireless);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		volleyPost = new VolleyPost(this, cbVolleyPost,this);
		
		//从大网获取数据
		getData();
		
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title_layout_catalog);
		
		//注册监听事件
		btn_back.setOnClickListener(this);
		//列表监听事件
		list_purchaseCarType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The position is looked up in the flattened list of the current year, which
				// follows the same sorted subgroup order as that year's entry in carLists.
				params.put("carDesignId", scollList.get(curNum).get(position).getId());
				params.put("token", userInfo.getToken());
				volleyPost.getData(Constants.WISHCAR_ADD, params);
				dialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flag is true only while this activity is in the foreground.
		Constants.APPSHOWED = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Constants.APPSHOWED = false;
	}
	
	/**
	 * 访问大网得到数据
	 */
	private void getData(){
		dialog.show();
		//判断是否有网络访问
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an active network no request is made; the dialog is closed here instead of in
		// response or errorResponse.
		if(info != null && info.isAvailable()){
			request.getDatas(Constants.CAR_DETAIL+carId+"/designs?cityId="+cityCode);
		}else{
			layout_emptyData.setVisibility(View.GONE); //设置空数据布局隐藏
			//如果ListView的显示数据为空，使用setEmptyView()
			list_purchaseCarType.setEmptyView(layout_noWireless); //设置空列表布局
			dialog.dismiss();
			
		}
	}
	
	/**
	 * 根据数组的最下标得到该位置对应的首字母的Ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the entry's letter; with letters [A,A,B,B], position 3
		// gives 'B', which is 66.
		return sortList.get(curNum).get(position).toUpperCase().charAt(0);
	}
	
	/**
	 * 根据字母Ascii值来得到该字母对应的第1个item在list中的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first index with that letter; for [A,A,B,B] and 66 it returns 2, and
		// -1 if the letter is absent.
		for (int i = 0; i < sortList.get(curNum).size(); i++) {
			String sortStr = sortList.get(curNum).get(i);
			char first = sortStr.toUpperCase().charAt(0);
			if (first == section) {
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
				getData();
				break;
			case R.id.image_nodata:
				// Unlike getData, this retry skips the connectivity check.
				request.getDatas(Constants.CAR_DETAIL+carId+"/designs?cityId="+cityCode);
				dialog.show();
				break;
		}
	}

	@Override
	public void response(JSONObject jsonObject) {
		try {
			dialog.dismiss();
			// Undoes the GONE set by getData when offline, so the empty-data layout can appear
			// again.
			layout_emptyData.setVisibility(View.VISIBLE);
			// The body is an object of year groups; each maps year labels to objects that map
			// subgroup names to arrays of designs.
			if("200".equals(jsonObject.get("code"))){
				//将json数据按照年款大分组解析出来
				JSONObject bodyJson = (JSONObject) jsonObject.get("body");
				Iterator<?> keyBodyIter = bodyJson.keys();
				while(keyBodyIter.hasNext()){
					String bodyKey = keyBodyIter.next().toString();
					//得到年款大分组
					JSONObject value = (JSONObject) bodyJson.get(bodyKey);
					//将json数据按照年款小分组进行解析出来
					Iterator<?> keyIter = value.keys();
					List<String> keyLists = new ArrayList<String>();
					while(keyIter.hasNext()){
						String key = keyIter.next().toString();
						keyLists.add(key);
					}
					
					String[] strs = new String[keyLists.size()];
					for(int j=keyLists.size()-1;j>=0;j--){
						strs[keyLists.size()-1-j] = keyLists.get(j);
					}
					//对字符串数组按照中文排序规则排序
					Comparator<Object> cp = Collator.getInstance(java.util.Locale.CHINA);
					// Sorted ascending with the Chinese collator; the loop below walks it
					// backwards, so labels "2014" and "2015" are added to btnList as 2015 then
					// 2014, appended after any labels from earlier groups.
					Arrays.sort(strs,cp);
					for(int i=strs.length-1;i>=0;i--){
						btnList.add(strs[i]);
						JSONObject infoObject = (JSONObject) value.get(strs[i]);
						//得到每个年款分组的map
						Iterator<?> infoIter = infoObject.keys();
						List<List<CarDetailBean>> carDetailLists = new ArrayList<List<CarDetailBean>>();
						
						List<String> carInfoList = new ArrayList<String>();//用于区分stickListVIew条目的放入字母
						List<CarDetailBean> carDetailbeans = new ArrayList<CarDetailBean>();//该年款下所有车款的平铺集合
						// Restarts at 'A' for every year and advances once per subgroup, including
						// empty ones.
						char sort = 'A';
						//得到所有车款的key值
						List<String> carInfoKeyLists = new ArrayList<String>();
						while(infoIter.hasNext()){
							String key = infoIter.next().toString();
							carInfoKeyLists.add(key);
						}
						String[] carInfoStrs = new String[carInfoKeyLists.size()];
						for(int l=0;l<carInfoKeyLists.size();l++){
							carInfoStrs[l] = carInfoKeyLists.get(l);
						}
						//字符数组排序
						Comparator<Object> cpInfo = Collator.getInstance(java.util.Locale.CHINA);
						// Subgroups stay in ascending collated order, not reversed like the year
						// labels.
						Arrays.sort(carInfoStrs,cpInfo);	
						
						for(int k=0;k<carInfoStrs.length;k++){
							String carInfoString = infoObject.get(carInfoStrs[k]).toString();
							List<CarDetailBean> lists = JSONArray.parseArray(carInfoString, CarDetailBean.class);
							carDetailLists.add(lists);
							for(int j=0;j<lists.size();j++){
								// One letter per bean keeps sortList aligned with scollList;
								// subgroups of two beans and one bean give A, A, B.
								carInfoList.add(sort+"");
								carDetailbeans.add(lists.get(j));
							}
							sort++;
						}
						// All three lists grow together, once per year label, which keeps them
						// index-aligned with btnList.
						scollList.add(carDetailbeans);//添加车款集合
						sortList.add(carInfoList);
						carLists.add(carDetailLists);
					}
				}
				if(carLists.size() != 0){
					layout_title.setVisibility(View.VISIBLE);
					final Button[] btns = new Button[btnList.size()];
					String[] btnNames = new String[btnList.size()];
					for(int i=0;i<btnList.size();i++){
						btnNames[i] = btnList.get(i);
					}
					//设置scrollView代码
					ViewGroup.LayoutParams params0 = scroll_yearType.getLayoutParams();
					// Divides the container's declared layout width evenly; a fixed width of 600
					// px with three years gives buttons 200 px wide.
					int btnWidth = params0.width/btnList.size();
					
					for(int i=0;i<btnList.size();i++){
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(btnWidth,LayoutParams.MATCH_PARENT);
						final Button btn = new Button(this);
						btn.setLayoutParams(params);
						btn.setText(btnNames[i]);
						btns[i] = btn;
						btn.setTag(i);//将button标记
						btn.setGravity(Gravity.CENTER);
						
						// The first button starts selected; the last and middle ones use their own
						// unselected shapes, and a lone button uses the single selected shape.
						if(btnList.size()>1){
							if(i == 0){
								btn.setTextColor(Color.WHITE);
								btn.setBackgroundResource(R.drawable.btn_selected_01);
							}else if(i==(btnList.size()-1)){
								btn.setTextColor(Color.rgb(240, 84, 20));
								btn.setBackgroundResource(R.drawable.btn_unselected_03);
							}else{
								btn.setTextColor(Color.rgb(240, 84, 20));
								btn.setBackgroundResource(R.drawable.btn_unselected_02);
							}
						}else{
							btn.setTextColor(Color.WHITE);
							btn.setBackgroundResource(R.drawable.btn_selected);
						}
						
						scroll_yearType.addView(btn);
						//注册监听事件
						btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The tag holds the button's index into btnList and the three data
								// lists.
								int pos = (Integer)btn.getTag();
								curNum = (Integer)btn.getTag();//记录每个button的占位符，来区分当前选择的button项
								//替换数据源
								PurchaseCarTypeAdapter adapter = new PurchaseCarTypeAdapter(AddWishTypeActivity.this, carLists.get((Integer)btn.getTag()),sortList.get((Integer)btn.getTag()));
								//通过占位符替换颜色显示
								for(int j=0;j<btnList.size();j++){
									if(j==0){
										btns[j].setBackgroundResource(R.drawable.btn_unselected_01);
										btns[j].setTextColor(Color.rgb(240, 84, 20));
									}else if(j==btnList.size()-1){
										btns[j].setBackgroundResource(R.drawable.btn_unselected_03);
										btns[j].setTextColor(Color.rgb(240, 84, 20));
									}else{
										btns[j].setBackgroundResource(R.drawable.btn_unselected_02);
										btns[j].setTextColor(Color.rgb(240, 84, 20));
									}
								}
								if(pos == 0){
									btns[pos].setBackgroundResource(btnList.size() > 1 ? R.drawable.btn_selected_01 : R.drawable.btn_selected);
									btns[pos].setTextColor(Color.WHITE);
								}else if(pos==btnList.size()-1){
									btns[pos].setBackgroundResource(R.drawable.btn_selected_03);
									btns[pos].setTextColor(Color.WHITE);
								}else{
									btns[pos].setBackgroundResource(R.drawable.btn_selected_02);
									btns[pos].setTextColor(Color.WHITE);
								}
								
								list_purchaseCarType.setAdapter(adapter);
								//替换title
								title.setText(scollList.get(curNum).get(0).getGroup());
							}
						});
					}
					// Starts on the first year so the list matches the button styled as selected.
					curNum = 0;
					PurchaseCarTypeAdapter adapter = new PurchaseCarTypeAdapter(this,carLists.get(curNum),sortList.get(curNum));
					//设置显示车款列表的代码
					list_purchaseCarType.setAdapter(adapter);
					
					//为listView设置滚动监听
					list_purchaseCarType.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// With more than one entry, the header follows the subgroup under the
							// top of the list; otherwise it shows the first bean's group.
							if(sortList.get(curNum).size()>1){
								int section = getSectionForPosition(firstVisibleItem);
								int nextSection = getSectionForPosition(firstVisibleItem + 1);
								// Equals firstVisibleItem + 1 exactly when the next row starts a
								// new subgroup.
								int nextSecPosition = getPositionForSection(+nextSection);
	
								// A new top row resets the header's offset and shows the group of
								// the first bean in the top row's section.
								if (firstVisibleItem != lastFirstVisibleItem) {
									MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
									params.topMargin = 0;
									titleLayout.setLayoutParams(params);
									title.setText(scollList.get(curNum).get(getPositionForSection(section)).getGroup());
								}
								if (nextSecPosition == firstVisibleItem + 1) {
									View childView = view.getChildAt(0);
									if (childView != null) {
										int titleHeight = titleLayout.getHeight();
										int bottom = childView.getBottom();
										MarginLayoutParams params = (MarginLayoutParams) titleLayout.getLayoutParams();
										// Slides the header up as the next section arrives: with a
										// 40 px header and a top row ending at 25 px, topMargin
										// becomes -15.
										if (bottom < titleHeight) {
											float pushedDistance = bottom - titleHeight;
											params.topMargin = (int) pushedDistance;
											titleLayout.setLayoutParams(params);
										} else {
											if(params.topMargin !=0){
												params.topMargin = 0;
												titleLayout.setLayoutParams(params);
											}
										}
									}
								}
								// Remembered so that the header's text and margin are reset only
								// when the top row changes.
								lastFirstVisibleItem = firstVisibleItem;
							}else{
								title.setText(scollList.get(curNum).get(0).getGroup());
							}
						}
					});
				}else{
					// A successful reply with no year groups shows the empty-data layout.
					list_purchaseCarType.setEmptyView(layout_emptyData);
				}
			}else{
				dialog.dismiss();
				// A non-200 reply is treated like a network failure.
				list_purchaseCarType.setEmptyView(layout_noWireless);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorResponse(VolleyError error) {
		// Failure of the design-list request.
		dialog.dismiss();
		list_purchaseCarType.setEmptyView(layout_noWireless);
	}

	@Override
	public void postErrorResponse(VolleyError error) {
		// Failure of the wish-list add; the list shows the no-network layout.
		dialog.dismiss();
		list_purchaseCarType.setEmptyView(layout_noWireless);
	}
}
