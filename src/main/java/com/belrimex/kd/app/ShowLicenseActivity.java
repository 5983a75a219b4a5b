/*
 * Displays one image: the title extra names the screen and the pic extra is handed to the shared
 * ImageLoader, which must be configured before this runs.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.widget.ImageView;

import com.belrimex.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 证书图片
 */
public class ShowLicenseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showlicense);
		setName(getIntent().getStringExtra("title"));
		setBack();
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"),
				(ImageView) findViewById(R.id.iv_showlicense));
	}
}
