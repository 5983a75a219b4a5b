/*
 * Shows a merchant's contact screen before a refund is requested. The "isCarsh" extra switches the
 * layout to a cash-payment notice. The skip button passes the isStop and orderId extras on to
 * RefundApplicationActivity. Tapping the image calls the phone number from the "phone" extra.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;

/**
 * 点击退单跳转页面
 *
 */
public class RefundTransitActivity extends BaseActivity{

	private Button btn_cancel;
	private Button btn_skip;
	private ImageView iv;
	private TextView tv_name;
	private TextView tv_phone;
	/**
	 * Read once in initView and used both for display and for the tel: URI.
	 */
	private String phone;
	private LinearLayout ll_canhide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundtransit);
		initView();
		setListener();
	}
	
	private void setListener(){
		btn_cancel.setOnClickListener(onClickListener);
		btn_skip.setOnClickListener(onClickListener);
		iv.setOnClickListener(onClickListener);
	}
	
	private void initView(){
		btn_cancel=(Button) findViewById(R.id.btn_refundtransit_cancel);
		btn_skip=(Button) findViewById(R.id.btn_refundtransit_skip);
		iv=(ImageView) findViewById(R.id.iv_refundtransit_pic);
		tv_name=(TextView) findViewById(R.id.tv_refundtransit_name);
		tv_phone=(TextView) findViewById(R.id.tv_refundtransit_phone);
		ll_canhide = (LinearLayout)findViewById(R.id.refundtr_canhide);
		setBack();
		setName("联系商家");
		phone = getIntent().getStringExtra("phone");
		// With "isCarsh" equal to 1, one section is hidden and a yellow offline-refund notice with
		// merchant name and phone is shown; otherwise only name and phone are filled in.
		if (getIntent().getIntExtra("isCarsh", 0) == 1) {
			findViewById(R.id.refundtr_canhide2).setVisibility(View.GONE);
			tv_name.setText(getIntent().getStringExtra("name"));
			tv_phone.setText(phone);
			TextView tv = (TextView)findViewById(R.id.refundtr_canshow1);
			tv.setTextColor(getResources().getColor(R.color.yellow));
			tv.setText("现金支付，请联系商家线下退款");
			((TextView)findViewById(R.id.refundtr_canshow2)).setText("商户："+getIntent().getStringExtra("merchantname"));
			((TextView)findViewById(R.id.refundtr_canshow3)).setText("电话："+phone);
			findViewById(R.id.refundtr_canshow3).setVisibility(View.VISIBLE);
			findViewById(R.id.refundtr_canshow4).setVisibility(View.VISIBLE);
			ll_canhide.setVisibility(View.GONE);
		}else{
			tv_name.setText(getIntent().getStringExtra("name"));
			tv_phone.setText(phone);
		}
		
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_refundtransit_cancel:
				finish();
				break;
			case R.id.btn_refundtransit_skip:
				Intent intent1 = new Intent(RefundTransitActivity.this,RefundApplicationActivity.class);
				// Forwards the extras unchanged; a missing isStop becomes 0, which the next screen
				// treats as neither hiding nor requiring the amount.
				intent1.putExtra("isStop", getIntent().getIntExtra("isStop", 0));
				intent1.putExtra("orderId", getIntent().getStringExtra("orderId"));
				startActivity(intent1);
				
				break;
			case R.id.iv_refundtransit_pic:
				// ACTION_CALL places the call directly rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
				startActivity(intent2);
				break;
			default:
				break;
			}
			
		}
	};
}
