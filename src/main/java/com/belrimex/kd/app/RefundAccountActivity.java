/*
 * Collects a refund account and real name and posts them with the order id, type, optional reason
 * and amount that the launching Intent supplies. The submit button is made unclickable while
 * validating and while the request is pending, and is re-enabled on each validation failure and in
 * both network callbacks. A successful reply opens RefundAppSussessActivity, and status 201 sends
 * the user to log in again.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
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
 * @ClassName:RefundAccountActivity
 * @Description:退款账号
 *
 */
public class RefundAccountActivity extends BaseActivity {
	private EditText et_refund_account;
	private EditText et_refund_name;
	private Button btn_refund_submit;
	private String zfb_account;
	private String zfb_realname;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundaccount);
		setView();
		
	}
	
	private void setView() {
		setName("退款账号");
		setBack();
		
		et_refund_account = (EditText) findViewById(R.id.et_refund_account);
		et_refund_name = (EditText) findViewById(R.id.et_refund_name);
	    btn_refund_submit = (Button) findViewById(R.id.btn_refund_submit);
	    userInfo = LocalData.getInstance().getUserInfo();
	    btn_refund_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refundSubmit();
				
			}
		});
	}
	
	/**
	 * Disabling first stops repeated taps from sending duplicate requests while this one is
	 * pending.
	 */
	public void refundSubmit() {
		btn_refund_submit.setClickable(false);
		// Both inputs are trimmed, so whitespace-only input counts as empty and is rejected below.
		zfb_account = et_refund_account.getText().toString().trim();
		zfb_realname = et_refund_name.getText().toString().trim();
		// The caller must supply the reason extra, since it is compared with an empty string
		// below; an empty reason is left out of the parameters.
		String reason = getIntent().getStringExtra("reason");
		if(zfb_account.equals("")) {
			CustomToast.show("请输入你的账户");
			btn_refund_submit.setClickable(true);
			return;
		}
		if (zfb_realname.equals("")) {
			CustomToast.show("请输入你的真实姓名");
			btn_refund_submit.setClickable(true);
			return;
		}
		
		// Raw DataResult type: only the status and message of the reply are read.
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		// orderId, type and money are passed through from the launching Intent unchanged.
		param.put("order_id", getIntent().getStringExtra("orderId"));
		param.put("type", getIntent().getStringExtra("type"));
		if (!reason.equals("")) {
			param.put("reason", getIntent().getStringExtra("reason"));
		}
		param.put("money", getIntent().getStringExtra("money"));
		param.put("zfb_account", zfb_account);
		param.put("zfb_realname", zfb_realname);
		// Logs each request parameter for debugging, except the token.
		for (Map.Entry<String, String> entry : param.entrySet()) {
			// 不输出登录令牌
			if (!"token".equals(entry.getKey())) {
				Log.d("RefundAccountActivity--refundSubmit", entry.getKey() + "-->"+ entry.getValue());
			}
		}
		
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.REFUND_ADD, param, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						btn_refund_submit.setClickable(true);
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
						// Re-enabled before the status is checked, so the user can retry after any
						// reply.
						btn_refund_submit.setClickable(true);
						if(response != null) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								Intent intent = new Intent(RefundAccountActivity.this,RefundAppSussessActivity.class);
								startActivity(intent);
							}else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(RefundAccountActivity.this);
							}else {
								CustomToast.show(response.getMsg());
							}
							
						}
						
					}
				});
	}
}
