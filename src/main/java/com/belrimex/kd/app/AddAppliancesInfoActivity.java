/*
 * Collects the details of one appliance being added (brand, address, purchase place, purchase date
 * and an invoice photo), then either posts them to the server or hands them on to the next screen.
 * Child screens started with startActivityForResult fill in the choices. onActivityResult stores
 * them in fields that getData later reads into the request map. goToSubmit requires a brand and an
 * address. A user with a token posts at once; otherwise the form is forwarded according to
 * loginType, or the user is sent to log in first. After login, an address entered while logged out
 * is posted and the address list is fetched again so addressInfo points at a saved entry.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrimex.adapter.AppAddrAdapter;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.BillInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.ReturnAddressInfo;
import com.belrimex.kd.bean.TypeInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.BillDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DatePickerPopWin;
import com.belrimex.ui.OnTimeSetListener;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 此Activity为添加电器中的填写电器信息页面
 * */
public class AddAppliancesInfoActivity extends BaseActivity {
	
	/**
	 * Shows the chosen brand's name; when it is non-empty it is passed back to the brand picker as
	 * the current choice.
	 */
	private EditText et_trademark;

	/**
	 * Shows the chosen address as district, address and street joined without separators.
	 */
	private EditText tv_address;
	
	private EditText tv_placebuy;

	/**
	 * Set to a fixed label once an invoice photo comes back, not to the path itself.
	 */
	private EditText et_pic;
	
	/**
	 * Holds the date text from the picker; sent as buy_time only when non-empty.
	 */
	private EditText et_timebuy;
	
	/**
	 * Address whose id is sent as address_id. goToSubmit refuses to continue while it is null. It
	 * is set from a picked address (request 7), from the converted add-address map (request 11),
	 * or from the last entry of a fetched list.
	 */
	private AddressInfo addressInfo;
	
	private LinearLayout ll_addappinfo, layout_trademark, layout_addr, layout_timebuy, layout_placebuy, layout_photo;
	
	/**
	 * Set from a successful add-appliance response; showBillDialog reads its time range and
	 * voucher amount.
	 */
	private BillInfo bill;

	/**
	 * Brand chosen in TypeActivity; goToSubmit requires it, and getData sends its id as brand_id.
	 */
	private TypeInfo type_brand;

	private TypeInfo type_category;
	
	/**
	 * Created on the first date pick and reused, so its listener and style are set only once.
	 */
	private DatePickerPopWin datePickerPopWin;
	
	/**
	 * Starts as the launch intent, then is overwritten with each outgoing intent.
	 */
	private Intent intent;
	
	private TextView tv_option;
	
	private String buyTime;
	
	private UserInfo userInfo;
	
	/**
	 * Address fields returned by AddAddressActivity when there is no token. They are forwarded raw
	 * in bundles and, after login, posted with user_id and token added.
	 */
	private Map<String, String> locationParam;
	
	private AppAddrAdapter adapter;
	
	private ArrayList<ReturnAddressInfo.AddressInfo> list;
	
	private ArrayList<String> listString;
	
	/**
	 * Appliance id from the launch intent; sent as appliance_id and passed to the brand picker.
	 */
	private String id;
	
	/**
	 * Invoice path; the empty default keeps invoice_pic out of the request until a photo is
	 * chosen.
	 */
	private String pic = "";
	
	/**
	 * Second path returned by the photo screen; handed back to it when the photo screen is
	 * reopened.
	 */
	private String temppic;
	
	private int pageIndex = 1;
	
	/**
	 * Chooses the routing after submit. The code compares it with "1", "2keep", "2repair" and
	 * "notlog"; the empty default matches none of them.
	 */
	private String loginType = "";
	
	/**
	 * Appliance id returned by the add request, forwarded to the repair or type screen.
	 */
	private String uapp_id = "";	
	
	private int[] location = null;
	
