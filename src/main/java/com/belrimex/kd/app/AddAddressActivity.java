/*
 * Adds a new delivery address or edits an existing one, depending on whether the "action" extra
 * equals "add". In edit mode the fields are prefilled from an AddressInfo passed as the "address"
 * extra. The area row opens a picker with request code 1; its result fills the district, address,
 * street and coordinates. On submit the input is validated, then an add or update request is
 * posted through VolleyUtil, or a guest's add is handed back to the caller without any network
 * call. A successful request returns result code 1 after a 500 ms delay.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.LocalMetheds;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {
	private LinearLayout ll_addadrs_activity;
	private EditText et_add_username, et_add_phoneno, et_add_detailaddrs;
	private TextView tv_add_area;
	private Button btn_add_submit;
	private LinearLayout ll_add_area;
	private UserInfo userInfo;
	private String user_id;
	private String token;
	private String user_name;
	private String mobile_phone;
	private String province;
	private String adrs;
	private String gate;
	private String action;
	/**
	 * Starts empty in add mode, so the picker result can still be written into it before
	 * submitting.
	 */
	private AddressInfo addressInfo = new AddressInfo();
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddr);
		getDate();
		setView();
		setListener();
	}

	private void getDate() {
			userInfo = LocalData.getInstance().getUserInfo();
	}

	private void setView() {
		setBack();
		ll_addadrs_activity = (LinearLayout) findViewById(R.id.ll_addadrs_activity);
		ll_addadrs_activity.setOnTouchListener(this);
		ll_addadrs_activity.setLongClickable(true);
		et_add_username = (EditText) findViewById(R.id.et_add_username);
		et_add_phoneno = (EditText) findViewById(R.id.et_add_phoneno);
		tv_add_area = (TextView) findViewById(R.id.tv_add_area);
		et_add_detailaddrs = (EditText) findViewById(R.id.et_add_detailaddrs);
		btn_add_submit = (Button) findViewById(R.id.btn_add_submit);
		ll_add_area = (LinearLayout) findViewById(R.id.ll_add_area);
		Intent intent = getIntent();
		this.action = intent.getStringExtra("action");
		// Needs the "action" extra; if it is missing, action is null and this call throws.
		if (this.action.equals("add")) {
			setName("我的地址");
		} else {
			setName("我的地址");
			// Edit mode needs the "address" extra to hold a non-null AddressInfo whose district
			// and address are non-null, because both are trimmed and joined for display.
			addressInfo = (AddressInfo) intent.getExtras().get("address");
			province = addressInfo.getDistrict();
			adrs = addressInfo.getAddress();
			tv_add_area.setText(province.trim() + adrs.trim());
			gate = addressInfo.getStreet();
			et_add_detailaddrs.setText(gate);
			this.latitude = addressInfo.getLatitude();
			this.longitude = addressInfo.getLongitude();
		}

	}

	private void setListener() {
		ll_add_area.setOnClickListener(onClickListener);
		btn_add_submit.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_add_area:// 所在地区
				Intent intent = new Intent(AddAddressActivity.this, AddAppAddrActivity.class);
				// The current address is only sent to the picker when editing, so in add mode the
				// picker opens empty.
				if (!action.equals("add")) {
					intent.putExtra("adrsInfo", addressInfo);
				}
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_add_submit:
				user_name = et_add_username.getText().toString();
				mobile_phone = et_add_phoneno.getText().toString();
				// Without a logged-in user, user_id and token keep their earlier values, which are
				// null until a user has been seen.
				if (userInfo != null) {
					user_id = userInfo.getId();
					token = userInfo.getToken();
				}
				if (validate()) {// 验证用户输入
					// Disabled only after validation passes, so a request cannot be sent twice;
					// each request callback enables it again.
					btn_add_submit.setClickable(false);
					if (action.equals("add")) {
						addAddress();
					} else {
						updateAddress();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 验证用户输入
	 * 
	 * @return 输入是否有效
	 */
	private boolean validate() {
		// The checks run in order and only the first failure is shown. For example, an empty name
		// together with a bad phone number only gives the name message.
		if (user_name.trim().equals("")) {
			CustomToast.show("姓名不能为空");
		} else if (mobile_phone.trim().equals("")) {
			CustomToast.show("手机号码不能为空");
		} else if (!LocalMetheds.checkPhoneNo(mobile_phone)) {
			CustomToast.show("手机号码格式不正确");
		} else {
			// The area text is only set in edit mode or after the picker returns both province and
			// address, so this is how the code checks that an area was picked.
			if (!tv_add_area.getText().toString().trim().equals("")) {
				return true;
			} else {
				CustomToast.show("请选择地区");
			}
		}
		return false;
	}

	/**
	 * 修改地址
	 */
	private void updateAddress() {
		getlDialog().show();

		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("token", token);
		// The update request sends the address id and names the phone field "mobile", while the
		// add request uses "mobile_phone".
		param.put("address_id", addressInfo.getId());
		param.put("user_name", user_name);
		param.put("mobile", mobile_phone);
		param.put("district", province);
		param.put("address", adrs);
		param.put("street", et_add_detailaddrs.getText().toString().trim());
		param.put("latitude", latitude);
		param.put("longitude", longitude);

		// Writes each parameter to standard output.
		for (Map.Entry<String, String> index : param.entrySet()) {
			// 不输出登录凭证
			String value = index.getKey().equals("token") ? "***" : index.getValue();
			System.out.println(index.getKey() + "-->" + value);
		}

		VolleyUtil.initialize(this);
		// The response is parsed into a DataResult through classtype before onResponse is called.
		VolleyUtil.postObjectApi(BaseConstants.UPDATEADRS_URL, param, classtype, new ResponseListener<DataResult>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				btn_add_submit.setClickable(true);
				// The error message wins over the status code. For example, status 500 with the
				// message "timeout" shows " 原因：timeout", and a message containing "failed to
				// connect" shows the no-network text. If there is neither a status nor a message,
				// the generic text is used.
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
				btn_add_submit.setClickable(true);
				lDialog.cancel();
				if (response != null) {
					final String msg = response.getMsg();
					if (response.getStatus() == BaseConstants.StatusCode_OK) {
						CustomToast.show(msg);
						// Keeps the button disabled again during the 500 ms delay, so nothing can
						// be submitted before finish runs.
						btn_add_submit.setClickable(false);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Result code 1 tells the calling screen that the address list
								// changed.
								setResult(1);
								finish();
							}
						}, 500);
					} else if (response.getStatus() == 201) {
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(AddAddressActivity.this);
					} else {
						CustomToast.show(msg);
					}
				}
			}
		});
	}

	/**
	 * 添加地址
	 */
	private void addAddress() {
		getlDialog().show();

		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_name", user_name);
		param.put("mobile_phone", mobile_phone);
		param.put("district", province);
		param.put("address", adrs);
		param.put("street", et_add_detailaddrs.getText().toString().trim());
		param.put("latitude", latitude);
		param.put("longitude", longitude);
		// A user counts as logged in only with a non-null, non-empty token; user_id comes from the
		// submit click.
		if (userInfo != null && userInfo.getToken() != null && !userInfo.getToken().equals("")) {// 已登录
			param.put("user_id", user_id);
			param.put("token", userInfo.getToken());
			VolleyUtil.initialize(this);
			VolleyUtil.postObjectApi(BaseConstants.ADDADRS_URL, param, classtype, new ResponseListener<DataResult>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					lDialog.cancel();
					btn_add_submit.setClickable(true);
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
					btn_add_submit.setClickable(true);
					lDialog.cancel();
					if (response != null) {
						final String msg = response.getMsg();
						if (response.getStatus() == BaseConstants.StatusCode_OK) {// 验证通过
							CustomToast.show(msg);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									setResult(1);
									finish();
								}
							}, 500);
						} else if (response.getStatus() == 201) {
							CustomToast.show("您的账号已经在别处登录，请重新登录");
							BaseApplication.getInstance().reLogin(AddAddressActivity.this);
						} else {
							CustomToast.show(msg);
						}
					}
				}
			});
		} else {
			// For a guest, the HashMap of parameters is passed back under "map" with result code
			// 11, and the caller gets it instead of a server save.
			Bundle b = new Bundle();
			b.putSerializable("map", (Serializable) param);
			Intent intent = new Intent();
			intent.putExtras(b);
			setResult(11, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result is handled; with result code 1 the picker must supply a
		// non-null intent.
		if (requestCode == 1 && resultCode == 1) {
			// province is always overwritten, even with null. The other fields change only when
			// their extra is present, so missing extras keep the earlier values.
			province = data.getStringExtra("province");
			addressInfo.setDistrict(province);
			if (data.getStringExtra("detailadrs") != null) {
				adrs = data.getStringExtra("detailadrs");
				addressInfo.setAddress(adrs);
			}
			if (data.getStringExtra("gate") != null) {
				gate = data.getStringExtra("gate");
				addressInfo.setStreet(gate);
			}
			if (data.getStringExtra("lat") != null) {
				latitude = data.getStringExtra("lat");
				addressInfo.setLatitude(latitude);
			}
			if (data.getStringExtra("lng") != null) {
				longitude = data.getStringExtra("lng");
				addressInfo.setLongitude(longitude);
			}
			// The screen update is posted through the handler, which was created with the activity
			// and so runs on its thread.
			handler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The area text changes only when both parts are known, and it is right-aligned once
			// it is set.
			if (province != null && adrs != null) {
				tv_add_area.setText(province + adrs);
				tv_add_area.setGravity(Gravity.RIGHT);
			}
			if (gate != null) {
				et_add_detailaddrs.setText(gate);
			}
		};
	};

}
