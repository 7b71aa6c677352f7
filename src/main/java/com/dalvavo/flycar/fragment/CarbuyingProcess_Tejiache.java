package com.dalvavo.flycar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavo.flycar.R;

/**
 * The buying process of a 特价车 car, a static page.
 */
public class CarbuyingProcess_Tejiache extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_carbuyingprocess_tejiache, container, false);
	}
}
