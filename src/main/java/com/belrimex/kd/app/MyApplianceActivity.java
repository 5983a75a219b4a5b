/*
 * Shows the user's bound appliances in a grid and lets the user open one, add one, or delete one.
 * The grid ends in a blank placeholder item that opens ApplianceListActivity for adding. Each load
 * or swipe-to-refresh posts the user id and token and rebuilds the adapter from appList. A
 * title-bar toggle switches the adapter between normal and delete mode. In delete mode a tap asks
 * for confirmation, then calls the delete API and removes the item locally on success.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.ApplianceActivityAdapter;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserAppInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyApplianceActivity extends BaseActivity {
	/**
	 * The two adapter modes; adptState holds one of them and is passed to each new adapter.
	 */
	private final int NONE = 0;			//不显示删除按钮
	private final int DEL = 1;			//显示删除按钮

	private SwipeRefreshLayout swipeLayout;
	private GridView gv_myappliance_appliances;
	private UserInfo userInfo;
	private ArrayList<UserAppInfo> appList;
	private ApplianceActivityAdapter adapter;
	private int adptState = NONE;

	/**
	 * Saved on scroll and restored by setAdpter, so rebuilding the adapter does not jump back to
	 * the top.
	 */
	public int index;// 滚动到的位置
	public int top;// 第一个可见项偏移量

	/**
	 * 页面控件操作监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_right:
				// Each tap flips the mode and rebuilds the adapter, and the button text changes to
				// offer the opposite action.
				if (adptState == NONE) {
					adptState = DEL;
					setAdpter();
					titlebar_right.setText("取消");
					
				} else if (adptState == DEL) {
					adptState = NONE;
					setAdpter();
					titlebar_right.setText("删除");

				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myappliance);
		setView();
		getData();
		setListener();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		titlebar_right.setOnClickListener(onClickListener);

		gv_myappliance_appliances.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// top is read from the grid's fourth child and falls back to 0 when fewer children
				// are laid out.
				index = gv_myappliance_appliances.getFirstVisiblePosition();
				View v = gv_myappliance_appliances.getChildAt(3);
				top = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
			}
		});
		gv_myappliance_appliances
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							final int pos, long id) {
						// The last position is always the blank placeholder added after loading,
						// so it opens the add-appliance flow instead of a detail or delete.
						if (pos == appList.size() - 1) {// 最后一个item添加设备
							Intent intent = new Intent(MyApplianceActivity.this,
									ApplianceListActivity.class);
							intent.putExtra("loginType", "1");
							startActivity(intent);
						} else {
							switch (adptState) {
							case NONE:
								// 不显示删除，进入详情界面
								UserAppInfo appInfo = appList.get(pos);
								Intent intent = new Intent(MyApplianceActivity.this,
										ApplianceDetailActivity.class);
								intent.putExtra("uapp_id", appInfo.getUappId());
								intent.putExtra("app_id", appInfo.getAppId());
								startActivity(intent);
								break;
							case DEL:
								// 删除设备
								getBAlertDialog(MyApplianceActivity.this)
										.setMessage("确认删除该电器?")
										.setPositiveButton("确定",new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														// 删除设备
														deleteAppliance(appList.get(pos).getUappId(), pos);
													}
												})
										.setXbutton(null).show();
								break;
							}
						}
					}
				});
	}

	/**
	 * 获取数据
	 * */
	private void getData() {
		// Only onCreate resets the list; swipe refresh calls getApplianceList directly and keeps
		// the current items until a reply arrives.
		appList = new ArrayList<UserAppInfo>();
		userInfo = LocalData.getInstance().getUserInfo();
		getlDialog().show();
		getApplianceList();
	}

	/**
	 * 设置控件
	 * */
	private void setView() {
		setBack();
		setName("我的电器");
		setRight("删除");

		gv_myappliance_appliances = (GridView) findViewById(R.id.gv_myappliance_appliances);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeLayout.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				getApplianceList();
			}
		});
	}

	/**
	 * 获取用户绑定设备
	 */
	private void getApplianceList() {
		Type classtype = new TypeToken<DataResult<ArrayList<UserAppInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		// With no stored user the request is still sent, with no parameters.
		if (userInfo != null) {
			param.put("user_id", userInfo.getId());
			param.put("token", userInfo.getToken());
		}
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.USERAPPLIST_URL, param, classtype,
				new ResponseListener<DataResult<ArrayList<UserAppInfo>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both callbacks stop the refresh spinner and close the loading dialog,
						// whichever way the load started.
						swipeLayout.setRefreshing(false);
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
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
					public void onResponse(DataResult<ArrayList<UserAppInfo>> response) {
						swipeLayout.setRefreshing(false);
						lDialog.cancel();
						if (response != null) {
							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(MyApplianceActivity.this);
							}else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								// 业务处理成功
								appList = response.getData();
							}
							// 最后一项为添加按钮（失败时列表里已有的不再重复添加）
							if (response.getStatus() == BaseConstants.StatusCode_OK || appList.isEmpty()) {
								appList.add(new UserAppInfo());
							}
							setAdpter();
						}
					}
				});
	}

	/**
	 * 通过Adpter适配器显示控件
	 */
	private void setAdpter() {
		// The adapter is rebuilt rather than notified, so a mode change or removal takes effect
		// through the new adptState and list.
		adapter = new ApplianceActivityAdapter(appList, MyApplianceActivity.this,
				adptState);
		gv_myappliance_appliances.setAdapter(adapter);
		gv_myappliance_appliances.setSelection(index);
	}

	/**
	 * 删除设备
	 */
	private void deleteAppliance(String uapp_id, final int pos) {
		lDialog.show();
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		// userInfo is used directly here, so this path relies on a user having been loaded in
		// getData.
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		param.put("uapp_id", uapp_id);
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.DELETE_USER_APPLIANCE, param, classtype,
				new ResponseListener<DataResult>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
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
					public void onResponse(DataResult response) {
						lDialog.cancel();
						if (response != null) {
							String msg = response.getMsg();
							switch (response.getStatus()) {
							case 201:
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(MyApplianceActivity.this);
								break;
							case BaseConstants.StatusCode_OK:
								// Removing by position keeps the placeholder last, since pos is
								// never the final index on this path.
								appList.remove(pos);
								setAdpter();
								break;
							}
							// The server's message is shown for every status, including after 201
							// and success.
							CustomToast.show(msg);
						}
					}
				});
	}
}
