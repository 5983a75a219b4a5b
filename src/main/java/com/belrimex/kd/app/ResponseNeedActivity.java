/*
 * Shows the response screen for one repair request as two tabs, picked by the "tag" extra. Tag 1
 * pairs an answer fragment with the detail fragment, and tag 2 pairs a service-choice fragment
 * with it; the unused radio button is removed from the group. The title bar's right action asks
 * for confirmation, then posts a delete request carrying the repair id, user id and token. Touch
 * events go to registered listeners before normal dispatch. A launch with the "jpush" extra equal
 * to 1 clears this repair's stored notifications.
 */
package com.belrimex.kd.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.DataResult;
import com.belrimex.kd.adapter.FragmentTabAdapter;
import com.belrimex.kd.bean.JpushDataInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.fragment.ChoiseServiceFragment;
import com.belrimex.kd.fragment.NeedDetailFragment;
import com.belrimex.kd.fragment.ProblemAnswarFragment;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

//需求响应填写界面
public class ResponseNeedActivity extends FragmentActivity {
	protected BAlertDialog dialog;
	private TextView titlebar_name;//标题
	private ImageView titlebar_back;//返回
	private TextView titlebar_right;//取消需求
	private RelativeLayout rl_res_need;
	private RadioGroup mTabRg;
	/**
	 * Read from the "repair_id" extra; sent both in the delete request and to deleteJpush.
	 */
	private String repairId;
	
	/**
	 * Index 0 holds the tag-specific fragment and index 1 the detail fragment; onBackPressed
	 * depends on this order. Tags other than 1 or 2 leave the list empty.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Result code 10 reaches the caller only through this back button, not through the
			// delayed finish after deletion.
			setResult(10);
			finish();
		}
	};
	int tag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_responseneed);
		Intent intent = getIntent();
		repairId = intent.getStringExtra("repair_id");
		// Must run before setListener, because the listeners attach to the views looked up here.
		initView();

		setListener();
		// Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
		// so every caller must pass "tag" as a numeric string.
		tag = Integer.parseInt(getIntent().getStringExtra("tag"));

		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_response);
		switch (tag) {
		case 1:
			fragments.add(new ProblemAnswarFragment());
			fragments.add(new NeedDetailFragment());
			RadioButton radioButton1 = (RadioButton) findViewById(R.id.tab_response_2);
			mTabRg.removeView(radioButton1);
			break;
		case 2:
			fragments.add(new ChoiseServiceFragment());
			fragments.add(new NeedDetailFragment());
			RadioButton radioButton2 = (RadioButton) findViewById(R.id.tab_response_1);
			mTabRg.removeView(radioButton2);
			RadioButton choiserb = (RadioButton) findViewById(R.id.tab_response_2);
			// With tab_response_1 removed, the service tab is checked explicitly so it starts
			// selected.
			choiserb.setChecked(true);
			break;
		}

		if (getIntent().getIntExtra("jpush", 0) == 1) {
			deleteJpush(this, repairId);
		}

		// Built only after the fragment list and radio group are final, since the adapter receives
		// both as they stand.
		new FragmentTabAdapter(this, fragments, R.id.layout_responseneed_content, mTabRg);

	}
	
	//初始化控件
	private void initView() {
		titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText("需求响应");
		titlebar_name.setVisibility(View.VISIBLE);
		
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("取消需求");
		titlebar_right.setVisibility(View.VISIBLE);
		
		rl_res_need = (RelativeLayout) findViewById(R.id.rl_res_need);
	}

	private void setListener() {
		titlebar_back.setOnClickListener(backListener);
		
		titlebar_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new BAlertDialog(ResponseNeedActivity.this)
				.setMessage("确认取消该需求？").setXbutton(null)
				.setPositiveButton("确认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						goToDelRepair(repairId);
					}
				}).show();
			}
		});
	}
	
//	取消需求
	private void goToDelRepair(String repair_id) {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("repair_id", repair_id);
		// Assumes a logged-in user; getUserInfo() must not return null here.
		param.put("user_id", LocalData.getInstance().getUserInfo().getId());
		param.put("token", LocalData.getInstance().getUserInfo().getToken());
		// Volley is initialized before posting, so the request can be sent even if nothing else
		// set it up.
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.DELREPAIR, param, classtype, new ResponseListener<DataResult>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Later checks override earlier ones: a 500 response with message "timeout" shows
				// " 原因：timeout", not "500错误！". The fallback text is used only when neither source
				// gives anything.
				String errorMsg = "";

				if (error != null && error.networkResponse != null) {
					errorMsg = error.networkResponse.statusCode + "错误！";
				}
				if (error != null && error.getMessage() != null) {
					if (error.getMessage().contains("failed to connect")) {
						errorMsg = "网络无连接，请检查网络";
					} else {
						errorMsg = " 原因：" + error.getMessage().toString().trim();
					}
				}
				if (errorMsg.equals("")) {
					errorMsg = "加载错误！";
				}
				CustomToast.show(errorMsg);
			}

			@Override
			public void onResponse(DataResult response) {
				// Skips toasts and navigation once the screen is already closing.
				if (response != null && !ResponseNeedActivity.this.isFinishing()) {
					if (response.getStatus() == BaseConstants.StatusCode_OK) {
						CustomToast.show("需求取消成功");
						// The finish is deferred by 500 ms through a Handler on the main thread.
						// No result code is set on this path.
						new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },
                        500); // 0.5 second delay

					} else if (response.getStatus() == 201) {
						CustomToast.show("您的账号已经在别处登录，请重新登录");
						BaseApplication.getInstance().reLogin(ResponseNeedActivity.this);
					} else {
						CustomToast.show(response.getMsg());
					}
				}

			}
		});
	}
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 告知界面要响应myTouchListener的onTouchEvent()事件
	 * 
	 * @param listener
	 */
	public void registerMyTouchListener(MyTouchListener listener) {
		// Duplicates are not checked, so a listener registered twice gets each event twice, and
		// remove() drops only one copy.
		myTouchListeners.add(listener);
	}

