package com.dalvavo.flycar.customview;

import android.app.Dialog;
import android.content.Context;

import com.dalvavo.flycar.R;

/**
 * The loading dialog shown while a screen waits for the server.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
	}
}
