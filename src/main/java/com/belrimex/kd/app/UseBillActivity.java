/*
 * Lists the user's vouchers fetched from the server and lets the user pick one to apply against a
 * payment amount passed in by the caller. onCreate reads the amount, starts the request and wires
 * the item click. When the response arrives, the list field is filled and showList binds it to the
 * ListView. Picking a voucher worth less than the amount returns it to the caller under the
 * "money" extra with result code 1, then closes the screen.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.BillInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UseBillActivity extends BaseActivity {
	private UserInfo userInfo;
	private ListView lv;
	private CommonAdapter commAdapter;
	private ArrayList<BillInfo> list;
	private int index = 0;
	/**
	 * Set once in initView from the "price" string extra; each tapped voucher is checked against
	 * it.
	 */
	private double price;// 需要付款的钱
	private String time = "有效期";
	/**
	 * Row backgrounds cycled by position; showList indexes this array modulo 5, matching its five
	 * entries.
	 */
	private int[] colors = new int[] { R.drawable.yhq_blue,
			R.drawable.yhq_green, R.drawable.yhq_red, R.drawable.yhq_orange,
			R.drawable.yhq_purple };
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usebill);
		initView();
		getData();
		setListener();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_usebill);
		setName("优惠券");
		setBack();
		titlebar_back.setOnClickListener(backClickListener);
		userInfo = LocalData.getInstance().getUserInfo();
		// The caller must pass "price" as a decimal string, e.g. "59.5" becomes 59.5.
		price = Double.parseDouble(getIntent().getStringExtra("price"));

	}

	private void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("111-->"
						+ ((price)
						- (Integer.parseInt(list.get(position).getVoucherMoney()))));
				// A voucher is accepted only when something is left to pay. With price 50, a
				// voucher of 50 gives 0 and is refused, while one of 20 gives 30 and is returned.
				// Voucher money is parsed as a whole number.
				if ((price)
						- (Integer.parseInt(list.get(position).getVoucherMoney())) <= 0) {
					CustomToast.show("不能使用");
				} else {
					// The launching intent is reused as the result data, so the caller gets back
					// its own extras plus the chosen voucher.
					intent = getIntent();
					intent.putExtra("money", list.get(position));
					UseBillActivity.this.setResult(1, intent);
					UseBillActivity.this.finish();
				}
			}
		});

	}

	public void showList() {
		commAdapter = new CommonAdapter<BillInfo>(this, list,
				R.layout.item_mybill) {

			@Override
			public void convert(ViewHolder helper, BillInfo item) {
				// Row 7 gets colors[7 % 5] = colors[2], so the five backgrounds repeat every five
				// rows.
				helper.setImageResource(R.id.iv_bill_use,
						colors[helper.getPosition() % 5]);
				helper.setText(R.id.tv_mybill_worktime, time
						+ item.getStartTime() + "~" + item.getEndTime());
				// Voucher money is shown as a whole amount with ".00" appended, e.g. 20 shows as
				// ￥20.00.
				helper.setText(R.id.tv_bill_yuan, "￥"
						+ item.getVoucherMoney() + ".00");
			}

		};
		lv.setAdapter(commAdapter);

	}

	public void getData() {
		getlDialog().show();
		HashMap<String, String> param = new HashMap<String, String>();
		// The request is authenticated by the stored user id and token; userInfo is set in
		// initView, which onCreate runs before this.
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		// Tells the JSON parser to build a DataResult that wraps a list of BillInfo.
		Type classtype = new TypeToken<DataResult<ArrayList<BillInfo>>>() {
		}.getType();
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.BILLNOTUSER, param, classtype,
				new ResponseListener<DataResult<ArrayList<BillInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String s = "";
						// The toast text falls back in layers. The HTTP status code is used first,
						// and any error message replaces it. A connection failure is recognised by
						// its message text, and a generic load error is shown if nothing else was
						// found.
						if (null != error && null != error.networkResponse) {
							s = error.networkResponse.statusCode + "错误！";
						}
						if (null != error && null != error.getMessage()) {
							if (error.getMessage()
									.contains("failed to connect")) {
								s = "网络无连接，请检查网络";
							} else {
								s = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (s.equals("")) {
							s = "加载错误！";
						}
						CustomToast.show(s);
					}

					@Override
					public void onResponse(DataResult<ArrayList<BillInfo>> response) {
						lDialog.cancel();
						if (null != response) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								// The list field is only set here, so item clicks depend on this
								// response having arrived with status OK.
								list = response.getData();
								showList();
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										UseBillActivity.this);
							} else {
								Toast.makeText(UseBillActivity.this,
										response.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

					}
				});

	}
}
