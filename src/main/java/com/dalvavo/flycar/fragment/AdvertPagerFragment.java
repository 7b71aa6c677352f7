/*
 * Shows a fixed advert page: the fragment only inflates fragment_advertpager and returns it,
 * holding no state and handling no input.
 */
package com.dalvavo.flycar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavo.flycar.R;

public class AdvertPagerFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advertpager, null);
		return view;
	}
}
