/*
 * Shows a repair request and, for a new one, publishes it. getData picks one of three modes from
 * the intent. With "repair_id", an existing request loads from NEEDDETAIL and is shown with its
 * fees and no submit button. With "applianceinfo", a logged-in user's prepared appliance is sent
 * in one step. Otherwise guest data comes from extras. For a guest, submit first makes sure the
 * user is logged in, then runs a chain of posts: add address, list addresses, add appliance, send.
 * Each step starts from next() only after the previous one succeeds.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.ApplianceInfo;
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
import java.util.Map;

/**
 * 确认维修单 / 查看需求详情
 */
public class RepairOrderConfirmActivity extends BaseActivity {
	/**
	 * Step ids that post carries through to next, which uses them to decide what happens after
	 * each successful reply.
	 */
	private static final int DETAIL = 0, ADDR = 1, ADRSLIST = 2, ADDAPP = 3, SEND = 4;
	private TextView tv_app, tv_brand, tv_address, tv_breaks, tv_time;
	private Button btn_submit;
	/**
	 * Read in getData and read again after login returns, because login replaces the user held in
	 * LocalData.
	 */
	private UserInfo userInfo;
	private ApplianceInfo info;// 已登录用户的预览
	private HashMap<String, String> fmap;// 游客的电器参数
	/**
	 * Set from the ApplianceInfo or from guest extras; send posts these same values in both paths.
	 */
	private String breaks, repairTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairorder_confirm);
		setView();
		getData();
		btn_submit.setOnClickListener(onClickListener);
	}

	private void setView() {
		setName(getIntent().getStringExtra("title"));
		setBack();
		tv_app = (TextView) findViewById(R.id.tv_repordconfirm_app);
		tv_brand = (TextView) findViewById(R.id.tv_repordconfirm_brand);
		tv_address = (TextView) findViewById(R.id.tv_repordconfirm_address);
		tv_breaks = (TextView) findViewById(R.id.tv_repordconfirm_breaks);
		tv_time = (TextView) findViewById(R.id.tv_repordconfirm_time);
		btn_submit = (Button) findViewById(R.id.btn_repordconfirm_submit);
	}

	private void getData() {
		userInfo = LocalData.getInstance().getUserInfo();
		Intent intent = getIntent();
		// Each fee extra is shown as passed in, followed by 元.
		if (intent.hasExtra("repair_id")) {// 查看详情，带价格
			btn_submit.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_repordconfirm_check)).setText("检测费：" + intent.getStringExtra("check") + "元");
			((TextView) findViewById(R.id.tv_repordconfirm_repair)).setText("维修费：" + intent.getStringExtra("repiar") + "元");
			((TextView) findViewById(R.id.tv_repordconfirm_hardware)).setText("配件费：" + intent.getStringExtra("hardware") + "元");
			Map<String, String> param = new HashMap<String, String>();
			param.put("repair_id", intent.getStringExtra("repair_id"));
			post(DETAIL, BaseConstants.NEEDDETAIL, param, new TypeToken<DataResult<ApplianceInfo>>() {
			}.getType());
		} else if (intent.hasExtra("applianceinfo")) {
			info = (ApplianceInfo) intent.getSerializableExtra("applianceinfo");
			show(info);
		} else {// 游客
			breaks = intent.getStringExtra("breaks");
			repairTime = intent.getStringExtra("repair_time");
			// The guest address map must hold the district, address and street keys; they are
			// joined with no separator.
			Map<String, String> adrs = (Map<String, String>) intent.getSerializableExtra("address");
			tv_app.setText("电器：" + intent.getStringExtra("appCName"));
			tv_brand.setText("品牌：" + intent.getStringExtra("appSName"));
			tv_address.setText("地址：" + adrs.get("district") + adrs.get("address") + adrs.get("street"));
			tv_breaks.setText("故障：" + breaks);
			tv_time.setText("预约时间：" + repairTime);
		}
	}

	private void show(ApplianceInfo a) {
		breaks = a.getBreaks();
		repairTime = a.getRepairTime();
		tv_app.setText("电器：" + a.getAppName());
		tv_brand.setText("品牌：" + a.getBrandName());
		tv_address.setText("地址：" + a.getApplianceAddress());
		tv_breaks.setText("故障：" + breaks);
		tv_time.setText("预约时间：" + repairTime);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_repordconfirm_submit:
				if (info != null) {
					send(info.getAppId(), info.getApplianceId());
				} else if (userInfo.getToken() == null || userInfo.getToken().equals("")) {
					Intent i = new Intent(RepairOrderConfirmActivity.this, LoginActivity.class);
					i.putExtra("action", "addApp");
					startActivityForResult(i, 10);
				} else {
					goToAnther();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored. Only a non-empty token on return starts the guest chain, so
		// backing out of login does nothing.
		userInfo = LocalData.getInstance().getUserInfo();
		if (requestCode == 10 && userInfo.getToken() != null && !userInfo.getToken().equals("")) {
			goToAnther();
		}
	}

	// 游客登录后：加入地址，添加电器，再发布需求
	private void goToAnther() {
		// fmap holds the guest's appliance parameters; the ADRSLIST step adds address_id to it
		// before ADDAPP posts it.
		fmap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		post(ADDR, BaseConstants.ADDADRS_URL,
				new HashMap<String, String>((Map<String, String>) getIntent().getSerializableExtra("address")),
				new TypeToken<DataResult>() {
				}.getType());
	}

	private void send(String appId, String uappId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("app_id", appId);
		param.put("uapp_id", uappId);
		param.put("breaks", breaks);
		param.put("repair_time", repairTime);
		post(SEND, BaseConstants.TRUESEND, param, new TypeToken<DataResult>() {
		}.getType());
	}

	/**
	 * Runs only for a status-OK reply; the runtime type of data is the one given by the TypeToken
	 * that post used for that step.
	 */
	private void next(int step, Object data) {
		switch (step) {
		case DETAIL:
			show((ApplianceInfo) data);
			break;
		case ADDR:
			post(ADRSLIST, BaseConstants.ADRSLIST_URL, new HashMap<String, String>(),
					new TypeToken<DataResult<ArrayList<AddressInfo>>>() {
					}.getType());
			break;
		case ADRSLIST:
			ArrayList<AddressInfo> list = (ArrayList<AddressInfo>) data;
			// 使用最新加入的地址
			fmap.put("address_id", list.get(list.size() - 1).getId());
			post(ADDAPP, BaseConstants.ADDAPP, fmap, new TypeToken<DataResult<BillInfo>>() {
			}.getType());
			break;
		case ADDAPP:
			// The ids returned by ADDAPP fill the same roles that info's app id and appliance id
			// fill for a logged-in user.
			send(((BillInfo) data).getAppId(), ((BillInfo) data).getUappId());
			break;
		case SEND:
			CustomToast.show("需求发布成功");
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("action", 10);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void post(final int step, String url, Map<String, String> param, Type type) {
		getlDialog().show();
		// Submit stays disabled while a request runs so repeat taps cannot start a second chain.
		// Each callback enables it again, and the next step's post disables it once more.
		btn_submit.setClickable(false);
		// Writes into the caller's map, so fmap and the address map also carry the credentials.
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(url, param, type, new ResponseListener<DataResult<Object>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				btn_submit.setClickable(true);
				String msg = "";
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
			public void onResponse(DataResult<Object> response) {
				lDialog.cancel();
				btn_submit.setClickable(true);
				// A reply that arrives after the screen began finishing is dropped.
				if (response != null && !isFinishing()) {
					if (response.getStatus() == BaseConstants.StatusCode_OK) {
						next(step, response.getData());
					} else if (response.getStatus() == 201) {
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(RepairOrderConfirmActivity.this);
					} else {
						CustomToast.show(response.getMsg());
					}
				}
			}
		});
	}
}