	/**
	 * 不再告知界面要响应myTouchListener的onTouchEvent()事件
	 * 
	 * @param myTouchListener
	 */
	public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
		myTouchListeners.remove(myTouchListener);
	}

	/**
	 * 声明自定义的接口
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	// 保存MyTouchListener接口的列表
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners only observe the event. Their handling does not change the value that
		// super.dispatchTouchEvent returns.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// For tag 1, the answer fragment's beforeFinish runs after the default back handling.
		super.onBackPressed();
		if (tag == 1) {// 问题回复页面
			((ProblemAnswarFragment) fragments.get(0)).beforeFinish();
		}
		finish();
	}

	private long firstTime = 0;

	public int getTag() {
		return tag;
	}

	/**
	 * The "Remove" preference holds a JSON map whose values are JSON-encoded JpushDataInfo; "0" is
	 * the default and means nothing is stored, so the method returns early. Every entry whose
	 * repair id matches has its push notification cleared and is dropped from the map. The whole
	 * map is then written back.
	 */
	public static void deleteJpush(Context context, String repairid) {
		System.out.println("hgwoehgjowehgowei");
		String num = PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "Remove", "0");
		System.out.println("num-->" + num);

		if (!num.equals("0")) {
			ConcurrentHashMap<String, String> elment = new Gson().fromJson(num,
					new TypeToken<ConcurrentHashMap<String, String>>() {
					}.getType());
			Type classtype2 = new TypeToken<JpushDataInfo>() {
			}.getType();
			Iterator iter = elment.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object index = entry.getKey();
				// Each value is parsed separately, because the map stores JSON strings rather than
				// objects.
				JpushDataInfo data2 = new Gson().fromJson(elment.get(index), classtype2);
				if (repairid.equals(data2.getRepairid())) {
					JPushInterface.clearNotificationById(context, data2.getNotificationid());
					// Removing during iteration is allowed on ConcurrentHashMap, whose iterator is
					// weakly consistent and does not throw ConcurrentModificationException.
					elment.remove(index);
				}
			}
			System.out.println("-----------");
			for (Entry<String, String> entry : elment.entrySet()) {
				System.out.println(entry.getKey() + "-->" + entry.getValue());
			}
			System.out.println("-----------");
			// The map is saved even when nothing matched, rewriting the same content.
			String saveData = new Gson().toJson(elment);
			System.out.println("data inside-->" + saveData);
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "Remove", saveData);
		}
	}

}
