/*
 * Shows a list of TypeInfo options fetched from the server, in one of three modes picked by the
 * "option" intent extra. In spec (1) and brand (2) modes, tapping a row returns it to the caller
 * through setResult and closes the page. In maintenance (3) mode, tapping marks one row and the
 * title-bar button publishes it through goToVolly. A user sent to login first comes back with
 * backFromLogin set; publishing then chains addAddress, getAddressData, gotoAddApp and goToVolly,
 * each started from the previous request's success callback, with fmap carrying the appliance
 * parameters between them.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
import com.belrimex.kd.bean.TypeInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: TypeActivity
 * @Description: 规格/品牌选择页面 选择规格后，创建电器，跳至此页面/ 点击电器，选择品牌， 创建电器， 跳至此页面/
 *               点击电器，维修保养， 立即发布， 跳至此页面
 */

public class TypeActivity extends BaseActivity {

	private ListView lv;
	/**
	 * True in spec/brand modes, false in maintenance mode; it decides both what a row tap does and
	 * whether convert draws per-row selection styling.
	 */
	private boolean flag;
	private UserInfo userInfo;
	private CommonAdapter commAdapter;
	private ArrayList<TypeInfo> list;
	/**
	 * Row marked in maintenance mode; publishing refuses to run while it is null, and goToVolly
	 * reads its name and id.
	 */
	private TypeInfo choise = null;
	/**
	 * Name from the "choise" extra; the first row whose name equals it is drawn as selected, then
	 * this is cleared so later bindings are not highlighted.
	 */
	private String lastIntentData = null;
	/**
	 * 1 for spec, 2 for brand, 0 for maintenance; sent back through setResult, and checked when
	 * the server answers 302.
	 */
	private int resultCode;
	/**
	 * Cleared only when getData gets a status-OK answer, so a failed, 302 or unknown-option load
	 * leaves the publish button showing a hint instead of submitting.
	 */
	private boolean flagNoData = true;// 当点击电器之后，未获取到数据为true
	/**
	 * Appliance-creation parameters taken from the "map" extra; goToAnther adds credentials,
	 * getAddressData adds address_id, and gotoAddApp posts it.
	 */
	private HashMap<String, String> fmap;
	/**
	 * Set in onActivityResult; makes publishing create the address and appliance first instead of
	 * using the intent's ids.
	 */
	private boolean backFromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type);
		// Read before selectOption starts loading, because the adapter's convert compares every
		// row name with it.
		lastIntentData = getIntent().getStringExtra("choise");
		userInfo = LocalData.getInstance().getUserInfo();
		// Sets lv before selectOption, since a quick response reaches showList, which calls
		// lv.setAdapter.
		initView();
		selectOption();
		setListener();

	}

	/**
	 * 选择选项
	 */
	private void selectOption() {
		// 获取当前选项
		switch (getIntent().getIntExtra("option", -1)) {
		// A missing "option" extra yields -1 and falls to the default branch, which loads nothing.
		case 1:
			// 选择规格
			setName("规格");
			getData(BaseConstants.TYPE);
			flag = true;
			resultCode = 1;
			break;
		case 2:
			// 选择品牌
			setName("品牌");
			getData(BaseConstants.BRAND);
			flag = true;
			resultCode = 2;
			break;
		case 3:
			// 维修保养
			setRight("发布");
			setName("电器养护");
			getData(BaseConstants.PROTECT);
			flag = false;
			resultCode = 0;
			// Only maintenance mode wires the title-bar button to onClickListener.
			titlebar_right.setOnClickListener(onClickListener);
			break;

		default:
			Toast.makeText(this, "系统出错", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * 获取数据
	 */
	private void getData(String url) {
		// 弹出菊花
		getlDialog().show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userInfo.getId());
		map.put("token", userInfo.getToken());
		// app_id comes from the "id" extra of the launching intent.
		map.put("app_id", getIntent().getStringExtra("id"));

		// The anonymous TypeToken subclass keeps the generic type so Gson can parse the body into
		// DataResult<ArrayList<TypeInfo>>.
		Type classtype = new TypeToken<DataResult<ArrayList<TypeInfo>>>() {
		}.getType();
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(url, map, classtype,
				new ResponseListener<DataResult<ArrayList<TypeInfo>>>() {

					// 请求失败响应
					@Override
					public void onErrorResponse(VolleyError error) {
						// The message starts as the HTTP status, then any error message replaces
						// it; e.g. a 500 with a null message shows "500错误！", and a message
						// containing "failed to connect" shows the no-network text.
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}

						if (error != null && (error.getMessage() != null)) {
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

					// 请求成功响应
					@Override
					public void onResponse(DataResult<ArrayList<TypeInfo>> response) {
						if (response != null) {
							// 收起菊花
							lDialog.cancel();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {// 请求成功
								flagNoData = false;
								showList(response.getData());
							} else if (response.getStatus() == 302) {
								if (resultCode != 1 && resultCode != 2) {
									titlebar_right.setClickable(false);
								}
								CustomToast.show("此类电器无需选择规格");
							} else if (response.getStatus() == 201) {
								// Status 201 means the account was logged in elsewhere, so the
								// user is sent to log in again.
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										TypeActivity.this);
							} else {
								Toast.makeText(TypeActivity.this,
										response.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code, so backFromLogin becomes true even if login was
		// cancelled; userInfo is reloaded because login may have stored new credentials.
		userInfo = LocalData.getInstance().getUserInfo();
		System.out.println("eogoeogoeo");
		System.out.println("--" + (userInfo == null));
		backFromLogin = true;

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_type_choice);
		setBack();
		userInfo = LocalData.getInstance().getUserInfo();

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		lv.setOnItemClickListener(onItemClickListener);
		lv.setOnTouchListener(this);
		lv.setLongClickable(true);

	}

	/**
	 * 监听事件，查看规格/品牌/发布
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Blocks publishing until a list has actually loaded.
			if (flagNoData) {// 点击未获取到数据
				CustomToast.show("本分类没有选项，请点击确定返回上一页面");
				return;
			}
			switch (v.getId()) {
			case R.id.titlebar_right:// 发布
				if (choise == null) {
					Toast.makeText(TypeActivity.this, "不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A null or empty token means not logged in; LoginActivity is started for request
				// code 10 with action "addApp", posted through a Handler so it runs after this
				// click has been handled.
				if (userInfo.getToken() == null
						|| userInfo.getToken().equals("")) {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							Intent i = new Intent(TypeActivity.this,
									LoginActivity.class);
							i.putExtra("action", "addApp");
							startActivityForResult(i, 10);
						}
					});
					break;
				}
				// After a login detour the appliance is created first, so the ids in this intent
				// are not used.
				if (backFromLogin) {// 是否点击登陆进入的
					goToAnther();
					break;
				}
				// Normal path: the appliance already exists and its ids come from the "id" and
				// "uapp_id" extras.
				goToVolly(getIntent().getStringExtra("id"),
						getIntent().getStringExtra("uapp_id"));
				break;

			default:
				break;
			}

		}

	};

	// 提交地址并添加电器
	private void goToAnther() {

		Intent data = getIntent();
		// Both the "map" and "address" extras must be present here, or this throws.
		fmap = (HashMap<String, String>) data.getExtras().get("map");

		fmap.put("user_id", userInfo.getId());
		fmap.put("token", userInfo.getToken());

		addAddress((HashMap<String, String>) data.getExtras().getSerializable(
				"address"));

	}

	// 加入地址
	private void addAddress(HashMap<String, String> locationParam) {

		getlDialog().show();

		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		for (Map.Entry<String, String> i : locationParam.entrySet()) {
			System.out.println(i.getKey() + "-->" + i.getValue());
		}

		// Credentials are written into the address map itself before it is posted.
		locationParam.put("user_id", userInfo.getId());
		locationParam.put("token", userInfo.getToken());

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.ADDADRS_URL, locationParam,
				classtype, new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}

						if (error != null && (error.getMessage() != null)) {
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

					}

					@Override
					public void onResponse(DataResult response) {
						lDialog.cancel();
						if (response != null) {
							String msg = response.getMsg();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {// 请求成功
								Log.d("AddAppliancesInfoActivity", "addAddress-->msg-->" + msg);
								// The add-address reply carries no id, so the address list is
								// fetched to find it.
								getAddressData();
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										TypeActivity.this);
							} else {
								CustomToast.show(msg);
							}
						}
					}
				});
	}

	private void getAddressData() {
		// 弹出菊花
		getlDialog().show();

		Type classtype = new TypeToken<DataResult<ArrayList<AddressInfo>>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());

		VolleyUtil.initialize(this);
		VolleyUtil
				.postObjectApi(
						BaseConstants.ADRSLIST_URL,
						param,
						classtype,
						new ResponseListener<DataResult<ArrayList<AddressInfo>>>() {

							// 请求失败响应
							@Override
							public void onErrorResponse(VolleyError error) {

								String msg = "";
								if (error != null
										&& error.networkResponse != null) {
									msg = error.networkResponse.statusCode
											+ "错误！";
								}

								if (error != null
										&& (error.getMessage() != null)) {
									if (error.getMessage().contains(
											"failed to connect")) {
										msg = "网络无连接，请检查网络";
									} else {
										msg = " 原因："
												+ error.getMessage().toString()
														.trim();
									}

								}
								if (msg.equals("")) {
									msg = "加载错误！";
								}
								lDialog.cancel();
								CustomToast.show(msg);

							}

							// 请求成功响应
							@Override
							public void onResponse(
									DataResult<ArrayList<AddressInfo>> response) {
								// 收起菊花
								lDialog.cancel();
								if (response != null) {
									String msg = response.getMsg();
									if (response.getStatus() == BaseConstants.StatusCode_OK) {// 请求成功

										ArrayList<AddressInfo> addrlist = response
												.getData();

										// 使用最新加入的地址
										fmap.put("address_id", addrlist.get(addrlist.size()-1)
												.getId());
										// Runs only after address_id is in fmap, which the
										// add-appliance request needs.
										gotoAddApp();

									} else if (response.getStatus() == 201) {
										CustomToast.show("您的账号已经在别处登录，请重新登录");
										BaseApplication.getInstance().reLogin(
												TypeActivity.this);
									} else {
										// The "3-->" prefix sets this message apart from those of
										// the other steps.
										CustomToast.show("3-->" + msg);
									}
								}
							}
						});

	}

	private void gotoAddApp() {
		getlDialog().show();

		Type classtype = new TypeToken<DataResult<BillInfo>>() {
		}.getType();
		VolleyUtil.initialize(this);
		// Logs every parameter except the token.
		for (Map.Entry<String, String> index : fmap.entrySet()) {
			if ("token".equals(index.getKey())) {
				continue;
			}
			System.out.println(index.getKey() + "-->" + index.getValue());
		}
		if (fmap != null) {
			VolleyUtil.postObjectApi(BaseConstants.ADDAPP, fmap, classtype,
					new ResponseListener<DataResult<BillInfo>>() {

						// 请求失败响应
						@Override
						public void onErrorResponse(VolleyError error) {
							// 收起菊花
							lDialog.cancel();
							String msg = "";
							if (error != null
									&& error.networkResponse != null) {
								msg = error.networkResponse.statusCode + "错误！";
							}

							if (error != null
									&& (error.getMessage() != null)) {
								if (error.getMessage().contains(
										"failed to connect")) {
									msg = "网络无连接，请检查网络";
								} else {
									msg = " 原因："
											+ error.getMessage().toString()
													.trim();
								}

							}
							if (msg.equals("")) {
								msg = "加载错误！";
							}
							CustomToast.show(msg);

						}

						// 请求成功响应
						@Override
						public void onResponse(DataResult<BillInfo> response) {
							// Replies that arrive after the activity starts finishing are ignored,
							// dialog included.
							if (response != null && !isFinishing()) {
								// 收起菊花
								lDialog.cancel();
								if (response.getStatus() == BaseConstants.StatusCode_OK) {// 请求成功
									System.out.println(
											response.getData().getAppId() +
													"-->" + 
														response.getData().getUappId()
													);
									
									// The maintenance request is sent for the appliance just
									// created, using the ids the server returned.
									goToVolly(response.getData().getAppId(),
											response.getData().getUappId());

								} else if (response.getStatus() == 201) {
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(
											TypeActivity.this);
								} else {
									Toast.makeText(TypeActivity.this,
											"2-->" + response.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

						}
					});
		}

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Maintenance mode is single-select: only the tapped row's tag is true, and showList
			// redraws the rows with the new tags.
			if (!flag) {// 服务类
				for (int i = 0; i < list.size(); i++) {
					if (i == position) {
						list.get(i).setTag(true);
					} else {
						list.get(i).setTag(false);
					}
				}
				choise = list.get(position);
				showList(list);

			} else {// 品牌，规格
				// The intent only carries the result: the tapped TypeInfo goes under "type", with
				// resultCode telling the caller whether it is a spec or a brand.
				Intent intent = new Intent(TypeActivity.this,
						AddAppliancesInfoActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("type", list.get(position));
				intent.putExtras(b);
				setResult(resultCode, intent);
				finish();

			}

		}
	};

	/**
	 * 
	 * @Title: showList
	 * @Description: 显示选择的分类 方法作用：adapter有值后作用于Listview
	 */
	public void showList(ArrayList<TypeInfo> result) {
		// The first call builds the adapter around the given list; later calls update that list
		// and refresh the adapter.
		if (commAdapter == null) {
			list = result;
			commAdapter = new CommonAdapter<TypeInfo>(TypeActivity.this, list,
					R.layout.item_type) {

				@Override
				public void convert(ViewHolder helper, TypeInfo item) {
					helper.setText(R.id.tv_type_name, item.getName());
					// Preset highlight from the launching intent, applied in every mode.
					if (lastIntentData != null
							&& lastIntentData.equals(item.getName())) {
						helper.setImageResource(R.id.iv_type_img, R.drawable.gou);
						View v = helper.getConvertView();
						final LinearLayout layout = (LinearLayout) v
								.findViewById(R.id.layout_type);
						layout.setBackgroundResource(R.drawable.liebiao2);
						helper.setImageResource(R.id.iv_type_imghead,
								R.drawable.liebiaoh2);
						lastIntentData = null;
					}

					// Spec/brand rows skip tag styling, so only the preset highlight can mark
					// them.
					if (flag) {
						return;
					}
					if (item.getTag()) {
						helper.setImageResource(R.id.iv_type_img, R.drawable.gou);
						View v = helper.getConvertView();
						final LinearLayout layout = (LinearLayout) v
								.findViewById(R.id.layout_type);
						layout.setBackgroundResource(R.drawable.liebiao2);
						helper.setImageResource(R.id.iv_type_imghead,
								R.drawable.liebiaoh2);
					} else {
						View v = helper.getConvertView();
						final LinearLayout layout = (LinearLayout) v
								.findViewById(R.id.layout_type);
						layout.setBackgroundResource(R.drawable.liebiao1);
						helper.setImageResource(R.id.iv_type_img,
								R.drawable.bugou);
						helper.setImageResource(R.id.iv_type_imghead,
								R.drawable.liebiao);
					}

				}
			};
			lv.setAdapter(commAdapter);
		} else {
			// An existing empty list is filled in place; otherwise the reference is replaced. The
			// item-click redraw passes list itself, so this just refreshes the same rows.
			if (list != null && list.size() == 0) {
				for (int i = 0; i < result.size(); i++) {
					list.add(result.get(i));
				}
			} else {
				list = result;
			}
			commAdapter.onDateChange(list);
		}

	}

	// 服务电器
	public void goToVolly(String app_id, String uapp_id) {
		lDialog.show();

		Type classtype = new TypeToken<DataResult<ApplianceInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("app_id", app_id);
		param.put("uapp_id", uapp_id);
		// The marked row supplies the fault name and product id; onClick ensures it is non-null
		// before any path reaches here.
		param.put("breaks", choise.getName());
		param.put("pro_id", choise.getId());

		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.SENDPROTECT, param, classtype,
				new ResponseListener<DataResult<ApplianceInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 收起菊花
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}

						if (error != null && (error.getMessage() != null)) {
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
						// Re-enables publishing, which a 302 in getData may have disabled.
						titlebar_right.setClickable(true);
					}

					@Override
					public void onResponse(DataResult<ApplianceInfo> response) {
						// 收起菊花
						lDialog.cancel();
						if (response != null) {
							// Status 201 here is shown as expired login, then sends the user to
							// log in again.
							if (response.getStatus() == 201) {
								CustomToast.show("登录信息已过期，请重新登录");
								BaseApplication.getInstance().reLogin(
										TypeActivity.this);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {// 成功
								titlebar_right.setClickable(true);
								CustomToast.show(response.getMsg());
								// On success MainActivity is opened; this activity is not
								// finished.
								startActivity(new Intent(TypeActivity.this,
										MainActivity.class));
							} else {
								// The "1111-->" prefix sets this message apart from the other
								// steps' errors.
								CustomToast.show("1111-->" + response.getMsg());
							}

						}

					}
				});
	}

}
