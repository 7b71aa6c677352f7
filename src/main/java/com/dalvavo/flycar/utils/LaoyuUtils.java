/*
 * Static helpers for writing a bitmap as JPEG to fixed sdcard paths, checking tag or alias text
 * with a regex, testing connectivity and building a popup list from a string-array resource.
 * initData produces the maps keyed "key" that initPopupwindow's SimpleAdapter binds and its click
 * handler reads back, so both must use that key.
 */
package com.dalvavo.flycar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalvavo.flycar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaoyuUtils {

	/**
	 * 方法描述：保存裁剪的图片
	 * 
	 * 完整路径和名字
	 * */
	public static void saveCroppedImage(Bitmap bmp) {
		// mkdir creates only this one folder; if /sdcard itself is absent, createNewFile below
		// throws and the catch handles it.
		File file = new File("/sdcard/laoyugouche");
		if (!file.exists())
			file.mkdir();
		file = new File("/sdcard/temp.jpg".trim());
		String fileName = file.getName();
		fileName.substring(fileName.lastIndexOf("."));
		// The output is Constants.USER_LOGO; FileOutputStream truncates any existing file there,
		// so each call replaces the previous image.
		String newFilePath = Constants.USER_LOGO;
		file = new File(newFilePath);
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 50 on the 0 to 100 scale trades detail for size; on IOException the partly
			// written file is deleted.
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
	
	/**
	 * 方法描述：保存裁剪的图片
	 * 
	 * 完整路径和名字
	 * */
	public static void saveCroppedImage2(Bitmap bmp) {
		File file = new File("/sdcard/laoyugouche");
		if (!file.exists())
			file.mkdir();
		// Fixed destination, replaced on every call.
		String newFilePath = "/sdcard/laoyugouche/lead.png";
		file = new File(newFilePath);
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isValidTagAndAlias(String s) {
		// Accepts CJK ideographs U+4E00 to U+9FA5, digits, ASCII letters, underscore and hyphen;
		// {0,} lets "" return true, while "a b" fails on the space.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	public static boolean isConnected(Context mContext) {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/**
	 * 功能描述：初始化popupwindow
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            内容
	 * 
	 * */
	public static PopupWindow initPopupwindow(final Context context,
			final List<Map<String, String>> list) {
		// Inflated without a parent, so sizing comes from the PopupWindow dimensions given below.
		View layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.task_detail, null);// 取得view
		ListView listView = (ListView) layout.findViewById(R.id.listView);// 取得listview控件
		// 设置宽高
		final PopupWindow cityPopupWindow = new PopupWindow(layout,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		cityPopupWindow.setFocusable(true);
		// 绑定数据适配器
		SimpleAdapter adapter = new SimpleAdapter(context, list,
				R.layout.list_item_popupwindow, new String[] { "key" },
				new int[] { R.id.tv_list_item });
		listView.setAdapter(adapter);
		// 设置监听器
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into list, so list must match what the adapter was
				// given; the toast shows that entry's "key" value.
				String town = list.get(position).get("key");// 通过索引找到城镇
				Toast.makeText(context, town, Toast.LENGTH_SHORT).show();
			}
		});
		listView.measure(0, 0);// 计算大小
		// The background is set alongside setOutsideTouchable because on older Android versions
		// outside touches dismiss the popup only when a background drawable exists.
		cityPopupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.bg_rect_white_conner));
		// 设置为点击其他地方自动消失
		cityPopupWindow.setOutsideTouchable(true);

		return cityPopupWindow;
	}

	/**
	 * 功能描述：初始化数据
	 * 
	 * @param context
	 * @param list
	 * @param id
	 * @param size
	 * @return
	 */
	public static List<Map<String, String>> initData(Context context,
			List<Map<String, String>> list, int id, int size) {

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		// 车系
		String[] totalType = new String[size];

		// 添加数据
		String[] value = context.getResources().getStringArray(id);
		// Result length follows the string-array resource: a three-entry array gives three maps,
		// each holding one entry under "key".
		for (int i = 0; i < value.length; i++) {
			Map<String, String> map = new HashMap<String, String>();

			map.put("key", value[i]);
			result.add(map);
		}

		return result;
	}
}
