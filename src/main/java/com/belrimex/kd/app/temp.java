/*
 * Placeholder screen whose title comes from the "name" extra, with a back button and no other
 * content.
 */
package com.belrimex.kd.app;

import android.os.Bundle;

import com.belrimex.base.BaseActivity;

public class temp  extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);
		setName(getIntent().getStringExtra("name"));
		setBack();
	}
}
