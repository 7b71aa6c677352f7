package com.dalvavo.flycar.utils;

import android.graphics.Bitmap;
import android.os.Environment;

public class SDCardUtils {
	
	/** 
	  * 方法描述：SD卡是否存在判断 
	  *  
	  * @return 如果存在，则返回true，否则，返回false 
	  */   
	public static boolean isExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/** 
	  * @方法描述：检查能否将图片存储到本地SD卡（目前只判断SD卡是否存在）
	  *  
	  * @param photoName 
	  *            图片的名称 
	  * @param bitPhoto 
	  *            图片的数据
	  */  
	public static boolean saveImage(String photoName,byte[] bitPhoto){
		
		return isExist();
	}
	/** 
	  * @方法描述：从SD卡中读取图片（目前总是返回null）
	  *  
	  * @param photoName 
	  *            图片的名称 
	  */
	public static Bitmap readImage(String photoName)
	{
		
		return null;
	}
}
