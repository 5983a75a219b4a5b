/*
 * Serves as the base for every screen. On the first onCreate it registers the screen with
 * BaseApplication, creates the loading dialog and the OSS service, and builds a fling detector
 * that closes the screen on a rightward swipe. Subclasses must call setContentView before setName,
 * setBack, setRight or setBegin, because those look up title-bar views in the inflated layout. The
 * detector only receives events from views that have this activity set as their OnTouchListener.
 */
package com.belrimex.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.belrimex.application.BaseApplication;
import com.belrimex.kd.app.R;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.LoadingDialog;

/**
 * Activity基础类
 */
public class BaseActivity extends FragmentActivity implements View.OnTouchListener {

	protected LoadingDialog lDialog;
	protected ImageView titlebar_back;
	protected TextView titlebar_right, titlebar_begin;
	protected OSSService ossService;
	private GestureDetector mGestureDetector;
	/**
	 * Marks that onCreate has already run on this instance, so a repeated call skips the setup and
	 * the second registration below.
	 */
	private boolean created;

	protected View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (created) {// 再次调用onCreate(null)时：页面只重新加载
			return;
		}
		created = true;
		super.onCreate(savedInstanceState);
		// Registration happens on every first creation, so each subclass is tracked in
		// BaseApplication's list without doing anything itself.
		BaseApplication.getInstance().addActivity(this);
		lDialog = new LoadingDialog(this);
		ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(getApplicationContext());
		// 右滑返回
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts as a back swipe when it moves more than 200 px right and under
				// 100 px vertically. For example, 250 right and 40 down closes the screen, and 250
				// right and 120 down does not. e1 can be null, which is why it is checked first.
				if (e1 != null && e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 100) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes each touch to the fling detector and returns the detector's handled flag as this
		// listener's consumed result.
		return mGestureDetector.onTouchEvent(event);
	}

	public LoadingDialog getlDialog() {
		return lDialog;
	}

	public BAlertDialog getBAlertDialog(Context ctx) {
		// Creates a new dialog on every call; nothing is cached.
		return new BAlertDialog(ctx);
	}

	public void setName(String name) {
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText(name);
		titlebar_name.setVisibility(View.VISIBLE);
	}

	public void setBack() {
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(backClickListener);
	}

	public void setRight(String text) {
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText(text);
		titlebar_right.setVisibility(View.VISIBLE);
	}

	public void setBegin(String text) {
		titlebar_begin = (TextView) findViewById(R.id.titlebar_begin);
		titlebar_begin.setText(text);
		titlebar_begin.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the opacity of this activity's whole window; 1 makes it fully opaque again.
	 */
	public void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
