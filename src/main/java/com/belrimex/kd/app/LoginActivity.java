/*
 * Logs in with a phone number and an SMS code. The code button checks the number and asks GetYzm
 * to send a code. The submit button validates the number and the code, then posts them with the
 * stored push registration id to LOGIN_URL. On success, the returned UserInfo goes into LocalData
 * and, as JSON, into the "LastLogin" preference. The screen then either hands result 1 back to a
 * caller that passed action "addApp" or opens MainActivity. The agreement link opens
 * WebViewActivity with the user-agreement type.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.LocalMetheds;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.GetYzm;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号 + 短信验证码
 */
public class LoginActivity extends BaseActivity {
	private EditText et_login_phone, et_login_yzm;
	private Button btn_login_getyzm, btn_login_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setView();
		setListener();
	}

	private void setView() {
		setName("登录");
		setBack();
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		et_login_yzm = (EditText) findViewById(R.id.et_login_yzm);
		btn_login_getyzm = (Button) findViewById(R.id.btn_login_getyzm);
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
	}

	private void setListener() {
		btn_login_getyzm.setOnClickListener(onClickListener);
		btn_login_submit.setOnClickListener(onClickListener);
		findViewById(R.id.tv_login_agreement).setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read on every click, including the agreement link, which does not use it.
			String phone = et_login_phone.getText().toString().trim();
			switch (v.getId()) {
			case R.id.btn_login_getyzm:
				// A non-empty number that fails checkPhoneNo is turned away here before any
				// request is sent.
				if (!phone.equals("") && !LocalMetheds.checkPhoneNo(phone)) {
					CustomToast.show("手机号填写不正确！");
				} else {
					VolleyUtil.initialize(LoginActivity.this);
					GetYzm.getYzm(phone);
				}
				break;
			case R.id.btn_login_submit:
				String code = et_login_yzm.getText().toString().trim();
				// Checks run in order: empty phone, malformed phone, empty code. The first failure
				// shows its toast and nothing is posted.
				if (phone.equals("")) {
					CustomToast.show("请输入手机号码！");
				} else if (!LocalMetheds.checkPhoneNo(phone)) {
					CustomToast.show("手机号填写不正确！");
				} else if (code.equals("")) {
					CustomToast.show("请输入短信验证码");
				} else {
					login(phone, code);
				}
				break;
			case R.id.tv_login_agreement:
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("type", WebViewActivity.TYPE_USERAGREEMENT);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void login(String phone, String code) {
		// The dialog shown here is cancelled in both the error and the response callbacks.
		getlDialog().show();
		// The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the data
		// field as UserInfo.
		Type classtype = new TypeToken<DataResult<UserInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", phone);
		param.put("code", code);
		param.put("register_id", PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,
				"register_id", ""));// 极光推送的设备ID，推送只发给本机登录的用户
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.LOGIN_URL, param, classtype,
				new ResponseListener<DataResult<UserInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						// The status code gives the first text, and a non-null message then
						// replaces it. For example, a 500 with no message shows "500错误！", a
						// message containing "failed to connect" shows the no-network hint, and
						// neither shows "加载错误！".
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
					public void onResponse(DataResult<UserInfo> response) {
						lDialog.cancel();
						// A null response only closes the dialog; the user sees no message.
						if (response != null) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								UserInfo u = response.getData();
								LocalData.getInstance().setUserInfo(u);
								// BaseApplication.reLogin blanks this same key.
								PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,
										"LastLogin", new Gson().toJson(u));
								// RepairOrderConfirmActivity starts this screen for a result with
								// this action. After login it re-reads LocalData rather than
								// checking the code 1.
								if ("addApp".equals(getIntent().getStringExtra("action"))) {
									setResult(1);
								} else {
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									intent.putExtra("action", 20);
									startActivity(intent);
								}
								finish();
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}
}
