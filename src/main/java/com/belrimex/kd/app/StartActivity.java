/*
 * Shows a launch screen, then opens MainActivity three seconds after onCreate and finishes itself.
 * The class also holds a swipeable three-page image gallery and a delayed swap from a start image
 * to that gallery. It also holds a background update check that reads JSON from
 * ApiConfig.updateUrl() and compares its version code with the installed one. A newer version
 * makes the check post message 0 to the handler, which shows a dialog that opens the download link
 * in a browser. Message 1 to the same handler, as sent by the timer task, advances the gallery one
 * page.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.kd.bean.ApiConfig;
import com.belrimex.kd.bean.UpdateInfo;
import com.belrimex.net.HttpUtils;
import com.belrimex.ui.CustomGallery;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.JsonUtils;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {
	/**
	 * 当前版本最新的保存地址
	 */
	String apkUrl = "";
	/**
	 * 1-based index of the gallery page on screen; each left swipe raises it, and passing
	 * list.size() leaves for the main screen.
	 */
	private int num = 1;
	private ImageView iv;
	private CustomGallery mg_Gallery;
	ArrayList list;
	UpdateInfo updateInfo;
	/**
	 * Created on the thread that builds the activity, so messages sent from the timer or update
	 * thread are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 steps the gallery; any other value, such as 0 from checkUpdate, shows the
			// update prompt.
			if (msg.what == 1) {
				mg_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else {
				getBAlertDialog(StartActivity.this)
						.setMessage("发现新版本，前往更新？").setXbutton(null)
						.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转浏览器下载
						if (apkUrl != null && !apkUrl.equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(apkUrl));
							startActivity(intent);
						} else {
							CustomToast.show("无更新下载链接！");
						}

					}
				}).show();
			}
		}

	};
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		gotoMain();
	}

	/**
	 * After 2000 ms this hides the start image with a slide-out and shows the gallery; mg_Gallery
	 * must already be set by cyclePic before the runnable fires.
	 */
	private void HinderPic() {
		iv = (ImageView) findViewById(R.id.iv_start);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				iv.setVisibility(View.GONE);
				iv.setAnimation(AnimationUtils.loadAnimation(StartActivity.this,
						R.anim.slide_out_to_left));
				mg_Gallery.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}

	@SuppressWarnings("unchecked")
	private void cyclePic() {
		mg_Gallery = (CustomGallery) findViewById(R.id.mg_start);
		// Three identical entries give three pages of the same drawable, and the list size sets
		// how many left swipes end the intro.
		list = new ArrayList();
		list.add("1");
		list.add("1");
		list.add("1");
		mg_Gallery.setAdapter(new CommonAdapter<String>(this, list,
				R.layout.item_start_pic) {

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setImageResource(R.id.imageView1, R.drawable.qidong_two);

			}
		});

		mg_Gallery.setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			private float startY;
			private float offsetX;
			private float offsetY;

			@Override
			public boolean onTouch(View view, MotionEvent me) {
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = me.getX();
					startY = me.getY();
					break;
				case MotionEvent.ACTION_UP:
					offsetX = me.getX() - startX;
					offsetY = me.getY() - startY;
					// Only mostly horizontal gestures count, and the move must exceed 5 pixels: a
					// press at x=300 released at x=120 gives offsetX -180, a left swipe.
					if (Math.abs(offsetX) > Math.abs(offsetY)) {
						if (offsetX < -5) {

							// With num starting at 1, the first two left swipes move to pages 2
							// and 3; the third makes num 4, greater than 3, so gotoMain runs.
							if (++num > list.size()) {
								gotoMain();
							} else {
								mg_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
							}
							System.out.println("left");
						} else if (offsetX > 5) {
							System.out.println("right");
						} else if (offsetY < -5) {
							System.out.println("up");
						} else if (offsetY > 5) {
							System.out.println("down");
						}
					}
					break;
				}
				// Returning true consumes every touch, so the gallery does not scroll by itself
				// and pages change only through the simulated right-key press.
				return true;
			}
		});
	}

	/**
	 * Waits 3000 ms; finish() removes the launch screen, so Back from the main screen does not
	 * return to it.
	 */
	private void gotoMain() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(StartActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}, 3000);

	}

	/**
	 * Runs the network read on a new thread because Android forbids network access on the main
	 * thread; only a positive result posts message 0.
	 */
	private void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 检查版本
				if (update()) {
					handler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	/**
	 * Returns true only when the server's last version code exceeds the installed versionCode, and
	 * then also stores apkUrl. Any exception from the network, the parsing or the package lookup
	 * is printed and yields false.
	 */
	private boolean update() {
		boolean isUpdate = false;
		try {
			InputStream is = HttpUtils.readXMLDataFromInternet(ApiConfig
					.updateUrl());
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			String json_update = buffer.toString();
			JsonObject jsonObject_update = JsonUtils.getJsonObject(JsonUtils
					.getJsonElement(json_update));
			updateInfo = UpdateInfo.getFromJsonObject(jsonObject_update);

			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// A server code of 12 against an installed 10 counts as an update, while 10 against 10
			// does not.
			if (null != updateInfo
					&& (updateInfo.getLastVerCode() > pi.versionCode)) {
				isUpdate = true;
				apkUrl = updateInfo.getApkUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdate;
	}

}
