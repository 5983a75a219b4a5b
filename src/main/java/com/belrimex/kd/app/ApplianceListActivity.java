/*
 * Shows a two-pane appliance catalog: initView reads the logged-in user, then getData posts the
 * user id and token to the list endpoint and fills the left list with categories and the right
 * list with the first category's appliances. Tapping a left row stores its index in currentItem,
 * redraws the highlight and swaps the right list. Tapping a right row opens
 * AddAppliancesInfoActivity. Typing in the search box posts the shared request map plus a "name"
 * key to the search endpoint and shows the results on the right with the left list hidden.
 * Clearing the text restores the left list and the selected category.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.ApplianceInfo;
import com.belrimex.kd.bean.ApplianceListInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电器列表: 1)点击 左边 列表项目,刷新右边 列表； 2）搜索功能，搜索完毕在左边下面，隐藏左边列表 ，显示右边列表
 * 
 */
public class ApplianceListActivity extends BaseActivity {

	/**
	 * Full category data from the list endpoint; currentItem indexes into it when the search text
	 * is cleared.
	 */
	private ArrayList<ApplianceListInfo> list;
	/**
	 * Data behind the right adapter; the right-row click reads the tapped appliance from here, so
	 * it must stay the same list the adapter shows.
	 */
	private ArrayList<ApplianceInfo> list_Right;
	private ArrayList<ApplianceListInfo> list_left;
	private ListView lv_left;
	private ListView lv_right;
	private CommonAdapter commAdapterLeft = null;
	private CommonAdapter commAdapterRight = null;
	private EditText tv_search;
	/**
	 * Index of the selected left row; convert compares each row's position with it to pick the
	 * gray or white background.
	 */
	private int currentItem = 0;
	/**
	 * Request parameters built in getData and reused by every search request, so getData must run
	 * before any search.
	 */
	private HashMap<String, String> map;
	private UserInfo userInfo;
	/**
	 * Stays empty unless the launching intent carries it; it is passed on to the appliance info
	 * page.
	 */
	private String loginType = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appliancelist);
		// initView must run first: it loads userInfo, which getData reads for the token, and it
		// looks up the views that setListenr uses.
		initView();
		setListenr();
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		if(intent.hasExtra("loginType")){
			loginType = intent.getStringExtra("loginType");
		}
		
		// The dialog is cancelled on any error, but on success only when the response is non-null.
		getlDialog().show();
		map = new HashMap<String, String>();
		map.put("user_id", userInfo.getId());
		map.put("token", userInfo.getToken());

		// An anonymous TypeToken subclass keeps the nested generic type so the JSON can be parsed
		// into DataResult of a list.
		Type classtype = new TypeToken<DataResult<ArrayList<ApplianceListInfo>>>() {
		}.getType();
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.APPLIANCES_LIST, map, classtype,
				new ResponseListener<DataResult<ArrayList<ApplianceListInfo>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						String msg = "";
						// A status code gives a message like "404错误！", but a non-null error
						// message then replaces it. Text containing "failed to connect" gives the
						// no-network message. If neither applies, the generic load error is shown.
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

					@Override
					public void onResponse(DataResult<ArrayList<ApplianceListInfo>> response) {
						if (response != null) {
							lDialog.cancel();
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								list = response.getData();
								showListLeft(list);
								// The right pane is filled only when at least one category came
								// back, using the first one, which matches currentItem's start
								// value of 0.
								if (list != null && !list.isEmpty()) {
									showListRight(list.get(0).getList());
								}
							} else if (response.getStatus() == 201) {
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(ApplianceListActivity.this);
							} else {
								Toast.makeText(ApplianceListActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	private void initView() {
		lv_left = (ListView) findViewById(R.id.lv_appliancelist_left);
		lv_right = (ListView) findViewById(R.id.lv_appliancelist_right);
		tv_search = (EditText) findViewById(R.id.tv_appliancelist_search);
		userInfo = LocalData.getInstance().getUserInfo();
		setName(getResources().getString(R.string.app_name_simple));
		setBack();
	}

	private void setListenr() {
		lv_left.setOnTouchListener(this);
		lv_left.setLongClickable(true);

		lv_right.setOnTouchListener(this);
		lv_right.setLongClickable(true);

		lv_left.setOnItemClickListener(onItemClickListener);
		lv_right.setOnItemClickListener(onItemClickListener);

		tv_search.addTextChangedListener(tw);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			switch (parent.getId()) {
			case R.id.lv_appliancelist_left:// 左边列表刷新
				currentItem = pos;
				// Redrawing makes convert move the gray background to the newly tapped row.
				commAdapterLeft.notifyDataSetChanged();
				showListRight(list.get(pos).getList());
				break;
			case R.id.lv_appliancelist_right: // 打开电器信息添加页面
				Intent intent = new Intent(ApplianceListActivity.this, AddAppliancesInfoActivity.class);
				intent.putExtra("id", list_Right.get(pos).getId());
				intent.putExtra("appName", list_Right.get(pos).getName());
				intent.putExtra("loginType", loginType);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The first call creates the adapter bound to result. Later calls either copy result into the
	 * existing list if it is empty, or switch to result, and then hand that list to the adapter.
	 */
	public void showListLeft(ArrayList<ApplianceListInfo> result) {
		if (commAdapterLeft == null) {
			list_left = result;
			commAdapterLeft = new CommonAdapter<ApplianceListInfo>(this, list_left, R.layout.item_appliancelist_left) {
				@Override
				public void convert(ViewHolder helper, ApplianceListInfo item) {
					if (helper.getPosition() == currentItem)// 判断点击状态
					{
						helper.getConvertView().setBackgroundResource(R.color.bg_gray);
					} else {
						helper.getConvertView().setBackgroundResource(R.color.white);
					}
					helper.setText(R.id.iv_appliancelist_left_name, item.getFname());
					ImageLoader img = ImageLoader.getInstance();
					// The options are built again for each row and cache the logo in memory and on
					// disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).build();
					img.displayImage(item.getFlogo(), (ImageView) helper.getConvertView().findViewById(
							R.id.iv_appliancelist_left_image), options);
				}
			};
			lv_left.setAdapter(commAdapterLeft);
		} else {
			if (list_left != null && list_left.size() == 0) {
				for (int i = 0; i < result.size(); i++) {
					list_left.add(result.get(i));
				}
			} else {
				list_left = result;
			}
			commAdapterLeft.onDateChange(list_left);
		}
	}

	/**
	 * Works like showListLeft. When the current right list is empty, the entries go into a fresh
	 * list instead of that one, and list_Right always ends up as the list the adapter shows.
	 */
	public void showListRight(ArrayList<ApplianceInfo> result) {
		if (commAdapterRight == null) {
			list_Right = result;
			commAdapterRight = new CommonAdapter<ApplianceInfo>(this, list_Right, R.layout.item_appliancelist_right) {
				@Override
				public void convert(ViewHolder helper, ApplianceInfo item) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).build();
					ImageLoader img = ImageLoader.getInstance();
					img.displayImage(item.getLogo(), (ImageView) helper.getConvertView().findViewById(
							R.id.iv_appliancelist_img), options);
					helper.setText(R.id.tv_appliance_right_name, item.getName());
				}
			};
			lv_right.setAdapter(commAdapterRight);
		} else {
			if (list_Right != null && list_Right.size() == 0) {
				list_Right = new ArrayList<ApplianceInfo>();// 不往上一个分类自己的列表里添加
				for (int i = 0; i < result.size(); i++) {
					list_Right.add(result.get(i));
				}
			} else {
				list_Right = result;
			}
			commAdapterRight.onDateChange(list_Right);
		}
	}

	TextWatcher tw = new TextWatcher() {
		/**
		 * onTextChanged可以得到当前正在输入的文字 s
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The left list is hidden on every change and made visible again only when the text
			// becomes empty.
			lv_left.setVisibility(View.GONE);

			// Empty text leaves search mode: the right pane goes back to the appliances of the
			// category selected before searching.
			if (s.toString().equals("")) {
				lv_left.setVisibility(View.VISIBLE);
				if (list != null && !list.isEmpty()) {
					showListRight(list.get(currentItem).getList());
				}
			} else {
				// The search text is put into the shared map, so the "name" key stays in it for
				// later requests.
				map.put("name", s.toString());
				Type classtype = new TypeToken<DataResult<ArrayList<ApplianceInfo>>>() {
				}.getType();
				VolleyUtil.initialize(ApplianceListActivity.this);
				// A request is sent on each text change, with no loading dialog.
				VolleyUtil.postObjectApi(BaseConstants.APPLIANCES_SEARCH, map, classtype,
						new ResponseListener<DataResult<ArrayList<ApplianceInfo>>>() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Uses the same message choice as the list request.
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
							@Override
							public void onResponse(DataResult<ArrayList<ApplianceInfo>> response) {
								if (response != null) {
									if (response.getStatus() == BaseConstants.StatusCode_OK) {
										// The left list is hidden again when results arrive, and
										// the search results replace the right pane's data.
										lv_left.setVisibility(View.GONE);
										showListRight(response.getData());
									} else if (response.getStatus() == 201) {
										CustomToast.show("您的账号已经在别处登录，请重新登录");
										BaseApplication.getInstance().reLogin(ApplianceListActivity.this);
									} else {
										Toast.makeText(ApplianceListActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
			}
		}

		// Only onTextChanged reacts to input; this callback and afterTextChanged do nothing.
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		public void afterTextChanged(Editable s) {
		}

	};
}
