/*
 * Lets the user pick a payment method for an order, optionally apply a coupon, and then pay
 * through the Alipay SDK or through a server-side cash request. The amount, order id, payment kind
 * (type) and coupon visibility come from intent extras in initData. initData must run before
 * initView and setListener because both read those fields. The shared onClickListener records the
 * chosen method in payway, and submit dispatches on payway and type. Alipay results return through
 * mHandler, and success on either path goes to goToIntent, which opens the review screen or
 * finishes.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.BillInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.kd.pay.PayResult;
import com.belrimex.kd.pay.PayUtils;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

public class PayActivity extends BaseActivity {
	private LinearLayout ll_pay;
	boolean isVou = false;
	boolean isCanAddTicket = false;
	private static final int RequestCode_Vou = 0;
	private static final int RequestCode_Ticket = 1;
	private static final int SDK_PAY_FLAG = 100;
	boolean isAddTicket = false;
	private TextView tv_billmoney;
	
	/**
	 * -1 means no method chosen yet; the click handler sets 2 for Alipay and 4 for cash.
	 */
	int payway = -1;
	private CheckBox cb_zhifubao,cb_bank,cb_yue,cb_crash;
	private Button btn_submit;
	private UserInfo userInfo;
	private String orderId = "";
	private String order_pay = "0.01";
	private String total_pay = "";
	/**
	 * Holds the undiscounted amount, so a second coupon choice subtracts from the original price,
	 * not from an already discounted one.
	 */
	private String old_price = "";
	private TextView tv_pay;
	private int action;
	/**
	 * Id of the currently checked checkbox; 0 means none has been checked yet.
	 */
	private int oldId;
	private TextView tv_divider_yue;
	private LinearLayout layout_cou;
	private BillInfo bill;
	private int type;
	/**
	 * Set only on the type 2 Alipay path; the value 1 sends a successful payment to the review
	 * screen.
	 */
	private int isFinish = 0;
	private int flag = 0;//flag为0时不显示优惠券
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pay);
		initData();
		initView();
		setListener();
	}
	private void setListener() {

		btn_submit.setOnClickListener(onClickListener);
		cb_zhifubao.setOnClickListener(onClickListener);
		cb_crash.setOnClickListener(onClickListener);
		ll_pay.setOnTouchListener(this);
		ll_pay.setLongClickable(true);
		layout_cou.setOnClickListener(onClickListener);
		
		// Type 3 greys out cash and makes it unclickable; the click handler also refuses cash for
		// type 3.
		if(type == 3){
			cb_crash.setTextColor(getResources().getColor(R.color.gray_divider));
			cb_crash.setClickable(false);
		}
	}

	private void initData() {
		orderId = getIntent().getStringExtra("orderId");
		isCanAddTicket = getIntent().getBooleanExtra("isCanAddTicket", false);
        order_pay = getIntent().getStringExtra("money");
        old_price = order_pay;
        action = getIntent().getIntExtra("action", 0);
		total_pay = getIntent().getStringExtra("totalprice");
		type = getIntent().getIntExtra("type", 0);
		flag = getIntent().getIntExtra("passFlag", 0);//flag为0时不显示优惠券
		userInfo = LocalData.getInstance().getUserInfo();
	}

	private void initView() {
		setName("付款");
	    setBack();
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		tv_divider_yue = (TextView) findViewById(R.id.tv_divider_yue);
		cb_yue = (CheckBox) findViewById(R.id.cb_pay_yue);
		// Action 1 hides the balance option and its divider.
		if(action == 1){
			tv_divider_yue.setVisibility(View.GONE);
			cb_yue.setVisibility(View.GONE);
		}
		cb_zhifubao = (CheckBox) findViewById(R.id.cb_pay_zhifubao);
		cb_crash = (CheckBox) findViewById(R.id.cb_pay_crash);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pay.setText("¥" + order_pay);
		btn_submit = (Button) findViewById(R.id.btn_pay_submit);
		layout_cou = (LinearLayout) findViewById(R.id.layout_pro_coupon);
		tv_billmoney = (TextView) findViewById(R.id.tv_billmoney);
		if(flag == 0){
			layout_cou.setVisibility(View.GONE);
		}
	}
	private void payCarsh(){
		getlDialog().show();
		HashMap<String, String> param = new HashMap<String, String>();
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		// Uses the bare orderId, without the coupon suffix that gotoPay adds for Alipay.
		param.put("out_trade_no", orderId);
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.PAYCARSH, param, classtype, new ResponseListener<DataResult>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				lDialog.cancel();
				String msg = "";
				if (error != null && error.networkResponse != null)
					msg = error.networkResponse.statusCode + "错误！";
				if (error != null && error.getMessage() != null) {
					if (error.getMessage().contains(
							"failed to connect")) {
						msg = "网络无连接，请检查网络";
					} else {
						msg = " 原因：" + error.getMessage().toString().trim();
					}
				}
				if (msg.equals(""))
					msg = "加载错误！";
				CustomToast.show(msg);
			}

			@Override
			public void onResponse(DataResult response) {
				lDialog.cancel();
				if(response != null){
					// OK continues to goToIntent; status 201 shows a login-elsewhere notice and
					// forces re-login; any other status shows the server message.
					if(response.getStatus() == BaseConstants.StatusCode_OK){
						CustomToast.show(response.getMsg());
						goToIntent();
					}else if (response.getStatus()==201){
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(PayActivity.this);
					}else{
						CustomToast.show(response.getMsg());
					} 
				}
			}
		});
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_pay_zhifubao:
				payway = 2;
				check(cb_zhifubao);
				break;
			case R.id.cb_pay_crash:
				if(type != 3){
					payway = 4;
					check(cb_crash);
				}
				break;
			case R.id.layout_pro_coupon:
				// Coupons open only after Alipay is chosen; the picker gets old_price and replies
				// under RequestCode_Ticket.
				switch (payway) {
				case -1:
					CustomToast.show("请选择付款方式");
					break;
				case 2://支付宝
					Intent intent = new Intent(PayActivity.this, UseBillActivity.class);
					intent.putExtra("price", old_price);
					startActivityForResult(intent, RequestCode_Ticket);
					break;
				default:
					CustomToast.show("支付宝支付才可使用优惠券");
					break;
				}
				break;
			case R.id.btn_pay_submit:
				gotoPay();
				break;
			default:
				break;
			}
		}
	};
	private void gotoPay() {
		String id = orderId;
		if(bill != null){
			// With a coupon the trade id carries the coupon id, for example order "123" and coupon
			// "7" give "123-7".
			id = orderId + "-" + bill.getId();
		}
		System.out.println("orderid-->" + id);
		switch (payway) {
		case -1:
			CustomToast.show("请选择支付方式");
			break;
		case 1:
			CustomToast.show("抱歉，目前只支持支付宝支付");
			break;
		case 2://支付宝
			// Type picks the server endpoint passed to pay: 1 earnest, 2 full payment, 3 product;
			// other type values do nothing.
			if (type == 1) {
				pay(id, order_pay, BaseConstants.PAYEARNEST);

			} else if (type == 2) {
				isFinish = getIntent().getIntExtra("isFinish", 0);
				pay(id, order_pay, BaseConstants.PAYALL);

			}else if (type == 3) {
				pay(id, order_pay, BaseConstants.PRODUCTPAY);

			}
			break;
		case 3:
			CustomToast.show("抱歉，目前只支持支付宝支付");
			break;
		case 4://现金支付
			payCarsh();
			break;
		}
	}

	public void goToPayFinish(){
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 60 is the review screen started in goToIntent; whatever its result code, this
		// screen passes 60 back and closes.
		if(requestCode == 60){
			setResult(60);
			finish();
		}
		if(requestCode == RequestCode_Ticket && resultCode == 1){
			bill = (BillInfo) data
					.getSerializableExtra("money");

			// The voucher amount is shown with ".00" appended.
			tv_billmoney.setText("¥" + bill.getVoucherMoney() + ".00");
			// old_price is parsed as a double and the voucher as an int, so the voucher must be a
			// whole-number string; for example "100" minus "20" gives 80, formatted as "80.00".
			order_pay = new DecimalFormat("#.00").format(Double.parseDouble(old_price) - Integer.parseInt(bill.getVoucherMoney()));
			tv_pay.setText("¥" + order_pay);
		}
	}
    private void check(CheckBox cb) {
		cb.setChecked(true);
		// Checks the new box and unchecks the previous one, so only one method stays checked; the
		// oldId > 0 test covers the first choice.
		if (cb.getId() != oldId) {
			if (oldId > 0) {
				((CheckBox) findViewById(oldId)).setChecked(false);
			}
			oldId = cb.getId();
		}
	}

    /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    public void pay(String orderId,String momey,String url){
    	order_pay = momey;
    	// Submit stays disabled until mHandler or onResume re-enables it, which blocks a second
    	// payment while one is running.
    	btn_submit.setClickable(false);
    	String orderInfo = "";
    	System.out.println("url-->" + url);
    	// Types 1 and 3 send a fixed order description; type 2 sends total_pay in that position
    	// instead.
    	if(type == 1 || type == 3){
    		 orderInfo = PayUtils.getOrderInfo(orderId, "快点",
    	    			"维修订单付款", order_pay, url);
    	}else if(type == 2){
    		orderInfo = PayUtils.getOrderInfo(orderId, "快点",
    				total_pay, order_pay, url);
    	}
		// The signature is computed over the unencoded orderInfo; only afterwards is it
		// URL-encoded.
		String sign = PayUtils.sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ PayUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The blocking PayTask result string is passed to the main thread as an
				// SDK_PAY_FLAG message, because mHandler touches views.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }
    
    /**
     * Created during construction on the main thread, so handleMessage runs there; it re-enables
     * submit for every message before checking what it holds.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			btn_submit.setClickable(true);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the SDK result string; only resultStatus is used.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					goToIntent();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {

					} else if(TextUtils.equals(resultStatus, "6001")){

					}else if(TextUtils.equals(resultStatus, "6002")){

					}else{
						// Only statuses other than 9000 and the three listed above reach this
						// toast; those three close silently and leave the screen open.
						CustomToast.show("支付失败,请重新尝试！");
					}

				}
				break;
			}
			default:
				break;
			}
		};
	};
	protected void onResume() {
		super.onResume();
		 // Re-enables submit on each return to the screen, for example after the Alipay UI closes.
		 btn_submit.setClickable(true);
	}

	private void goToIntent() {
		//判断是否是全款，如果是，跳转到评论页面
		if(isFinish==1){
			// The review screen gets the order, merchant and master ids from this screen's own
			// extras and replies under request code 60.
			Intent intent = new Intent(PayActivity.this, OrderAppriseActivity.class);
			intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
			intent.putExtra("merchant_id", getIntent().getStringExtra("merchant_id"));
			intent.putExtra("master_id", getIntent().getStringExtra("master_id"));
			startActivityForResult(intent, 60);
		}else{
			// Without the full-payment flag the screen closes without setting a result.
			finish();
		}
	}
}
