/*
 * Lists services for the repair named by the host activity's "repair_id" extra, fetched from
 * FILTER with a sort code. The reply comes grouped by merchant, and onResponse flattens it into
 * the single list the adapter shows. The sort button opens SortPopupActivity with the current
 * code, and a result of 1 to 6 becomes the new sort and reloads the list. Tapping a row opens
 * ProductDetailActivity for that service.
 */
package com.belrimex.kd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.ProductDetailActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.app.SortPopupActivity;
import com.belrimex.kd.bean.FilterServiceInfo;
import com.belrimex.kd.bean.FilterServiceInfo.FilterServiceDetail;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择养护服务
 */
public class ChoiseServiceFragment extends BaseFragment {
	private ListView lv_choise_service;
	private CommonAdapter<FilterServiceDetail> adapter;
	/**
	 * The same list object is handed to the adapter; each load clears and refills it.
	 */
	private ArrayList<FilterServiceDetail> list = new ArrayList<FilterServiceDetail>();
	private String repairId;
	/**
	 * The sort code sent to the server. It starts at 2 and changes only to a code from 1 to 6
	 * returned by the popup.
	 */
	private int sortType = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choiseservice, null);
		repairId = getActivity().getIntent().getStringExtra("repair_id");
		lv_choise_service = (ListView) view.findViewById(R.id.lv_choise_service);
		adapter = new CommonAdapter<FilterServiceDetail>(getActivity(), list, R.layout.item_choiseservice) {
			@Override
			public void convert(ViewHolder helper, FilterServiceDetail item) {
				helper.setText(R.id.tv_choise_title, item.getTitle());
				helper.setText(R.id.tv_choise_merchant, item.getMerchantName());
				helper.setText(R.id.tv_choise_price, "单价：" + item.getSinglePrice() + "元");
			}
		};
		lv_choise_service.setAdapter(adapter);
		lv_choise_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				// position indexes list directly because the adapter shows list in the same order.
				intent.putExtra("protect_id", list.get(position).getProtectId());
				intent.putExtra("repair_id", repairId);
				intent.putExtra("pic", list.get(position).getPic());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.btn_choise_sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SortPopupActivity.class);
				intent.putExtra("sortType", sortType);
				// Started from the fragment, so the result reaches this fragment's
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		getData();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code, including a cancel (0), keeps the current sort and skips the reload.
		if (requestCode == 1 && resultCode >= 1 && resultCode <= 6) {
			sortType = resultCode;
			getData();
		}
	}

	private void getData() {
		getlDialog().show();
		UserInfo userInfo = LocalData.getInstance().getUserInfo();
		Type classtype = new TypeToken<DataResult<ArrayList<FilterServiceInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("repair_id", repairId);
		// Sent as text, so a sort of 3 becomes "3".
		param.put("sort", "" + sortType);
		VolleyUtil.initialize(getActivity());
		VolleyUtil.postObjectApi(BaseConstants.FILTER, param, classtype,
				new ResponseListener<DataResult<ArrayList<FilterServiceInfo>>>() {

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
					public void onResponse(DataResult<ArrayList<FilterServiceInfo>> response) {
						lDialog.cancel();
						// getActivity is null when the fragment was detached before the reply
						// arrived; nothing is touched in that case.
						if (response != null && getActivity() != null) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								// Clearing first makes a re-sort replace the rows instead of
								// appending to them.
								list.clear();
								for (FilterServiceInfo info : response.getData()) {
									for (FilterServiceDetail d : info.getInfo()) {
										// A detail with no merchant name of its own takes its
										// group's. Groups of 3 and 1 details give 4 rows.
										if (d.getMerchantName() == null) {
											d.setMerchantName(info.getMerchantName());
										}
										list.add(d);
									}
								}
								adapter.onDateChange(list);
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
}
