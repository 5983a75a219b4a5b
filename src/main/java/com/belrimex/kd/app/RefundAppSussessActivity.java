/*
 * Shows the refund success layout with a back title bar; refundReturn takes a View so it can act
 * as a click handler, and opens MainActivity with the integer extra action set to 10.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrimex.base.BaseActivity;

/**
 * @ClassName:RefundAppSussessActivity
 * @Description:申请退款成功
 *
 */
public class RefundAppSussessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundappsussess);
		setName("申请退款");
		setBack();
		
	}
	
	public void refundReturn(View v) {
		Intent intent = new Intent(RefundAppSussessActivity.this,MainActivity.class);
		intent.putExtra("action", 10);
		startActivity(intent);
	}
	

}
