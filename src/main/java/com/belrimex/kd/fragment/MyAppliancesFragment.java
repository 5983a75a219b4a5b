/*
 * Shows one of three screens, chosen from the last-login JSON saved in preferences. With no saved
 * login, the title-bar button offers login. An account whose tag is "1" gets an appliance grid,
 * loaded by a Volley POST of user_id and token. Any other tag gets a grid of company shortcuts
 * instead. The list is kept in appList and redrawn by setAdapter, which builds a new adapter from
 * the current adptState and selectPos. A server status of 201 sends the user back to login.
 */
package com.belrimex.kd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.ApplianceAdapter;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.ApplianceDetailActivity;
import com.belrimex.kd.app.ApplianceListActivity;
import com.belrimex.kd.app.GroupDelayAcitivity;
import com.belrimex.kd.app.LoginActivity;
import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.app.RepairOrderActivity;
import com.belrimex.kd.app.TypeActivity;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserAppInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAppliancesFragment extends BaseFragment {

	private Button btn_dqwx, btn_dqyh;
	private LinearLayout ll_titlebar, ll_notlogin, ll_logined,ll_company_logined;
	private TextView titlebar_name, titlebar_right, titlebar_begin;
	private Intent intent;
	private GridView gv_appliances;
	private ImageView iv_add,iv_company_dqwx,iv_company_dqby,iv_company_jtyb;
	private PopupWindow window;
	/**
	 * First visible grid position, recorded when scrolling changes state and restored by
	 * setAdapter after each rebuild so the grid does not jump back to the top.
	 */
	public int index;
	public int top;

	private SwipeRefreshLayout swipeLayout;
	private ArrayList<UserAppInfo> appList;
	private UserInfo userInfo;
	private Bundle billBundle;
	private ApplianceAdapter applianceAdapter;
	/**
	 * Adapter modes: they are passed to ApplianceAdapter and also pick what an item tap does.
	 */
	public static final int NONE = 0;
	public static final int DEL = 1;
	public static final int SELECT = 2;
	/**
	 * -1 means no item is chosen, and the DQWX and DQYH branches then show a toast instead of
	 * reading appList.
	 */
	private int selectPos = -1;// 用于标记选中的item的位置
	private static final int WXZ = 0;
	private static final int DQWX = 1;
	private static final int DQYH = 2;
	/**
	 * Chooses which branch the title-bar right button runs; it starts at WXZ, the delete toggle.
	 */
	private int service = WXZ;
	MainActivity mMain = null;
	public int adptState = NONE;
	// 登录状态
	private String lastLoginInfo;
	public int nowState = 0;

	View view;
	/**
	 * Sent to ApplianceListActivity as "loginType": "1" for a personal login, "notlog" without a
	 * login, and left empty for a company login.
	 */
	private String loginType="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no saved login the default "" is returned, which the check below treats as logged
		// out.
		view = inflater.inflate(R.layout.fragment_myappliances, null);
		mMain = (MainActivity) getActivity();
		lastLoginInfo = PreferencesUtils.getStringPreferences(
				BaseConstants.AccountManager_NAME,
				"LastLogin", "");
		// 显示标题
		((TextView) view.findViewById(R.id.titlebar_name)).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.titlebar_name)).setText("我的电器");
		setView(view);
		if (!lastLoginInfo.equals("")) {
			userInfo = new Gson().fromJson(lastLoginInfo, UserInfo.class);
			LocalData.getInstance().setUserInfo(userInfo);
			// Tag "1" marks a personal account; every other tag shows the company layout and loads
			// no list.
			if(userInfo.getTag().equals("1")){
				// 设置已登录后的view
				setLoginedView(view);
				// 初始化数据
				initData();
				loginType="1";
			}else{
				setCompanyLoginView(view);
			}
		} else {
			loginType="notlog";
			// Only the button is set up here, so the not-logged-in panel keeps the visibility it
			// has in the layout XML.
			titlebar_right = (TextView) view.findViewById(R.id.titlebar_right);
			titlebar_right.setText("登录");
			titlebar_right.setVisibility(View.VISIBLE);
			titlebar_right.setOnClickListener(onClickListener);
		}
		return view;
	}

	/**
	 * Binds the views all three states share and wires pull-to-refresh to refetch the appliance
	 * list.
	 */
	private void setView(View view) {

		ll_notlogin = (LinearLayout) view.findViewById(R.id.ll_notlogin);
		ll_logined = (LinearLayout) view.findViewById(R.id.ll_logined);
		ll_company_logined = (LinearLayout) view.findViewById(R.id.ll_company_logined);
		ll_titlebar = (LinearLayout) view.findViewById(R.id.ll_titlebar);
		gv_appliances = (GridView) view.findViewById(R.id.gv_appliances);
		iv_add = (ImageView) view.findViewById(R.id.iv_add_app);
		iv_company_dqwx=(ImageView)view.findViewById(R.id.iv_company_dqwx);
		iv_company_dqby=(ImageView)view.findViewById(R.id.iv_company_dqby);
		iv_company_jtyb=(ImageView)view.findViewById(R.id.iv_company_jtyb);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout1);
		swipeLayout.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getApplianceList();
			}
		});
		gv_appliances.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saved here so a later setAdapter call can scroll back to the same place.
				index = gv_appliances.getFirstVisiblePosition();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		gv_appliances.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					final int position, long id) {

				switch (adptState) {
				case NONE:
					intent = new Intent(mMain,
							ApplianceDetailActivity.class);
					// The position indexes appList directly, so the adapter must have been built
					// from that same list.
					intent.putExtra("app_id",
							appList.get(position).getAppId());
					intent.putExtra("uapp_id",
							appList.get(position).getUappId());
					// Request code 10 is checked in onActivityResult, which reloads the list when
					// the detail screen returns result 1.
					startActivityForResult(intent, 10);
					break;
				case DEL:
					mMain.getBAlertDialog(mMain).setMessage("确认删除该电器?")
							.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// The position is captured when the item is tapped, so
									// deleteAppliance later removes that same index from appList.
									deleteAppliance(
											appList.get(position).getUappId(),
											position);
								}
							}).setXbutton(null).show();
					break;
				case SELECT:
					// The adapter is rebuilt rather than notified, so it receives the new selected
					// position.
					selectPos = position;
					setAdapter();
					break;
				default:
					break;
				}

			}

		});

		iv_add.setOnClickListener(onClickListener);
        
	}
	/**
	 * Rounds to the nearest pixel. For example, at density 1.5, 3dp gives 3 * 1.5 + 0.5 = 5.0,
	 * which becomes 5 px.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 已登录状态下的View
	 */
	private void setLoginedView(View view) {
		titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
		titlebar_name.setText("我的电器");
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_right = (TextView) view.findViewById(R.id.titlebar_right);
		titlebar_right.setText("删除");
		titlebar_right.setVisibility(View.VISIBLE);
		// Shows the appliance panel and hides the other two, so exactly one of the three panels is
		// visible.
		ll_logined.setVisibility(View.VISIBLE);
		ll_notlogin.setVisibility(View.GONE);
		ll_company_logined.setVisibility(View.GONE);
		titlebar_right.setOnClickListener(onClickListener);
	}
	
	/**
	 * 公司账号登录状态下的View
	 */
	private void setCompanyLoginView(View view) {
		titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
		titlebar_name.setText("快点");
		titlebar_name.setVisibility(View.VISIBLE);
		ll_company_logined.setVisibility(View.VISIBLE);
		ll_notlogin.setVisibility(View.GONE);
		ll_logined.setVisibility(View.GONE);
		iv_company_dqwx.setOnClickListener(onClickListener);
		iv_company_dqby.setOnClickListener(onClickListener);
		iv_company_jtyb.setOnClickListener(onClickListener);
	}

	/**
	 * appList starts empty so the adapter always has a list before the first response. The loading
	 * dialog opened here is dismissed in both request callbacks.
	 */
	private void initData() {
		appList = new ArrayList<UserAppInfo>();
		getlDialog().show();
		getApplianceList();
	}

	private void getApplianceList() {

		// Gson needs the full generic type, and a plain class literal cannot carry it, so a
		// TypeToken subclass captures DataResult<ArrayList<UserAppInfo>>.
		Type classtype = new TypeToken<DataResult<ArrayList<UserAppInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		VolleyUtil.initialize(getActivity());
		VolleyUtil.postObjectApi(BaseConstants.USERAPPLIST_URL, param, classtype,
				new ResponseListener<DataResult<ArrayList<UserAppInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						swipeLayout.setRefreshing(false);
						lDialog.dismiss();
						// The HTTP status text is set first, and a non-null error message
						// overrides it. "failed to connect" becomes a no-network text, and any
						// other message becomes a reason text. If neither is present, a generic
						// load-error text is used.
						String msg = "";
						if (error != null && error.networkResponse != null)
							msg = error.networkResponse.statusCode + "错误！";

						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect"))
								msg = "网络无连接，请检查网络";
							else
								msg = " 原因：" + error.getMessage().trim();
						}

						if (msg.equals(""))
							msg = "加载错误！";

						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult<ArrayList<UserAppInfo>> response) {

						swipeLayout.setRefreshing(false);
						lDialog.dismiss();
						if (response != null) {
							// 201 means the account was logged in elsewhere. The list is still
							// redrawn below using the old appList.
							if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(mMain);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								// The list is replaced only on the OK status; any other status
								// leaves the previous list on screen.
								appList = response.getData();
							}
							setAdapter();
						}

					}
				});
	}

	/**
	 * A fresh adapter is created on every call, so mode and selection changes take effect just by
	 * calling this again.
	 */
	private void setAdapter() {
		applianceAdapter = new ApplianceAdapter(appList, getActivity(),
				adptState, selectPos);

		gv_appliances.setAdapter(applianceAdapter);
		gv_appliances.setSelection(index);
	}

	private void deleteAppliance(final String uapp_id, final int pos) {
		lDialog.show();
		// No data payload is read from a delete response, so the raw DataResult type is enough.
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap();
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		param.put("uapp_id", uapp_id);
		VolleyUtil.initialize(mMain);
		VolleyUtil.postObjectApi(BaseConstants.DELETE_USER_APPLIANCE, param,
				classtype, new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.dismiss();
						String msg = "";
						if (error != null && error.networkResponse != null)
							msg = error.networkResponse.statusCode + "错误！";

						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect"))
								msg = "网络无连接，请检查网络";
							else
								msg = " 原因：" + error.getMessage().trim();
						}

						if (msg.equals(""))
							msg = "加载错误！";

						CustomToast.show(msg);
					}

					@Override
					public void onResponse(DataResult response) {
						lDialog.dismiss();
						// On 201, msg stays empty after the re-login toast, so the final toast
						// carries no text.
						String msg = "";
						if (response != null) {
							switch (response.getStatus()) {
							case BaseConstants.StatusCode_OK:
								msg = "电器删除成功！";
								// Removing locally avoids a second list request. The index relies
								// on appList not having been reloaded since the tap.
								appList.remove(pos);
								setAdapter();
								break;
							case 201:
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(mMain);
								break;
							default:
								msg = response.getMsg();
								break;
							}
							CustomToast.show(msg);
						}

					}
				});
	}

	/**
	 * One listener serves every clickable view here and dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_jtup:
				window.dismiss();
				break;
			case R.id.iv_add_app:
				intent = new Intent(getActivity(), ApplianceListActivity.class);
				intent.putExtra("loginType", loginType);
				startActivity(intent);
				break;
			case R.id.titlebar_right:
				// The button's own text holds its state: "登录" means logged out, and "删除"/"取消"
				// switch delete mode on and off.
				if (titlebar_right.getText().toString().equals("登录")) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}

					switch (service) {
					case WXZ:
						if (titlebar_right.getText().toString().equals("删除")) {
							// Entering DEL mode makes an item tap open the delete confirmation
							// instead of the detail screen.
							adptState = DEL;
							setAdapter();
							titlebar_right.setText("取消");
						} else if (titlebar_right.getText().toString().equals("取消")) {
							adptState = NONE;
							setAdapter();
							titlebar_right.setText("删除");
						}
						break;

					case DQWX:
						if (selectPos < 0) {
							CustomToast.show("请选择电器");
						} else {
							intent = new Intent(mMain, RepairOrderActivity.class);
							intent.putExtra("app_id", appList.get(selectPos).getAppId());
							System.out.println("app_id-->"+appList.get(selectPos).getAppId());
							intent.putExtra("uapp_id", appList.get(selectPos).getUappId());
							System.out.println("uapp_id-->"+appList.get(selectPos).getUappId());
							startActivity(intent);
						}
						break;
					case DQYH:
						if (selectPos < 0) {
							CustomToast.show("请选择电器");
						} else {
							intent = new Intent(mMain, TypeActivity.class);
							// TypeActivity takes the appliance id under "id", plus option 3.
							intent.putExtra("id", appList.get(selectPos).getAppId());// App_id来值
							intent.putExtra("uapp_id",appList.get(selectPos).getUappId());
							intent.putExtra("option", 3);
							startActivity(intent);
						}
						break;
				}
				break;
				
			case R.id.iv_company_dqwx:
				intent = new Intent(getActivity(), ApplianceListActivity.class);
				// The company shortcuts pass fixed loginType values to ApplianceListActivity
				// instead of the field.
				intent.putExtra("loginType","2repair");
				startActivity(intent);
				break;
			case R.id.iv_company_dqby:
				intent = new Intent(getActivity(), ApplianceListActivity.class);
				intent.putExtra("loginType","2keep");
				startActivity(intent);
				break;
			case R.id.iv_company_jtyb:
				intent = new Intent(getActivity(), GroupDelayAcitivity.class);
				startActivity(intent);
				break;
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the detail screen started with request code 10 can trigger this reload, and only
		// when it returns result 1.
		if (requestCode == 10 && resultCode == 1)
			getApplianceList();
	}

}
