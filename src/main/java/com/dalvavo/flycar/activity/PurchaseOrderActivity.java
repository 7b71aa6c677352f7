/*
 * Shows two kinds of orders in one pull-to-refresh list, with two tab buttons to switch between
 * them. Each load goes through getDatas. It checks connectivity, builds the request address for
 * the tab held in INFOSTATE from the token in UserInfo, and sends it. The JSON reply comes back
 * through TabReply into response(), which parses it into mLists or sLists and installs a fresh
 * adapter; switching tabs mostly reuses what was parsed last instead of fetching again. A row tap
 * dispatches on the order's state string to a detail screen, passing fields as intent extras or,
 * for some states, through SharedPreferences. INFOSTATE is the switch that getDatas, response(),
 * onClick and onItemClick all read, so it must name the tab whose data is on screen.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.adapter.PriceOrderSheetAdapter;
import com.dalvavo.flycar.adapter.PurchaseOrderAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.PurchaseOrderBean;
import com.dalvavo.flycar.bean.PurchaseOrderDesignBean;
import com.dalvavo.flycar.bean.PurchaseOrderDesignBrandBean;
import com.dalvavo.flycar.bean.PurchaseOrderDesignModelBean;
import com.dalvavo.flycar.bean.PurchaseOrderOfferListBean;
import com.dalvavo.flycar.bean.SpecialCarBillsBean;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.customview.LoadingDialog;
import com.dalvavo.flycar.customview.MyListView;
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
 * Serves as the listener for button taps, row taps, list replies and request errors, so one
 * instance ties together the views, the two cached lists and whichever request is in flight.
 */
public class PurchaseOrderActivity extends Activity implements OnClickListener,OnItemClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError> {

