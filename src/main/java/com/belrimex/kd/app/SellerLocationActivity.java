/*
 * Shows a seller's name as the title and its latitude and longitude as text, both read as string
 * extras; if either is missing, a no-location message is shown instead.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;

/**
 * 商家位置
 */
public class SellerLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerlocation);
		setName(getIntent().getStringExtra("sellerName"));
		setBack();
		String lat = getIntent().getStringExtra("lat");
		String lng = getIntent().getStringExtra("lng");
		((TextView) findViewById(R.id.tv_sellerloc_pos)).setText(lat == null || lng == null
				? "暂无位置信息" : "纬度：" + lat + "\n经度：" + lng);
	}
}
