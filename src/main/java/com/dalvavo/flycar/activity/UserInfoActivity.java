/*
 * Shows and edits the user's avatar, nickname and phone number. Tapping the avatar opens a reused
 * dialog. A camera shot or an album pick comes back to onActivityResult, which sends it to crop,
 * and the crop result is saved and shown. Nickname and phone changes go to their own screens and
 * come back as extras that update the labels. Each result is matched by the request codes declared
 * below.
 */
package com.dalvavo.flycar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavo.flycar.R;
import com.dalvavo.flycar.bean.UserInfo;
import com.dalvavo.flycar.utils.Constants;
import com.dalvavo.flycar.utils.LaoyuUtils;

import java.io.File;

/**
 * 个人信息: the avatar (taken or picked, cropped and kept at Constants.USER_LOGO), the nickname and
 * the phone number. It answers 112.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; they must stay distinct, because onActivityResult
	 * tells the flows apart only by these codes.
	 */
	private static final int TAKE_PIC = 1, FROM_ALBUM = 2, CROP = 3, NICKNAME = 4, PHONE = 5;
	private ImageView imageView_userLogo;
	private TextView btn_nickName;
	private TextView btn_phoneNumber;
	private Dialog picDialog;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		imageView_userLogo = (ImageView) findViewById(R.id.imageView_userLogo);
		btn_nickName = (TextView) findViewById(R.id.btn_nickName);
		btn_phoneNumber = (TextView) findViewById(R.id.btn_phoneNumber);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.relative_userLogo).setOnClickListener(this);
		findViewById(R.id.relative_userNickname).setOnClickListener(this);
		findViewById(R.id.relative_phoneNumber).setOnClickListener(this);

		UserInfo userInfo = UserInfo.getInstance();
		btn_nickName.setText(userInfo.getNickname());
		btn_phoneNumber.setText(userInfo.getMobilePhone());
		// The saved avatar file is shown only when it exists; otherwise the layout's own image
		// stays.
		if (new File(Constants.USER_LOGO).exists()) {
			imageView_userLogo.setImageBitmap(BitmapFactory.decodeFile(Constants.USER_LOGO));
		}

		// Built once here and then shown or dismissed on each tap; its three buttons share this
		// activity's onClick.
		picDialog = new Dialog(this, R.style.theme_common_dialog);
		picDialog.setContentView(R.layout.dialog_takepic);
		picDialog.findViewById(R.id.btn_takePic).setOnClickListener(this);
		picDialog.findViewById(R.id.btn_fromAlbum).setOnClickListener(this);
		picDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Result 112 is sent with no data on every exit through back, including btn_back.
		setResult(112);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.relative_userLogo:
			picDialog.show();
			break;
		case R.id.btn_takePic:
			picDialog.dismiss();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo to this fixed path, and the TAKE_PIC branch of
			// onActivityResult reads the same path again instead of taking it from the returned
			// intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/temp.jpg")));
			startActivityForResult(camera, TAKE_PIC);
			break;
		case R.id.btn_fromAlbum:
			picDialog.dismiss();
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setType("image/*");
			startActivityForResult(album, FROM_ALBUM);
			break;
		case R.id.btn_cancel:
			picDialog.dismiss();
			break;
		case R.id.relative_userNickname:
			startActivityForResult(new Intent(this, ModifyNickname.class), NICKNAME);
			break;
		case R.id.relative_phoneNumber:
			startActivityForResult(new Intent(this, ModifyPhonenumber.class), PHONE);
			break;
		default:
			break;
		}
	}

	/** Crops a picture to a square of 200 pixels, answered as a bitmap. */
	private void crop(Uri uri) {
		// return-data asks the cropper to put the bitmap in the "data" extra, which the CROP
		// branch of onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album, crop or edit screen returns here without changing anything.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TAKE_PIC) {
			crop(Uri.fromFile(new File("/sdcard/temp.jpg")));
		} else if (requestCode == FROM_ALBUM && data != null) {
			crop(data.getData());
		} else if (requestCode == CROP && data != null) {
			// A null bitmap leaves both the saved file and the shown image as they were.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				LaoyuUtils.saveCroppedImage(bitmap);
				imageView_userLogo.setImageBitmap(bitmap);
			}
		} else if (requestCode == NICKNAME && data != null) {
			// The extra names must match what the edit screens put in their result; a missing
			// extra sets the label to empty text.
			btn_nickName.setText(data.getStringExtra("back_nickName"));
		} else if (requestCode == PHONE && data != null) {
			btn_phoneNumber.setText(data.getStringExtra("back_phone"));
		}
	}
}
