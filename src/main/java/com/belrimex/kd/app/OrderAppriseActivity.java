/*
 * Lets the user rate a finished order on four star bars plus a text comment, then posts the scores
 * with the order, merchant and master ids from the launching intent. On success the server returns
 * a voucher, which is shown in a full-screen dialog that the back key cannot dismiss. Confirming
 * posts the voucher back to claim it, and either choice then starts MainActivity after a short
 * delay. The submit button is disabled while the rating request runs and is re-enabled by either
 * callback.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.BillInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.BillDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 评价订单
 */
public class OrderAppriseActivity extends BaseActivity {
	private RatingBar	rb_ordcharge_company;
	private RatingBar	rb_ordcharge_worker;
	private RatingBar	rb_ordcharge_service;
	private RatingBar	rb_ordcharge_speed;
	private EditText	et_ordcharge_charge;
	private Button		btn_ordcharge_submit;
	private int			chargeCompany;
	private int			chargeWorker;
	private int			chargeService;
	private int			chargeSpeed;
	private String		charge;
	/**
	 * Set from the rating reply before showBillDialog reads its dates and amount.
	 */
	private BillInfo	bill;
	/**
	 * Product id from the intent; it is 0 when the extra is missing.
	 */
	private int			pro_id;
	private UserInfo	userInfo;
	private String		tag;
	private String		orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderapprise);
		// initDate runs first so that userInfo and pro_id are ready before any click can submit.
		initDate();
		setView();
		setListener();
	}

	private void initDate() {
		userInfo = LocalData.getInstance().getUserInfo();
		bill = new BillInfo();
		pro_id = getIntent().getIntExtra("pro_id", 0);
		orderId = getIntent().getStringExtra("orderId");
	}

	private void setView() {
		setName("评价订单");
		setBack();
		rb_ordcharge_company = (RatingBar) findViewById(R.id.rb_ordcharge_company);
		rb_ordcharge_worker = (RatingBar) findViewById(R.id.rb_ordcharge_worker);
		rb_ordcharge_service = (RatingBar) findViewById(R.id.rb_ordcharge_service);
		rb_ordcharge_speed = (RatingBar) findViewById(R.id.rb_ordcharge_speed);
		et_ordcharge_charge = (EditText) findViewById(R.id.et_ordcharge_charge);
		btn_ordcharge_submit = (Button) findViewById(R.id.btn_ordcharge_submit);
	}

	private void setListener() {
		btn_ordcharge_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ratings are truncated to whole stars, so 3.5 becomes 3.
				chargeCompany = (int) rb_ordcharge_company.getRating();
				chargeWorker = (int) rb_ordcharge_worker.getRating();
				chargeService = (int) rb_ordcharge_service.getRating();
				chargeSpeed = (int) rb_ordcharge_speed.getRating();
				charge = et_ordcharge_charge.getText().toString().trim();
				// Disabled so that repeated taps cannot send the rating twice while the request
				// runs; both callbacks turn it back on.
				btn_ordcharge_submit.setClickable(false);
				gotoCharge();

			}
		});
	}
	/*普通评价订单*/

	private void gotoCharge() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<BillInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		// The ids are read from intent extras on each submit, and a missing extra puts a null
		// value into the map.
		param.put("order_id", getIntent().getStringExtra("order_id"));
		param.put("user_id", userInfo.getId());
		param.put("merchant_id", getIntent().getStringExtra("merchant_id"));
		param.put("master_id", getIntent().getStringExtra("master_id"));
		param.put("merchant_score", chargeCompany + "");
		param.put("master_score", chargeWorker + "");
		param.put("attitude_score", chargeService + "");
		param.put("speed_score", chargeSpeed + "");
		// The comment is the trimmed text and may be empty.
		param.put("content", charge);
		param.put("pro_id", pro_id + "");
		for (Map.Entry<String, String> i : param.entrySet()) {
			System.out.println(i.getKey() + "-->" + i.getValue());
		}
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ORDERCHARGE, param, classtype, new ResponseListener<DataResult<BillInfo>>() {
			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				btn_ordcharge_submit.setClickable(true) ;
				String msg = "";
				// The message follows the same order as the other handlers: status code first,
				// then the error text, then a generic fallback.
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
			public void onResponse(DataResult<BillInfo> response) {
				btn_ordcharge_submit.setClickable(true) ;
				lDialog.cancel();
				if (response != null) {
					// The server message is shown for every non-null reply, so a 201 reply shows
					// it before the re-login notice; only an OK status opens the voucher dialog.
					CustomToast.show(response.getMsg());
					if (response.getStatus() == BaseConstants.StatusCode_OK) {
						bill = response.getData();
						showBillDialog();
					} else if (response.getStatus() == 201) {
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(OrderAppriseActivity.this);
					}
				}
			}
		});
	}
	
	/*送现金券对话框 确定领取*/
	private void showBillDialog() {
		// The validity is passed as start~end, together with the amount exactly as returned.
		final BillDialog bill_dialog = new BillDialog(this, R.style.bill_dialog, bill.getStartTime() + "~" + bill.getEndTime(), bill.getVoucherMoney());
		// The dialog is not cancelable, so the user has to press confirm or cancel.
		bill_dialog.setCancelable(false);
		bill_dialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// After show(), the dialog window is stretched to the full display width and height.
		WindowManager.LayoutParams lp = bill_dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		lp.height = display.getHeight(); // 设置高度
		bill_dialog.getWindow().setAttributes(lp);

		bill_dialog.setClickListener(new BillDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// Claims the voucher by posting its dates and amount with the user's id and token.
				getlDialog().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", userInfo.getId());
				map.put("token", userInfo.getToken());
				map.put("start_time", bill.getStartTime());
				map.put("end_time", bill.getEndTime());
				map.put("voucher_money", bill.getVoucherMoney());
				Type classtype = new TypeToken<DataResult>() {
				}.getType();
				VolleyUtil.initialize(OrderAppriseActivity.this);
				VolleyUtil.postObjectApi(BaseConstants.ADDVOU, map, classtype, new ResponseListener<DataResult>() {
					// On error the voucher dialog stays open, so the user can confirm again or
					// cancel.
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
						lDialog.cancel();
						if (response != null) {
							// Any non-null reply closes the dialog; only status 201 skips the
							// return to MainActivity and asks for a new login.
							bill_dialog.dismiss();

							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(OrderAppriseActivity.this);
							} else {
								CustomToast.show(response.getMsg());
								// MainActivity is started 500 ms later through a Handler, and this
								// activity is not finished here.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(OrderAppriseActivity.this, MainActivity.class);
										startActivity(intent);
									}
								}, 500);
							}
						}

					}
				});

			}

			@Override
			public void doCancel() {
				// Cancel skips the claim and returns to MainActivity after the same 500 ms delay.
				bill_dialog.dismiss();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(OrderAppriseActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}, 500);
			}
		});
	}
}
