/*
 * Settings screen whose two rows both open WebViewActivity, with the type extra chosen by which
 * row was tapped.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrimex.base.BaseActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setName("设置");
		setBack();
		findViewById(R.id.ll_setting_about).setOnClickListener(onClickListener);
		findViewById(R.id.ll_setting_agreement).setOnClickListener(onClickListener);
	}

	/**
	 * Assigned when the activity object is built, so it is already non-null when onCreate attaches
	 * it to both rows.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
			switch (v.getId()) {
			case R.id.ll_setting_about:
				intent.putExtra("type", WebViewActivity.TYPE_ABOUTUS);
				break;
			case R.id.ll_setting_agreement:
				intent.putExtra("type", WebViewActivity.TYPE_USERAGREEMENT);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
}
