/*
 * Shows one repair request read from NEEDDETAIL, chosen by the host activity's "repair_id" extra
 * and sent with the logged-in user's id and token. A status-OK reply fills six labelled TextViews.
 * Status 201 shows a logged-in-elsewhere toast and starts a new login, and any other status shows
 * the server's message.
 */
package com.belrimex.kd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.R;
import com.belrimex.kd.bean.ApplianceInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 需求详情
 */
public class NeedDetailFragment extends BaseFragment {
	/**
	 * Kept as a field so setText can reach the views when the reply arrives after onCreateView has
	 * returned.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_needdetail, null);
		getData();
		return view;
	}

	private void getData() {
		getlDialog().show();
		UserInfo userInfo = LocalData.getInstance().getUserInfo();
		Type classtype = new TypeToken<DataResult<ApplianceInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("repair_id", getActivity().getIntent().getStringExtra("repair_id"));
		VolleyUtil.initialize(getActivity());
		VolleyUtil.postObjectApi(BaseConstants.NEEDDETAIL, param, classtype,
				new ResponseListener<DataResult<ApplianceInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								msg = "网络无连接，请检查网络";
							} else {
								msg = " 原因：" + error.getMessage().trim();
							}
						}
						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult<ApplianceInfo> response) {
						lDialog.cancel();
						// Skips all UI work if the fragment was detached before the reply arrived.
						if (response != null && getActivity() != null) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								ApplianceInfo a = response.getData();
								setText(R.id.tv_needdt_app, "电器：" + a.getAppName());
								setText(R.id.tv_needdt_brand, "品牌：" + a.getBrandName());
								setText(R.id.tv_needdt_address, "地址：" + a.getApplianceAddress());
								setText(R.id.tv_needdt_breaks, "故障：" + a.getBreaks());
								setText(R.id.tv_needdt_time, "预约时间：" + a.getRepairTime());
								setText(R.id.tv_needdt_created, "发布时间：" + a.getCreatedAt());
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(getActivity());
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}

	/**
	 * Each id must be a TextView inside the fragment_needdetail layout.
	 */
	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}
}
