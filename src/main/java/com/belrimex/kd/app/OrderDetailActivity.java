/*
 * Shows one service order fetched from the server, either as a normal order with a progress track
 * or as a refund detail, depending on the "isStop" intent extra. onCreate sets up views, registers
 * a broadcast receiver and click listeners, then calls getData or getRefundContent. A successful
 * response stores the order and calls setData, which fills the text fields and calls choiseStatus
 * to pick a layout variant. changeImg then highlights as many progress steps as getNum counts.
 * getNum also sets the canPay and alreadyFinish flags that the click handler later reads to decide
 * between paying, confirming a quote and rating. A broadcast, pull-to-refresh or a return from the
 * pay screen (request 60) triggers a new fetch.
 */
package com.belrimex.kd.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.ExpressInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.OrderInfo;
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
 * Implements OnRefreshListener so that the swipe layout calls onRefresh, which repeats the fetch
 * for the current mode.
 */
public class OrderDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private TextView tv_id, tv_date, tv_check, tv_repair, tv_hard, tv_price,
			tv_way, tv_problem, tv_shop, tv_employee, tv_stuff, tv_reason,
			tv_remarks;
	private Intent intent;
	/**
	 * Prefix labels that setData puts in front of the merchant name, the master name and the
	 * appliance text.
	 */
	private String shop = "服务商家：", employee = "服务员工：", household = "电器：";
	private ImageView iv_refundpic;
	private TextView tv_refundstatus, tv_refunddate, tv_refundreason,
			tv_refundprice, tv_msg;
	private Button btn_pay, btn_stop, btn_submit;
	private UserInfo userInfo;
	/**
	 * Message text returned by CustomMsgAcitivity for request 10; it is passed back as "customMsg"
	 * when that screen is opened again, so earlier input is kept.
	 */
	String msg;
	// listview和PopWindows相关
	private ArrayList<ExpressInfo> expressList;
	private ListView lv;
	private PopupWindow pop;
	private float tscale;
	/**
	 * A value of "1" selects refund-detail mode in onCreate, setData, choiseStatus and onRefresh;
	 * null or any other value means normal order mode.
	 */
	private String isStop;
	// 滚动刷新
	private SwipeRefreshLayout rf_layout;

	private boolean sign;
	/**
	 * Null until the first successful fetch; several click cases check for null before reading it.
	 */
	OrderInfo order;
	/**
	 * merchant_id, master_id and repair_id are copied from the order in setData and stay empty
	 * until it loads; a master_id of null, "0" or "" is treated as no master assigned.
	 */
	private String merchant_id = "";
	private String master_id = "";
	private String repair_id = "";
	/**
	 * Replaced by the order's out trade number in setData; sent to PayActivity and to the
	 * zero-payment request.
	 */
	private String orderId = "";
	/**
	 * Starts true and is only ever set to false: getNum clears it when a step "160" appears, and a
	 * confirmed quote clears it. For tag "1" orders, a true value blocks payment with the
	 * not-yet-quoted toast.
	 */
	private boolean canPay = true;
	/**
	 * Set to true by getNum when a step "170" or "175" appears and never reset; it decides whether
	 * rating is allowed and whether gotoPay adds the finish extras.
	 */
	private boolean alreadyFinish = false;
	/**
	 * Copied from the order; a value of 1 relabels the bottom buttons and makes the refund screen
	 * receive isStop 1 instead of 2.
	 */
	private int is_paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		initComView();
		// The receiver is registered before the first fetch, so a status broadcast that arrives
		// while loading still triggers a refetch; onDestroy removes it.
		setBroadCast();
		// Must run after initComView, because the listeners attach to views that initComView
		// finds.
		setListener();
		// Clears stored push entries for this order, because the user is now viewing it.
		ResponseNeedActivity.deleteJpush(this,
				getIntent().getStringExtra("orderId"));
		isStop = getIntent().getStringExtra("isStop");
		// Refund-detail mode uses the refund endpoint, and every later refresh repeats the same
		// choice.
		if (isStop != null && isStop.equals("1")) {
			// 申请退单
			getRefundContent();
		} else {
			getData();
		}

	}

	private void initComView() {
		setName("订单详情");
		setBack();

		// 控件初始化

		tv_id = (TextView) findViewById(R.id.tv_orderdetail_orderid);
		tv_date = (TextView) findViewById(R.id.tv_orderdetail_orderdate);
		tv_check = (TextView) findViewById(R.id.tv_orderdetail_checkprice);
		tv_repair = (TextView) findViewById(R.id.tv_orderdetail_repairprice);
		tv_hard = (TextView) findViewById(R.id.tv_orderdetail_hardprice);
		tv_price = (TextView) findViewById(R.id.tv_orderdetail_price);
		tv_way = (TextView) findViewById(R.id.tv_orderdetail_way);
		tv_problem = (TextView) findViewById(R.id.tv_orderdetail_problem);
		tv_shop = (TextView) findViewById(R.id.tv_orderdetail_shop);
		tv_employee = (TextView) findViewById(R.id.tv_orderdetail_employee);
		tv_stuff = (TextView) findViewById(R.id.tv_orderdetail_stuff);
		btn_pay = (Button) findViewById(R.id.btn_orderdetail_pay);
		btn_stop = (Button) findViewById(R.id.btn_orderdetai_stop);
		tv_msg = (TextView) findViewById(R.id.tv_orderdetail_msg);
		btn_submit = (Button) findViewById(R.id.btn_orderdetail_submit);
		tv_reason = (TextView) findViewById(R.id.tv_orderdetail_reason);
		tv_remarks = (TextView) findViewById(R.id.tv_orderdetail_remarks);

		tv_refunddate = (TextView) findViewById(R.id.tv_orderdetail_refunddate);
		tv_refundreason = (TextView) findViewById(R.id.tv_orderdetail_refundresron);
		tv_refundprice = (TextView) findViewById(R.id.tv_orderdetail_refundprice);
		tv_refundstatus = (TextView) findViewById(R.id.tv_orderdetail_refundstate);
		iv_refundpic = (ImageView) findViewById(R.id.iv_orderdetail_pic);

		// The swipe layout reports pulls to this activity's onRefresh; both request callbacks stop
		// its spinner.
		rf_layout = (SwipeRefreshLayout) findViewById(R.id.orderdetail_relayout);
		rf_layout.setOnRefreshListener(this);
		rf_layout.setColorSchemeResources(R.color.red, R.color.black,
				R.color.red, R.color.orange);
		setBack();
		setName("订单详情");
		// The stored user supplies the token and id that every request here sends.
		userInfo = LocalData.getInstance().getUserInfo();
		tscale = this.getResources().getDisplayMetrics().density;
	}

	/**
	 * Requires a non-null order and is called only from successful fetch responses. Breaks and
	 * remark are trimmed directly, so the data must contain them; the pause message alone falls
	 * back to an empty string.
	 */
	private void setData() {
		is_paid = order.getIsPaid();
		sign = true;
		tv_id.setText(order.getOrderCode());
		tv_price.setText(order.getTotalPrice());
		tv_date.setText(order.getOrderTime());

		tv_hard.setText(order.getHardwarePrice());
		tv_repair.setText(order.getRepairPrice());
		tv_check.setText(order.getCheckPrice());
		tv_way.setText(order.getServiceName());
		tv_problem.setText(order.getBreaks().trim());
		tv_stuff.setText(household + order.getAppMsg());
		tv_shop.setText(shop + order.getMerchantName());
		tv_employee.setText(employee + order.getMasterName());
		tv_reason.setText(order.getPauseMsg() == null ? "" : order.getPauseMsg().trim());
		tv_remarks.setText(order.getRemark().trim());
		merchant_id = order.getMerchantId();
		master_id = order.getMasterId();
		repair_id = order.getRepairId();
		// In refund mode the refund views are looked up again and filled with the refund time,
		// reason and amount.
		if (isStop != null && isStop.equals("1")) {
			tv_refunddate = (TextView) findViewById(R.id.tv_orderdetail_refunddate);
			tv_refundreason = (TextView) findViewById(R.id.tv_orderdetail_refundresron);
			tv_refundprice = (TextView) findViewById(R.id.tv_orderdetail_refundprice);
			tv_refundstatus = (TextView) findViewById(R.id.tv_orderdetail_refundstate);
			iv_refundpic = (ImageView) findViewById(R.id.iv_orderdetail_pic);
			tv_refunddate.setText(order.getRefundTime());
			tv_refundreason.setText(order.getRefundReason());
			tv_refundprice.setText(order.getRefundMoney());
			//如果非空，并且有值
			if (!(order.getDenyReason() == null || order.getDenyReason()
					.equals(""))) { 
				findViewById(R.id.layout_orderdetail_refundfalse)
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_orderdetail_refundfalse))
						.setText(order.getDenyReason());
				
			}
			// 终止订单退款
			if (getIntent().getIntExtra("isFinishList", 0) == 1) {
				String s = getIntent().getStringExtra("orderstatus");
				switch (s) {
				case "退款成功":
				case "订单已终止":
					((ImageView) findViewById(R.id.iv_orderdetail_pic))
							.setImageResource(R.drawable.tkxx_ytk);
					((TextView) findViewById(R.id.tv_orderdetail_refundstate))
							.setText(getIntent().getStringExtra("orderstatus"));
					break;
				default:
					((ImageView) findViewById(R.id.iv_orderdetail_pic))
							.setImageResource(R.drawable.tkxx_tksb);
					((TextView) findViewById(R.id.tv_orderdetail_refundstate))
							.setText("退款失败");
					break;
				}
			}
			// 订单退款没有结束
			else {
				// Otherwise the "refundname" extra, when present, takes precedence over the
				// order's status name. Only "申请退款" gets the apply icon; every other value shows
				// the in-progress icon and text.
				switch (getIntent().hasExtra("refundname") ? getIntent().getStringExtra("refundname") : order.getStatusName()) {
				case "申请退款":
					System.out.println("ghwjehpgewohgjopew");
					((ImageView) findViewById(R.id.iv_orderdetail_pic))
							.setImageResource(R.drawable.tkxx_sqtk);
					((TextView) findViewById(R.id.tv_orderdetail_refundstate))
							.setText("申请退款");
					break;
				default:
					((ImageView) findViewById(R.id.iv_orderdetail_pic))
							.setImageResource(R.drawable.tkxx_tkz);
					((TextView) findViewById(R.id.tv_orderdetail_refundstate))
							.setText("退款中");
					break;
				}
			}
		}
		orderId = order.getOutTradeNo();
		// For paid orders the pay button takes the stop button's current width and the rating
		// label, and the stop button offers a refund request.
		if (is_paid == 1) {
			// 已支付
			btn_pay.setWidth(btn_stop.getWidth());
			btn_pay.setText("评价订单");
			btn_stop.setText("申请退单");
		}
		// Runs after the labels are set; the protect variants relabel the buttons again whatever
		// the payment state is.
		choiseStatus(order);
	}

	/**
	 * Picks one of three modes: refund detail, finished order, or an in-progress track. The track
	 * is built from the "-"-separated status step string; for example "130-135-150" splits into
	 * three codes, and the "135" among them sets flag and reveals the extra pause steps.
	 */
	private void choiseStatus(OrderInfo order) {
		boolean flag = false;
		if (isStop != null && isStop.equals("1")) {
			// 申请退单
			refundViewInit();
		} else {
			// 订单列表，已完成
			if (getIntent().getIntExtra("isFinishList", 0) == 1) {
				alreadyFinishViewInit();
			}
			// 订单列表，进行中订单
			else {
				String[] t = order.getStatusStep().split("-");
				for (String index : t) {
					if (index.trim().equals("135")
							|| index.trim().equals("140")) {
						findViewById(R.id.layout_orderdetail_hide2)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_line4)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.iv_orderdetail_state2)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.iv_orderdetail_state4)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_orderdetail_state2)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.tv_orderdetail_state4)
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.tv_orderdetail_state3))
								.setText("暂停");
						flag = true;
						break;
					}
				}

				// Service id "2" uses the delivery track (variant 3). Otherwise tag "1" uses the
				// five-step door track when paused (variant 1) or the collapsed three-step track
				// (variant 2). Tag "2" uses the protect tracks 4 and 5 with an empty code, which
				// keeps the submit button hidden. Other tags leave the track untouched.
				if (order.getServiceId().equals("2")) {
					sendViewInit();
					changeImg(3, t, order.getStatusCode());
				} else {
					if (order.getTag().equals("1")) {
						if (flag) {
							changeImg(1, t, order.getStatusCode());
						} else {
							goDoorPruseViewInit();
							changeImg(2, t, order.getStatusCode());
						}
					} else if (order.getTag().equals("2")) {
						findViewById(R.id.layout_orderdetail_sendhide).setVisibility(View.GONE);// 养护不显示上门的步骤
						if (flag) {
							protectPruseViewInit();
							changeImg(4, t, "");
						} else {

							protectViewInit();
							changeImg(5, t, "");
						}
					}
				}
			}
		}
	}

	// 删除重复的选项
	private String[] delSameOption(String[] t) {
		// Keeps the first occurrence of each code in its original order; for example
		// ["130","135","130"] gives ["130","135"].
		ArrayList<String> list = new ArrayList<String>();
		for (String string : t) {
			if (!list.contains(string)) {
				list.add(string);
			}
		}
		String[] ee = list.toArray(new String[list.size()]);
		for (String j : ee) {
			System.out.println("--->" + j);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * i selects parallel arrays of text ids and icon ids for one track variant. type is the number
	 * of recognized codes in the de-duplicated step list, and the first type slots are greyed and
	 * given the red icon. For example, variant 2 with steps "130-150" gives type 2, so state1 and
	 * state3 are marked.
	 */
	private void changeImg(int i, String[] t, String code) {
		int[] tv = null;
		int[] iv = null;
		System.out.println("i-->" + i);
		for (String j : t) {
			System.out.println("-->" + j);
		}
		int type = getNum(delSameOption(t));
		getNum(t);
		switch (i) {
		case 1:
			tv = new int[] { R.id.tv_orderdetail_state1,
					R.id.tv_orderdetail_state2, R.id.tv_orderdetail_state3,
					R.id.tv_orderdetail_state4, R.id.tv_orderdetail_state5 };
			iv = new int[] { R.id.iv_orderdetail_state1,
					R.id.iv_orderdetail_state2, R.id.iv_orderdetail_state3,
					R.id.iv_orderdetail_state4, R.id.iv_orderdetail_state5 };
			break;
		case 2:
			tv = new int[] { R.id.tv_orderdetail_state1,
					R.id.tv_orderdetail_state3, R.id.tv_orderdetail_state5 };
			iv = new int[] { R.id.iv_orderdetail_state1,
					R.id.iv_orderdetail_state3, R.id.iv_orderdetail_state5 };
			break;
		case 3:
			tv = new int[] { R.id.tv_orderdetail_state6,
					R.id.tv_orderdetail_state7, R.id.tv_orderdetail_state8,
					R.id.tv_orderdetail_state9 };
			iv = new int[] { R.id.iv_orderdetail_state9,
					R.id.iv_orderdetail_state6, R.id.iv_orderdetail_state7,
					R.id.iv_orderdetail_state8 };
			break;
		case 4:
			tv = new int[] { R.id.tv_orderdetail_state10,
					R.id.tv_orderdetail_state11, R.id.tv_orderdetail_state12,
					R.id.tv_orderdetail_state13, R.id.tv_orderdetail_state14 };
			iv = new int[] { R.id.iv_orderdetail_state1,
					R.id.iv_orderdetail_state2, R.id.iv_orderdetail_state3,
					R.id.iv_orderdetail_state4, R.id.iv_orderdetail_state5 };
			break;

		case 5:
			tv = new int[] { R.id.tv_orderdetail_state10,
					R.id.tv_orderdetail_state12, R.id.tv_orderdetail_state14 };
			iv = new int[] { R.id.iv_orderdetail_state1,
					R.id.iv_orderdetail_state3, R.id.iv_orderdetail_state5 };
			break;
		default:
			break;
		}
		// Only status code "150" shows the quote-confirm button; variants 4 and 5 pass "", so it
		// stays hidden for protect orders.
		if (code.equals("150")) {
			btn_submit.setVisibility(View.VISIBLE);
		} else {
			btn_submit.setVisibility(View.GONE);
		}
		System.out.println("type-->" + type);
		System.out.println("tv-->" + tv.length);
		System.out.println("iv-->" + iv.length);

		// tv and iv are indexed directly, so the count must not exceed the variant's slot count
		// (three for variants 2 and 5, four for 3, five for 1 and 4); i always comes from
		// choiseStatus as 1 to 5, so the arrays are set.
		for (int j = 0; j < type; j++) {
			((TextView) findViewById(tv[j])).setTextColor(getResources()
					.getColor(R.color.text_gray));
			((ImageView) findViewById(iv[j]))
					.setImageResource(R.drawable.red_qq2);
		}
	}

	/**
	 * 已完成
	 */
	private void alreadyFinishViewInit() {
		// Shows the finish date and the comment, adds the pause row only when a pause message
		// exists, and hides the in-progress and delivery sections.
		findViewById(R.id.layout_orderdetail_dealdate)
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_orderdetail_dealdate)).setText(order
				.getModifyTime());
		((TextView) findViewById(R.id.tv_orderdetail_comment)).setText(order
				.getCommentMsg());
		if (!(order.getPauseMsg() == null || order.getPauseMsg().equals(""))) {
			findViewById(R.id.layout_orderdetail_pausemsg)
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_orderdetail_pausemsg))
					.setText(order.getPauseMsg());
			findViewById(R.id.tv_line14)
					.setVisibility(View.VISIBLE);
		
		}
		findViewById(R.id.layout_orderdetail_hide1)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_hide3)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_send)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_alreadyfinish)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * 上门服务，未暂停
	 */
	private void goDoorPruseViewInit() {
		// Collapses the door track to three visible steps by removing steps 2 and 4, then relabels
		// the middle step.
		findViewById(R.id.iv_orderdetail_state2)
				.setVisibility(View.GONE);
		findViewById(R.id.iv_orderdetail_state4)
				.setVisibility(View.GONE);
		findViewById(R.id.tv_orderdetail_state2)
				.setVisibility(View.GONE);
		findViewById(R.id.tv_orderdetail_state4)
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_orderdetail_state3)).setText("已报价");
	}

	/**
	 * Counts the codes it recognizes, trimming each one. "160" is not counted but clears canPay,
	 * and "170"/"175" count and also set alreadyFinish. For example ["130","160","170"] returns 2,
	 * sets canPay false and sets alreadyFinish true. The flags only move one way, so repeated
	 * calls cannot undo them.
	 */
	public int getNum(String[] t) {
		int num = 0;
		for (String index : t) {
			if (!index.trim().equals("160")) {
				switch (index.trim()) {
				case "140":
				case "135":
				case "130":
				case "150":
				case "165":
				case "210":
					num++;
					break;
				case "170":
				case "175":
					alreadyFinish = true;
					num++;
					break;
				default:
					break;
				}
			} else {
				canPay = false;
			}
		}
		return num;
	}

	/**
	 * 养护暂停
	 */
	private void protectPruseViewInit() {
		// Shows the five-slot protect track with the middle steps relabelled, and switches the
		// bottom buttons to rating and refund.
		findViewById(R.id.layout_orderdetail_extraprice)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_protect)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_protecthide)
				.setVisibility(View.GONE);
		findViewById(R.id.tv_line3).setVisibility(View.GONE);

		findViewById(R.id.layout_orderdetail_protectchange)
				.setVisibility(View.GONE);
		findViewById(R.id.tv_orderdetail_state11)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_orderdetail_state13)
				.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.tv_orderdetail_state11))
				.setText("养护中");
		((TextView) findViewById(R.id.tv_orderdetail_state12))
				.setText("暂停");
		((TextView) findViewById(R.id.tv_orderdetail_state13))
				.setText("继续");

		btn_pay.setWidth(btn_stop.getWidth());
		btn_pay.setText("评价订单");
		btn_stop.setText("申请退单");
	}

	/**
	 * 养护阶段
	 */
	private void protectViewInit() {
		// Three-slot protect track; steps 11 and 13 and icons 2 and 4 are made INVISIBLE rather
		// than GONE, so they keep their space in the row.
		findViewById(R.id.layout_orderdetail_extraprice)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_protecthide)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_hide2)
				.setVisibility(View.GONE);
		findViewById(R.id.tv_line3).setVisibility(View.GONE);
		findViewById(R.id.tv_line4).setVisibility(View.GONE);
		findViewById(R.id.tv_orderdetail_state11)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_orderdetail_state13)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_orderdetail_state2)
				.setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_orderdetail_state4)
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_orderdetail_state12))
				.setText("养护中");
		findViewById(R.id.layout_orderdetail_protectchange)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_protect)
				.setVisibility(View.VISIBLE);
		btn_pay.setWidth(btn_stop.getWidth());
		btn_pay.setText("评价订单");
		btn_stop.setText("申请退单");
	}

	/**
	 * 退款详情
	 */
	private void refundViewInit() {
		// Switches the title and shows the refund rows in place of the follow-up section.
		setName("退款详情");
		findViewById(R.id.tv_line2).setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_follow)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_hide1)
				.setVisibility(View.GONE);
		findViewById(R.id.layout_orderdetail_refundstatus)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_refundreason)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_refundbalance)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_refunddate)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_refundremarks)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * 配送订单初始化
	 */
	private void sendViewInit() {
		// Shows the delivery status section and hides the door-visit steps.
		findViewById(R.id.layout_orderdetail_send)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_sendstatus)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_line7).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_orderdetail_sendhide)
				.setVisibility(View.GONE);
	}

	/**
	 * Every clickable view shares one listener, which dispatches on the view id.
	 */
	private void setListener() {
		tv_shop.setOnClickListener(onClickListener);
		tv_employee.setOnClickListener(onClickListener);
		tv_msg.setOnClickListener(onClickListener);
		tv_stuff.setOnClickListener(onClickListener);
		btn_pay.setOnClickListener(onClickListener);
		btn_stop.setOnClickListener(onClickListener);
		btn_submit.setOnClickListener(onClickListener);

	}

	/**
	 * Confirms the quote. The click handler disables the submit button first, and both callbacks
	 * re-enable it. On success the button is hidden and canPay is cleared, so a tag "1" order can
	 * then be paid.
	 */
	private void gotoSubmit() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_id", getIntent().getStringExtra("orderId"));
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		VolleyUtil.initialize(OrderDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.OFFER, param, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						btn_submit.setClickable(true);
						String msg = "";
						// The HTTP status text is set first, and any error message then replaces
						// it. A message containing "failed to connect" becomes the no-network
						// text, and if nothing is found a generic text is used. For example, a 500
						// response without a message shows "500错误！".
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
					public void onResponse(DataResult response) {
						btn_submit.setClickable(true);
						if (null != response && !isFinishing()) {
							if (response.getStatus() == BaseConstants.StatusCode_OK) {
								btn_submit.setVisibility(View.INVISIBLE);
								CustomToast.show("已确认报价");
								canPay = false;
							} else if (response.getStatus() == 201) {// 重新登入
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										OrderDetailActivity.this);
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}

	private void gotoPay() {
		// Both money and totalprice come from the displayed total. Request code 60 makes
		// onActivityResult refetch the order whatever the result is.
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("money", tv_price.getText().toString());
		intent.putExtra("orderId",orderId);
		intent.putExtra("totalprice", tv_price.getText().toString());
		intent.putExtra("type", 2);
		intent.putExtra("passFlag", 1);
		// Finished orders also pass the ids that the rating flow needs.
		if (alreadyFinish) {
			// 订单已完成
			intent.putExtra("isFinish", 1);
			intent.putExtra("order_id",
					getIntent().getStringExtra("orderId"));
			intent.putExtra("merchant_id", merchant_id);
			intent.putExtra("master_id", master_id);
		}
		startActivityForResult(intent, 60);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Closes the list popup before writing the chosen carrier name into the express field.
			if (pop.isShowing()) {
				pop.dismiss();
			}
			((TextView) findViewById(R.id.tv_orderdetail_express)).setText(expressList
					.get(position).getWlName());
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_orderdetail_shop:// 点击商家
				intent = new Intent(OrderDetailActivity.this,
						SellerDetailActivity.class);
				intent.putExtra("merchant_id", merchant_id);
				startActivity(intent);
				break;
			case R.id.tv_orderdetail_employee:// 点击服务员工
				// Without an assigned master (null, "0" or ""), only a toast is shown.
				if (!(master_id == null || master_id.equals("0") || master_id
						.equals(""))) {
					intent = new Intent(OrderDetailActivity.this,
							WorkerDetailActivity.class);
					intent.putExtra("master_id", master_id);
					intent.putExtra("master_name", order.getMasterName());
					startActivity(intent);
				} else {
					CustomToast.show("尚未分配师傅");
				}
				break;
			case R.id.tv_orderdetail_stuff:// 点击电器
				if (order == null) {// 订单未加载
					break;
				}
				intent = new Intent(OrderDetailActivity.this,
						RepairOrderConfirmActivity.class);
				intent.putExtra("title", "查看详情");
				intent.putExtra("repair_id", repair_id);
				intent.putExtra("order_id", getIntent()
						.getStringExtra("orderId"));
				intent.putExtra("repiar", order.getRepairPrice());
				intent.putExtra("check", order.getCheckPrice());
				intent.putExtra("hardware", order.getHardwarePrice());
				startActivity(intent);
				break;
			case R.id.tv_orderdetail_msg:
				intent = new Intent(OrderDetailActivity.this,
						CustomMsgAcitivity.class);
				// Passes the earlier message so the message screen opens with it.
				if (msg != null) {
					intent.putExtra("customMsg", msg);
				}
				OrderDetailActivity.this.startActivityForResult(intent, 10);
				break;
			case R.id.btn_orderdetail_pay:// 支付服务费用
				if (order == null) {// 订单未加载
					break;
				}
				// The pay button stays disabled while the tap is handled. Each branch that does
				// not leave the screen re-enables it, and onResume re-enables it after a launched
				// screen returns.
				btn_pay.setClickable(false);
				// The label decides the action. setData, the protect variants and a successful
				// zero payment change it to "评价订ній" is not used; they change it to "评价订单", which
				// turns the tap into rating.
				if (btn_pay.getText().toString().equals("支付服务费用")) {
					
					// A tag "1" order with canPay still true has no confirmed quote, so payment is
					// refused.
					if (order.getTag().equals("1")
							&& canPay) {// 还未报价
						CustomToast.show("还未报价，不能付款");
						btn_pay.setClickable(true);
					}
					else if ((int) Float.parseFloat(tv_price.getText()
							.toString().trim()) == 0) {
						payZeroVolley();
					}
					else {
						gotoPay();
					}
				} else if (btn_pay.getText().toString().equals("评价订单")) {// 评价订单
					// Rating is allowed only after getNum has seen a finishing code; tag "2"
					// orders also send their protect id.
					if (alreadyFinish) {
						intent = new Intent(OrderDetailActivity.this,
								OrderAppriseActivity.class);
						intent.putExtra("order_id", getIntent()
								.getStringExtra("orderId"));
						intent.putExtra("merchant_id", merchant_id);
						intent.putExtra("master_id", master_id);
						intent.putExtra("tag", order.getTag());
						if(order.getTag().equals("2")){
							intent.putExtra("pro_id",order.getProtectId());
						}
						startActivity(intent);
					} else {
						CustomToast.show("本订单还没有完成，还不能评论");
						btn_pay.setClickable(true);
					}
				}
				break;
			case R.id.btn_orderdetai_stop:// 暂停或申请退单
					if (order == null) {// 订单未加载
						break;
					}
					// The refund screen shows the master's name when one is assigned, otherwise
					// the merchant's name, and gets isStop 1 for paid orders and 2 for unpaid
					// ones.
					intent = new Intent(OrderDetailActivity.this,
							RefundTransitActivity.class);
					if (!(master_id == null || master_id.equals("0") || master_id
							.equals(""))) {
						intent.putExtra("name", order.getMasterName());
					} else {
						intent.putExtra("name", order.getMerchantName());
					}
					intent.putExtra("merchantname", order.getMerchantName());
					intent.putExtra("phone", order.getMerchantPhone());
					System.out.println("pppp=-->" + order.getMasterName() + "-->" + order.getMobilephone());
					intent.putExtra("orderId", getIntent()
							.getStringExtra("orderId"));
					intent.putExtra("isCarsh", order.getIsCashPay());
					// 0未支付，1支付
					if (is_paid == 1) {
						intent.putExtra("isStop", 1);
					} else {
						intent.putExtra("isStop", 2);
					}
					startActivity(intent);
				break;
			case R.id.btn_orderdetail_submit:
				// The submit button stays disabled until gotoSubmit's callbacks run.
				btn_submit.setClickable(false);
				btn_pay.setClickable(true);
				gotoSubmit();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the order status. On success the order is stored and setData rebuilds the screen; 201
	 * forces a new login, and any other status shows the server message. The pay button is
	 * re-enabled after every response, but not on a network error.
	 */
	private void getData() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<OrderInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		param.put("order_id", getIntent().getStringExtra("orderId"));
		VolleyUtil.initialize(OrderDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.ORDERSTATUE, param, classtype,
				new ResponseListener<DataResult<OrderInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.dismiss();
						rf_layout.setRefreshing(false);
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
					public void onResponse(DataResult<OrderInfo> response) {
						lDialog.cancel();
						rf_layout.setRefreshing(false);
						// The isFinishing check keeps a late response from filling views of an
						// activity that is closing.
						if (null != response && !isFinishing()) {
							String msg = response.getMsg();
							switch (response.getStatus()) {
							case BaseConstants.StatusCode_OK:
								// 成功
								order = response.getData();
								setData();
								break;
							case 201:// 重新登录
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										OrderDetailActivity.this);
								break;
							default:
								// 其他错误提示
								CustomToast.show(msg);
								break;
							}
						}
						btn_pay.setClickable(true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the pay button that the click handler disabled before launching another
		// screen.
		btn_pay.setClickable(true);
	}

	private void setBroadCast() {
		IntentFilter f = new IntentFilter();
		// Each broadcast with this action clears the order's push entries and calls getData, even
		// in refund mode.
		f.addAction("com.android.action.orderstatus");
		registerReceiver(broadcastReceiver, f);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in setBroadCast; without it the receiver would outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ResponseNeedActivity.deleteJpush(OrderDetailActivity.this,
					getIntent().getStringExtra("orderId"));
			getData();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the message screen stores its text; any result from the pay screen
		// reloads the order.
		if (requestCode == 10 && resultCode == 1) {
			msg = data.getStringExtra("msg");
		} else if (requestCode == 60) {
			getData();
		}
	}

	/**
	 * Settles a zero-amount order using the out trade number. On success the button is relabelled
	 * for rating, so the next tap goes to the rating path instead of paying again.
	 */
	private void payZeroVolley() {
		lDialog.show();
		System.out.println("whreherh");
		System.out.println("out_trade_no-->"+getIntent().getStringExtra("orderId"));
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("out_trade_no",orderId);
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		VolleyUtil.initialize(OrderDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.PAYZERO, param, classtype,
				new ResponseListener<DataResult>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.dismiss();
						btn_pay.setClickable(true);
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
					public void onResponse(DataResult response) {
						lDialog.cancel();
						btn_pay.setClickable(true);
						if (null != response) {
							if (response.getStatus() == 201) {// 重新登入
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										OrderDetailActivity.this);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								CustomToast.show("服务费用为0，无需支付");
								btn_pay.setText("评价订单");
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}

	/**
	 * 获取退单详情们
	 */
	private void getRefundContent() {
		// Loads refund details with only the order id and the token. On success setData fills the
		// refund rows, and choiseStatus switches the screen to refund layout because isStop is
		// "1".
		getlDialog().show();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("order_id", getIntent().getStringExtra("orderId"));
		param.put("token", userInfo.getToken());
		Type classtype = new TypeToken<DataResult<OrderInfo>>() {
		}.getType();
		VolleyUtil.initialize(OrderDetailActivity.this);
		VolleyUtil.postObjectApi(BaseConstants.REFUND_DETAIL, param, classtype,
				new ResponseListener<DataResult<OrderInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lDialog.dismiss();
						rf_layout.setRefreshing(false);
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
					public void onResponse(DataResult<OrderInfo> response) {
						lDialog.cancel();
						rf_layout.setRefreshing(false);
						if (null != response) {
							if (response.getStatus() == 201) {// 重新登入
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										OrderDetailActivity.this);
							} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
								order = response.getData();
								setData();
							} else {
								CustomToast.show(response.getMsg());
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Uses the same mode choice as onCreate, so a pull always refreshes the view that is
		// currently shown.
		if (isStop != null && isStop.equals("1")) {
			getRefundContent();
		} else {
			getData();
		}
	}
}
