/*
 * Shows a read-only summary of an order passed in the launching Intent and lets the user submit it
 * to one of two server endpoints. onCreate runs initView, setData and setListener in that order,
 * because setData fills the views and reads the user that initView loads. If the trimmed service
 * name equals 上门服务, submit posts to ADDORDER and returns to MainActivity. Otherwise it posts to
 * GIVEORDER with the chosen return type and, unless return id "3" is chosen, a delivery address,
 * then finishes with result code 1. The address field is shared by the address-list request, the
 * MyAddressActivity result and the submit step.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.OrderInfo;
import com.belrimex.kd.bean.PayInfo;
import com.belrimex.kd.bean.ReturnTypeInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.kd.fragment.ProblemAnswarFragment;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.GridViewForScrollView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderActivity extends BaseActivity {
	private Intent intent;
	private GridViewForScrollView gv;
	private String orderId = "";
	/**
	 * Trimmed copy of the order's service name; the submit click compares it with exact equality
	 * to pick the endpoint.
	 */
	private String serviceName;// 上门服务类型
	private Button btn_submit;
	private CommonAdapter commAdapterService;// 适配器，服务顺序选择
	/**
	 * Built only when the order's send type is not "1"; in that case the grid never gets an
	 * adapter and this list stays null.
	 */
	private ArrayList<ReturnTypeInfo> listReturnType;// 服务顺序列表
	private TextView tv_name, tv_phone, tv_addr, tv_time, tv_type, tv_brand,
			tv_problem, tv_protime, tv_info, tv_checkprice, tv_repairprice,
			tv_hardprice, tv_sertype, tv_sertime, tv_conod_getadrs;
	private RoundImageView riv_confirmorder_head;
	private RatingBar rb_star;
	private LinearLayout layout_detail, ll_adrs;
	private Drawable drawableUnchoise;
	private Drawable drawableChoise;
	private Handler handler;
	/**
	 * Null until the user taps a grid item; gotoSendToRepair refuses to send anything while it is
	 * null.
	 */
	private ReturnTypeInfo choiseType;
	private UserInfo userInfo;

	private OrderInfo orderInfo;
	private int passFlag = 1;
	private String isStop = null;
	/**
	 * Stays true until the address-list request returns StatusCode_OK, so every grid tap before
	 * that fires another request.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		initView();
		setData();
		setListener();

		// Message 2 is posted from onActivityResult after a new address is stored, and the label
		// is rebuilt here on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 2:
					String adrsStr = address.getDistrict()
							+ address.getAddress() + address.getStreet();
					// getIsDefault is compared with equals, so a chosen address must carry a
					// non-null default flag.
					if (address.getIsDefault().equals("1")) {
						adrsStr = "【默认】" + adrsStr;
					}
					tv_conod_getadrs.setText(adrsStr);
					break;

				default:
					break;
				}
			}
		};
	}

	private void initView() {
		setName("订单确认");
		setBack();
		riv_confirmorder_head = (RoundImageView) findViewById(R.id.riv_confirmorder_head);
		tv_name = (TextView) findViewById(R.id.tv_confirmorder_name);
		tv_phone = (TextView) findViewById(R.id.tv_confirmorder_phone);
		tv_addr = (TextView) findViewById(R.id.tv_confirmorder_addr);
		tv_time = (TextView) findViewById(R.id.tv_confirmorder_time);
		tv_type = (TextView) findViewById(R.id.tv_confirmorder_type);
		tv_brand = (TextView) findViewById(R.id.tv_confirmorder_brand);
		tv_problem = (TextView) findViewById(R.id.tv_confirmorder_problem);
		tv_protime = (TextView) findViewById(R.id.tv_confirmorder_problem_time);
		tv_info = (TextView) findViewById(R.id.tv_confirmorder_fixerinfo);
		tv_checkprice = (TextView) findViewById(R.id.tv_confirmorder_checkprice);
		tv_repairprice = (TextView) findViewById(R.id.tv_confirmorder_repairprice);
		tv_hardprice = (TextView) findViewById(R.id.tv_confirmorder_hardprice);
		tv_sertype = (TextView) findViewById(R.id.tv_confirmorder_servicetype);
		tv_sertime = (TextView) findViewById(R.id.tv_confirmorder_servicetime);
		btn_submit = (Button) findViewById(R.id.btn_confirmorder_submit);
		ll_adrs = (LinearLayout) findViewById(R.id.ll_adrs);
		tv_conod_getadrs = (TextView) findViewById(R.id.tv_conod_getadrs);
		gv = (GridViewForScrollView) findViewById(R.id.gv_confirmorder_service);
		rb_star = (RatingBar) findViewById(R.id.rb_worker_star);
		layout_detail = (LinearLayout) findViewById(R.id.layout_confirm_gotodetail);
		// setCompoundDrawables draws a drawable only inside its bounds, so both icons get bounds
		// here; every grid cell then reuses the same two instances.
		drawableUnchoise = getResources().getDrawable(R.drawable.tk_wd);
		drawableChoise = getResources().getDrawable(R.drawable.tk_yd);
		drawableChoise.setBounds(0, 0, drawableChoise.getMinimumWidth(),
				drawableChoise.getMinimumHeight());
		drawableUnchoise.setBounds(0, 0, drawableUnchoise.getMinimumWidth(),
				drawableUnchoise.getMinimumHeight());
		// Read once here; setData and all three requests dereference it, so a logged-in user must
		// exist when this screen opens.
		userInfo = LocalData.getInstance().getUserInfo();
	}

	private void setData() {
		orderId = getIntent().getStringExtra("orderId");
		// setData dereferences this without a check, so the launching Intent must carry a
		// serializable "orderdetail".
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderdetail");

		// 获取到订单中的信息
		if (userInfo.getLogo() != null && !userInfo.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage(userInfo.getLogo(),
					riv_confirmorder_head);
		}
		Log.d("ConfirmOrderActivity", "setData-->tv_name-->" + tv_name);
		tv_name.setText(orderInfo.getRealName());
		tv_addr.setText(orderInfo.getApplianceAddress());
		tv_phone.setText(orderInfo.getMobilephone());
		tv_time.setText(orderInfo.getRepairTime());
		tv_type.setText(orderInfo.getAppName());
		tv_brand.setText(orderInfo.getBrandName());
		tv_problem.setText(orderInfo.getBreaks());
		tv_protime.setText(orderInfo.getRepairTime());
		tv_info.setText(orderInfo.getMasterName() + "(" + orderInfo.getMerchantName() + ")");
		// The comment score sets how many stars the bar draws, not the filled rating.
		rb_star.setNumStars(orderInfo.getCommentScore());
		tv_checkprice.setText(ProblemAnswarFragment.subPrice(orderInfo
				.getCheckPrice()) + "元");
		tv_repairprice.setText(ProblemAnswarFragment.subPrice(orderInfo
				.getRepairPrice()) + "元");
		tv_hardprice.setText(ProblemAnswarFragment.subPrice(orderInfo
				.getHardwarePrice()) + "元");
		tv_sertype.setText(orderInfo.getServiceName());
		tv_sertime.setText(orderInfo.getOfferTime());
		// getServiceName is trimmed, so surrounding spaces do not change which endpoint submit
		// uses; a null name would throw here.
		serviceName = orderInfo.getServiceName().trim();
		System.out.println("serviceName-->" + orderInfo.getServiceId());
		// Send type "1" hides the return-type section and shows separator tv_line5; any other
		// value shows the three return choices.
		if (orderInfo.getSendType().equals("1")) {
			// 不显示修完返还方式的选择
			findViewById(R.id.layout_confirm_finishback)
					.setVisibility(View.GONE);
			findViewById(R.id.tv_line5).setVisibility(View.VISIBLE);
		} else {
			if (orderInfo.getSendType().equals("2")) {
				passFlag = 0;
			}
			// 显示修完返还方式的选择列表
			setReturnType();
			// Must follow setReturnType, because the adapter wraps listReturnType and would
			// otherwise get null.
			showListService();
		}
	}

	private void setListener() {
		gv.setOnItemClickListener(onItemClickListener);
		// 选择发货地址
		ll_adrs.setOnClickListener(onClickListener);
		// 提交订单
		btn_submit.setOnClickListener(onClickListener);
		// 跳转到详情页面
		layout_detail.setOnClickListener(onClickListener);
	}

	/**
	 * listView的所有点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// gv is the only view given this listener, so the switch has a single case.
			switch (parent.getId()) {
			case R.id.gv_confirmorder_service:
				// The address list is fetched lazily, on the first tap, and a default address is
				// picked from it if none has been chosen yet.
				if (isFirst) {
					gotoGetAddress();
				}
				
				// Exactly one item keeps tag true: tapping position 2 leaves tags false, false,
				// true, and showListService redraws the icons from them.
				choiseType = listReturnType.get(position);
				for (int i = 0; i < listReturnType.size(); i++) {
					if (i == position) {
						listReturnType.get(i).setTag(true);
					} else {
						listReturnType.get(i).setTag(false);
					}
				}
				showListService();
				// Return id "3" needs no address, so the address row and its separator are hidden;
				// gotoSendToRepair also skips address_id for it.
				if (choiseType.getReturnId().equals("3")) {// 用户自提
					ll_adrs.setVisibility(View.GONE);
					findViewById(R.id.tv_line12)
							.setVisibility(View.GONE);
				} else {
					ll_adrs.setVisibility(View.VISIBLE);
					findViewById(R.id.tv_line12)
							.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};
	/**
	 * 所有控件的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_confirm_gotodetail:// 跳转到电器详情页
				intent = new Intent(ConfirmOrderActivity.this,
						RepairOrderConfirmActivity.class);
				intent.putExtra("repair_id", orderInfo.getRepairId());
				intent.putExtra("tag", 1);
				intent.putExtra("title", "电器详情");
				intent.putExtra("repiar", orderInfo.getRepairPrice());
				intent.putExtra("check", orderInfo.getCheckPrice());
				intent.putExtra("hardware", orderInfo.getHardwarePrice());
				startActivity(intent);
				break;
			case R.id.ll_adrs:// 选择发货地址
				intent = new Intent(ConfirmOrderActivity.this,
						MyAddressActivity.class);
				intent.putExtra("action", "choose");
				// Request code 2 is matched in onActivityResult together with result code 1.
				startActivityForResult(intent, 2);
				break;
			case R.id.btn_confirmorder_submit:// 提交，如果是上门，则是直接生成订单
				if (serviceName.equals("上门服务")) {
					goToConfirmOrder();
				} else {// 生成修好请送回消息
					gotoSendToRepair();
				}
				break;
			}
		}
	};

	/**
	 * A new adapter is built on every call, both from setData and after each tap, so the icons
	 * always reflect the current tags.
	 */
	public void showListService() {
		commAdapterService = new CommonAdapter<ReturnTypeInfo>(this,
				listReturnType, R.layout.item_confirmorder_service) {
			@Override
			public void convert(ViewHolder helper, ReturnTypeInfo item) {
				helper.setText(R.id.tv_confirmorder_service, item.getReturnName());
				if (item.getTag()) {
					((TextView) helper.getView(R.id.tv_confirmorder_service))
							.setCompoundDrawables(drawableChoise, null, null, null);
				} else {
					((TextView) helper.getView(R.id.tv_confirmorder_service))
							.setCompoundDrawables(drawableUnchoise, null, null, null);
				}
			}
		};
		gv.setAdapter(commAdapterService);
	}

	/**
	 * 调用获取地址接口，获取地址列表
	 */
	private void gotoGetAddress() {
		// The anonymous TypeToken subclass keeps the full generic type so the response can be
		// parsed into a list of AddressInfo.
		Type classtype = new TypeToken<DataResult<ArrayList<AddressInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ADRSLIST_URL, param, classtype,
				new ResponseListener<DataResult<ArrayList<AddressInfo>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The message starts empty; a network status code gives, for example,
						// "500错误！", and any error message then overrides it: "failed to connect"
						// gives the no-network text, and anything else gives " 原因：" plus the
						// trimmed message. If nothing applies, the generic load error is shown.
						String msg = "";
						if (error != null && error.networkResponse != null)
							msg = error.networkResponse.statusCode + "错误！";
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
					public void onResponse(DataResult<ArrayList<AddressInfo>> response) {
						if(response!=null){
							String msg=response.getMsg();
							// isFirst is cleared only on success, so a failed request is retried
							// on the next grid tap.
							if(response.getStatus()==BaseConstants.StatusCode_OK){
								isFirst=false;
								// An address already picked in MyAddressActivity wins over the
								// server's default, so a late response never overwrites the user's
								// choice.
								if (address != null) {// 已选地址
									return;
								}
								ArrayList<AddressInfo> adrsList = response
										.getData();
								System.out.println("adrsList--->"+adrsList.size());
								// The first entry flagged "1" becomes the address; if none is
								// flagged, address stays null and the label is left unchanged.
								for (AddressInfo addressInfo : adrsList) {
									if(addressInfo.getIsDefault().equals("1")){
										address=addressInfo;
										break;
									}
								}
								if(address!=null){
									tv_conod_getadrs.setText("【默认】"+address.getDistrict()+address.getStreet()+address.getAddress());
								}
							}else{
								// Status 201 means the session is no longer valid: the user is
								// told and sent to log in again.
								if (response.getStatus() == 201) {
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(ConfirmOrderActivity.this);
								} else {
									CustomToast.show(msg);
								}
							}	
						}
					}
				});
	}

	/**
	 * Shared by gotoGetAddress, onActivityResult and gotoSendToRepair; it stays null until a
	 * default address is found or one is chosen.
	 */
	private AddressInfo address;

	/**
	 * 处理地址选择等回传事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with code 1 from request 2 is taken, and its extras must hold "address";
		// any other result leaves the previous address in place.
		if (requestCode == 2 && resultCode == 1) {
			address = (AddressInfo) data.getExtras().getSerializable("address");
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Ids "1", "2" and "3" become the return_type parameter; only "3" is treated as pickup by the
	 * user elsewhere in this class.
	 */
	private void setReturnType() {
		listReturnType=new ArrayList<ReturnTypeInfo>();
		listReturnType.add(new ReturnTypeInfo("1", "发快递"));
		listReturnType.add(new ReturnTypeInfo("2", "送上门"));
		listReturnType.add(new ReturnTypeInfo("3", "用户自提"));
	}
	/**
	 * 上门服务时生成订单，调用添加订单接口
	 */
	private void goToConfirmOrder() {
		// The loading dialog is shown before the request, and both callbacks cancel it.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<PayInfo>>() {
		}.getType();
		// On-site orders send the order's own address_id and no return_type, unlike
		// gotoSendToRepair.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("merchant_id", orderInfo.getMerchantId());
		param.put("send_type", orderInfo.getSendType());
		param.put("uapp_id", orderInfo.getUappId());
		param.put("advance_price", orderInfo.getPrice());
		param.put("repair_id", orderInfo.getRepairId());
		// offerId comes from the launching Intent, not from the order object.
		param.put("offer_id", getIntent().getStringExtra("offerId"));
		param.put("address_id", orderInfo.getAddressId());
		System.out.println("address_id-->"+orderInfo.getAddressId());
		System.out.println("user_id-->"+userInfo.getId());
		System.out.println("merchant_id-->"+orderInfo.getMerchantId());
		System.out.println("send_type-->"+orderInfo.getSendType());
		System.out.println("uapp_id-->"+orderInfo.getUappId());
		System.out.println("advance_price-->"+orderInfo.getPrice());
		System.out.println("repair_id-->"+orderInfo.getRepairId());
		
		
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ADDORDER, param, classtype,
				new ResponseListener<DataResult<PayInfo>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null)
							msg = error.networkResponse.statusCode + "错误！";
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
					public void onResponse(DataResult<PayInfo> response) {
						lDialog.cancel();
						if (response != null) {
							if (response.getStatus() == 201) {
								CustomToast.show("登录信息已过期，请重新登录");
								BaseApplication.getInstance().reLogin(ConfirmOrderActivity.this);
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(ConfirmOrderActivity.this);
							} else {
								// Any status other than 201 shows the server message, but only
								// StatusCode_OK opens MainActivity and calls exitactivity.
								CustomToast.show(response.getMsg());
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									intent = new Intent(ConfirmOrderActivity.this, MainActivity.class);
									startActivity(intent);
									BaseApplication.getInstance().exitactivity();
								}
							}
						} else {
							CustomToast.show("加载错误！");
						}
					}
				});
	}
	private void gotoSendToRepair() {
		Type classtype = new TypeToken<DataResult<PayInfo>>() {
		}.getType();
		HashMap<String, String> param = new HashMap<String, String>();
		// With no return type chosen, only a toast is shown and the param map goes unused.
		if(choiseType==null){
			CustomToast.show("请选择修完返还的服务项");
		}else{
			// Every return type except "3" needs an address; the method returns before the dialog
			// is shown, so no dialog is left open.
			if(!choiseType.getReturnId().equals("3")){
				if (address == null) {
					CustomToast.show("请选择地址");
					return;
				}
				param.put("address_id", address.getId());
			}
			param.put("return_type", choiseType.getReturnId());
			param.put("user_id", userInfo.getId());
			param.put("token", userInfo.getToken());
			param.put("merchant_id", orderInfo.getMerchantId());
			param.put("send_type", orderInfo.getSendType());
			param.put("uapp_id", orderInfo.getUappId());
			param.put("advance_price", orderInfo.getPrice());
			param.put("repair_id", orderInfo.getRepairId());
			param.put("offer_id", getIntent().getStringExtra("offerId"));
			VolleyUtil.initialize(this);
			// The dialog is shown only after validation has passed, so the early exits above never
			// leave it on screen.
			getlDialog().show();
			VolleyUtil.postObjectApi(BaseConstants.GIVEORDER, param, classtype,
					new ResponseListener<DataResult<PayInfo>>() {
						@Override
						public void onErrorResponse(VolleyError error) {
							lDialog.cancel();
							String msg = "";
							if (error != null && error.networkResponse != null)
								msg = error.networkResponse.statusCode + "错误！";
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
						public void onResponse(DataResult<PayInfo> response) {
							lDialog.cancel();
							if (response != null) {
								// Status 201 sends the user to log in again, with the same
								// handling as the address request.
								if (response.getStatus() == 201) {
									CustomToast
											.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(
											ConfirmOrderActivity.this);
								} else {
									CustomToast.show(response.getMsg());
									if (response.getStatus() == BaseConstants.StatusCode_OK) {
										// Result code 1 is set only on StatusCode_OK, so the
										// calling activity can tell a successful submission from a
										// back press.
										setResult(1);
										finish();
									}
								}
							} else {
								CustomToast.show("加载错误！");
							}
						}

					});
		}

	}

}
