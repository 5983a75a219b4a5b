/*
 * Shows the signed-in user's cash vouchers in a list and switches between an unused and a used
 * view through two image tabs. A tab click clears the current rows, swaps the tab images, flips
 * the state field and calls getBillData. getBillData picks the endpoint from that state and posts
 * the user id and token. A successful reply goes to showList, which builds the adapter on the
 * first call and updates it afterwards. The adapter's row painting reads the same state field, so
 * state must be set before each fetch.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MybillActivity extends BaseActivity {
	private ImageView											iv_bill_wsy;
	private ImageView											iv_bill_ysy;
	private ListView											lv_bill;
	/**
	 * Five voucher backgrounds, cycled by row position in the unused view.
	 */
	private int[]												colors	= { R.drawable.wsyls, R.drawable.wsylvs, R.drawable.wsyhs, R.drawable.wsycs, R.drawable.wsyzs };

	private ArrayList<BillInfo>									list;

	private static final int									NOTUSE	= 0;
	private static final int									USED	= 1;
	/**
	 * Chooses both the endpoint in getBillData and the row background in convert; it starts on the
	 * unused tab.
	 */
	private int													state	= NOTUSE;
	private CommonAdapter										commAdapter;
	private int													count	= 0;
	private int													offset	= 0;

	/**
	 * Each tab acts only when the other tab is active, so clicking the current tab does nothing
	 * and does not refetch.
	 */
	View.OnClickListener										onClickListener	= new View.OnClickListener() {
																					public void onClick(View view) {
																						switch (view.getId()) {
																							case R.id.iv_bill_wsy :
																								System.out.println("gggg-->" + list + "<--");
																								if (state == USED) {
																									// Rows are emptied before the fetch so the old tab's
																									// vouchers do not stay on screen while the new
																									// request loads. A non-empty list only exists after
																									// showList has built commAdapter, so the adapter is
																									// never touched before it exists.
																									if (list != null && list.size() != 0) {
																										list.clear();
																										commAdapter.onDateChange(list);
																									}
																									iv_bill_wsy.setImageResource(R.drawable.wsy);
																									iv_bill_ysy.setImageResource(R.drawable.ysy1);
																									state = NOTUSE;
																									getBillData();
																								}
																								break;
																							case R.id.iv_bill_ysy :
																								if (state == NOTUSE) {
																									System.out.println("gggg-->" + (list != null ? list.size() : 0) + "<--");
																									if (list != null && list.size() != 0) {
																										list.clear();
																										commAdapter.onDateChange(list);
																									}
																									iv_bill_wsy.setImageResource(R.drawable.wsy1);
																									iv_bill_ysy.setImageResource(R.drawable.ysy);
																									state = USED;
																									getBillData();
																								}
																							default :
																								break;

																						}
																					};
																				};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybill);

		setView();
		// Runs before setListener, so the first request for unused vouchers is sent before the
		// tabs can be clicked.
		getBillData();
		setListener();
	}

	private void setView() {
		setName("我的现金券");
		setBack();
		iv_bill_wsy = (ImageView) findViewById(R.id.iv_bill_wsy);
		iv_bill_ysy = (ImageView) findViewById(R.id.iv_bill_ysy);
		lv_bill = (ListView) findViewById(R.id.lv_bill);
		list = new ArrayList<BillInfo>();
	}

	private void setListener() {
		iv_bill_wsy.setOnClickListener(onClickListener);
		iv_bill_ysy.setOnClickListener(onClickListener);
		lv_bill.setOnTouchListener(this);
		lv_bill.setLongClickable(true);
	}

	/**
	 * Posts user_id and token to the unused or used voucher endpoint chosen by state; the loading
	 * dialog stays up until one of the callbacks closes it.
	 */
	private void getBillData() {
		String net = BaseConstants.ADDNOTUSE;
		if (state == USED) {
			net = BaseConstants.ADDUSE;
		}
		System.out.println(state + "-->" + net);
		getlDialog().show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads the stored user; its id and token go into every request.
		UserInfo userInfo = LocalData.getInstance().getUserInfo();
		map.put("user_id", userInfo.getId());
		System.out.println(userInfo.getId() + "-->");
		map.put("token", userInfo.getToken());

		Type classtype = new TypeToken<DataResult<ArrayList<BillInfo>>>() {
		}.getType();

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(net, map, classtype, new ResponseListener<DataResult<ArrayList<BillInfo>>>() {

			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				String msg = "";
				// The message is built in steps: an HTTP status code first, then the error text
				// replaces it if there is one, where text containing "failed to connect" becomes a
				// no-network notice; if neither applies, a generic load-error text is used.
				if (error != null && error.networkResponse != null) {
					msg = error.networkResponse.statusCode + "错误！";
				}
				if (error != null && error.getMessage() != null) {
					if (error.getMessage().contains("failed to connect")) {
						msg = "网络无连接，请检查网络";
					} else {
						msg = " 原因：" + error.getMessage().toString().trim();
					}
				}
				if (msg.equals("")) {
					msg = "加载错误！";
				}
				CustomToast.show(msg);
			}

			@Override
			public void onResponse(DataResult<ArrayList<BillInfo>> response) {
				lDialog.cancel();
				if (response != null) {
					// Status 201 means the account was signed in elsewhere and sends the user to
					// log in again, while any other non-OK status only shows the server message; a
					// null response just closes the dialog.
					if (response.getStatus() == BaseConstants.StatusCode_OK) {
						showList(response.getData());
					} else if (response.getStatus() == 201) {
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(MybillActivity.this);
					} else {
						CustomToast.show(response.getMsg());
					}
				}

			}
		});

	}

	/**
	 * A null result only shows a toast saying there are no vouchers and leaves any earlier rows as
	 * they are.
	 */
	public void showList(ArrayList<BillInfo> result) {
		if (result == null) {
			CustomToast.show("没有现金券，请按左上角箭头返回");
		} else if (commAdapter == null) {
			// On the first call the result list becomes the adapter's data, and convert reads
			// state each time a row is painted.
			list = result;
			commAdapter = new CommonAdapter<BillInfo>(this, list, R.layout.item_mybill) {
				@Override
				public void convert(ViewHolder helper, BillInfo item) {
					int color = R.drawable.yhq_blue;
					// Unused rows cycle through colors by position, so position 7 gives colors[7 %
					// 5] = colors[2]; used rows all get one fixed image.
					if (state == NOTUSE)
						color = colors[helper.getPosition() % 5];
					else if (state == USED)
						color = R.drawable.jysy;
					System.out.println("color-->" + color);
					helper.setImageResource(R.id.iv_bill_use, color);
					// The amount gets a yuan sign and a fixed ".00", so an amount of 20 is shown
					// as ¥20.00.
					helper.setText(R.id.tv_bill_yuan, "¥" + item.getVoucherMoney() + ".00");
					helper.setText(R.id.tv_mybill_worktime, "有效期" + item.getStartTime() + "~" + item.getEndTime());
				}
			};
			lv_bill.setAdapter(commAdapter);
		} else {//加载更多
			// After a tab switch the list has just been cleared, so the new rows are copied into
			// it; if it still holds rows, the field is replaced by the result instead. Either way
			// the adapter then receives the current list.
			if (list != null && list.size() == 0) {
				for (int i = 0; i < result.size(); i++) {
					list.add(result.get(i));
				}
			} else {
				list = result;
			}
			commAdapter.onDateChange(list);
		}
	}

}
