/*
 * Order confirmation screen for one service product. It reads the product detail, distance and
 * picture from the launching Intent, fills the page, and fetches the user's address list so a
 * default address can be preselected. The quantity field drives num and the shown total through a
 * TextWatcher; the minus and add buttons only rewrite that field and let the watcher recalculate.
 * Picking another address goes through MyAddressActivity and onActivityResult, which hands the
 * chosen AddressInfo to a Handler that sets address_id and the label. Submitting posts the order
 * with address_id and num and, on success, opens PayActivity with the computed amount and the
 * returned trade number.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.FilterServiceInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.PayInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.LocalMetheds;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName:ProductOrderConfirmActivity
 * @Description:商品订单确认页面
 *
 */
public class ProductOrderConfirmActivity extends BaseActivity {
	private TextView tv_proord_name, tv_proord_tel, tv_proord_adrs, tv_proord_companyname, tv_proord_meter,
			tv_proord_proname, tv_proord_number, tv_proord_total, tv_proord_proprice;
	private ImageView iv_proord_dingwei, iv_proord_propic, iv_proord_minus, iv_proord_add;
	private LinearLayout ll_proord_adrs;
	private EditText et_proord_num;
	private RatingBar rb_proord_star;
	private Button btn_proord_submit;
	private UserInfo userInfo;
	private FilterServiceInfo.FilterServiceDetail fsdtInfo;
	private AddressInfo address;
	/**
	 * address_id stays null until the address list call finds a default entry or the user picks
	 * one, and goToVolley refuses to submit while it is null.
	 */
	private String orderId = "", address_id;
	/**
	 * Quantity to order; starts at 1 and is overwritten from the quantity field on every edit,
	 * becoming 0 when the field is empty.
	 */
	private int num = 1;
	/**
	 * Unit price parsed once in getData; multiplied by num for every displayed total and for the
	 * money passed to payment.
	 */
	private double price = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getData reads the views and userInfo that setView prepares, so setView has to run first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productorder_confirm);
		setView();
		getData();
		setListener();
	}

	private void setView() {
		this.setName("订单确认");
		this.setBegin("取消");
		tv_proord_name = (TextView) findViewById(R.id.tv_proord_name);
		tv_proord_tel = (TextView) findViewById(R.id.tv_proord_tel);
		tv_proord_adrs = (TextView) findViewById(R.id.tv_proord_adrs);
		tv_proord_companyname = (TextView) findViewById(R.id.tv_proord_companyname);
		tv_proord_meter = (TextView) findViewById(R.id.tv_proord_meter);
		tv_proord_proname = (TextView) findViewById(R.id.tv_proord_proname);
		tv_proord_number = (TextView) findViewById(R.id.tv_proord_number);
		tv_proord_total = (TextView) findViewById(R.id.tv_proord_total);
		tv_proord_proprice = (TextView) findViewById(R.id.tv_proord_proprice);
		iv_proord_dingwei = (ImageView) findViewById(R.id.iv_proord_dingwei);
		iv_proord_propic = (ImageView) findViewById(R.id.iv_proord_propic);
		iv_proord_minus = (ImageView) findViewById(R.id.iv_proord_minus);
		iv_proord_add = (ImageView) findViewById(R.id.iv_proord_add);
		et_proord_num = (EditText) findViewById(R.id.et_proord_num);
		rb_proord_star = (RatingBar) findViewById(R.id.rb_proord_star);
		btn_proord_submit = (Button) findViewById(R.id.btn_proord_submit);
		ll_proord_adrs = (LinearLayout) findViewById(R.id.ll_proord_adrs);

		// Taken from the LocalData singleton; getData and both requests read its name, phone, id
		// and token from here.
		userInfo = LocalData.getInstance().getUserInfo();
	}

	private void getData() {
		// The caller must pass the product detail as the serializable extra fsdtInfo and the
		// distance as the numeric string extra meter; the score and single price must also be
		// numeric strings because they are parsed here.
		fsdtInfo = (FilterServiceInfo.FilterServiceDetail) getIntent().getSerializableExtra("fsdtInfo");
		rb_proord_star.setRating(Float.parseFloat(fsdtInfo.getScore()));
		Long dis = Long.parseLong(getIntent().getStringExtra("meter"));
		tv_proord_meter.setText(LocalMetheds.meterParse(dis));
		tv_proord_proname.setText(fsdtInfo.getTitle());
		tv_proord_proprice.setText("¥" + fsdtInfo.getSinglePrice());
		// The total starts equal to the unit price, matching the initial num of 1, until the
		// quantity field changes.
		tv_proord_total.setText("¥" + fsdtInfo.getSinglePrice());
		tv_proord_companyname.setText(fsdtInfo.getMerchantName());

		tv_proord_name.setText(userInfo.getRealName());
		tv_proord_tel.setText(userInfo.getMobilephone());
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), iv_proord_propic);
		price = Double.parseDouble(fsdtInfo.getSinglePrice());
		// 获取地址
		getAddress();
	}

	private void setListener() {
		titlebar_begin.setOnClickListener(onClickListener);
		iv_proord_dingwei.setOnClickListener(onClickListener);
		iv_proord_minus.setOnClickListener(onClickListener);
		iv_proord_add.setOnClickListener(onClickListener);
		btn_proord_submit.setOnClickListener(onClickListener);
		ll_proord_adrs.setOnClickListener(onClickListener);
		tv_proord_meter.setOnClickListener(onClickListener);

		// Runs on every change, including the setText calls made by the minus and add buttons.
		// Example: price 12.5 and text 3 show 3 items and a total of 37.50. An empty field gives
		// num 0, which blocks submission, and the #.00 pattern shows amounts under 1 without a
		// leading zero, e.g. .50.
		et_proord_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_proord_num.getText().toString().length() > 0) {
					num = Integer.parseInt(et_proord_num.getText().toString());
				} else {
					num = 0;
				}
				tv_proord_number.setText("共" + num + "件商品");
				tv_proord_total.setText("¥" + new DecimalFormat("#.00").format(price * num));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击事件
			switch (v.getId()) {
			// Opens the address list in choose mode with request code 2; the pick comes back
			// through onActivityResult.
			case R.id.ll_proord_adrs:
				Intent intnt1 = new Intent(ProductOrderConfirmActivity.this, MyAddressActivity.class);
				intnt1.putExtra("action", "choose");// 选择模式
				startActivityForResult(intnt1, 2);
				break;
			case R.id.tv_proord_meter:
				Intent intnt2 = new Intent(ProductOrderConfirmActivity.this, SellerLocationActivity.class);
				// Latitude and longitude are only added when non-empty, so SellerLocationActivity
				// may receive neither of them.
				if (null != fsdtInfo.getMerLatitude() && !fsdtInfo.getMerLatitude().equals("")) {
					intnt2.putExtra("lat", fsdtInfo.getMerLatitude());
				}
				if (null != fsdtInfo.getMerLongitude() && !fsdtInfo.getMerLongitude().equals("")) {
					intnt2.putExtra("lng", fsdtInfo.getMerLongitude());
				}
				intnt2.putExtra("sellerName", fsdtInfo.getMerchantName());// 商家名字
				startActivity(intnt2);
				break;
			case R.id.iv_proord_minus:
				// Reads the field instead of trusting num; an empty field counts as 1 and the
				// value never goes below 1 here, e.g. 4 becomes 3 and 1 stays 1.
				if (et_proord_num.getText().toString().length() > 0) {
					num = Integer.parseInt(et_proord_num.getText().toString());
				} else {
					num = 1;
				}
				if (num > 1) {
					num -= 1;
				}
				// Writing the field triggers the TextWatcher, which refreshes num, the item count
				// and the total.
				et_proord_num.setText(num + "");
				break;
			case R.id.iv_proord_add:
				if (et_proord_num.getText().toString().length() > 0) {
					num = Integer.parseInt(et_proord_num.getText().toString());
				} else {
					// An empty field counts as 0, so pressing add gives 1.
					num = 0;
				}
				num += 1;
				et_proord_num.setText(num + "");
				break;
			case R.id.btn_proord_submit:
				// 提交订单
				goToVolley();
				break;
			case R.id.titlebar_begin:
				// 取消
				finish();
				break;
			default:
				break;
			}

		}

	};

	private void goToVolley() {
		// Both checks run before any request is built; a missing address id or a quantity of 0
		// stops here with a toast.
		if (address_id == null) {
			CustomToast.show("请选择地址");
			return;
		}
		if (num == 0) {
			CustomToast.show("请输入商品数量");
			return;
		}
		// Gson type token so the reply is parsed as a DataResult wrapping a PayInfo.
		Type classtype = new TypeToken<DataResult<PayInfo>>() {
		}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("repair_id", fsdtInfo.getRepairId());
		param.put("address_id", address_id);
		param.put("merchant_id", fsdtInfo.getMerchantId());
		param.put("uapp_id", fsdtInfo.getUappId());
		param.put("protect_id", fsdtInfo.getProtectId());
		// The unit price goes out as the original string from the detail, with nums as the
		// quantity; no total is sent.
		param.put("single_price", fsdtInfo.getSinglePrice());
		param.put("nums", num + "");

		// VolleyUtil is initialized with this activity before each post, as getAddress also does.
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.PROTECTCOMFIRM, param, classtype,
				new ResponseListener<DataResult<PayInfo>>() {

					@Override
					public void onResponse(DataResult<PayInfo> response) {
						if (response != null) {
							// Status 201 is handled as the session being used elsewhere: a toast
							// is shown and reLogin is called.
							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(ProductOrderConfirmActivity.this);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								CustomToast.show(response.getMsg());
								// 跳转到支付页面
								Intent intent = new Intent(ProductOrderConfirmActivity.this, PayActivity.class);
								// The amount is recomputed locally as price times num with two
								// decimals, e.g. 12.5 × 3 gives 37.50; the orderId extra is the
								// trade number from the reply, not the orderId field.
								intent.putExtra("money",
										new DecimalFormat("#.00").format(price * num));
								intent.putExtra("type", 3);
								intent.putExtra("orderId", response.getData().getOutTradeNo());
								intent.putExtra("passFlag", 1);
								startActivity(intent);
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

						// Message priority: a connection failure wins, then any other error
						// message, then the HTTP status code, then a generic fallback when nothing
						// was set.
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
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the address chooser (request 2) with result code 1 are used; any other
		// result leaves the current address as it was.
		if (requestCode == 2 && resultCode == 1) {
			Bundle bundle = data.getExtras();
			address = (AddressInfo) bundle.getSerializable("address");
			// Sets address first, then posts message 2 so the handler applies it to address_id and
			// the label.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				// 选择地址传递回来
				String adrsStr = address.getDistrict() + address.getAddress() + address.getStreet();
				// A default address gets a marker prefix in the label.
				if (address.getIsDefault().equals("1")) {
					adrsStr = "【默认】" + adrsStr;
				}
				address_id = address.getId();
				tv_proord_adrs.setText(adrsStr);
			}
		}
	};

	private void getAddress() {
		Type classtype = new TypeToken<DataResult<ArrayList<AddressInfo>>>() {
		}.getType();

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ADRSLIST_URL, param, classtype,
				new ResponseListener<DataResult<ArrayList<AddressInfo>>>() {

					@Override
					public void onResponse(DataResult<ArrayList<AddressInfo>> response) {
						if (response != null) {
							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(ProductOrderConfirmActivity.this);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								ArrayList<AddressInfo> addrList = response.getData();
								// Every entry flagged "1" overwrites the label and address_id, so
								// if several are flagged the last one wins; if none is flagged,
								// address_id keeps its previous value.
								for (int i = 0; i < addrList.size(); i++) {
									if (addrList.get(i).getIsDefault().equals("1")) {
										String str = addrList.get(i).getDistrict();
										str += addrList.get(i).getStreet();
										str += addrList.get(i).getAddress();
										tv_proord_adrs.setText(str);
										address_id = addrList.get(i).getId();
									}
								}
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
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
				});

	}
}
