/*
 * Shows one user appliance, lets the user edit and save its details, and starts repair or
 * maintenance requests for it. onCreate builds the views, puts them in read-only mode through
 * setGone, then loads the record with setData, whose reply putInfo copies into the fields and into
 * the ids brandid, cateid and adrs_id. The edit button switches between read-only and edit mode:
 * in edit mode the rows open picker screens whose results onActivityResult writes back, and
 * pressing the button again posts all fields through goToUpdateAppInfo. The radio group sets tag,
 * which decides what the submit button does; maintenance loads its service grid once through
 * getData before goToVolly sends the chosen item. Any server reply with status 201 sends the user
 * to log in again.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belrimex.adapter.AppAddrAdapter;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.ApplianceInfo;
import com.belrimex.kd.bean.BillInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.OldOrderInfo;
import com.belrimex.kd.bean.TypeInfo;
import com.belrimex.kd.bean.UserAppInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.BillDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DatePickerPopWin;
import com.belrimex.ui.GridViewForScrollView;
import com.belrimex.ui.ListViewForScrollView;
import com.belrimex.ui.OnTimeSetListener;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplianceDetailActivity extends BaseActivity {

	private TextView tv_apptype, tv_brand, tv_addr, tv_category, tv_barcode,
			tv_time;
	private EditText tv_buyplace, et_type;
	private Button btn_edit;
	private final String title = "订单号：";
	/**
	 * brandid, cateid and adrs_id hold the ids that goToUpdateAppInfo sends; putInfo fills them
	 * from the server and onActivityResult replaces them when the user picks a new brand, category
	 * or address.
	 */
	private String brandid, cateid, buyTime = "", adrs_id = "";
	private List<String> listhistory;
	private CommonAdapter commAdapterHistory, commAdapterService;
	/**
	 * Maintenance service items, null until the first successful getData; the grid adapter keeps
	 * this same list, so tag changes made on its items show after a refresh.
	 */
	private List<TypeInfo> listservice;
	private RadioGroup rg_choise;
	private ListViewForScrollView lv;
	private GridViewForScrollView gv;
	/**
	 * Index into listservice of the chosen maintenance item, or -1 while none is chosen; submit
	 * refuses maintenance at -1.
	 */
	private int choisemaintain = -1;
	private UserInfo userInfo;
	/**
	 * True while the screen is in edit mode, once initView has run; it starts true only so that
	 * the first setGone call renders read-only mode and flips it to false.
	 */
	private boolean flag = true;
	private Drawable drawableUnchoise, drawableChoise;
	private String invoice_pic = "";
	private RelativeLayout rl_xgjl;
	private ImageView iv_appdt_jt;
	/**
	 * tag is the operation chosen in the radio group: -1 none, 1 repair, 2 maintenance, 3 the
	 * third button, which submit does nothing for.
	 */
	private int tag = -1,pageIndex=1;
	private LinearLayout layout_brand, layout_apptype;
	/**
	 * Result handed back to the caller on leaving; set to 1 after a save the server answers with
	 * status OK or 401, otherwise 0.
	 */
	private int resultCode;
	private Intent intentpass;
	private LinearLayout ll_appdt;
	private AppAddrAdapter adapter;
	/**
	 * View ids that setGone switches together: img are the row icons, tv the value fields (the
	 * EditTexts included, since they are TextViews), layout the clickable rows.
	 */
	private Integer[] img, tv, layout;
	private DatePickerPopWin datePickerPopWin;
	private AddressInfo addressInfo;
	private PoiSearch mPoiSearch = null;
	private boolean isFirst = true;
	private int[] location = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setData, because the reply to setData writes into the views
		// initView looks up.
		setContentView(R.layout.activity_appliancedetail);
		initView();
		setData();
	}

	private void initView() {

		ll_appdt = (LinearLayout) findViewById(R.id.ll_appdt);
		tv_apptype = (TextView) findViewById(R.id.tv_appliancedetail_appliancetype);
		tv_brand = (TextView) findViewById(R.id.tv_appliancedetail_brand);
		tv_addr = (TextView) findViewById(R.id.tv_appliancedetail_addr);
		tv_category = (TextView) findViewById(R.id.tv_appliancedetail_category);
		tv_barcode = (TextView) findViewById(R.id.tv_appliancedetail_barcode);
		tv_time = (TextView) findViewById(R.id.tv_appliancedetail_time);
		tv_buyplace = (EditText) findViewById(R.id.tv_appliancedetail_buyplace);
		btn_edit = (Button) findViewById(R.id.btn_appliancedetail_edit);
		lv = (ListViewForScrollView) findViewById(R.id.lv_appliancedetail_hty);
		lv.setFocusable(false);
		gv = (GridViewForScrollView) findViewById(R.id.gv_appliancedetail_service);
		gv.setFocusable(false);
		rg_choise = (RadioGroup) findViewById(R.id.rg_appliancedetail_choise);
		et_type = (EditText) findViewById(R.id.tv_appliancedetail_type);
		rl_xgjl = (RelativeLayout) findViewById(R.id.rl_xgjl);
		iv_appdt_jt = (ImageView) findViewById(R.id.iv_appdt_jt);

		// 定义与list适配的图
		drawableUnchoise = getResources().getDrawable(R.drawable.xz3);
		drawableChoise = getResources().getDrawable(R.drawable.xz2);
		// setCompoundDrawables, used by the service grid, needs drawables whose bounds are already
		// set, so both icons get their natural size here.
		drawableChoise.setBounds(0, 0, drawableChoise.getMinimumWidth(),
				drawableChoise.getMinimumHeight());
		drawableUnchoise.setBounds(0, 0, drawableUnchoise.getMinimumWidth(),
				drawableUnchoise.getMinimumHeight());
		img = new Integer[] { R.id.appliancedetail_imageview1,
				R.id.appliancedetail_imageview2, R.id.appliancedetail_imageview3,
				R.id.appliancedetail_imageview4, R.id.appliancedetail_imageview5,
				R.id.appliancedetail_imageview6, R.id.appliancedetail_imageview7 };
		tv = new Integer[] { R.id.tv_appliancedetail_appliancetype,
				R.id.tv_appliancedetail_brand, R.id.tv_appliancedetail_addr,
				R.id.tv_appliancedetail_category, R.id.tv_appliancedetail_type,
				R.id.tv_appliancedetail_time, R.id.tv_appliancedetail_barcode,
				R.id.tv_appliancedetail_buyplace };
		layout = new Integer[] { R.id.layout_appliancedetail_apptype,
				R.id.layout_appliancedetail_brand, R.id.layout_appliancedetail_addr,
				R.id.layout_appliancedetail_category,
				R.id.layout_appliancedetail_type, R.id.layout_appliancedetail_barcode,
				R.id.layout_appliancedetail_time,
				R.id.layout_appliancedetail_buyplace };
		setName("查看详情");
		setBack();
		// flag is still true, so this first call shows read-only mode and leaves flag false.
		setGone();

		setListener();
		userInfo = LocalData.getInstance().getUserInfo();

		// The launching intent must carry app_id and uapp_id; the requests and child screens read
		// them from here.
		intentpass = getIntent();
	}

	private void setListener() {
		ll_appdt.setOnTouchListener(this);
		ll_appdt.setLongClickable(true);
		titlebar_back.setOnClickListener(onClickListener);
		btn_edit.setOnClickListener(onClickListener);
		rg_choise.setOnCheckedChangeListener(onCheckedChangeListener);
		gv.setOnItemClickListener(onItemClickListener);
		rl_xgjl.setOnClickListener(onClickListener);
		findViewById(R.id.layout_appliancedetail_photo).setOnClickListener(onClickListener);
		findViewById(R.id.btn_appliancedetail_submit).setOnClickListener(onClickListener);
		// setOnClickListener makes a view clickable again, so each row is set back to unclickable;
		// setGone enables the rows only in edit mode.
		for (int index : layout) {
			findViewById(index).setOnClickListener(onClickListener);
			findViewById(index).setClickable(false);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches every click on the title bar, rows and buttons; the rows fire only in
			// edit mode because setGone gates whether they are clickable.
			switch (v.getId()) {
			case R.id.titlebar_back:
				// A tag extra of 1 means the screen returns to MainActivity instead of handing a
				// result back; onBackPressed follows the same rule.
				if (getIntent().getIntExtra("tag", 0) == 1) {
					startActivity(new Intent(ApplianceDetailActivity.this,
							MainActivity.class));
					BaseApplication.getInstance().exitactivity();
				} else {
					// resultCode is 1 after a saved edit, which tells the caller whether the
					// appliance changed.
					setResult(resultCode);
					finish();
				}
				break;
			case R.id.btn_appliancedetail_edit:
				// The label shows the mode: "完 成" means edit mode, so this press saves. The button
				// stays disabled until the request answers or validation fails, which blocks
				// double submits.
				if (btn_edit.getText().equals("完 成")) {
					btn_edit.setClickable(false);
					goToUpdateAppInfo();
				} else {
					// Otherwise the screen is read-only, and setGone switches it to edit mode.
					setGone();
				}
				break;
			case R.id.rl_xgjl:
				// Toggles the order history list and its arrow icon, moving focus to the list when
				// it is shown and back to the address field when it is hidden.
				if (lv.getVisibility() == View.GONE) {
					lv.setVisibility(View.VISIBLE);
					iv_appdt_jt.setImageResource(R.drawable.jt_xlsmall_up);
					lv.setFocusable(true);
					lv.setFocusableInTouchMode(true);
					lv.requestFocus();
				} else {
					lv.setVisibility(View.GONE);
					iv_appdt_jt.setImageResource(R.drawable.jt_xlsmall);
					tv_addr.setFocusable(true);
					tv_addr.setFocusableInTouchMode(true);
					tv_addr.requestFocus();
				}
				break;
			case R.id.layout_appliancedetail_time:
				goToChooseDate();
				break;
			// Request 9 is the only one onActivityResult matches by request code; it expects
			// result code 1 with an AddressInfo under "address".
			case R.id.layout_appliancedetail_addr:
				Intent address_intent = new Intent(ApplianceDetailActivity.this,
						MyAddressActivity.class);
				address_intent.putExtra("action", "choose");
				startActivityForResult(address_intent, 9);
				break;
			case R.id.layout_appliancedetail_barcode:
				Intent intent = new Intent();
				intent.setClass(ApplianceDetailActivity.this,
						MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanner must return result code 4 with the text under "result", because
				// onActivityResult dispatches these results by result code.
				startActivityForResult(intent, 4);
				break;
			case R.id.layout_appliancedetail_category:
				Intent intent_category = new Intent(ApplianceDetailActivity.this,
						TypeActivity.class);
				// Option 1 asks TypeActivity for a category of this appliance; the pick must come
				// back with result code 1.
				intent_category.putExtra("id",
						getIntent().getStringExtra("app_id"));
				intent_category.putExtra("option", 1);
				startActivityForResult(intent_category, 1);
				break;
			case R.id.layout_appliancedetail_brand:
				Intent intent_brandtype = new Intent(ApplianceDetailActivity.this,
						TypeActivity.class);
				intent_brandtype.putExtra("id",
						getIntent().getStringExtra("app_id"));
				intent_brandtype.putExtra("option", 2);
				startActivityForResult(intent_brandtype, 2);
				break;
			case R.id.layout_appliancedetail_photo:
				Intent intent_aip = new Intent(ApplianceDetailActivity.this,
						AddInvoicePhotoActivity.class);
				// In edit mode the photo screen opens for editing with request 3 and must return
				// result code 3 with "invoicePath"; in read-only mode it only views an existing
				// photo.
				if (flag) {
					intent_aip.putExtra("action", "编辑发票照片：");
					intent_aip.putExtra("photoUrl", invoice_pic);
					startActivityForResult(intent_aip, 3);
				} else {
					if (!invoice_pic.equals("")) {
						intent_aip.putExtra("action", "发票照片：");
						intent_aip.putExtra("photoUrl", invoice_pic);
						startActivity(intent_aip);
					} else {
						CustomToast.show("点击编辑添加发票照片");
					}
				}

				break;

			case R.id.btn_appliancedetail_submit:
				// Operations run only in read-only mode, so unsaved edits must first be saved with
				// the done button.
				if (!flag) {
					switch (tag) {
					case -1:
						Toast.makeText(ApplianceDetailActivity.this, "请选择操作...",
								Toast.LENGTH_SHORT).show();
						break;
					// Repair passes app_id and uapp_id to the repair order screen and expects no
					// result back.
					case 1:
						// 故障报修
						Intent intent_repair = new Intent(
								ApplianceDetailActivity.this,
								RepairOrderActivity.class);
						intent_repair.putExtra("app_id", getIntent()
								.getStringExtra("app_id"));
						intent_repair.putExtra("uapp_id", getIntent()
								.getStringExtra("uapp_id"));
						startActivity(intent_repair);
						break;
					case 2:
						// 保养服务
						if (choisemaintain == -1) {
							Toast.makeText(ApplianceDetailActivity.this,
									"请选择养护类型...", Toast.LENGTH_SHORT).show();
						} else {
							goToVolly();
						}
						break;
					default:
						break;

					}
				} else {
					CustomToast.show("请点完成保存您的更改");
				}

				break;
			default:
				break;
			}
		}
	};

	protected void goToChooseDate() {
		// The popup is built once and reused, so its day view, listener and animation are set up
		// only on first use; btn_edit only supplies the window it is shown in.
		if (datePickerPopWin == null) {
			datePickerPopWin = new DatePickerPopWin(ApplianceDetailActivity.this);
			datePickerPopWin.setDayView();
			datePickerPopWin.setOnTimeSetListener(onTimeSetListener);
			datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		datePickerPopWin.showAtLocation(btn_edit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);

	}

	OnTimeSetListener onTimeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(String text) {
			// goToUpdateAppInfo reads the date back from tv_time, not from buyTime.
			buyTime = text;
			tv_time.setText(buyTime);
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.gv_appliancedetail_service:
				// Single choice: only the tapped item gets tag true. For example, tapping position
				// 2 of four items sets items 0, 1 and 3 to false, and then the grid redraws.
				choisemaintain = position;
				for (int i = 0; i < listservice.size(); i++) {
					if (i == position) {
						listservice.get(i).setTag(true);
					} else {
						listservice.get(i).setTag(false);
					}
				}
				showListService(listservice);
				break;
			}
		}
	};

	/**
	 * Shows the mode that flag selects and then flips flag. With flag true it shows read-only
	 * mode: gray, left-aligned values, hidden icons, rows that can't be clicked, fields that can't
	 * take focus, and the label "编 辑". With flag false it shows edit mode: right-aligned values,
	 * visible icons, clickable rows, fields that take focus, the label "完 成", and the barcode scan
	 * icon only while no barcode is set.
	 */
	private void setGone() {
		int visibility, gravity, color;
		if (flag) {
			visibility = View.INVISIBLE;
			gravity = Gravity.LEFT;
			color = getResources().getColor(R.color.text_gray);
			btn_edit.setText("编 辑");
			findViewById(R.id.im_barcode).setVisibility(View.GONE);
		} else {
			visibility = View.VISIBLE;
			gravity = Gravity.RIGHT;
			color = getResources().getColor(R.color.word_light);
			btn_edit.setText("完 成");
			if (tv_barcode.getText().toString().equals("")) {

				findViewById(R.id.im_barcode).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.im_barcode).setVisibility(View.GONE);
			}

		}

		for (int index : tv) {
			((TextView) findViewById(index)).setTextColor(color);
			((TextView) findViewById(index)).setGravity(gravity);
		}
		for (int index : img) {
			findViewById(index).setVisibility(visibility);
		}

		for (int index : layout) {
			findViewById(index).setClickable(!flag);
		}
		tv_buyplace.setFocusable(!flag);
		tv_buyplace.setFocusableInTouchMode(!flag);
		et_type.setFocusable(!flag);
		et_type.setFocusableInTouchMode(!flag);
		tv_addr.setFocusable(!flag);
		tv_addr.setFocusableInTouchMode(!flag);
		// Flipping last leaves flag as true for edit mode and false for read-only mode.
		flag = !flag;

	}

	// 服务项目
	public void showListService(List<TypeInfo> result) {
		// The first call adopts result as listservice and builds the adapter; later calls ignore
		// result and redraw listservice, which the item click changes in place.
		if (commAdapterService == null) {
			listservice = result;

			commAdapterService = new CommonAdapter<TypeInfo>(ApplianceDetailActivity.this,
					listservice, R.layout.item_appliancedetail_service) {

				@Override
				public void convert(ViewHolder helper, TypeInfo item) {
					helper.setText(R.id.tv_appliancedetail_service, item.getName());
					// Each item's tag chooses the selected or unselected icon drawn to the left of
					// its name.
					if (!item.getTag()) {
						((TextView) helper.getView(R.id.tv_appliancedetail_service))
								.setCompoundDrawables(drawableUnchoise, null, null, null);
					} else {
						((TextView) helper.getView(R.id.tv_appliancedetail_service))
								.setCompoundDrawables(drawableChoise, null, null, null);

					}
				};
			};
			gv.setAdapter(commAdapterService);
		} else {
			commAdapterService.onDateChange(listservice);
		}
		// Always shows the grid, so the maintenance choices appear as soon as the data is set.
		gv.setVisibility(View.VISIBLE);

	}

	/**
	 * Posts the user's id and token with app_id to url and expects a list of TypeInfo; a
	 * successful reply fills the service grid.
	 */
	private void getData(String url) {
		getlDialog().show();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("app_id", intentpass.getStringExtra("app_id"));
		Type classtype = new TypeToken<DataResult<ArrayList<TypeInfo>>>() {
		}.getType();
		VolleyUtil.initialize(ApplianceDetailActivity.this);
		VolleyUtil.postObjectApi(url, param, classtype,
				new ResponseListener<DataResult<ArrayList<TypeInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String reason = "";
						// The reason is built in order: an HTTP status gives, for example,
						// "500错误！"; a message then overrides it, with a connect failure mapped to
						// a no-network text; a generic text is used when neither exists.
						if (error != null && error.networkResponse != null) {
							reason = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								reason = "网络无连接，请检查网络";
							} else {
								reason = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (reason.equals("")) {
							reason = "加载错误！";
						}
						CustomToast.show(reason);
					}

					@Override
					public void onResponse(DataResult<ArrayList<TypeInfo>> response) {

						// A null reply, or one that arrives after the screen has started
						// finishing, is ignored.
						if (response != null && !isFinishing()) {
							lDialog.cancel();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								showListService(response.getData());
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										ApplianceDetailActivity.this);
							} else {
								Toast.makeText(ApplianceDetailActivity.this,
										response.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
	}

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Records the chosen operation in tag. Only maintenance shows the grid, loading it
			// from the server the first time, since listservice stays null until a load succeeds.
			switch (checkedId) {
			// 故障报修
			case R.id.rbtn_appliancedetail_fix:
				tag = 1;
				gv.setVisibility(View.GONE);
				break;
			case R.id.rbtn_appliancedetail_maintain:
				tag = 2;
				if (listservice == null) {
					getData(BaseConstants.PROTECT);
				} else {
					gv.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.rbtn_appliancedetail_activity:
				tag = 3;
				gv.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An address pick is matched by request 9 and result 1; every other result is dispatched
		// by result code alone, so each child screen must return the codes 1 to 4 handled below.
		if (requestCode == 9 && resultCode == 1) {
			addressInfo = (AddressInfo) data.getExtras().getSerializable(
					"address");
			adrs_id = addressInfo.getId();
			tv_addr.setText(addressInfo.getDistrict()
					+ addressInfo.getAddress() + addressInfo.getStreet());
		} else {
			switch (resultCode) {
			case 1:
				// The returned TypeInfo supplies both the category name shown and the cateid sent
				// on save.
				tv_category.setText(((TypeInfo) data.getExtras().getSerializable(
						"type")).getName());
				cateid = ((TypeInfo) data.getExtras().getSerializable("type"))
						.getId();
				break;
			case 2:
				tv_brand.setText(((TypeInfo) data.getExtras().getSerializable(
						"type")).getName());
				brandid = ((TypeInfo) data.getExtras().getSerializable("type"))
						.getId();
				break;
			case 3:
				// Keeps the new photo path for the next save and marks the photo row as chosen.
				invoice_pic = data.getStringExtra("invoicePath");
				((TextView) findViewById(R.id.tv_appdetail_photo)).setText("已选取");
				break;

			case 4:
				// The scanned text becomes the barcode, and the scan icon is hidden because a
				// barcode is now set.
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				tv_barcode.setText(bundle.getString("result"));
				findViewById(R.id.im_barcode).setVisibility(View.GONE);

				break;

			}
		}

	}

	/**
	 * 修改电器详情
	 */
	private void goToUpdateAppInfo() {
		Type classtype = new TypeToken<DataResult<BillInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		UserInfo userInfo = LocalData.getInstance().getUserInfo();
		// The address is required: when its text is empty the edit button is re-enabled and
		// nothing is sent.
		if (tv_addr.getText().toString().equals("")) {
			CustomToast.show("请输入电器地址");
			btn_edit.setClickable(true);
			return;
		}
		if (userInfo != null) {
			param.put("user_id", userInfo.getId());
			param.put("token", userInfo.getToken());
		}
		// appliance_id takes the uapp_id extra, while the brand and address ids are always sent as
		// currently held.
		param.put("nums", "1");
		param.put("appliance_id", intentpass.getStringExtra("uapp_id"));
		param.put("brand_id", brandid);
		param.put("address_id", adrs_id);
		// type_id is sent only when a category name is shown, and each optional text field only
		// when it is not empty, so blank fields are left out of the request.
		if (!tv_category.getText().toString().equals("")) {
			param.put("type_id", cateid);
		}
		if (!et_type.getText().toString().equals("")) {
			param.put("module", et_type.getText().toString());
		}
		if (!tv_barcode.getText().toString().equals("")) {
			param.put("barcode", tv_barcode.getText().toString());
		}
		if (!tv_buyplace.getText().toString().equals("")) {
			param.put("buy_address", tv_buyplace.getText().toString());
		}
		if (!tv_time.getText().toString().equals("")) {
			param.put("buy_time", tv_time.getText().toString());
		}

		// invoice_pic is always sent, and is empty when no photo is set.
		param.put("invoice_pic", invoice_pic);

		System.out.println("上传后修改信息前照片地址================" + invoice_pic);
		// Logs every parameter with the token masked.
		for (Map.Entry<String, String> index : param.entrySet()) {
			System.out.println(index.getKey() + "-->"
					+ ("token".equals(index.getKey()) ? "***" : index.getValue()));
		}
		getlDialog().show();
		VolleyUtil.initialize(ApplianceDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.UPDATE_USER_APPLIANCE, param, classtype,
				new ResponseListener<DataResult<BillInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String reason = "";
						if (error != null && error.networkResponse != null) {
							reason = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								reason = "网络无连接，请检查网络";
							} else {
								reason = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (reason.equals("")) {
							reason = "加载错误！";
						}
						CustomToast.show(reason);
						// The button is re-enabled after a failure so the user can retry the save.
						btn_edit.setClickable(true);
					}

					@Override
					public void onResponse(DataResult<BillInfo> response) {
						lDialog.cancel();
						if (response != null) {
							String msg = response.getMsg();
							// OK returns the screen to read-only mode, marks the result for the
							// caller and offers the voucher from the returned BillInfo; 401 does
							// the same without the voucher dialog. The server message is shown for
							// any non-null reply.
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								setGone();
								resultCode = 1;
								BillInfo billInfo = response.getData();
								showBillDialog(billInfo);
							} else if (response.getStatus() == 401) {
								resultCode = 1;
								setGone();
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										ApplianceDetailActivity.this);
							}
							CustomToast.show(msg);
						}
						// Re-enabled after any reply, undoing the disable done before the request.
						btn_edit.setClickable(true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the edit button on return only in read-only mode, so a save still in flight
		// keeps it locked.
		if (btn_edit.getText().equals("编 辑")) {
			btn_edit.setClickable(true);
		}
	}

	/***
	 * 奖券提示信息
	 * 
	 * @param billInfo
	 */
	private void showBillDialog(final BillInfo billInfo) {

		// Shows the voucher period as start~end and its amount; the dialog can't be cancelled, so
		// the user must confirm or cancel through its buttons.
		final BillDialog bill_dialog = new BillDialog(
				ApplianceDetailActivity.this,
				R.style.bill_dialog,
				billInfo.getStartTime() + "~" + billInfo.getEndTime(),
				billInfo.getVoucherMoney());
		bill_dialog.setCancelable(false);
		bill_dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// After show(), the dialog window is sized to the display's full width and height.
		WindowManager.LayoutParams lp = bill_dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		lp.height = display.getHeight();
		bill_dialog.getWindow().setAttributes(lp);
		bill_dialog.setClickListener(new BillDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {

				// Confirming posts the voucher period and amount to claim it; on success the app
				// returns to MainActivity with action billreturn.
				getlDialog().show();
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("user_id", LocalData.getInstance().getUserInfo().getId());
				param.put("token", LocalData.getInstance().getUserInfo().getToken());
				param.put("start_time", billInfo.getStartTime());
				param.put("end_time", billInfo.getEndTime());
				param.put("voucher_money", billInfo.getVoucherMoney());

				Type classtype = new TypeToken<DataResult>() {
				}.getType();
				VolleyUtil.initialize(ApplianceDetailActivity.this);
				VolleyUtil.postObjectApi(BaseConstants.ADDVOU, param, classtype,
						new ResponseListener<DataResult>() {

							@Override
							public void onErrorResponse(VolleyError error) {
								lDialog.cancel();
								String reason = "";
								if (error != null && error.networkResponse != null) {
									reason = error.networkResponse.statusCode + "错误！";
								}
								if (error != null && error.getMessage() != null) {
									if (error.getMessage().contains("failed to connect")) {
										reason = "网络无连接，请检查网络";
									} else {
										reason = " 原因："
												+ error.getMessage().toString().trim();
									}
								}
								if (reason.equals("")) {
									reason = "加载错误！";
								}
								CustomToast.show(reason);
							}

							@Override
							public void onResponse(DataResult response) {
								if (response != null) {
									lDialog.cancel();
									if (response.getStatus() == BaseConstants.StatusCode_OK) {
										Toast.makeText(
												ApplianceDetailActivity.this,
												response.getMsg(), Toast.LENGTH_SHORT)
												.show();
										Intent intent = new Intent(
												ApplianceDetailActivity.this,
												MainActivity.class);
										intent.putExtra("action", "billreturn");
										startActivity(intent);
									} else if (response.getStatus() == 201) {
										CustomToast.show("您的账号已经在别处登录，请重新登录");
										BaseApplication.getInstance().reLogin(
												ApplianceDetailActivity.this);
									} else {
										Toast.makeText(
												ApplianceDetailActivity.this,
												response.getMsg(), Toast.LENGTH_SHORT)
												.show();
									}
								}

							}
						});
			}

			@Override
			public void doCancel() {
				// Cancelling skips the claim but still returns to MainActivity with action
				// billreturn.
				Toast.makeText(ApplianceDetailActivity.this, "取消......",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ApplianceDetailActivity.this,
						MainActivity.class);
				intent.putExtra("action", "billreturn");
				startActivity(intent);
			}

		});
	}

	/**
	 * Loads the appliance record by uapp_id. A successful reply goes to putInfo, status 201 forces
	 * a new login, and other statuses show the server message.
	 */
	private void setData() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ApplianceInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("uapp_id", getIntent().getStringExtra("uapp_id"));
		param.put("user_id", LocalData.getInstance().getUserInfo().getId());
		param.put("token", LocalData.getInstance().getUserInfo().getToken());
		VolleyUtil.initialize(ApplianceDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.GETINFO, param, classtype,
				new ResponseListener<DataResult<ApplianceInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String reason = "";
						if (error != null && error.networkResponse != null) {
							reason = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								reason = "网络无连接，请检查网络";
							} else {
								reason = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (reason.equals("")) {
							reason = "加载错误！";
						}
						CustomToast.show(reason);
					}

					@Override
					public void onResponse(DataResult<ApplianceInfo> response) {
						System.out.println("-->" + (response != null ? response.getMsg() : null));
						lDialog.cancel();
						if (response != null) {
							String msg = response.getMsg();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								putInfo(response.getData());
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										ApplianceDetailActivity.this);
							} else {
								CustomToast.show(msg);
							}
						}

					}
				});
	}

	private void putInfo(ApplianceInfo data) {
		tv_apptype.setText(data.getAppName());
		tv_brand.setText(data.getBrandName());
		tv_addr.setText(data.getApplianceAddress());
		tv_category.setText(data.getTypeName());
		et_type.setText(data.getModule());
		tv_barcode.setText(data.getBarcode());
		tv_time.setText(data.getBuyTime());
		tv_buyplace.setText(data.getBuyAddress());
		// These ids are what goToUpdateAppInfo sends back unless the user picks new ones.
		adrs_id = data.getAddressId();
		brandid = data.getBrandId();
		invoice_pic = data.getInvoicePic();
		// Expects a non-null invoice path; a non-empty one marks the photo row as chosen.
		if(!invoice_pic.equals("")){
			((TextView) findViewById(R.id.tv_appdetail_photo)).setText("已选取");
		}
		cateid = data.getTypeId();
		System.out.println("发票照片============" + invoice_pic);
		if (data.getOldOrder() != null) {

			final ArrayList<OldOrderInfo> oldList = data.getOldOrder();
			// The history list gets an adapter only when there are past orders.
			if (oldList != null && oldList.size() > 0) {
				lv.setAdapter(new CommonAdapter<OldOrderInfo>(
						ApplianceDetailActivity.this, oldList,
						R.layout.item_appliancedetail_history) {

					@Override
					public void convert(ViewHolder helper, OldOrderInfo item) {
						// Rows are numbered from 1, so position 0 reads "1、订单号：" followed by the
						// code. The time keeps only its first ten characters, so it must be at
						// least that long.
						helper.setText(R.id.tv_appliancedetail_orderid,
								(helper.getPosition() + 1) + "、订单号：" + item.getOldOrderCode());
						helper.setText(R.id.tv_appliancedetail_ordertime, item
								.getOldOrderTime().substring(0, 10));
						helper.setText(R.id.tv_appliancedetail_content,
								item.getOldBreaks());
					}

				});
			}
		}
	}

	/**
	 * 提交所选的养护服务
	 */
	public void goToVolly() {
		// Sends the chosen maintenance item's name and id with the appliance ids; choisemaintain
		// must index listservice, which the submit handler checks before calling this.
		lDialog.show();
		Type classtype = new TypeToken<DataResult<ApplianceInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("app_id", getIntent().getStringExtra("app_id"));
		param.put("uapp_id", getIntent().getStringExtra("uapp_id"));
		param.put("breaks", listservice.get(choisemaintain).getName());
		param.put("pro_id", listservice.get(choisemaintain).getId());

		for (Map.Entry<String, String> index : param.entrySet()) {
			System.out.println(index.getKey() + "-->"
					+ ("token".equals(index.getKey()) ? "***" : index.getValue()));
		}
		VolleyUtil.initialize(ApplianceDetailActivity.this);
		VolleyUtil.postObjectApi(
				BaseConstants.SENDPROTECT,
				param,
				classtype,
				new ResponseListener<DataResult<ArrayList<UserAppInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String reason = "";
						if (error != null && error.networkResponse != null) {
							reason = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								reason = "网络无连接，请检查网络";
							} else {
								reason = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (reason.equals("")) {
							reason = "加载错误！";
						}
						CustomToast.show(reason);
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<UserAppInfo>> response) {
						lDialog.cancel();
						if (response != null) {
							// Status 201 forces a new login; any other reply shows its message,
							// and OK then opens MainActivity.
							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										ApplianceDetailActivity.this);
							} else {
								CustomToast.show(response.getMsg());
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									startActivity(new Intent(ApplianceDetailActivity.this,
											MainActivity.class));
								}
							}

						} else {
							CustomToast.show("response==null");
						}
					}

				});
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title bar back button: a tag of 1 also opens MainActivity, and the
		// result code is set either way before finishing.
		if (getIntent().getIntExtra("tag", 0) == 1) {
			startActivity(new Intent(ApplianceDetailActivity.this,
					MainActivity.class));
		}
		setResult(resultCode);
		finish();
		super.onBackPressed();
	}
}