	private Button btn_back,btn_priceOrders,btn_voucherOrders;
	private MyListView list_purchaseOrders;
	/**
	 * Selected tab: 1 for the list backed by mLists and fetched from Constants.BILLS, 2 for the
	 * list backed by sLists and fetched from Constants.SPECIALCARBILLS. It starts at 1, so the
	 * load that onResume triggers right after onCreate fetches the first list. TabReply sets it
	 * briefly to the requesting tab while a reply is parsed.
	 */
	private int INFOSTATE=1;
	private LinearLayout layout_noWireless;
	private LinearLayout layout_emptyData;
	private LoadingDialog dialog;
	private VolleyRequest request;
	private VolleySingleton volleySingleton;
	private UserInfo userInfo;
	private RequestQueue queue;
	/**
	 * Parsed rows of the first tab; response() assigns a new list on each successful reply rather
	 * than clearing this one. onItemClick indexes this list directly, so it has to line up with
	 * purchaseOrderAdapter on screen.
	 */
	private List<PurchaseOrderBean> mLists=new ArrayList<PurchaseOrderBean>();
	/**
	 * Parsed rows of the second tab, filled the same way by response() when INFOSTATE is 2 and
	 * read by onItemClick for that tab.
	 */
	private List<SpecialCarBillsBean> sLists=new ArrayList<SpecialCarBillsBean>();
	/**
	 * Name of the preferences file that the finished-credential and refund-wait branches of
	 * onItemClick write order details into before opening the next screen.
	 */
	private String CAR_PRE="car_pref";
	private SharedPreferences sp;
	private PurchaseOrderAdapter purchaseOrderAdapter;
	private PriceOrderSheetAdapter priceOrderSheetAdapter;
	/**
	 * Set by the pull-to-refresh listener so the next getDatas call skips the loading dialog while
	 * the pull is under way; getDatas clears it again, so any later load that is not a pull shows
	 * the dialog.
	 */
	private boolean isOnRefreash=false;
	private String token;
	/**
	 * Holds the last list request address. getDatas rebuilds it from the current token and tab
	 * before each request.
	 */
	private  String url=Constants.BILLS+"?token="+token+"&current="+1+"&pageSize="+2000;
	/**
	 * True until the first switch to the second tab. Only that first switch fetches sLists; later
	 * switches show what was parsed last. New data for that tab otherwise comes from a pull, a tap
	 * on the no-network layout, or onResume while that tab is selected.
	 */
	private boolean isFirstTime=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchaseorder);
		btn_back=(Button)this.findViewById(R.id.btn_back);
		btn_priceOrders=(Button)this.findViewById(R.id.btn_priceOrders);
		btn_voucherOrders=(Button)this.findViewById(R.id.btn_voucherOrders);
		list_purchaseOrders=(MyListView)this.findViewById(R.id.list_purchaseOrders);
		layout_noWireless=(LinearLayout)this.findViewById(R.id.layout_noWireless);
		layout_emptyData=(LinearLayout)this.findViewById(R.id.layout_emptyData);
		// The loading dialog cannot be dismissed by a tap outside it; response(), errorResponse()
		// and the offline path of getDatas are what close it.
		dialog=new LoadingDialog(this,R.style.lodingDialog);
		dialog.setCanceledOnTouchOutside(false);
		sp=this.getSharedPreferences(CAR_PRE , Activity.MODE_PRIVATE);
		volleySingleton=VolleySingleton.getInstance(this);
		userInfo=UserInfo.getInstance();
		// The token is read once here at creation, and getDatas reuses this copy for every request
		// address it builds.
		token=userInfo.getToken();
		queue=volleySingleton.getRuquestQueue();
		btn_back.setOnClickListener(this);
		btn_priceOrders.setOnClickListener(this);
		btn_voucherOrders.setOnClickListener(this);
		layout_noWireless.setOnClickListener(this);
		// A pull reloads only the tab currently shown. The row listener is removed while the pull
		// runs, since the rows may be replaced by the reply; response() sets it again after
		// installing the new adapter.
		list_purchaseOrders.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				isOnRefreash=true;
				list_purchaseOrders.setOnItemClickListener(null);
					getDatas();
			}
		});
		
		// This replaces the earlier setOnClickListener(this) on the same view. A tap on the
		// no-network layout reloads through getDatas, which builds url with the token and tab.
		layout_noWireless.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDatas();
			}
		});
		
		layout_emptyData.setOnClickListener(this);
		
	}

	/**
	 * Loads the list for the tab in INFOSTATE. With a network it makes both the list and the
	 * empty-data layout visible and leaves response() or errorResponse() to hide the wrong one;
	 * without one it hides both and sends nothing. The address asks for page 1 with a page size of
	 * 2000. The connectivity calls are the deprecated NetworkInfo API, which the annotation
	 * covers.
	 */
	@SuppressWarnings("deprecation")
	private void getDatas() {
		// A pull consumes the flag here. Any other caller gets the loading dialog, which stays up
		// until a reply, an error or the offline path closes it.
		if (isOnRefreash) {
			isOnRefreash=false;
		}else {
			dialog.show();
		}
		ConnectivityManager cwjManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			layout_emptyData.setVisibility(View.VISIBLE);
			list_purchaseOrders.setVisibility(View.VISIBLE);
			// The TabReply captures INFOSTATE at this moment, so a reply that lands after the user
			// has switched tabs is still parsed into the list of the tab that asked. A fresh
			// VolleyRequest is made for every load, with this activity as the error callback.
			request=new VolleyRequest(queue, new TabReply(INFOSTATE), this);
			
			// Tab 1 uses Constants.BILLS and tab 2 uses Constants.SPECIALCARBILLS. Both addresses
			// carry the same token and paging parameters, and url is overwritten each time.
			if (INFOSTATE == 1) {
				url=Constants.BILLS+"?token="+token+"&current="+1+"&pageSize="+2000;
				request.getDatas(url);
			}
			if (INFOSTATE ==2) {
				url = Constants.SPECIALCARBILLS+"?token="+token+"&current="+1+"&pageSize="+2000;
				request.getDatas(url);
			}
		} else {
			// Offline path: no request is sent, so no callback will arrive to dismiss the dialog;
			// it is closed here instead.
			layout_emptyData.setVisibility(View.GONE);
			list_purchaseOrders.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}
	/**
	 * Tab buttons only act when they change INFOSTATE, so tapping the tab already shown does
	 * nothing. A switch re-checks connectivity and shows the cached list of the new tab, or the
	 * empty layout if that list has no rows, then restyles both buttons. TabReply also calls this
	 * method with a tab button to restore the tab on screen after a reply.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back://点击左上角回退
			onBackPressed();
			
			break;
		case R.id.layout_noWireless://无网络
			getDatas();
			break;
		case R.id.btn_priceOrders://报价单
			if (INFOSTATE!= 1) {
				INFOSTATE= 1;
				// Closes any pull refresh in progress before the list is pointed at the other
				// tab's adapter.
				list_purchaseOrders.onRefreshComplete();
				ConnectivityManager connManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = connManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// An empty mLists means either no reply yet or a reply with no rows. If no
					// reply has arrived, purchaseOrderAdapter is still null, which is why the
					// adapter is only set on the non-empty path.
					if (mLists.size()==0) {
						list_purchaseOrders.setVisibility(View.GONE);
						layout_emptyData.setVisibility(View.VISIBLE);
					}else {
						list_purchaseOrders.setVisibility(View.VISIBLE);
						list_purchaseOrders.setAdapter(purchaseOrderAdapter);
					}
				} else {
					// Offline: the adapter is detached and both the list and the empty layout are
					// hidden, matching what getDatas shows with no network.
					list_purchaseOrders.setAdapter(null);
					layout_emptyData.setVisibility(View.GONE);
					list_purchaseOrders.setVisibility(View.GONE);
				}
				btn_priceOrders.setBackgroundResource(R.drawable.btn_selected_01);
				btn_priceOrders.setTextColor(android.graphics.Color.WHITE);
				btn_voucherOrders.setBackgroundResource(R.drawable.btn_unselected_03);
				btn_voucherOrders.setTextColor(android.graphics.Color.rgb(240, 90, 20));
			}
			break;
		case R.id.btn_voucherOrders://车票
			if (INFOSTATE!= 2) {
				INFOSTATE= 2;
				// Example: on the first tap of this tab, getDatas sends the request while sLists
				// is still empty, so the code below shows the empty layout. When the reply
				// arrives, response() fills sLists, makes the list visible and installs
				// priceOrderSheetAdapter.
				if (isFirstTime) {
					isFirstTime=false;
					getDatas();
				}
				list_purchaseOrders.onRefreshComplete();
				ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// Same choice as in the first tab: cached rows go back on screen with their
					// existing adapter, and an empty sLists shows the empty layout without
					// touching a possibly null priceOrderSheetAdapter.
					if (sLists.size()==0) {
						list_purchaseOrders.setVisibility(View.GONE);
						layout_emptyData.setVisibility(View.VISIBLE);
					}else {
						list_purchaseOrders.setVisibility(View.VISIBLE);
						list_purchaseOrders.setAdapter(priceOrderSheetAdapter);
					}
				} else {
					list_purchaseOrders.setAdapter(null);
					layout_emptyData.setVisibility(View.GONE);
					list_purchaseOrders.setVisibility(View.GONE);
				}
				btn_priceOrders.setBackgroundResource(R.drawable.btn_unselected_01);
				btn_priceOrders.setTextColor(android.graphics.Color.rgb(240, 90, 20));
				btn_voucherOrders.setBackgroundResource(R.drawable.btn_selected_03);
				btn_voucherOrders.setTextColor(android.graphics.Color.WHITE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads the selected tab each time the activity comes to the foreground, including right
	 * after onCreate, so coming back from a detail screen shows current states. APPSHOWED is set
	 * true here and cleared in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getDatas();
		Constants.APPSHOWED=true;
	}
	/**
	 * Opens a detail screen chosen by the tapped order's state string. Each branch compares
	 * against a different literal, so at most one matches, and a state with no branch does
	 * nothing. Rows come from the list of the tab in INFOSTATE, so that list must be the one
	 * behind the adapter on screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (INFOSTATE == 1) {//报价单
			// Row positions run one above the data index: position 1 reads mLists.get(0).
			PurchaseOrderBean bean = mLists.get(position-1);
			if ("等待报价".equals(bean.getState())) {//报价单信息界面
				Intent intent = new Intent(this, WaitForPriceActivity.class);
				intent.putExtra("AAA", "AAA");
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("expirationTime", bean.getExpirationTime());
				intent.putExtra("billId", bean.getId());
				intent.putExtra("remark", bean.getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				startActivity(intent);
			}
			// From here on, every branch except the one that only starts PurchaseWaitCredentials
			// and the PurchaseCancelActivity branch reads getOfferList()[0]. response() sets that
			// array only when the reply's offerList is non-empty, and then with exactly one offer.
			if ("等待支付购车订金".equals(bean.getState())) {//等待订金
				Intent intent = new Intent(this, PurchaseCarPriceSheetActivity.class);
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//官方指导价
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				startActivity(intent);
			}
			// The credentials screen is started with no extras, so it gets no order data from this
			// intent.
			if ("等待购车凭证".equals(bean.getState())) {//待提车
				Intent intent = new Intent(this, PurchaseWaitCredentials.class);
				startActivity(intent);
			}
			// Order details go into the car_pref file with commit(), which writes synchronously,
			// so the values are stored before PurchaseCompleteActivity starts. The state extra 1
			// marks this path.
			if ("完成购车凭证".equals(bean.getState())) {//完成购车凭证
				//保存数据到Shared
				Intent intent = new Intent(this, PurchaseCompleteActivity.class);
				Editor editor = sp.edit();
				editor.putString("billNum", bean.getId());
				editor.putString("expirationTime", bean.getExpirationTime());
				editor.putString("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				editor.putString("remark", bean.getCarDesign().getRemark());
				editor.putString("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				editor.putString("carTypeStr", bean.getCarDesign().getRemark());
				editor.putString("createTime", bean.getCreateTime());
				editor.putString("color", bean.getColor());
				editor.putString("buyTime", bean.getBuyTime());
				editor.putString("buyMode", bean.getBuyMode());
				editor.putString("licenseCityName", bean.getLicenseCityName());
				editor.putString("carCityName", bean.getCarCityName());
				editor.putString("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				editor.putString("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				editor.putString("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				editor.putString("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				editor.putString("premium", bean.getOfferList()[0].getPremium());//保险费用
				editor.putString("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				editor.putString("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				editor.putString("expirationTime", bean.getExpirationTime());//订金支付过期时间
				editor.putString("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				editor.commit();
				intent.putExtra("state", 1);
				startActivity(intent);
			}
			// Writes the same keys to car_pref as the branch above; only the state extra differs,
			// with 2 here, and it opens the same activity.
			if ("等待退款".equals(bean.getState())) {//待退款
				//保存数据到Shared
				Intent intent = new Intent(this, PurchaseCompleteActivity.class);
				Editor editor = sp.edit();
				editor.putString("billNum", bean.getId());
				editor.putString("expirationTime", bean.getExpirationTime());
				editor.putString("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				editor.putString("remark", bean.getCarDesign().getRemark());
				editor.putString("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				editor.putString("carTypeStr", bean.getCarDesign().getRemark());
				editor.putString("createTime", bean.getCreateTime());
				editor.putString("color", bean.getColor());
				editor.putString("buyTime", bean.getBuyTime());
				editor.putString("buyMode", bean.getBuyMode());
				editor.putString("licenseCityName", bean.getLicenseCityName());
				editor.putString("carCityName", bean.getCarCityName());
				editor.putString("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				editor.putString("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				editor.putString("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				editor.putString("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				editor.putString("premium", bean.getOfferList()[0].getPremium());//保险费用
				editor.putString("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				editor.putString("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				editor.putString("expirationTime", bean.getExpirationTime());//订金支付过期时间
				editor.putString("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				editor.commit();
				intent.putExtra("state", 2);
				startActivity(intent);
			}
			// The refund-done, signed, success and both expiry branches pass the full order,
			// design and first-offer fields as intent extras rather than through preferences.
			if ("完成退款".equals(bean.getState())) {//完成退款
				Intent intent = new Intent(this, PurchasePayBackActivity.class);
				intent.putExtra("expirationTime", bean.getExpirationTime());
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				startActivity(intent);
			}
			if ("已签约".equals(bean.getState())) {//已签约
				Intent intent = new Intent(this, FinishDatingActivity.class);
				intent.putExtra("expirationTime", bean.getExpirationTime());
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				startActivity(intent);
			}
			if ("成功购车".equals(bean.getState())) {//成功购车
				Intent intent = new Intent(this, PurchaseSucceedActivity.class);
				intent.putExtra("expirationTime", bean.getExpirationTime());
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				startActivity(intent);
			}
			// Both expiry states open PurchaseSheetUselessActivity with the same set of extra
			// keys.
			if ("报价单失效".equals(bean.getState())) {//报价单失效
				Intent intent = new Intent(this, PurchaseSheetUselessActivity.class);
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//官方指导价
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				startActivity(intent);
			}
			if ("购车凭证失效".equals(bean.getState())) {//购车凭证失效
				Intent intent = new Intent(this, PurchaseSheetUselessActivity.class);
				intent.putExtra("expirationTime", bean.getExpirationTime());
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());
				intent.putExtra("remark", bean.getCarDesign().getRemark());
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());
				intent.putExtra("createTime", bean.getCreateTime());
				intent.putExtra("color", bean.getColor());
				intent.putExtra("buyTime", bean.getBuyTime());
				intent.putExtra("buyMode", bean.getBuyMode());
				intent.putExtra("licenseCityName", bean.getLicenseCityName());
				intent.putExtra("carCityName", bean.getCarCityName());
				intent.putExtra("deliveryCycle", bean.getOfferList()[0].getDeliveryCycle());//交车周期
				intent.putExtra("leagueCondition", bean.getOfferList()[0].getLeagueCondition());//优惠
				intent.putExtra("vehiclePrices", bean.getOfferList()[0].getVehiclePrices());//车价
				intent.putExtra("purchaseTax", bean.getOfferList()[0].getPurchaseTax());//购置税
				intent.putExtra("premium", bean.getOfferList()[0].getPremium());//保险费用
				intent.putExtra("licenseFee", bean.getOfferList()[0].getLicenseFee());//上牌服务费
				intent.putExtra("remarks", bean.getOfferList()[0].getRemarks());//备注信息
				intent.putExtra("expirationTime", bean.getExpirationTime());//订金支付过期时间
				intent.putExtra("guidePrice", bean.getCarDesign().getGuidePrice());//指导价
				startActivity(intent);
			}
			// The cancel branch passes the order's own remark and the car design id and no offer
			// fields, so it does not depend on offerList.
			if ("取消订单".equals(bean.getState())) {
				Intent intent = new Intent(this, PurchaseCancelActivity.class);
				intent.putExtra("carDesignId", bean.getCarDesignId());//车型id
				intent.putExtra("pictureUrlStr", bean.getCarDesign().getModel().getModelPicMini());//车型图片
				intent.putExtra("billId", bean.getId());//订单id
				intent.putExtra("remark", bean.getRemark());//其它要求
				intent.putExtra("carBrandStr", bean.getCarDesign().getBrand().getBrandName() +" "+bean.getCarDesign().getModel().getModelName());//车型名称
				intent.putExtra("carTypeStr", bean.getCarDesign().getRemark());//详细车型
				intent.putExtra("createTime", bean.getCreateTime());//创建时间
				intent.putExtra("color", bean.getColor());//车身颜色
				intent.putExtra("buyTime", bean.getBuyTime());//购车时间
				intent.putExtra("buyMode", bean.getBuyMode());//购车方式
				intent.putExtra("licenseCityName", bean.getLicenseCityName());//上牌城市
				intent.putExtra("carCityName", bean.getCarCityName());//提车城市
				startActivity(intent);
			}
		}
		// Second-tab rows come from sLists, with the same one-position shift as the first tab.
		if (INFOSTATE==2) {//车票
			SpecialCarBillsBean bean = sLists.get(position-1);
			if ("等待支付购车订金".equals(bean.getState())) {//等待订金
				// This local sp hides the field and opens a separate preferences file named "sp",
				// whose keys carry an sp prefix. The values are committed before the screen
				// starts, and the main display fields also go as extras.
				SharedPreferences sp = this.getSharedPreferences("sp", Activity.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("spId", bean.getId());
				edit.putString("spBrand", bean.getBrandName()+" "+bean.getModelName());
				edit.putString("spExpirationTime", bean.getExpirationTime());
				edit.putString("spDesign", bean.getDesign());
				edit.putString("spGuidePrice", bean.getGuidePrice());
				edit.putString("spSpecialPrice", bean.getSpecialPrice());
				edit.putString("spExpirationTime", bean.getExpirationTime());
				edit.commit();
				Intent intent = new Intent(this, SpecialBillWaitActivity.class);
				intent.putExtra("billNum", bean.getId());
				intent.putExtra("brand", bean.getBrandName()+" "+bean.getModelName());
				intent.putExtra("design", bean.getDesign());
				intent.putExtra("guidePrice", bean.getGuidePrice());
				intent.putExtra("specialPrice", bean.getSpecialPrice());
				startActivity(intent);
			}
			// The expired branch writes no preferences and passes only display fields, with no
			// order id.
			if ("报价单失效".equals(bean.getState())) {//报价单失效
				Intent intent = new Intent(this, SpecialBillCancelActivity.class);
				intent.putExtra("brand", bean.getBrandName()+" "+bean.getModelName());
				intent.putExtra("design", bean.getDesign());
				intent.putExtra("guidePrice", bean.getGuidePrice());
				intent.putExtra("specialPrice", bean.getSpecialPrice());
				startActivity(intent);
			}
			// SpecialBillFinishActivity gets no extras; the order fields reach it only through the
			// "sp" preferences committed just above.
			if ("完成购车凭证".equals(bean.getState())) {//完成购车凭证
				SharedPreferences sp = this.getSharedPreferences("sp", Activity.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("spId", bean.getId());
				edit.putString("spBrand", bean.getBrandName()+" "+bean.getModelName());
				edit.putString("spExpirationTime", bean.getExpirationTime());
				edit.putString("spDesign", bean.getDesign());
				edit.putString("spGuidePrice", bean.getGuidePrice());
				edit.putString("spSpecialPrice", bean.getSpecialPrice());
				edit.commit();
				Intent intent = new Intent(this, SpecialBillFinishActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * Hands a list reply to response() as the tab that asked for it. If the other tab shows by then,
	 * that tab is shown again afterwards, as a tap on it would, so each list keeps its own orders.
	 */
	private class TabReply implements JsonCallBack<JSONObject> {
		/**
		 * Tab value captured by getDatas when the request was built.
		 */
		private int state;

		TabReply(int state) {
			this.state = state;
		}

		@Override
		public void response(JSONObject json) {
			// Example: a pull on tab 1 is answered after the user has switched to tab 2. Here
			// state is 1 and shown is 2, so INFOSTATE is set to 1 and response() rebuilds mLists
			// and installs purchaseOrderAdapter. Then onClick(btn_voucherOrders) finds INFOSTATE
			// is not 2, sets it back and reattaches the tab-2 adapter or the empty layout.
			int shown = INFOSTATE;
			INFOSTATE = state;
			PurchaseOrderActivity.this.response(json);
			if (shown != state) {
				onClick(shown == 1 ? btn_priceOrders : btn_voucherOrders);
			}
		}
	}
	/**
	 * Parses a list reply into the tab named by INFOSTATE, which TabReply has set to the
	 * requesting tab. It first closes the dialog and any pull and shows both the list and the
	 * empty layout; each parse path then hides the list if it ends up empty. A JSONException stops
	 * parsing before a new adapter is installed and is only printed.
	 */
	@Override
	public void response(JSONObject response) {
		dialog.dismiss();
		list_purchaseOrders.onRefreshComplete();
		layout_emptyData.setVisibility(View.VISIBLE);
		list_purchaseOrders.setVisibility(View.VISIBLE);
		Log.i("info",response.toString());
		try {
			// The code must be the string "200". String.equals returns false for any other type,
			// so a numeric 200 goes to the else branch, which hides the list.
			if ("200".equals(response.get("code"))) {
				if (INFOSTATE == 1) {//报价单
					// A new list object for each reply, so rows are never appended to the previous
					// reply's rows.
					mLists=new ArrayList<PurchaseOrderBean>();
					JSONArray dataArray = (JSONArray) response.get("body");
					for(int i=0;i<dataArray.length();i++){
						JSONObject object = (JSONObject) dataArray.get(i);
						//订单信息
						PurchaseOrderBean bean = new PurchaseOrderBean();
						bean.setRemark(object.optString("remark"));
						bean.setBuyMode(object.optString("buyMode"));
						bean.setBuyTime(object.optString("buyTime"));
						bean.setBuyerIdCardNum(object.optString("buyerIdCardNum"));
						bean.setBuyerMobile(object.optString("buyerMobile"));
						bean.setBuyerName(object.optString("buyerName"));
						bean.setCarCityName(object.optString("carCityName"));

						//订单车型信息
						JSONObject carDesign=object.optJSONObject("carDesign");
						PurchaseOrderDesignBean designBean = new PurchaseOrderDesignBean();

						// brand and model are fetched with optJSONObject and then used directly,
						// so each row needs carDesign with both nested objects present.
						JSONObject brand =carDesign.optJSONObject("brand");
						PurchaseOrderDesignBrandBean brandBean = new PurchaseOrderDesignBrandBean();
						brandBean.setBrandName(brand.optString("brandName"));
						brandBean.setCityId(brand.optString("cityId"));
						brandBean.setRequestTime(brand.optString("requestTime"));
						designBean.setBrand(brandBean);

						designBean.setGuidePrice(carDesign.optString("guidePrice"));
						designBean.setCityId(carDesign.optString("cityId"));
						designBean.setDisplayName(carDesign.optString("displayName"));
						designBean.setGroup(carDesign.optString("group"));
						designBean.setId(carDesign.optString("id"));

						JSONObject model = carDesign.optJSONObject("model");
						PurchaseOrderDesignModelBean modelBean = new PurchaseOrderDesignModelBean();
						modelBean.setCityId(model.optString("cityId"));
						modelBean.setModelName(model.optString("modelName"));
						modelBean.setModelPic(model.optString("modelPic"));
						modelBean.setModelPicLarge(model.optString("modelPicLarge"));
						modelBean.setModelPicMini(model.optString("modelPicMini"));
						modelBean.setRequestTime(model.optString("requestTime"));
						designBean.setModel(modelBean);

						designBean.setRemark(carDesign.optString("remark"));
						designBean.setRequestTime(carDesign.optString("requestTime"));
						bean.setCarDesign(designBean);


						bean.setCarDesignId(object.optString("carDesignId"));
						bean.setColor(object.optString("color"));
						bean.setCreateTime(object.optString("createTime"));
						bean.setExpirationTime(object.optString("expirationTime"));
						bean.setId(object.optString("id"));
						bean.setLicenseCityName(object.optString("licenseCityName"));

						//订单offerList
						JSONArray offerListArray = object.optJSONArray("offerList");
						if (offerListArray.length()!=0) {
							JSONObject offerList = offerListArray.getJSONObject(0);
							PurchaseOrderOfferListBean offerListBean = new PurchaseOrderOfferListBean();
							offerListBean.setCreateTime(offerList.optString("createTime"));
							offerListBean.setDeliveryCycle(offerList.optString("deliveryCycle"));
							offerListBean.setId(offerList.optString("id"));
							offerListBean.setLeagueCondition(offerList.optString("leagueCondition"));
							offerListBean.setLicenseFee(offerList.optString("licenseFee"));
							offerListBean.setMerchantId(offerList.optString("merchantId"));
							offerListBean.setMerchantName(offerList.optString("merchantName"));
							offerListBean.setOfferType(offerList.optString("offerType"));
							offerListBean.setOrderId(offerList.optString("orderId"));
							offerListBean.setPremium(offerList.optString("premium"));
							offerListBean.setPurchaseTax(offerList.optString("purchaseTax"));
							offerListBean.setRemarks(offerList.optString("remarks"));
							offerListBean.setShopAddress(offerList.optString("shopAddress"));
							offerListBean.setShopName(offerList.optString("shopName"));
							offerListBean.setShopSales(offerList.optString("shopSales"));
							offerListBean.setShopTel(offerList.optString("shopTel"));
							offerListBean.setVehiclePrices(offerList.optString("vehiclePrices"));
							PurchaseOrderOfferListBean [] list = {offerListBean};
							bean.setOfferList(list);
						}
						bean.setPayment(object.optString("payment"));
						bean.setPrice(object.optString("price"));
						bean.setState(object.optString("state"));
						bean.setUserAccountId(object.optString("userAccountId"));
						bean.setUserCityName(object.optString("userCityName"));
						bean.setUserMobile(object.optString("userMobile"));
					
						
						mLists.add(bean);
					}
					// The adapter being replaced gets cancel() before a new one is built over
					// mLists; onDestroy does the same for whichever adapters exist then.
					if (purchaseOrderAdapter != null) {
						purchaseOrderAdapter.cancel();
					}
					purchaseOrderAdapter = new PurchaseOrderAdapter(this, mLists);
					list_purchaseOrders.setAdapter(purchaseOrderAdapter);
					// Row taps are turned back on here after a pull removed them.
					list_purchaseOrders.setOnItemClickListener(this);
					// Empty reply: the list is hidden and only the empty layout stays visible.
					if(mLists.size()==0){
						list_purchaseOrders.setVisibility(View.GONE);
						layout_emptyData.setVisibility(View.VISIBLE);
					}
				}
				// Second-tab rows need a carSpecial object holding brand and model objects. Their
				// names are stored flat on the bean rather than as nested beans, and the adapter
				// swap follows the same order as the first tab.
				if (INFOSTATE == 2) {//车票
					try {
						if ("200".equals(response.get("code"))) {
							sLists=new ArrayList<SpecialCarBillsBean>();
							JSONArray array = response.optJSONArray("body");
							for(int i=0;i<array.length();i++){
								SpecialCarBillsBean bean=new SpecialCarBillsBean();
								JSONObject object = (JSONObject) array.get(i);
								bean.setId(object.optString("id"));
								bean.setExpirationTime(object.optString("expirationTime"));
								bean.setState(object.optString("state"));
								JSONObject carSpecial = object.optJSONObject("carSpecial");
								bean.setDesign(carSpecial.optString("design"));
								bean.setGuidePrice(carSpecial.optString("guidePrice"));
								bean.setSpecialPrice(carSpecial.optString("specialPrice"));
								JSONObject brand = carSpecial.optJSONObject("brand");
								JSONObject model = carSpecial.optJSONObject("model");
								bean.setBrandName(brand.optString("brandName"));
								bean.setModelName(model.optString("modelName"));
								sLists.add(bean);
							}
							if (priceOrderSheetAdapter != null) {
								priceOrderSheetAdapter.cancel();
							}
							priceOrderSheetAdapter=new PriceOrderSheetAdapter(this,sLists);
							list_purchaseOrders.setAdapter(priceOrderSheetAdapter);
							list_purchaseOrders.setOnItemClickListener(this);
							if(sLists.size()==0){
								list_purchaseOrders.setVisibility(View.GONE);
								layout_emptyData.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
			}else {
				// A reply whose code is not "200" hides the list but leaves the empty layout that
				// was shown at the top of this method.
				list_purchaseOrders.setVisibility(View.GONE);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared whenever the screen leaves the foreground, so APPSHOWED is true only between
		// onResume and onPause of this activity.
		Constants.APPSHOWED=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls cancel() on each adapter that was built, since both may exist once the user has
		// visited both tabs.
		if (purchaseOrderAdapter != null) {
			purchaseOrderAdapter.cancel();
		}
		if (priceOrderSheetAdapter != null) {
			priceOrderSheetAdapter.cancel();
		}
	}
	/**
	 * A failed request hides both the list and the empty layout, the same views getDatas hides
	 * offline, and ends the dialog and any pull. It leaves INFOSTATE as it is. Row taps removed by
	 * a pull stay off until a later reply is parsed.
	 */
	@Override
	public void errorResponse(VolleyError error) {
		dialog.dismiss();
		layout_emptyData.setVisibility(View.GONE);
		list_purchaseOrders.onRefreshComplete();
		list_purchaseOrders.setVisibility(View.GONE);
	}
	/**
	 * Back always starts HomeActivity and finishes this one in place of the default behaviour; the
	 * header back button routes here too.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
