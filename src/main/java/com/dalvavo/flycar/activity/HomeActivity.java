/*
 * Hosts four tab fragments under a radio-button bar, kept added at once and switched by hiding the
 * current one and showing the target; the wish-car and bills tabs first require the "isLogin"
 * preference and otherwise open LoginActivity. On start it copies saved login data into the
 * UserInfo singleton, builds the update and progress dialogs, and requests the server's app
 * version. If that version differs from the installed one the update dialog appears; accepting
 * starts a background download whose progress is posted to a main-thread Handler. When the
 * download finishes, the file is installed only if its package name and signatures match this app.
 */
package com.dalvavo.flycar.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavo.flycar.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.fragment.BillsFragment;
import com.dalvavo.flycar.fragment.MyInfoFragment;
import com.dalvavo.flycar.fragment.MyWishCarFargment;
import com.dalvavo.flycar.fragment.PurchaseCarFragment;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.VolleyRequest;
import com.dalvavo.flycar.utils.VolleyRequest.JsonCallBack;
import com.dalvavo.flycar.utils.VolleyRequest.JsonErrorCallBack;
import com.dalvavo.flycar.utils.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements OnClickListener, JsonCallBack<JSONObject>, JsonErrorCallBack<VolleyError>{
	
	private RadioButton btn_purchaseCar;
	private RadioButton btn_microCar;
	private RadioButton btn_carBills;
	private RadioButton btn_myCar;
	
	/** 用户信息界面  */
	private MyInfoFragment myInfoFragment;
	/** 购车，首页界面 */
	private PurchaseCarFragment purchaseCarFragment;
	/** 心愿车界面  */
	private MyWishCarFargment microCarFargment;
	/** 账单界面  */
	private BillsFragment billsFragment;
	/**
	 * Every tab switch hides this fragment, shows the target and then repoints this field to it.
	 */
	private Fragment curFragment;

	/** 当前处于哪个page 1:购车页面 2：心愿车页面 3：账单界面 4：用户界面  */
	private int curFragmentPage = -1;
	
	/** 上次按返回键的时间 */
	private long exitTime = 0;
	
	private VolleySingleton volleySingleton;
	private RequestQueue queue;
	private VolleyRequest request;
	private String curVersion;

	Handler mhand = new Handler();
	/** 已下载字节数 */
	int count = 0;
	/** 下载文件总长度 */
	int length = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		//已登录时，从sp中读回登录时保存的用户信息
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		// Keys match the ones saved at login; with "isLogin" false the singleton is left
		// untouched.
		if(sp.getBoolean("isLogin", false)) {
			UserInfo userInfo = UserInfo.getInstance();
			userInfo.setId(sp.getString("id", null));
			userInfo.setMobilePhone(sp.getString("mobilePhone", null));
			userInfo.setToken(sp.getString("token", null));
			userInfo.setDeviceToken(sp.getString("deviceToken", null));
			userInfo.setRegisterTime(sp.getString("registerTime", null));
			userInfo.setStatus(sp.getInt("status", 0));
			userInfo.setAccountType(sp.getInt("accountType", 0));
			userInfo.setNickname(sp.getString("nickname", null));
			userInfo.setPic(sp.getString("pic", null));
			userInfo.setCode(sp.getString("code", null));
		}

		// init() must run first because the dialog dismiss listeners use text_dialogBack; the
		// dialogs must exist before the version request, whose reply fills and shows
		// dialog_update.
		init();
		
		initDialog();
		initDialog2();
		//获取当前版本名
		getVersionName();
		
		volleySingleton = VolleySingleton.getInstance(this);
		queue = volleySingleton.getRuquestQueue();
		request = new VolleyRequest(queue, this, this);
		
		// The reply arrives in response() below; errors are ignored by errorResponse().
		request.getDatas(Constants.APP_VERSION);
		
	}
	
	/**
	 * 获取当前版本名
	 */
	private void getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			//包名 flag
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// On NameNotFoundException curVersion stays null, so any server version counts as
		// different.
		if(packInfo != null) {
			curVersion = packInfo.versionName;
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tag given in init(), e.g. "carBills", so onRestoreInstanceState can find the
		// fragment again.
		outState.putString("curFragment", curFragment.getTag());
	}

	/** This support library restores the fragments all shown: only the one shown before stays so. */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : new Fragment[] {purchaseCarFragment, microCarFargment, billsFragment, myInfoFragment}) {
			transaction.hide(fragment);
		}
		// Looks up the saved tag among the fragments the manager restored, which init() has
		// already assigned to the four fields.
		curFragment = getSupportFragmentManager().findFragmentByTag(savedInstanceState.getString("curFragment"));
		transaction.show(curFragment).commit();
	}
	
	private void init() {
		btn_purchaseCar = (RadioButton)findViewById(R.id.btn_purchaseCar);
		// The first tab is checked by default to match curFragment below.
		btn_purchaseCar.setChecked(true);
		btn_microCar = (RadioButton)findViewById(R.id.btn_microCar);
		btn_carBills = (RadioButton)findViewById(R.id.btn_carBills);
		btn_myCar = (RadioButton)findViewById(R.id.btn_myCar);
		
		// A view made visible while either dialog is open and hidden again by each dialog's
		// dismiss listener.
		text_dialogBack = (TextView)findViewById(R.id.text_dialogBack);
		purchaseCarFragment = new PurchaseCarFragment();
		microCarFargment = new MyWishCarFargment();
		billsFragment = new BillsFragment();
		myInfoFragment = new MyInfoFragment();
		//当前显示界面 为首页
		curFragment = purchaseCarFragment;
		// A recreated screen gets the four fragments back restored, under their tags; onRestoreInstanceState
		// shows the one that was shown.
		if (getSupportFragmentManager().findFragmentByTag("purchaseCar") != null) {
			// On recreation the instances made above are dropped in favour of the restored ones,
			// found by the same tags as the add() calls below.
			purchaseCarFragment = (PurchaseCarFragment) getSupportFragmentManager().findFragmentByTag("purchaseCar");
			microCarFargment = (MyWishCarFargment) getSupportFragmentManager().findFragmentByTag("microCar");
			billsFragment = (BillsFragment) getSupportFragmentManager().findFragmentByTag("carBills");
			myInfoFragment = (MyInfoFragment) getSupportFragmentManager().findFragmentByTag("myCar");
		} else {
			//添加四个fragment，只显示首页，其他隐藏
			getSupportFragmentManager().beginTransaction().add(R.id.layout_replacePage, purchaseCarFragment, "purchaseCar").commit();
			// Added but hidden; only the purchase-car fragment is visible at start.
			getSupportFragmentManager().beginTransaction().add(R.id.layout_replacePage, microCarFargment, "microCar").hide(microCarFargment).commit();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_replacePage, billsFragment, "carBills").hide(billsFragment).commit();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_replacePage, myInfoFragment, "myCar").hide(myInfoFragment).commit();
		}
		
		btn_purchaseCar.setOnClickListener(this);
		btn_microCar.setOnClickListener(this);
		btn_carBills.setOnClickListener(this);
		btn_myCar.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Opened for every click, but committed only by the tab branches that switch fragments.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("isLogin", false);
		// Whatever branch runs, the editor is committed at the end; the dialog branches put
		// nothing in it.
		Editor edit = sp.edit();
		switch (v.getId()) {
		//跳转到dialog_showPro 进度条 下载最新版本
		case R.id.btn_dialog_positive:
			//弹窗消失
			dialog_update.dismiss();
			// Keeps the backdrop up while the progress dialog replaces the update dialog, whose
			// dismiss listener hid it.
			text_dialogBack.setVisibility(View.VISIBLE);
			dialog_downLoad.show();
			// Built here on the main thread, so its Handler delivers progress messages to the main
			// looper.
			new UpdateManager(mProgress).downloadApk();
			break;
		//关闭升级提示
		case R.id.btn_dialog_negative:
			dialog_update.dismiss();
			break;
		//购车界面
		case R.id.btn_purchaseCar:
			curFragmentPage = 1;
			// Saved values 1 to 4 follow the tab order described on curFragmentPage.
			edit.putInt("curFragment", 1);
			transaction.hide(curFragment).show(purchaseCarFragment).commit();
			curFragment = purchaseCarFragment;
			break;
		//心愿车界面
		case R.id.btn_microCar:
			// Without a login the tab does not switch; LoginActivity is started with request code
			// 2222 and onActivityResult finishes the switch.
			if(!isLogin) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				intent.putExtra("requestCode", 2222);
				startActivityForResult(intent, 2222);
			} else {
				edit.putInt("curFragment", 2);
				transaction.hide(curFragment).show(microCarFargment).commit();
				curFragment = microCarFargment;
			}
			break;
		//账单
		case R.id.btn_carBills:
			if(!isLogin) {
				Intent intent3 = new Intent(HomeActivity.this, LoginActivity.class);
				intent3.putExtra("requestCode", 3333);
				startActivityForResult(intent3, 3333);
			} else {
				edit.putInt("curFragment", 3);
				transaction.hide(curFragment).show(billsFragment).commit();
				curFragment = billsFragment;
			}
			break;
		//个人中心
		case R.id.btn_myCar:
			edit.putInt("curFragment", 4);
			curFragmentPage = 4;
			// The fragment is normally already added by init(); a fresh add here uses no tag.
			if(!myInfoFragment.isAdded()) {
				transaction.hide(curFragment).add(R.id.layout_replacePage, myInfoFragment).commit();
			} else {
				transaction.hide(curFragment).show(myInfoFragment).commit();
			}
			curFragment = myInfoFragment;
			break;
		default:
			break;
		}
		edit.commit();
	}

	/** 两秒内连按两次返回键才退出 */
	@Override
	public void onBackPressed() {
		// With a press at 10000 ms, a second at 11500 ms exits; one at 12500 ms only shows the
		// toast again and restarts the window.
		long curTime = System.currentTimeMillis();
		if(curTime-exitTime > 2000) {
			exitTime = curTime;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//2222 和 3333 由于需要登录，所以 要重新判断sharePreferences 是否已经已经登录成功
		if(requestCode == 2222 && resultCode == 2222) {
			// A result code equal to the request code marks a finished login, so the tab click is
			// replayed and its radio button checked.
			onClick(btn_microCar);
			btn_microCar.setChecked(true);
		} else if(requestCode == 3333 && resultCode == 3333) {
			onClick(btn_carBills);
			btn_carBills.setChecked(true);
		} else if(curFragmentPage == 4) {
			// Otherwise the screen returns to the personal tab if it was last shown, or else to
			// the purchase tab.
			onClick(btn_myCar);
			btn_myCar.setChecked(true);
		} else {
			onClick(btn_purchaseCar);
			btn_purchaseCar.setChecked(true);
		}
	}
	
	/**
	 * 版本升级提示dialog
	 */
	private Dialog dialog_update;
	private TextView text_dialog_message;
	private Button btn_dialog_positive;
	private Button btn_dialog_negative;
	private TextView text_dialogBack;

	/**
	 * 下载进度显示dialog
	 */
	private Dialog dialog_downLoad;
	
	private ProgressBar mProgress;
	private TextView showPro;

	/**
	 * Downloads the update file on a worker thread and installs it on the main thread once the
	 * stream ends.
	 */
	public class UpdateManager {
		/** 下载中  */
		private static final int DOWNLOAD = 1;
		/** 下载结束  */
		private static final int DOWNLOAD_FINISH = 2;
		/** 进度条  */
		private ProgressBar mProgress;
		/** 保存路径 */
		private String mSavePath;   
		/** 下载进度 */
		private int progress;
		/** 判断下载 是否停止?  */
		private boolean cancelUpdate = false; 
				
		/**
		 * The download thread sends message codes only; it sets progress first, and handleMessage
		 * reads it here on the main thread.
		 */
		Handler mhander = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				//下载中
				case DOWNLOAD:
					//设置进度条
					mProgress.setProgress(progress);
					// Both views come from the progress dialog built in initDialog2().
					showPro.setText("已下载:"+progress+"%");
					break;
					//下载结束
				case DOWNLOAD_FINISH:
					//停止
					dialog_downLoad.dismiss();
					//安装
					installApk();
					break;
				default:
					break;
				}
			};
		};
		
		/**
		 * The bar passed in is the one from the progress dialog, so updates appear inside that
		 * dialog.
		 */
		public UpdateManager(ProgressBar mProgress) {
			this.mProgress = mProgress;
		}
		
		/**下载文件*/
		private void downloadApk() {
			// Each call starts a new thread; bytes go into the outer class's count and length
			// fields.
			new downloadApkThread().start();
		}
		
		/** 下载更新文件 */  
		private class downloadApkThread extends Thread {
			@Override
			public void run() {
				try {
					// Nothing is downloaded and no message is sent when external storage is not
					// mounted, so the progress dialog stays open.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {
						String sdpath = Environment.getExternalStorageDirectory() + "/";
						mSavePath = sdpath + "appDownload";
						
						URL url = new URL("http://www.carshop.example/download/app.apk");
						
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.connect();
						// HttpURLConnection reports -1 when the server sends no length.
						length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						
						File file = new File(mSavePath);
						if(!file.exists()) {
							// mkdir() creates only the last folder; the storage root already
							// exists.
							file.mkdir();
						}
						File apkFile = new File(mSavePath, "app.apk");
						FileOutputStream fos = new FileOutputStream(apkFile);
						byte[] buf = new byte[1024];
						while (true) {
							// read() returns -1 at end of stream.
							int numread = is.read(buf);
							// Clamped so the final -1 is never subtracted from the byte total.
							count += Math.max(numread, 0);
							// e.g. 512 of 2048 bytes gives 25; an unknown length shows 0
							// throughout.
							progress = length > 0 ? (int)(((float)count/length)*100) : 0;
							mhander.sendEmptyMessage(DOWNLOAD);
							// The end of stream posts a last progress update and then the finish
							// message, which installs the file.
							if(numread <= 0) {
								mhander.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							// Writes only the bytes read this pass, not the whole 1024-byte
							// buffer.
							fos.write(buf, 0, numread);
							//取消更新，预留
							if(cancelUpdate) {
								break;
							}
						}
						fos.close();
						is.close();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**安装该文件 */
		private void installApk() {
			// Same folder and name the download thread wrote to.
			File apkfile = new File(mSavePath, "app.apk");
			if(!apkfile.exists()) {
				return;
			}
			// A file whose package or signature does not match is deleted rather than kept.
			if(!isSignedAsThisApp(apkfile)) {
				apkfile.delete();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Hands the file to the system package installer by MIME type.
			intent.setDataAndType(Uri.parse("file://"+apkfile.getPath()), "application/vnd.android.package-archive");
			// Needed because the intent could be started outside a normal task flow; here it is
			// launched from this activity's context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		/** 校验安装包的包名和签名是否与当前应用一致 */
		private boolean isSignedAsThisApp(File apk) {
			PackageManager pm = getPackageManager();
			// Returns null when the file cannot be parsed as a package, which counts as a
			// mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				// Arrays.equals needs the same signatures in the same order for the installed app
				// and the file.
				return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
			} catch (NameNotFoundException e) {
				return false;
			}
		}
	}
	
	/**
	 * 版本检测返回
	 */
	@Override
	public void response(JSONObject response) {
		try {
			// Compared as a string, like the city request, so a numeric "code" falls into the
			// error toast.
			if("200".equals(response.get("code"))) {
				JSONObject object = (JSONObject)response.get("body");
				// The dotted names are literal keys within "body".
				String version = object.getString("android.version");
				text_dialog_message.setText(object.getString("android.Remark"));
				// Any difference triggers the prompt, including an older version string.
				if(!version.equals(curVersion)) {
					text_dialogBack.setVisibility(View.VISIBLE);
					dialog_update.show();
				}
			} else {
				Toast.makeText(this, "服务器开小差了，请重试...", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 版本检测 返回 
	 */
	@Override
	public void errorResponse(VolleyError volleyError) {
	}
	
	/**
	 * 初始化dialog_update
	 */
	private void initDialog() {
		// Not cancelled by outside taps; only its two buttons, both routed to onClick(), close it.
		dialog_update = new Dialog(HomeActivity.this, R.style.NobackDialog);
		dialog_update.setCanceledOnTouchOutside(false);
		LayoutParams lp = dialog_update.getWindow().getAttributes();
		lp.gravity=Gravity.CENTER;
		Window window = dialog_update.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setAttributes(lp);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_findnewversion, null);
		btn_dialog_negative = (Button)contentView.findViewById(R.id.btn_dialog_negative);
		btn_dialog_positive = (Button)contentView.findViewById(R.id.btn_dialog_positive);
		text_dialog_message = (TextView)contentView.findViewById(R.id.text_dialog_message);
		dialog_update.setContentView(contentView);
		btn_dialog_negative.setOnClickListener(this);
		btn_dialog_positive.setOnClickListener(this);
		

		//设置dialog宽高
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		LayoutParams params = dialog_update.getWindow().getAttributes();  
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// For a 1080-pixel-wide screen this gives 720 by 540; both sides derive from the screen
		// width.
		params.width=(dm.widthPixels*2)/3;  
		params.height=(dm.widthPixels*1)/2;
		dialog_update.getWindow().setAttributes(params);  
		
		//设置dialog消失事件
		dialog_update.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				text_dialogBack.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 初始化 dialog_downLoad
	 */
	private void initDialog2() {
		/** 初始化下载进度显示界面 */
		dialog_downLoad = new Dialog(HomeActivity.this, R.style.NobackDialog);
		dialog_downLoad.setCanceledOnTouchOutside(false);
		//设置dialog位置
		LayoutParams lp = dialog_update.getWindow().getAttributes();
		// These parameters are read from dialog_update, so initDialog() must run before this
		// method.
		lp.gravity=Gravity.CENTER;
		Window window = dialog_downLoad.getWindow();
		//设置dialog动画
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setAttributes(lp);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_update_version, null);
		
		// The bar and label passed to UpdateManager and updated by its Handler.
		mProgress = (ProgressBar)contentView.findViewById(R.id.proFirst);
		showPro = (TextView)contentView.findViewById(R.id.showPro);
		dialog_downLoad.setContentView(contentView);
		//设置dialog宽高
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		LayoutParams params = dialog_downLoad.getWindow().getAttributes();  
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		params.width=(dm.widthPixels*2)/3;  
		params.height=(dm.widthPixels*1)/2;
		dialog_downLoad.getWindow().setAttributes(params);  

		//设置dialog消失事件
		dialog_downLoad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Mirrors the update dialog's listener, so the backdrop hides whichever dialog
				// closes.
				text_dialogBack.setVisibility(View.GONE);
			}
		});
	}
}
