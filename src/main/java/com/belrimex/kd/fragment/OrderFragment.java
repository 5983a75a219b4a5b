package com.belrimex.kd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.DeleteOrderAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.app.OrderDetailActivity;
import com.belrimex.kd.app.R;
import com.belrimex.kd.app.ResponseNeedActivity;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.OrderInfo;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.DelSlideListView;
import com.belrimex.ui.ListViewonSingleTapUpListenner;
import com.belrimex.ui.OnDeleteListioner;
import com.belrimex.ui.RefreshLayout;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderFragment extends BaseFragment implements OnDeleteListioner,ListViewonSingleTapUpListenner {

	private RadioButton rb_order_wait;// 待响应
	private RadioButton rb_order_already;// 待评价
	private RadioButton rb_order_complete;// 已完成
	private ListView lv_od_wait;
	private ListView lv_od_already;
	private DelSlideListView lv_od_complete;
	private static final int ORDER_WAIT = 1;
	private static final int ORDER_ALREADY = 2;
	private static final int ORDER_COMPLETE = 3;
	private int state = ORDER_WAIT;
	private CommonAdapter<OrderInfo> adptWait, adptAlready;
	private DeleteOrderAdapter adptComplete;
	private ArrayList<OrderInfo> waitList, alreadyList, complList;
	private String userId = "", token = "";
	private MainActivity mMain;
	private UserInfo userInfo;
	private TextView titlebar_name;
	private RefreshLayout refresh_wait, refresh_already, refresh_complete;
	Intent intent ;

	private boolean alrFirstClick = true;
	private boolean comFirstClick = true;
	Map<String, Integer> readmap; // 已读map
	Map<String, Integer> noreadMap;// 未读map
	int totalnoRead = 0;// 未读总数
	private Handler countHandler;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orders, null);
		initData();
		setView(view);
		setListener();
		setBroadcast();
		return view;
	}

	private void setBroadcast() {
		// 注册广播接收器
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.action.msg");
		mMain.registerReceiver(br, f);
	}

	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getOrderList(BaseConstants.ORDER_LIST_WAIT, ORDER_WAIT);
		}
	};

	private void getMap(){
		String countMapStr = PreferencesUtils
				.getStringPreferences(BaseConstants.AccountManager_NAME,"readmap", "");
		Type classtype = new TypeToken<HashMap<String, Integer>>(){}.getType();
		if (!countMapStr.equals("")) {
			readmap = new Gson().fromJson(countMapStr, classtype);
		}
	}

	private void initData() {
		mMain = (MainActivity) getActivity();
		noreadMap = new HashMap<String, Integer>();
		getMap();
		countHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				TextView tv = (TextView) mMain.findViewById(R.id.tv_odcount);
				if (msg.what<=0) {
					tv.setVisibility(View.INVISIBLE);
				} else{
					if (msg.what>99) {
						tv.setText("99");
						tv.setVisibility(View.VISIBLE);
					} else{
						tv.setText(""+msg.what);
						tv.setVisibility(View.VISIBLE);
					}
				}
				totalnoRead = 0;
			}
		};


		userInfo = LocalData.getInstance().getUserInfo();
		waitList = new ArrayList<OrderInfo>();
		alreadyList = new ArrayList<OrderInfo>();
		complList = new ArrayList<OrderInfo>();
		getlDialog().show();
		getOrderList(BaseConstants.ORDER_LIST_WAIT, ORDER_WAIT);
	}

	private void setView(View view) {
		// title
		titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
		titlebar_name.setText("订单");
		titlebar_name.setVisibility(View.VISIBLE);

		rb_order_wait = (RadioButton) view.findViewById(R.id.rb_order_wait);
		rb_order_already = (RadioButton) view
				.findViewById(R.id.rb_order_already);
		rb_order_complete = (RadioButton) view
				.findViewById(R.id.rb_order_complete);

		lv_od_wait = (ListView) view.findViewById(R.id.lv_od_wait);
		lv_od_already = (ListView) view.findViewById(R.id.lv_od_already);
		lv_od_complete = (DelSlideListView) view
				.findViewById(R.id.lv_od_complete);

		// 下拉刷新代码
		refresh_wait = (RefreshLayout) view.findViewById(R.id.refresh_wait);
		refresh_wait.setEnabled(true);
		refresh_wait.setFooterView(mMain, lv_od_wait, R.layout.listview_footer);
		refresh_wait.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
		refresh_already = (RefreshLayout) view
				.findViewById(R.id.refresh_already);
		refresh_already.setEnabled(true);
		refresh_already.setFooterView(mMain, lv_od_already,
				R.layout.listview_footer);
		refresh_already.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
		refresh_complete = (RefreshLayout) view
				.findViewById(R.id.refresh_complete);
		refresh_complete.setEnabled(true);
		refresh_complete.setFooterView(mMain, lv_od_complete,
				R.layout.listview_footer);
		refresh_complete.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
	}

	private void setListener() {
		rb_order_wait.setOnClickListener(onClickListener);
		rb_order_already.setOnClickListener(onClickListener);
		rb_order_complete.setOnClickListener(onClickListener);

		lv_od_wait.setOnItemClickListener(onItemClickListener);
		lv_od_already.setOnItemClickListener(onItemClickListener);
		lv_od_complete.setOnItemClickListener(onItemClickListener);

		refresh_wait.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				goToRefresh(state);
			}
		});
		refresh_already.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				goToRefresh(state);
			}
		});
		refresh_complete.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				goToRefresh(state);
			}
		});

	}

	// 获取订单列表
	private void getOrderList(String url, final int state) {
		Type classtype =new TypeToken<DataResult<ArrayList<OrderInfo>>>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
		if (userInfo != null) {
			userId = userInfo.getId();
			token = userInfo.getToken();
		}
		param.put("user_id", userId);
		param.put("token", token);
		for(Map.Entry<String, String> set:param.entrySet()){
			Log.d("orderFragment--getOrderList",set.getKey());
		}
		VolleyUtil.initialize(mMain);
		VolleyUtil.postObjectApi(url, param, classtype,
				new ResponseListener<DataResult<ArrayList<OrderInfo>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.cancel();
						refresh_wait.setRefreshing(false);
						refresh_already.setRefreshing(false);
						refresh_complete.setRefreshing(false);
						String message = "";
						if (error != null && error.networkResponse != null)
							message = error.networkResponse.statusCode + "错误！";

						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								message = "网络无连接，请检查网络";
							} else {
								message = " 原因：" + error.getMessage().trim();
							}

						}

						if (message.equals("")) {
							message = "加载错误！";
						}
						System.out.println("msg-->"+(error==null));
						CustomToast.show(message);
					}

					@Override
					public void onResponse(
							DataResult<ArrayList<OrderInfo>> response) {
						lDialog.cancel();
						refresh_wait.setRefreshing(false);
						refresh_already.setRefreshing(false);
						refresh_complete.setRefreshing(false);
						
						if (response == null||mMain.isFinishing()) {
							return;
						}
						int code = response.getStatus();
						if (code == BaseConstants.StatusCode_OK || code == 300) {
							if (code == 300) {
								CustomToast.show(response.getMsg());
							}
							ArrayList<OrderInfo> list = response.getData();
							switch (state) {
							case ORDER_WAIT:
								if (list != null) {
									waitList = list;
									getMap();
									getNoReadCount();
								}  else{
									waitList.clear();
								}
								setWaitAdapter();
								break;
							case ORDER_ALREADY:
								if (list != null) {
									alreadyList = list;
								} else{
									alreadyList.clear();
								}
								setAlreadyAdapter();
								break;
							case ORDER_COMPLETE:
								if (list != null) {
									complList = list;
								} else{
									complList.clear();
								}
								setCompleteAdapter();
								break;
							}
						} else if (response.getStatus() == 201) {
							CustomToast.show("您的账号已经在别处登录，请重新登录");
							BaseApplication.getInstance().reLogin(mMain);
						} else {
							CustomToast.show(response.getMsg());
						}
					}
				});
	}

	// 计算未读数
	private void getNoReadCount(){
		// 计算未读数
		for (int i = 0; i < waitList.size(); i++) {
			int itemTTCount = Integer.parseInt(waitList.get(i).getTotalCount());
			int itemReadCount = 0;
			if (readmap != null) {
				Iterator<Map.Entry<String, Integer>> iter = readmap.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<String,Integer> entry = iter.next();
					String key = entry.getKey();
					int val = entry.getValue();
					if (key.equals(waitList.get(i).getRepairId())) {
						itemReadCount = readmap.get(waitList.get(i).getRepairId());
					}
				}
			}
			int noread = itemTTCount-itemReadCount;
			noreadMap.put(waitList.get(i).getRepairId(), noread);
		}
		// 未读数存入本地
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"noreadmap",new Gson().toJson(noreadMap));
		// 灰条显示
		totalnoRead = 0;
		for(OrderInfo item:waitList){
			int itemNoRead = noreadMap.get(item.getRepairId());
			totalnoRead += itemNoRead;
		}
		System.out.println("totalnoRead-----------"+totalnoRead);
		countHandler.sendEmptyMessage(totalnoRead);
	}
	
	// 待响应
	private void setWaitAdapter() {
		if (adptWait == null) {
			adptWait = new CommonAdapter<OrderInfo>(mMain, waitList,
					R.layout.item_order_wait) {
				@Override
				public void convert(ViewHolder helper, OrderInfo item) {
					helper.setText(R.id.tv_ordwt_appearance, item.getBreaks());

					// 已有(**家响应)
					if (!item.getTotalCount().equals("0")) {
						helper.setText(R.id.tv_ordwt_count,
								"已有(" + item.getMerCount() + "家响应)");

						helper.getView(R.id.tv_ordwt_count).setVisibility(
								View.VISIBLE);// 显示
						if (noreadMap.get(item
								.getRepairId()) > 0) {
							if (noreadMap.get(item
									.getRepairId()) > 99) {
								helper.setText(R.id.tv_ordwt_counticon, "99");
							} else{
								helper.setText(R.id.tv_ordwt_counticon, String.valueOf(noreadMap.get(item
										.getRepairId())));
							}
							helper.getView(R.id.tv_ordwt_counticon)
							.setVisibility(View.VISIBLE);// 显示
						}else{
							helper.getView(R.id.tv_ordwt_counticon)
							.setVisibility(View.INVISIBLE);// 不显示
						}
					} else {
						helper.getView(R.id.tv_ordwt_count).setVisibility(View.GONE);
						helper.getView(R.id.tv_ordwt_counticon).setVisibility(View.INVISIBLE);
					}
					// 预约上门时间
					if (item.getTag().equals("1")) {
						helper.setText(R.id.tv_ordwt_cometime, "预约上门时间：" + item.getRepairTime().substring(0,item.getRepairTime().length()-3));
						helper.getView(R.id.tv_ordwt_cometime).setVisibility(
								View.VISIBLE);
					} else {
						helper.getView(R.id.tv_ordwt_cometime).setVisibility(View.GONE);
					}
					// 订单日期
					helper.setText(R.id.tv_ordwt_ordtime, "订单日期："
							+ item.getCreatedAt().substring(0,
									item.getCreatedAt().length() - 3));
				}
			};
			lv_od_wait.setAdapter(adptWait);
		} else {
			adptWait.onDateChange(waitList);
		}
	}

	// 待评论
	private void setAlreadyAdapter() {
		if (adptAlready == null) {
			adptAlready = new CommonAdapter<OrderInfo>(mMain, alreadyList,
					R.layout.item_order_already) {
				@Override
				public void convert(ViewHolder helper, OrderInfo item) {
					TextView tv_state = helper.getView(R.id.tv_ordalr_state);
					helper.setText(R.id.tv_ordarl_appearance, item.getBreaks()); // 故障
					helper.setText(R.id.tv_ordarl_seller, "商家："
							+ item.getMerchantName()); // 商家
					helper.setText(R.id.tv_ordarl_servicetype, "服务类别："
							+ item.getServiceName()); // 服务类别
					helper.setText(R.id.tv_ordalr_state,
							item.getStatusName() != null ? item.getStatusName()
									: ""); // 状态
					if (item.getStatusCode() != null 
							&& item.getStatusCode().equals("170")) { // 已完成
						tv_state.setTextColor(getResources().getColor(
								R.color.red));
						helper.setImageResource(R.id.iv_ordadr_status,
								R.drawable.wancheng);
					} else {
						tv_state.setTextColor(getResources().getColor(R.color.black));
						((ImageView)helper.getView(R.id.iv_ordadr_status)).setImageDrawable(null);
					}
					if (item.getStatusCode() != null 
							&& item.getIsStop().equals("1")) { // 退款
						tv_state.setTextColor(getResources().getColor(
								R.color.text_gray));
						((ImageView)helper.getView(R.id.iv_ordadr_status))
								.setImageResource(R.drawable.tkxx_sqtk);
						((LinearLayout)tv_state.getParent().getParent().getParent())
								.setBackgroundResource(R.color.gray_divider);
						helper.getView(R.id.tv_ordalr_pay).setVisibility(View.INVISIBLE);
						helper.getView(R.id.tv_ordalr_refund).setVisibility(View.VISIBLE);
					} else {
						((LinearLayout)tv_state.getParent().getParent().getParent())
								.setBackgroundResource(0);
						helper.getView(R.id.tv_ordalr_pay).setVisibility(View.VISIBLE);
						helper.getView(R.id.tv_ordalr_refund).setVisibility(View.GONE);
					}
					helper.setText(R.id.tv_ordalr_pay,
							"已支付" + item.getPayMoneys() + "元"); // 支付金额
					helper.setText(R.id.tv_ordarl_person, "师傅："
							+ item.getMasterName()); // 师傅
					helper.setText(R.id.tv_ordarl_cometime, "上门时间："
							+ item.getRepairTime()); // 上门时间
					helper.setText(R.id.tv_ordarl_ordtime, "订单日期："
							+ item.getOrderTime()); // 订单日期
				}
			};
			lv_od_already.setAdapter(adptAlready);
		} else {
			adptAlready.onDateChange(alreadyList);
		}
	}

	// 已完成
	private void setCompleteAdapter() {
		if (adptComplete == null) {
			adptComplete = new DeleteOrderAdapter(mMain, complList,
					R.layout.item_order_complete);
			lv_od_complete.setDeleteListioner(this);
			lv_od_complete.setSingleTapUpListenner(this);
			lv_od_complete.setAdapter(adptComplete);
			adptComplete.setOnDeleteListioner(this);
		} else {
			adptComplete.onDateChange(complList);
		}
	}

	protected void goToRefresh(int state) {
		switch (state) {
		case ORDER_WAIT:
			getOrderList(BaseConstants.ORDER_LIST_WAIT, ORDER_WAIT);
			break;
		case ORDER_ALREADY:
			getOrderList(BaseConstants.ORDER_LIST_ALREADY, ORDER_ALREADY);
			break;
		case ORDER_COMPLETE:
			getOrderList(BaseConstants.ORDER_LIST_COMPLETE, ORDER_COMPLETE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(state==ORDER_WAIT){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getOrderList(BaseConstants.ORDER_LIST_WAIT, ORDER_WAIT);
				}
			}, 300);
		}else if(state==ORDER_ALREADY){
			getOrderList(BaseConstants.ORDER_LIST_ALREADY, ORDER_ALREADY);
		}else if(state==ORDER_COMPLETE){
			getOrderList(BaseConstants.ORDER_LIST_COMPLETE, ORDER_COMPLETE);
		}
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_order_wait:
				if (state != ORDER_WAIT) {
					state = ORDER_WAIT;

					refresh_wait.setVisibility(View.VISIBLE);
					refresh_already.setVisibility(View.GONE);
					refresh_complete.setVisibility(View.GONE);
				}
				break;
			case R.id.rb_order_already:
				if (state != ORDER_ALREADY) {
					state = ORDER_ALREADY;

					refresh_wait.setVisibility(View.GONE);
					refresh_already.setVisibility(View.VISIBLE);
					refresh_complete.setVisibility(View.GONE);

					if (alrFirstClick) {
						lDialog.show();
						getOrderList(BaseConstants.ORDER_LIST_ALREADY,
								ORDER_ALREADY);
						alrFirstClick = false;
					}
				}
				break;
				

			case R.id.rb_order_complete:
				if (state != ORDER_COMPLETE) {
					state = ORDER_COMPLETE;

					refresh_wait.setVisibility(View.GONE);
					refresh_already.setVisibility(View.GONE);
					refresh_complete.setVisibility(View.VISIBLE);
					if (comFirstClick) {
						lDialog.show();
						getOrderList(BaseConstants.ORDER_LIST_COMPLETE,
								ORDER_COMPLETE);
						comFirstClick = false;
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			switch (parent.getId()) {
			case R.id.lv_od_wait:
				intent = new Intent(
						mMain, ResponseNeedActivity.class);
				intent.putExtra("repair_id", waitList.get(pos).getRepairId());
				intent.putExtra("order_id", waitList.get(pos).getOrderId());
				System.out.println("order_id1-->"+waitList.get(pos).getOrderId());
				intent.putExtra("tag", waitList.get(pos).getTag());
				startActivityForResult(intent, 10);
				break;
			case R.id.lv_od_already:
				String isStop = alreadyList.get(pos).getIsStop();
				intent = new Intent(
						mMain, OrderDetailActivity.class);
				intent.putExtra("orderId", alreadyList.get(pos).getOrderId());
				intent.putExtra("isStop", isStop);
				intent.putExtra("refundname", alreadyList.get(pos).getStatusName());
				System.out.println("---"+alreadyList.get(pos).getStatusName());
				startActivityForResult(intent, 20);
				break;
			case R.id.lv_od_complete:
				if (pos <= complList.size() - 1) {
					intent = new Intent(
							mMain, OrderDetailActivity.class);
					intent.putExtra("orderId", complList.get(pos).getOrderId());
					intent.putExtra("isFinishList", 1);
					if (complList.get(pos).getIsStop().equals("1")) {
						intent.putExtra("isStop", "1");
						intent.putExtra("orderstatus", complList.get(pos).getStatusName());
					}
					startActivityForResult(intent, 30);
				}
				break;
			}
		}
	};

	// 滑动删除
	@Override
	public void onSingleTapUp() {
		
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(final int position) {
		mMain.getBAlertDialog(mMain).setMessage("确认删除？").setXbutton(null).setPositiveButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToDelete(complList.get(position).getOrderId(), position);
			}
		}).show();
	}

	@Override
	public void onBack() {
	}

	private void goToDelete(String id, final int position) {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult>() {}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userInfo.getId());
		map.put("token", userInfo.getToken());
		map.put("order_id", id);
		VolleyUtil.initialize(mMain);
		VolleyUtil.postObjectApi(BaseConstants.DELETEORDER, map, classtype, new ResponseListener<DataResult>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				String message = "";
				if (error != null && error.networkResponse != null)
					message = error.networkResponse.statusCode + "错误！";

				if (error != null && error.getMessage() != null) {
					if (error.getMessage().contains("failed to connect")) {
						message = "网络无连接，请检查网络";
					} else {
						message = " 原因：" + error.getMessage().trim();
					}

				}

				if (message.equals("")) {
					message = "加载错误！";
				}
				CustomToast.show(message);
			}

			@Override
			public void onResponse(DataResult response) {
				lDialog.cancel();
				CustomToast.show(response.getMsg());
				if (response.getStatus() == BaseConstants.StatusCode_OK) {
					// 删除数据集合中的数据
					complList.remove(position);
					lv_od_complete.deleteItem();
					adptComplete.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMain.unregisterReceiver(br);
	}
}