	/**
	 * True while the optional section is hidden, so the next tap on the option label shows it.
	 */
	private boolean flagCanHide = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setListener attaches to views that initView looks up, so that call must stay last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addapp_r);
		initData();
		initView();
		setListener();
	}
	
	private void initData() {
		// Reads the cached user once; onActivityResult re-reads it after a login.
		userInfo = LocalData.getInstance().getUserInfo();
		intent = getIntent();
		id = intent.getStringExtra("id");
		if (intent.hasExtra("loginType"))
			loginType = intent.getStringExtra("loginType");
	}
	
	private void initView() {
		et_trademark = (EditText) findViewById(R.id.et_appliances_trademark);
		tv_address = (EditText) findViewById(R.id.actv_appliances_address);
		et_timebuy = (EditText) findViewById(R.id.et_appliances_timebuy);
		tv_placebuy = (EditText) findViewById(R.id.tv_appliances_placebuy);
		et_pic = (EditText) findViewById(R.id.et_appliances_pic);
		tv_option = (TextView) findViewById(R.id.tv_addapp_option);
		
		ll_addappinfo = (LinearLayout) findViewById(R.id.ll_addappinfo);
			
		layout_trademark = (LinearLayout) findViewById(R.id.layout_addappinfo_trademark);
		layout_addr = (LinearLayout) findViewById(R.id.layout_addappinfo_address);
		layout_timebuy = (LinearLayout) findViewById(R.id.layout_addappinfo_timebuy);
		layout_placebuy = (LinearLayout) findViewById(R.id.layout_addappinfo_placebuy);
		layout_photo = (LinearLayout) findViewById(R.id.layout_addappinfo_photo);

		setBack();
		setName("电器信息");
		setRight("确定");
		
		// Both lists start empty.
		list = new ArrayList<ReturnAddressInfo.AddressInfo>();
		listString = new ArrayList<String>();
	}
	
	private void setListener() {
		
		// The activity itself handles touches on the root layout.
		ll_addappinfo.setOnTouchListener(this);
	    ll_addappinfo.setLongClickable(true);
		
		layout_trademark.setOnClickListener(onClickListener);
		et_trademark.setOnClickListener(onClickListener);
		layout_addr.setOnClickListener(onClickListener);
		tv_address.setOnClickListener(onClickListener);
		layout_timebuy.setOnClickListener(onClickListener);
		et_timebuy.setOnClickListener(onClickListener);
		layout_placebuy.setOnClickListener(onClickListener);
		layout_photo.setOnClickListener(onClickListener);
		et_pic.setOnClickListener(onClickListener);
		titlebar_right.setOnClickListener(onClickListener);
		tv_option.setOnClickListener(onClickListener);
		
		// Only the purchase-place field gets the focus listener.
		tv_placebuy.setOnFocusChangeListener(mOnFocusChangeListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the confirm button when the user returns from another screen, since the submit
		// path disables it.
		titlebar_right.setClickable(true);
	}
	
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The cast assumes the listener is set only on EditText views. The hint is cleared on
			// both gaining and losing focus.
			EditText tv = (EditText)v;
			switch (v.getId()) {
			case R.id.actv_appliances_address:	
			case R.id.tv_appliances_placebuy:	
			case R.id.tv_appliances_num:
			case R.id.et_appliances_type:
				tv.setHint("");
				break;

			default:
				break;
			}
		}
	};
	

	/**
	 * 点击事件监听
	 * */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each field shares a case with its surrounding layout, so tapping either one does the
			// same thing.
			switch (v.getId()) {
			case R.id.layout_addappinfo_trademark:
			case R.id.et_appliances_trademark:
				// Brand picker uses request 2; onActivityResult recognises its result by result
				// code 2, not by the request code.
				Intent intent = new Intent(AddAppliancesInfoActivity.this, TypeActivity.class);
				if (!et_trademark.getText().toString().equals(""))
					intent.putExtra("choise", et_trademark.getText().toString());
				intent.putExtra("id", id);
                intent.putExtra("option", 2);
                startActivityForResult(intent, 2);
				break;
			case R.id.layout_addappinfo_address:
			case R.id.actv_appliances_address:
				// With a token the user picks from saved addresses (request 7). Without one, the
				// add-address screen returns a field map (request 11) that is kept locally until
				// login.
				if (userInfo.getToken() != null && !userInfo.getToken().equals("")) {
					Intent intentAddr = new Intent(AddAppliancesInfoActivity.this, MyAddressActivity.class);
					intentAddr.putExtra("action", "choose");
					startActivityForResult(intentAddr, 7);
				} else {
					Intent addIntent = new Intent(AddAppliancesInfoActivity.this, AddAddressActivity.class);
					addIntent.putExtra("action", "add");
					startActivityForResult(addIntent,11);
				}
				Log.d("AddAppliancesInfoActivity", "address-->loginType-->" + loginType);
				break;
			case R.id.tv_addapp_option:
				// Shows or hides the optional section and swaps the arrow icon and colour to
				// match, then flips the flag.
				if (flagCanHide) {
					findViewById(R.id.ll_addapp_canhide).setVisibility(View.VISIBLE);
	     			tv_option.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsjt, 0);
	     			tv_option.setTextColor(getResources().getColor(R.color.yellow));
				} else {
					findViewById(R.id.ll_addapp_canhide).setVisibility(View.GONE);
	     			tv_option.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xxjt, 0);
	     			tv_option.setTextColor(getResources().getColor(R.color.gray_dark));
				}
				flagCanHide = !flagCanHide;
				break;
			case R.id.layout_addappinfo_timebuy:
			case R.id.et_appliances_timebuy:
				goToChooseDate(); 
				break;
			case R.id.layout_addappinfo_photo:
			case R.id.et_appliances_pic:
				// Photo screen uses request 3; its result is matched by result code 3.
				Intent intent1 = new Intent(AddAppliancesInfoActivity.this, AddInvoicePhotoActivity.class);	
				intent1.putExtra("action", "添加发票照片：");
				if (pic != null) 
					intent1.putExtra("pic", temppic);
				startActivityForResult(intent1, 3);
				break;
			case R.id.titlebar_right:
				goToSubmit();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 组装提交参数
	 * */
	
	private HashMap<String, String> getData() {
		
		// Needs type_brand and addressInfo to be non-null, which goToSubmit checks first. nums is
		// always "1", and optional fields are added only when non-empty. Example: with no date
		// chosen, the map has no buy_time key.
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("nums", "1");
        map.put("user_id", userInfo.getId());
		map.put("token", userInfo.getToken());
		map.put("appliance_id", id);
		map.put("brand_id", type_brand.getId());				
		map.put("address_id", addressInfo.getId());
		
		if (!tv_placebuy.getText().toString().equals(""))
			map.put("buy_address", tv_placebuy.getText().toString());
		
		if (!et_timebuy.getText().toString().equals(""))
			map.put("buy_time", et_timebuy.getText().toString());
		
		if (!pic.equals(""))
			map.put("invoice_pic", pic);
		System.out.println("invoice_pic==================+++" + pic);
		for (Map.Entry<String, String> index : map.entrySet()) {
			System.out.println(index.getKey() + "-->" + index.getValue());
		}
		return map;
	}
	
	
	private void goToSubmit() {
		// Brand is checked before address, so only the first missing value is reported.
		if (type_brand == null) {
			Toast.makeText(this, "请填入品牌", Toast.LENGTH_SHORT).show();
		} else if (addressInfo == null) {
			Toast.makeText(this, "请填入电器地址", Toast.LENGTH_SHORT).show();
		} else {
			if (userInfo.getToken() != null && !userInfo.getToken().equals("")) {
				// The button stays disabled until a callback in gotoAddApp re-enables it, which
				// stops double submits.
				titlebar_right.setClickable(false);
				gotoAddApp();
			} else {
				// Without a token, "2keep" and "2repair" pass the form map and the raw address map
				// along in a bundle instead of posting. Any loginType other than the three checked
				// does nothing.
				if (loginType.equals("2keep")) {
					
					intent = new Intent(AddAppliancesInfoActivity.this, TypeActivity.class);	
					intent.putExtra("option", 3);
					Bundle b = new Bundle();
					b.putSerializable("map", getData());
					b.putSerializable("address", (Serializable) locationParam);
					intent.putExtras(b);
					intent.putExtra("id", id);
					startActivity(intent); 
				} else if (loginType.equals("2repair")) {
					intent = new Intent(AddAppliancesInfoActivity.this, RepairOrderActivity.class);	
					intent.putExtra("appCName", getIntent().getStringExtra("appName"));
					intent.putExtra("appSName", et_trademark.getText().toString());
					Bundle b = new Bundle();
					b.putSerializable("map", getData());
					b.putSerializable("address", (Serializable) locationParam);
					intent.putExtras(b);
					startActivity(intent);
				} else if (loginType.equals("notlog")) {// 先登录，onActivityResult(10)后再确定
					// Login uses request 10; the form is submitted only on a later confirm tap,
					// after onActivityResult has switched loginType to "1".
					intent = new Intent(AddAppliancesInfoActivity.this, LoginActivity.class);
					intent.putExtra("action", "addApp");
					startActivityForResult(intent, 10);
				}
				
			}
		}
	}
	
	private void gotoAddApp() {
		titlebar_right.setClickable(false);
		getlDialog().show();
		// The TypeToken tells VolleyUtil to parse the reply as DataResult wrapping a BillInfo.
		Type classtype = new TypeToken<DataResult<BillInfo>>() {
		}.getType();
		VolleyUtil.initialize(this);
		final HashMap<String, String> param = getData();
		if (param != null)
			VolleyUtil.postObjectApi(BaseConstants.ADDAPP, param, classtype,
					new ResponseListener<DataResult<BillInfo>>() {
		
						@Override
						public void onErrorResponse(VolleyError error) {
							lDialog.cancel();
							String msg = "";
							// The status code message is set first and is then replaced by any
							// error message. Example: a 500 with no message shows "500" plus the
							// error suffix. A connection failure gets a fixed network text, and
							// anything else falls back to a generic text.
							if (error != null && error.networkResponse != null) {
								msg = error.networkResponse.statusCode
										+ "错误！";
							}
							if (error != null && error.getMessage() != null) {
								if (error.getMessage().contains(
										"failed to connect")) {
									msg = "网络无连接，请检查网络";
								} else {
									msg = " 原因：" + error.getMessage().toString().trim();
								}
							}
							if (msg.equals("")) {
								msg = "加载错误！";
							}
							CustomToast.show(msg);
							titlebar_right.setClickable(true);
						}
		
						@Override
						public void onResponse(final DataResult<BillInfo> response) {
							// A response that arrives while the activity is finishing is ignored,
							// apart from re-enabling the button below.
							if (response != null && !isFinishing()) {
								lDialog.cancel();
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									bill = response.getData();
									uapp_id = response.getData().getUappId();
									// On success, "1" opens the main screen with action 20 and
									// calls exitactivity. "2repair" and "2keep" continue with the
									// new app id and uapp_id.
									if (loginType.equals("1")) {
										intent = new Intent(AddAppliancesInfoActivity.this, MainActivity.class);
										intent.putExtra("action", 20);
										startActivity(intent);
										BaseApplication.getInstance().exitactivity();
									} else if (loginType.equals("2repair")) {
										intent = new Intent(AddAppliancesInfoActivity.this, RepairOrderActivity.class);
										intent.putExtra("app_id", response.getData().getAppId());
										intent.putExtra("uapp_id", uapp_id);
										startActivity(intent);
									} else if (loginType.equals("2keep")) {
										intent = new Intent(AddAppliancesInfoActivity.this, TypeActivity.class);
										intent.putExtra("id", response.getData().getAppId());
										intent.putExtra("uapp_id", uapp_id);
										intent.putExtra("option", 3);
										startActivity(intent);
									}
								} else if (response.getStatus() == 201) {
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(
											AddAppliancesInfoActivity.this);
								} else 
								Toast.makeText(AddAppliancesInfoActivity.this, response.getMsg(), 
										Toast.LENGTH_SHORT).show();
			
							}
							titlebar_right.setClickable(true);
						}
		
					});
		
	}
	/**
	 * 时间选择器
	 * */
	OnTimeSetListener onTimeSetListener = new OnTimeSetListener() {
		
		@Override
		public void onTimeSet(String text) {
			buyTime = text;
			et_timebuy.setText(buyTime);
		}
	};
	
	protected void goToChooseDate() {
		 
        // The picker is built only on first use; later calls only show it again.
        if (datePickerPopWin == null) {
            datePickerPopWin = new DatePickerPopWin(AddAppliancesInfoActivity.this);
            datePickerPopWin.setDayView();
            datePickerPopWin.setOnTimeSetListener(onTimeSetListener);
            datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
        }
        // Anchored to the option label's window, so the popup appears at the bottom centre of the
        // screen.
        datePickerPopWin.showAtLocation((TextView)findViewById(R.id.tv_addapp_option), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void showBillDialog(final String uapp_id, final String app_id) {
		// The date range is shown as start and end time joined by "~".
		final BillDialog bill_dialog = new BillDialog(AddAppliancesInfoActivity.this, 
				R.style.bill_dialog, bill.getStartTime() + "~" + bill.getEndTime(), bill.getVoucherMoney());
		bill_dialog.setCancelable(false);
		bill_dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = bill_dialog.getWindow().getAttributes();
		// Stretches the dialog over the whole display; the attributes are set after show.
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		bill_dialog.getWindow().setAttributes(lp);
		bill_dialog.setClickListener(new BillDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				// Posts the bill's time range and voucher amount with the user's credentials. On
				// success it opens the appliance detail for the given ids.
				getlDialog().show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", userInfo.getId());
				map.put("token", userInfo.getToken());
				map.put("start_time", bill.getStartTime());
				map.put("end_time", bill.getEndTime());
				map.put("voucher_money", bill.getVoucherMoney());
				Type classtype = new TypeToken<DataResult>(){}.getType();
				VolleyUtil.initialize(AddAppliancesInfoActivity.this);
				VolleyUtil.postObjectApi(BaseConstants.ADDVOU, map, classtype, 
						new ResponseListener<DataResult>(){

							@Override
							public void onErrorResponse(VolleyError error) {
								String msg = "";
								if (error != null && error.networkResponse != null) {
									msg = error.networkResponse.statusCode
											+ "错误！";
								}
								if (error != null && error.getMessage() != null) {
									if (error.getMessage().contains(
											"failed to connect")) {
										msg = "网络无连接，请检查网络";
									} else {
										msg = " 原因：" + error.getMessage().toString().trim();
									}
								}
								if (msg.equals("")) {
									msg = "加载错误！";
								}
								lDialog.cancel();
								CustomToast.show(msg);
							}

							@Override
							public void onResponse(DataResult response) {
								if (response != null){
									lDialog.cancel();
									// The server message is shown for every non-null response,
									// whatever its status.
									Toast.makeText(AddAppliancesInfoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
									if (response.getStatus() == BaseConstants.StatusCode_OK) {
										intent = new Intent(AddAppliancesInfoActivity.this, ApplianceDetailActivity.class);
										intent.putExtra("uapp_id", uapp_id);
										intent.putExtra("app_id", app_id);
										intent.putExtra("tag", 1);
										startActivity(intent);
									} else if (response.getStatus() == 201) {
										CustomToast.show("您的账号已经在别处登录，请重新登录");
										BaseApplication.getInstance().reLogin(
												AddAppliancesInfoActivity.this);
									}
								}
							}
					
				});
			}

			@Override
			public void doCancel() {
				// Cancelling returns to the main screen with the "billreturn" action.
				Toast.makeText(AddAppliancesInfoActivity.this, "取消......", Toast.LENGTH_SHORT).show();
				intent = new Intent(AddAppliancesInfoActivity.this, MainActivity.class);
				intent.putExtra("action", "billreturn");
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Requests 10, 11 and 7 are matched by request code. Every other result falls to the
		// switch on result code, which is how brand (2) and photo (3) are recognised.
		if (requestCode == 10 && resultCode == 1) {
			userInfo = LocalData.getInstance().getUserInfo();
			// Promotes a logged-out flow to "1", so a later successful submit goes to the main
			// screen.
			if (userInfo.getToken() != null && loginType.equals("notlog")) 
				loginType = "1";
			// An address entered before login is posted only now, once a token exists.
			if (locationParam != null && !locationParam.isEmpty()) 
				addAddress();
		} else if (requestCode == 11 && resultCode == 11) {
			// The raw map is kept for the later post, and a copy is converted so the address can
			// be displayed and validated.
			locationParam = (Map<String, String>) data.getExtras().get("map");
			addressInfo = changeMapToEntry(locationParam);
			tv_address.setText(addressInfo.getDistrict() + addressInfo.getAddress()	+ addressInfo.getStreet());
		}else if(requestCode == 7){
			if (resultCode == 1) {
				addressInfo = (AddressInfo) data.getExtras().getSerializable("address");
				tv_address.setText(addressInfo.getDistrict() + addressInfo.getAddress()
						+ addressInfo.getStreet());
			}
		} else {
			switch (resultCode) {
			case 2://品牌
				type_brand = (TypeInfo) data.getExtras().getSerializable("type");
				et_trademark.setText(type_brand.getName());
				break;
			case 3://购买凭证
				pic = data.getStringExtra("invoicePath");
				temppic = data.getStringExtra("temppicpath");
				et_pic.setText("已选取");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Round-trips the map through JSON so Gson fills AddressInfo fields whose names match the
	 * keys. Keys without a matching field are dropped. Example: {"street":"A"} gives an
	 * AddressInfo with street "A" and other fields unset.
	 */
	private AddressInfo changeMapToEntry(Map<String, String> map) {
		Type classtype = new TypeToken<AddressInfo>() {
		}.getType();
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		return gson.fromJson(jsonStr, classtype);
	}
	/**
	 * 添加地址
	 * */
	private void addAddress() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult>() {
		}.getType();

		// Adds credentials to locationParam itself, so the stored map carries them from now on.
		locationParam.put("user_id", userInfo.getId());
		locationParam.put("token", userInfo.getToken());
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ADDADRS_URL, locationParam, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();

						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains(
									"failed to connect")) {
								msg = "网络无连接，请检查网络";
							} else {
								msg = " 原因："
										+ error.getMessage().toString().trim();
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
							String msg = response.getMsg();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								Log.d("AddAppliancesInfoActivity", "addAddress-->msg-->" + msg);
								// On success the list is fetched again to get the saved address as
								// an AddressInfo.
								getAddressData();
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(AddAppliancesInfoActivity.this);
							} else {
								CustomToast.show(msg);
							}
						}
					}
				});

	}
	
	private void getAddressData() {
		// Each callback cancels the loading dialog that this call shows.
		getlDialog().show();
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
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains(
									"failed to connect")) {
								msg = "网络无连接，请检查网络";
							} else {
								msg = " 原因："
										+ error.getMessage().toString().trim();
							}
						}
						if (msg.equals("")) {
							msg = "加载错误！";
						}
						lDialog.cancel();
						CustomToast.show(msg);

					}

					@Override
					public void onResponse(DataResult<ArrayList<AddressInfo>> response) {
						lDialog.cancel();
						if (response != null) {
							String msg = response.getMsg();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								ArrayList<AddressInfo> addrlist = response.getData();
								// Takes the last entry of the returned list as the current
								// address.
								addressInfo = addrlist.get(addrlist.size()-1);
								System.out.println("--212122-->" + addressInfo.getId());
								
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(AddAppliancesInfoActivity.this);
							} else {
								CustomToast.show(msg);
							}
						}
					}
				});
	}
}
