/*
 * Shows the signed-in user's delivery addresses, fetched from the server with the stored user id
 * and token, in a list. It can also act as an address picker for the screen that opened it.
 * onCreate binds the views, starts the load, then wires listeners. The add button opens
 * AddAddressActivity, and a successful return from it reloads the list. When opened with action
 * "choose", tapping a row sends that address back to the caller and closes this screen.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.AddrAdapter;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AddressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAddressActivity extends BaseActivity {
	private Button btn_myaddr_add;
	private ListView lv_myaddr_addrs;
	
	/**
	 * Starts empty on each load and is replaced by the server list on success; the choose-mode
	 * click handler reads rows from it by position.
	 */
	private ArrayList<AddressInfo> adrsList; 
	private AddrAdapter addrAdapter; 
	
	private UserInfo userInfo;
	/**
	 * Stays empty until a stored user is found; getId() may still leave it null, which getData
	 * treats as not logged in.
	 */
	private String user_id="";
	/**
	 * The launching intent, kept so that choose mode can return it, with the picked address added,
	 * as the result.
	 */
	private Intent intent;
	private int nowPosition,prePosition;			//地址栏点击当前位置与上一次位置
	
	/**
	 * 设置控件
	 * */
	private void setView() {
		setName("我的地址");
		setBack();
		btn_myaddr_add = (Button) findViewById(R.id.btn_myaddr_add);
		lv_myaddr_addrs = (ListView) findViewById(R.id.lv_myaddr_addrs);
	}
	
	/**
	 * 设置适配器
	 * */
	private void setAdapter(){
		// A new adapter is built each time data arrives, so it always wraps the current adrsList
		// reference rather than a list replaced since.
		addrAdapter = new AddrAdapter(this, adrsList); 
		lv_myaddr_addrs.setAdapter(addrAdapter);
	}
	
	/**
	 * 获取数据
	 * */
	private void getData() {
		userInfo = LocalData.getInstance().getUserInfo();
		if (userInfo != null) {
			user_id = userInfo.getId();
		}
		// Without a stored user or id, no request is sent and the list stays as it was.
		if (userInfo == null || user_id == null) {
			CustomToast.show("请先登录！");
		} else {
			adrsList = new ArrayList<AddressInfo>();
			getlDialog().show();
			// The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
			// nested DataResult<ArrayList<AddressInfo>>.
			Type classtype = new TypeToken<DataResult<ArrayList<AddressInfo>>>() {
			}.getType();
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", user_id);
			param.put("token", userInfo.getToken());
			VolleyUtil.initialize(this);
			VolleyUtil.postObjectApi(BaseConstants.ADRSLIST_URL, param,
					classtype,
					new ResponseListener<DataResult<ArrayList<AddressInfo>>>() {

						@Override
						public void onErrorResponse(VolleyError error) {
							lDialog.cancel();
							// The message is built in steps: a 500 response first gives "500错误！",
							// any error text then replaces it, and "加载错误！" is used only if nothing
							// applied.
							String msg = "";
							if (error != null && error.networkResponse != null) {
								msg = error.networkResponse.statusCode + "错误！";
							}
							if (error != null && error.getMessage() != null) {
								if (error.getMessage().contains(
										"failed to connect")) {
									// 网络无连接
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
						public void onResponse(
								DataResult<ArrayList<AddressInfo>> response) {
							lDialog.cancel();
							if (response != null) {
								String msg = response.getMsg();
								if (response.getStatus() == BaseConstants.StatusCode_OK) {
									// 业务处理成功
									adrsList = response.getData();
									setAdapter();
								} else if(response.getStatus() == 201){
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(MyAddressActivity.this);
								} else {
									// 业务处理不成功
									CustomToast.show(msg);
								}
							}
						}
					});
		}
	}
	
	/**
	 * 设置监听
	 * */
	private void setListener() {
		btn_myaddr_add.setOnClickListener(onClickListener);
		intent = getIntent();
		// Row taps are only wired in picker mode; otherwise tapping an address does nothing here.
		if(intent.hasExtra("action") && intent.getStringExtra("action").equals("choose")){
			lv_myaddr_addrs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AddressInfo address = adrsList.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", address);
					intent.putExtras(bundle);
					// Result code 1 with the serialized address under "address" is what the opener
					// reads back.
					setResult(1, intent);
					finish();
				}
			});
		}
		
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_myaddr_add:
				Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
				intent.putExtra("action", "add");
				// Request code 10 is matched in onActivityResult, where result code 1 triggers a
				// reload.
				startActivityForResult(intent, 10);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		// setView must run first because getData's callbacks and setListener both use the views it
		// binds.
		setView();
		getData();
		setListener();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed add (request 10, result 1) refetches; other returns leave the list
		// untouched.
		if(requestCode==10 && resultCode==1){
			getData();
		}
	}

}
