/*
 * Base fragment that gives subclasses a loading dialog, created in onCreate and null before it,
 * and an OSS service they set up on demand.
 */
package com.belrimex.kd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.belrimex.ui.LoadingDialog;

/**
 * Fragment基础类
 */
public class BaseFragment extends Fragment {
	protected LoadingDialog lDialog;
	protected OSSService ossService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lDialog = new LoadingDialog(getActivity());
	}

	public LoadingDialog getlDialog() {
		return lDialog;
	}

	public void initializeOSS() {
		// Needs the fragment attached, since getActivity returns null otherwise; until this runs,
		// ossService stays null.
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(getActivity().getApplicationContext());
	}
}
