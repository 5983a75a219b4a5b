/*
 * Collects four star ratings and a text comment for an order and posts them with the order,
 * merchant and master ids taken from the launching intent. On a successful reply it shows a bill
 * dialog built from the returned BillInfo. The click handler copies the ratings into fields before
 * gotoCharge reads them, so those fields hold real values only after submit is pressed. Confirming
 * the dialog posts the bill's time range and voucher amount with the stored user id and token.
 * Confirm or cancel then closes the screen after a half-second delay.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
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

public class OrderChargeActivity extends BaseActivity {

	private RatingBar rb_ordcharge_company;
	private RatingBar rb_ordcharge_worker;
	private RatingBar rb_ordcharge_service;
	private RatingBar rb_ordcharge_speed;
	private EditText et_ordcharge_charge;
	private Button btn_ordcharge_submit;
	private UserInfo userInfo;
	/**
	 * RatingBar.getRating returns a float, and string concatenation sends it in decimal form:
	 * three stars become "3.0" and four and a half become "4.5".
	 */
	private float chargeCompany;
	private float chargeWorker;
	private float chargeService;
	private float chargeSpeed;

	private String charge;
	private BillInfo bill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordercharge);
		initDate();
		setView();
		setListener();
	}

	private void initDate(){
		userInfo = LocalData.getInstance().getUserInfo();
		// Starts as an empty BillInfo so the field is never null; the server's data replaces it
		// before showBillDialog reads it.
		bill = new BillInfo();
	}
	private void setView(){
		setName("评价订单");
		rb_ordcharge_company = (RatingBar) findViewById(R.id.rb_ordcharge_company);
		rb_ordcharge_worker = (RatingBar) findViewById(R.id.rb_ordcharge_worker);
		rb_ordcharge_service = (RatingBar) findViewById(R.id.rb_ordcharge_service);
		rb_ordcharge_speed = (RatingBar) findViewById(R.id.rb_ordcharge_speed);
		et_ordcharge_charge = (EditText) findViewById(R.id.et_ordcharge_charge);
		btn_ordcharge_submit = (Button) findViewById(R.id.btn_ordcharge_submit);
	}
	private void setListener(){
		btn_ordcharge_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chargeCompany = rb_ordcharge_company.getRating();
				chargeWorker = rb_ordcharge_worker.getRating();
				chargeService = rb_ordcharge_service.getRating();
				chargeSpeed = rb_ordcharge_speed.getRating();
				// Trimmed, so text made only of spaces is sent as an empty content string.
				charge = et_ordcharge_charge.getText().toString().trim();
				gotoCharge();
			}
		});
	}
	private void gotoCharge(){
			getlDialog().show();
			// The anonymous TypeToken subclass keeps the generic argument, so the parser can build
			// the nested BillInfo inside DataResult; a plain class literal would lose it.
			Type classtype = new TypeToken<DataResult<BillInfo>>() {
			}.getType();
			Map<String, String> param = new HashMap<String, String>();
			// All three ids are read from intent extras; if an extra is absent, the map holds null
			// for that key.
			param.put("order_id", getIntent().getStringExtra("order_id"));
			param.put("merchant_id", getIntent().getStringExtra("merchant_id"));
			param.put("master_id", getIntent().getStringExtra("master_id"));
			param.put("merchant_score", chargeCompany  + "");
			param.put("master_score", chargeWorker  + "");
			param.put("attitude_score", chargeService  + "");
			param.put("speed_score", chargeSpeed  + "");
			param.put("content", charge);
			VolleyUtil.initialize(OrderChargeActivity.this);
			VolleyUtil.postObjectApi(BaseConstants.ORDERCHARGE, param, classtype,
					new ResponseListener<DataResult<BillInfo>>() {

						@Override
						public void onErrorResponse(VolleyError error) {
							lDialog.cancel();
							// Builds the toast text in steps: an HTTP status message when a
							// network response exists, then replaced by the error text if there is
							// any. Text containing "failed to connect" gets the no-network
							// message. If neither step set anything, a generic load-error message
							// is used.
							String msg = "";
							if (error != null && error.networkResponse != null)
								msg = error.networkResponse.statusCode + "错误！";
							if (error != null && error.getMessage() != null) {
								if (error.getMessage().contains(
										"failed to connect")) {
									msg = "网络无连接，请检查网络";
								} else {
									msg = " 原因：" + error.getMessage().toString().trim();
								}
							}
							if (msg.equals(""))
								msg = "加载错误！";
							CustomToast.show(msg);
						}

						@Override
						public void onResponse(DataResult<BillInfo> response) {
							// Any non-null reply shows the server message, but only the OK status
							// stores the bill and opens the dialog.
							if (response != null) {
								lDialog.cancel();
								CustomToast.show(response.getMsg());
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									bill = response.getData();
									showBillDialog();
								}
							}
						}
					});
	}
	private void showBillDialog(){
		// The dialog's period text joins the bill's start and end times with a tilde, for example
		// start A and end B give "A~B".
		final BillDialog bill_dialog = new BillDialog(this, R.style.bill_dialog,
				bill.getStartTime() + "~" + bill.getEndTime(), bill.getVoucherMoney());
		// Not cancelable, so back or an outside tap cannot close it; only doConfirm or doCancel
		// leave it.
		bill_dialog.setCancelable(false);
		bill_dialog.show();
		bill_dialog
				.setClickListener(new BillDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						getlDialog().show();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_id", userInfo.getId());
						map.put("token", userInfo.getToken());
						map.put("start_time", bill.getStartTime());
						map.put("end_time", bill.getEndTime());
						map.put("voucher_money", bill.getVoucherMoney());
						// Only the status message is read from this reply, so the raw DataResult
						// type is enough.
						Type classtype = new TypeToken<DataResult>() {
						}.getType();
						VolleyUtil.initialize(OrderChargeActivity.this);
						VolleyUtil.postObjectApi(BaseConstants.ADDVOU, map, classtype, new ResponseListener<DataResult>() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								lDialog.cancel();
								String msg = "";
								if (error != null && error.networkResponse != null)
									msg = error.networkResponse.statusCode + "错误！";
								if (error != null && error.getMessage() != null) {
									if (error.getMessage().contains(
											"failed to connect")) {
										msg = "网络无连接，请检查网络";
									} else {
										msg = " 原因：" + error.getMessage().toString().trim();
									}
								}
								if (msg.equals(""))
									msg = "加载错误！";
								CustomToast.show(msg);
							}
							
							@Override
							public void onResponse(DataResult response) {
								// Any non-null reply, whatever its status, closes the dialog,
								// shows the message and schedules finish.
								lDialog.cancel();
								if(response != null){
									bill_dialog.dismiss();
									CustomToast.show(response.getMsg());

									// finish runs 500 ms later on a main-thread Handler rather
									// than at once.
									new Handler().postDelayed(
											new Runnable() {
										
												@Override
												public void run() {
													finish();
												}
											}, 500);
								}
							}
						});
					}

					@Override
					public void doCancel() {
						// Cancel skips the voucher request but closes the screen with the same
						// delay as a confirmed request.
						bill_dialog.dismiss();

						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 500);
					}
				});
	}




}
