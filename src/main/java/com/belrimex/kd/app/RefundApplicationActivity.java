/*
 * Lets the user request a refund for an order: it loads refund reasons from the server, shows them
 * in a list, and posts the chosen reason, free-text note and amount. The order id and an isStop
 * flag arrive as intent extras; isStop decides whether the amount field is shown and whether it
 * must be filled in. onCreate loads the user's token before any request, because both requests
 * send it. A tap on a list row stores the reason in type. The submit button checks the input,
 * calls submitRefund and stays disabled until a server reply or error re-enables it.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.ListViewForScrollView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请退单页面
 */
public class RefundApplicationActivity extends BaseActivity{

	private UserInfo userInfo;
	
	private Button btn_refund_next;
	private EditText et_refund_reason;
	private EditText et_refund_money;
	private LinearLayout ll_refund_reason;
	private ListViewForScrollView lv;
	
	/**
	 * Reason strings from the server; the adapter shows them and item clicks read from them by
	 * position, so they must stay in step.
	 */
	private ArrayList<String> list;
	private CommonAdapter<String> commAdapter;
	
	/**
	 * Stays empty until a reason row is tapped; the submit handler refuses to send while it is
	 * empty.
	 */
	private String type = "";
	/**
	 * Read from the "isStop" extra, defaulting to 0: 2 hides the amount and sends "0", 1 makes the
	 * amount required, and any other value sends whatever was typed.
	 */
	private int isStop = 0;
	private String money = "0";
	private String reason = "";
	/**
	 * userInfo is assigned after setView but before getReasonList, which reads its token.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_application);
		setView();
		setListener();
		userInfo = LocalData.getInstance().getUserInfo();
		getReasonList();
	}

	
	private void setView(){
		setName("申请退单");
		setBack();
		btn_refund_next = (Button)findViewById(R.id.btn_refund_next);
		et_refund_reason = (EditText)findViewById(R.id.et_refund_reason);
		et_refund_money = (EditText)findViewById(R.id.et_refund_money);
		ll_refund_reason = (LinearLayout)findViewById(R.id.ll_refund_reason);
		lv = (ListViewForScrollView)findViewById(R.id.lv_refund_reason);
		list = new ArrayList<>();
		isStop = getIntent().getIntExtra("isStop", 0);
		if (isStop == 2) {
			findViewById(R.id.ll_refund_money).setVisibility(View.GONE);
			findViewById(R.id.tv_refund_line1).setVisibility(View.GONE);
			findViewById(R.id.tv_refund_line2).setVisibility(View.GONE);
			findViewById(R.id.et_refund_money).setVisibility(View.GONE);
		}else if(isStop == 0){
			Log.d("RefundApplicationActivity", "isStop-->" + isStop);
		}
	}
	
	private void setListener(){
		btn_refund_next.setOnClickListener(onClickListener);
		lv.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * 取得退单原因列表
	 */
	private void getReasonList() {
		// The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
		// response into a list of strings.
		Type classtype = new TypeToken<DataResult<ArrayList<String>>>(){}.getType();
		Map<String, String> param = new HashMap<>();
		param.put("token", userInfo.getToken());
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(
				BaseConstants.REFUND_LIST, param, classtype, new ResponseListener<DataResult<ArrayList<String>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each later check overwrites msg: a 404 that also carries message "x"
						// shows " 原因：x", and only when neither is present does the generic text
						// appear.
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
					public void onResponse(DataResult<ArrayList<String>> response) {
						if (response != null) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								// list is assigned before showList, so on the first call the
								// adapter is built over this same list object.
								list = response.getData();
								showList(response.getData());
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(RefundApplicationActivity.this);
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}
	
	/**
	 * 显示可退单的原因列表
	 */
	public void showList(ArrayList<String> result){
		// The first call wraps list in a new adapter. Later calls either copy result into an empty
		// list or replace list with result, then hand it to the adapter.
		if (commAdapter == null) {
			commAdapter = new CommonAdapter<String>(this,list,R.layout.item_refund_reason) {
				
				@Override
				public void convert(ViewHolder helper, String item) {
					helper.setText(R.id.cb_refund_reason, item);
				}
			};
			lv.setAdapter(commAdapter);
		} else {
			if (list!=null&&list.size()==0) {
				for (int i = 0; i < result.size(); i++) {
					list.add(result.get(i));
				} 
			}else{
				list = result;
			}
			commAdapter.onDateChange(list);
		}
	}
	
	/**
	 * 提交退单申请
	 */
	private void submitRefund(){
		// The reply body's data is not read, so a raw DataResult type is enough.
		Type classtype = new TypeToken<DataResult>(){}.getType();
		Map<String, String> param = new HashMap<>();
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		param.put("order_id", getIntent().getStringExtra("orderId"));
		param.put("type", type);
		// A blank reason is left out of the request, while money is always sent.
		if (!reason.equals("")) {
			param.put("reason", reason);
		}
		param.put("money", money);
		for (Map.Entry<String, String> index : param.entrySet()) {
			// the session token is kept out of the log
			if (!"token".equals(index.getKey())) {
				Log.d("RefundApplicationActivity--submitRefund", index.getKey()+"-->"+index.getValue());
			}
		}
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(
				BaseConstants.REFUND_ADD, param, classtype, new ResponseListener<DataResult>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Re-enabled in both callbacks, which undoes the disable done before the
						// request.
						btn_refund_next.setClickable(true);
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
					public void onResponse(DataResult response) {
						btn_refund_next.setClickable(true);
						if (response != null) {
							// OK and 222 both open the success screen, 201 forces a new login, 221
							// calls finish with 3, and any other status shows the server's
							// message.
							switch (response.getStatus()) {
							case BaseConstants.StatusCode_OK:
							case 222:
								Intent intent = new Intent(RefundApplicationActivity.this,RefundAppSussessActivity.class);
								startActivity(intent);
								break;
							case 201:
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(RefundApplicationActivity.this);
								break;
							case 221:
								BaseApplication.getInstance().finish(3);
								break;
							default:
								CustomToast.show(response.getMsg());
								break;
							}
						}
					}
				});
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_refund_next:
				// Disabled at once to block double taps; every path that does not reach
				// submitRefund re-enables it before returning.
				btn_refund_next.setClickable(false);
				if (type.equals("")) {
					btn_refund_next.setClickable(true);
					CustomToast.show("请填入退款类型");
				}else{
					money = et_refund_money.getText().toString().trim();
					if(isStop == 1){
						if (money.equals("")) {
							btn_refund_next.setClickable(true);
							CustomToast.show("请输入退款金额");
							// break leaves the switch before submitRefund, so an empty amount
							// sends nothing.
							break;
						}
					}else if(isStop == 2){
						money = "0";
					}
					reason = et_refund_reason.getText().toString().trim();
					submitRefund();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes list directly, so the selection always names the string shown in
			// that row.
			type = list.get(position);
		}

	};
}
