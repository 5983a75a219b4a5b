/*
 * Lets the user build an address: a province/city/district chosen in a popup or taken from a
 * device location fix, plus a detailed address whose typing drives place-suggestion lookups, then
 * returns it to the caller. Each text change runs BaiDuAddressTask, and its result fills the
 * AutoCompleteTextView drop-down; picking an item stores it in choise. The booleans flag,
 * provinceFlag, myLocFlag and noneFlag are shared by the listeners, the task callback and submit.
 * They decide whether submit returns at once or first runs a lookup on the region text. goToIntent
 * packs province, choise's name and coordinates, and the gate text into result code 1 and
 * finishes.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrimex.adapter.AppAddrAdapter;
import com.belrimex.base.BaseActivity;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.ReturnAddressInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.ProvincePopupWin;
import com.belrimex.util.CommonUtils;

import java.util.ArrayList;

public class AddAppAddrActivity extends BaseActivity {
	private LinearLayout province_activity;//添加地址父布局
	// 输入地址文本框
	private AutoCompleteTextView tv_detailaddr;
	// 选择地址点击下拉框显示页面
	private LinearLayout layout_addr,ll_add_province;
	// 所在门店栋
	private EditText et_gate;
	// 提交按钮
	private Button btn_submit;
	// 自动提示适配器
	private AppAddrAdapter adapter;
	// 选择的一个地址详情
	private ReturnAddressInfo.AddressInfo choise = null;
	// 接受集合
	private ArrayList<ReturnAddressInfo.AddressInfo> list;
	private ArrayList<String> listString;
	// 输入地址控件的坐标数组
	private int[] location = null;
	// 从地址管理传来的信息
	private AddressInfo adrsInfo;
	// 第一次进来不弹框
	private boolean flag = true, flagFirst = false,provinceFlag = false;
	//选择省市区控件
	private EditText et_addapp_pos;
	private ProvincePopupWin ppw;
	//显示选择省市区
	private String province = "";
	//定位当前地址
	private LinearLayout ll_loc;
	private LocationClient loctionClient;
	private MyLocationListenner bd = new MyLocationListenner();
	
	//不定位（地址输入框使用）
	private boolean myLocFlag = true;
	//点击提交的时候如果没选择输入地址，则进行网络请求搜索
	private boolean noneFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addappaddr);
		// initView runs before setListener, so the setText calls made while filling passed-in data
		// reach no TextWatcher and start no lookup.
		initView();
		setListener();
	}

	private void initView() {
		Intent intent = getIntent();
		
		province_activity=(LinearLayout) findViewById(R.id.province_activity);
		tv_detailaddr = (AutoCompleteTextView) findViewById(R.id.tv_addapp_detail);
		layout_addr = (LinearLayout) findViewById(R.id.ll_add_deaddr);
		ll_add_province=(LinearLayout) findViewById(R.id.ll_add_province);
		btn_submit = (Button) findViewById(R.id.btn_addapp_submit);
		et_gate = (EditText) findViewById(R.id.tv_addapp_gate);
		et_addapp_pos=(EditText) findViewById(R.id.et_addapp_pos);
		ll_loc = (LinearLayout) findViewById(R.id.ll_add_loc);
		tv_detailaddr.setFocusableInTouchMode(true);

		// 设置标题
		setName("我的地址");
		// 返回键
		setBack();
		// 判断是否有数据传来
		if (intent.hasExtra("adrsInfo")) {
			adrsInfo = (AddressInfo) intent.getSerializableExtra("adrsInfo");
			// 所在区或县
			province = adrsInfo.getDistrict()!=null?adrsInfo.getDistrict():"";
			provinceFlag = true;
			//开始赋值页面
			et_addapp_pos.setText(province);
			// With the watcher not yet attached, this text stays unlookedup and flag ends false,
			// so an unchanged submit returns without a search.
			tv_detailaddr.setText(adrsInfo.getAddress());
			et_gate.setText(adrsInfo.getStreet());
			flag = false;
		}
		list = new ArrayList<ReturnAddressInfo.AddressInfo>();
		listString = new ArrayList<String>();
	}

	private void setListener() {
		province_activity.setOnTouchListener(this);
		province_activity.setLongClickable(true);
		
		tv_detailaddr.setOnClickListener(onClickListener);
		tv_detailaddr.setOnItemClickListener(onItemClickListener);
		tv_detailaddr.addTextChangedListener(tw);
		btn_submit.setOnClickListener(onClickListener);
		
		ll_add_province.setOnClickListener(onClickListener);
		ll_loc.setOnClickListener(onClickListener);
		et_addapp_pos.setOnClickListener(onClickListener);
	}

	// 提交界面监听
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_add_province:
			case R.id.et_addapp_pos:
				showProvincePopWin();
				break;
			case R.id.tv_addapp_detail:
				//判断是否选择了根据地址输入框
				if(provinceFlag==false){
					CustomToast.show("请先选择省市区");
					return;
				}
				break;
			case R.id.ll_add_loc:
				// Using the location marks the region as chosen and turns off lookups, so submit
				// goes straight to goToIntent with whatever the location listener stored in
				// choise.
				myLocFlag = false;
				provinceFlag = true;
				findMyLoction();
				break;
			case R.id.btn_addapp_submit:
				goToSubmit();
				break;
			}
		}
	};
	
	/** 百度地图实现定位 */
	private void findMyLoction() {
		// Any earlier client is stopped before the field is replaced, because onDestroy only
		// reaches the latest one.
		if (loctionClient != null) {
			loctionClient.stop();
		}
		loctionClient = new LocationClient(AddAppAddrActivity.this);
		LocationClientOption option = new LocationClientOption();
		loctionClient.registerLocationListener(bd);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The listener rejects fixes with an empty address string, so address details are
		// requested along with bd09ll coordinates.
		option.setAddrType("all");
		option.setScanSpan(900);
		loctionClient.setLocOption(option);
		loctionClient.start();
	}
	
	/** 省市区弹出框有确定 */
	private void showProvincePopWin(){
		ll_add_province.setClickable(false);
		ppw = new ProvincePopupWin(AddAppAddrActivity.this);
		ppw.setButton(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ppw.pp.dismiss();
				// Confirming stores the selected region and resets noneFlag and flag, so the next
				// submit searches again unless a list item is picked afterwards.
				province = ppw.getSelected();
				et_addapp_pos.setText(province);
				tv_detailaddr.setFocusableInTouchMode(true);
				provinceFlag = true;
				ll_add_province.setClickable(true);
				noneFlag = false;
				flag = true;
			}
		});
		ppw.setUpData();
		ppw.pp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				setAlpha(1f);
			}
		});
		ppw.show();
		// The window is dimmed to 0.7 after a 200 ms delay; the dismiss listener above restores
		// full opacity.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				setAlpha(0.7f);
			}
		}, 200);

	}

	// 显示输入地址信息
	TextWatcher tw = new TextWatcher() {
		// 输入框的变化
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			flag = true;
			// 当文本框为空的时候不发送请求
			if (s.toString().trim().length() != 0&&myLocFlag) {
				new BaiDuAddressTask().execute(s.toString());
			} else {
				tv_detailaddr.dismissDropDown();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void goToSubmit(){
		// Example: region picked and text typed but no item chosen, so flag is true, noneFlag is
		// set and the region string is searched; onPostExecute then returns via goToIntent. After
		// a valid pick flag is false and goToIntent runs here directly.
		if(myLocFlag){
			if(!provinceFlag){
				CustomToast.show("请选择省市区");
				return;
			}
			if(flag){
				noneFlag=true;
				new BaiDuAddressTask().execute(province);
				return;
			}
		}
		goToIntent();
	};
	
	/**
	 * 封装处理
	 */
	private void goToIntent() {
			Intent intent = new Intent();
			// 返回省市县区
			intent.putExtra("province", province);
			// 选取的一个地址
			if (choise != null) {
				// 详细地址
				intent.putExtra("detailadrs", choise.getName());
				// 纬度
				intent.putExtra("lat", choise.getLocation().lat);
				// 经度
				intent.putExtra("lng", choise.getLocation().lng);
			}
			// 所在门店栋
			if(et_gate.getText().toString().trim().length()!=0){
				intent.putExtra("gate", et_gate.getText().toString().trim());
			}
			setResult(1, intent);
			finish();
	}
	
	// 地址选项监听
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes list, which onPostExecute replaced with the same result list the
			// adapter's strings were built from.
			choise = list.get(position);
			// An item without coordinates stays in choise but flag remains true, so submit will
			// still run the fallback search, which replaces choise.
			if (choise.getLocation() == null) {
				CustomToast.show("抱歉，此地址并不合适，请重新在列表中选择");
			} else {
				flag = false;
				tv_detailaddr.dismissDropDown();
			}
		}
	};

	/** 百度搜索地址列表 */
	public class BaiDuAddressTask extends AsyncTask<String, Void, ReturnAddressInfo> {

		@Override
		protected void onPostExecute(ReturnAddressInfo result) {
			super.onPostExecute(result);
			if (result == null) {
				CustomToast.show("返回值为null");
				return;
			} else {
				/**验证地址有用性*/
				if(noneFlag){
					System.out.println("ogoejgwepgjpei");
					noneFlag = false;
					choise = new ReturnAddressInfo.AddressInfo();
					if(result.getWebString()!=null&&result.getWebString().getStatus()==0){
						for (ReturnAddressInfo.AddressInfo index : result.getWebString().getResult()) {
							if(index.getLocation()!=null){
								choise.setLocation(index.getLocation());
								choise.setName(tv_detailaddr.getText().toString());
								goToIntent();
								return;
							}
						}
					}
				}
				if(result.getWebString()!=null){
					if (result.getWebString().getStatus() == 0) {
						list.clear();
						listString.clear();
						// Drop-down offsets are measured once, on the first successful response,
						// and reused afterwards.
						if (location == null) {
							location = getLocation();
						}
						tv_detailaddr.setDropDownHorizontalOffset(location[0]);
						tv_detailaddr.setDropDownVerticalOffset(location[1]);
						tv_detailaddr.setDropDownWidth(location[2]);
						list = result.getWebString().getResult();
						for (ReturnAddressInfo.AddressInfo index : result.getWebString().getResult()) {
							listString.add(index.getName());
						}
						adapter = new AppAddrAdapter(AddAppAddrActivity.this, listString, -location[0]);
						tv_detailaddr.setAdapter(adapter);
						// The list opens only while flag is true, so a response arriving after a
						// valid pick does not reopen it.
						if (flag) {
							tv_detailaddr.showDropDown();
						}
					} else {
						CustomToast.show(result.getWebString().getMessage());
					}
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnAddressInfo doInBackground(String... params) {
			return CommonUtils.getPlaceSuggestion(AddAppAddrActivity.this,params[0],ReturnAddressInfo.class);
		}
	}

	// 获取输入框的上左下右的坐标(x0,y0,宽度w)
	private int[] getLocation() {
		// Example: field at window x=120, y=300 and layout at x=20, y=260 give offsets -100 and
		// 40. The width is the layout's measured width, which lines the drop-down up with the
		// layout's left edge.
		int[] l_location1 = new int[2], l_location2 = new int[2];
		int[] l_location = new int[3];
		tv_detailaddr.getLocationInWindow(l_location1);
		layout_addr.getLocationInWindow(l_location2);
		// 输入框左边到选择地址布局左边的距离
		l_location[0] = l_location2[0] - l_location1[0];
		// 输入框底部向下到选择地址布局顶部为正
		l_location[1] = l_location1[1] - l_location2[1];
		// 选择地址布局的宽度
		l_location[2] = layout_addr.getMeasuredWidth();
		return l_location;
	}

	// 获取定位的当前的位置信息
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || TextUtils.isEmpty(location.getAddrStr())) {
				CustomToast.show("定位失败，无返回数据");
				return;
			}
			// An existing choise is reused; its location and name are overwritten below.
			if (choise == null) {
				choise = new ReturnAddressInfo.AddressInfo();
			}
			// 省市区
			province = location.getAddress().province + location.getAddress().city + location.getAddress().district;
			et_addapp_pos.setText(province);

			// 纬度经度
			choise.setLocation(new ReturnAddressInfo.AddressInfo.Location(location.getLatitude()+"",location.getLongitude()+""));
			
			// 具体地址
			choise.setName(location.getAddrStr().substring(2, location.getAddrStr().length()).replace(province, ""));
			// This fires the watcher, which sets flag but starts no lookup because myLocFlag is
			// false; submit ignores flag in this mode.
			tv_detailaddr.setText(choise.getName());
			tv_detailaddr.setFocusableInTouchMode(true);
		}
		public void onReceivePoi(BDLocation poilocation) {
		}
	}
	
	/** 销毁百度的定位监听，停止定位 */
	protected void onDestroy() {
		// Unregistering and stopping keeps fixes from arriving after the activity is destroyed.
		if (loctionClient != null) {
			loctionClient.unRegisterLocationListener(bd);
			loctionClient.stop();
		}
		super.onDestroy();
	}
}
