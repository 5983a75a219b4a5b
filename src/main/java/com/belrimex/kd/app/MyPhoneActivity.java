/*
 * Lets a signed-in user move their account to a new mobile number by confirming one SMS code sent
 * to the old number and another sent to the new one. Each code button shows a 60-second countdown:
 * a java.util.Timer ticks on a background thread and posts the seconds left to a main-thread
 * Handler, which relabels the button and re-enables it at zero. getYzmTask asks the server to send
 * a code and stops the countdown early if the request fails or the server refuses. submit
 * validates the form and posts it with the user id and token. On success it stores the new number
 * locally, returns result 2 and closes.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.LocalMetheds;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyPhoneActivity extends BaseActivity{
	private LinearLayout ll_myphone_activity;

	private UserInfo userInfo;
	/**
	 * Seconds left in each countdown, decremented on the timer's background thread; the handlers
	 * get a copy through Message.what rather than reading these fields.
	 */
	private int count1;
	private int count2;
	/**
	 * Replaced on each startCount call; getYzmTask receives the new timer so a failed request can
	 * stop that countdown, and onDestroy cancels whichever is current.
	 */
	private Timer timer1;
	private Timer timer2;
	private Button btn_myphone_submit;
	private  Button btn_getyzm1;
	private  Button btn_getyzm2;
	private  TimerTask timerTask1;
	private  TimerTask timerTask2;
	private EditText et_newphone;
	private EditText et_yzm1;
	private EditText et_yzm2;
	private TextView tv_oldphone;
	/**
	 * The number the first code is sent to and the old_mobile sent on submit; the number typed for
	 * the second code must differ from it.
	 */
	private String oldphone="";
	private String newphone="";
	private String yzm1="";
	private String yzm2="";
	/**
	 * Stays empty when LocalData holds no user.
	 */
	private String id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myphone);
		initDate();
		setView();
		setOnclickListener();
	}
	private void initDate() {
		userInfo = LocalData.getInstance().getUserInfo();
		if (userInfo != null) {
			id = userInfo.getId();
		}
		// Null if the launching intent carried no "oldphone" extra.
		oldphone = getIntent().getStringExtra("oldphone");
	}
	private void setView() {
		setName("重新绑定");
		setBack();
		ll_myphone_activity=(LinearLayout) findViewById(R.id.ll_myphone_activity);
		ll_myphone_activity.setOnTouchListener(this);
		ll_myphone_activity.setLongClickable(true);
		tv_oldphone=(TextView) findViewById(R.id.tv_oldphone);
		tv_oldphone.setText(oldphone);
		
		et_yzm1=(EditText) findViewById(R.id.et_yzm1);
		et_newphone=(EditText) findViewById(R.id.et_newphone);
		et_yzm2=(EditText) findViewById(R.id.et_yzm2);
		btn_getyzm1=(Button) findViewById(R.id.btn_myphone_getyzm1);
		btn_getyzm2=(Button) findViewById(R.id.btn_myphone_getyzm2);
		btn_myphone_submit=(Button) findViewById(R.id.btn_myphone_submit);
	}
	private void setOnclickListener(){
		btn_getyzm1.setOnClickListener(onClickListener);
		btn_getyzm2.setOnClickListener(onClickListener);
		btn_myphone_submit.setOnClickListener(onClickListener);
	}
	
	/**
	 * The old number is not validated here. startCount1 must run before getYzmTask because it
	 * creates the timer1 that is passed along; in the other order the error path would get the
	 * previous timer, or null on the first tap.
	 */
	private void gotoGetYzm1(String phone){
		startCount1();
        // Greyed and unclickable until the countdown reaches zero or the request fails.
        btn_getyzm1.setBackgroundResource(R.drawable.shape_button_grey);
        btn_getyzm1.setClickable(false);
        getYzmTask(phone, timer1, btn_getyzm1);
		
	}
	/**
	 * Checks, in order, empty input, format via LocalMetheds.checkPhoneNo and equality with the
	 * old number; the first failing check shows a toast and no code is requested.
	 */
	private void gotoGetYzm2(String phone){
		if (phone.equals("")) {
			CustomToast.show("请输入新手机号码！");
		}else if (!LocalMetheds.checkPhoneNo(phone)) {
			CustomToast.show("新手机号填写不正确！");
		} else if(phone.equals(oldphone)){
			CustomToast.show("新手机号不能与旧手机号一致！");
		}else {
			startCount2();
	        btn_getyzm2.setBackgroundResource(R.drawable.shape_button_grey);
	        btn_getyzm2.setClickable(false);
	        getYzmTask(phone, timer2, btn_getyzm2);
		}
				
	}
	/**
	 * Reads all three fields again, so the number in the field at submit time is what gets sent.
	 */
	private void submit(){
		newphone=et_newphone.getText().toString().trim();
		yzm1=et_yzm1.getText().toString().trim();
		yzm2=et_yzm2.getText().toString().trim();
		// Validation stops at the first failure and shows only that toast.
		if (yzm1.equals("")) {
			CustomToast.show("请输入旧手机短信验证码");
		}else if (newphone.equals("")) {
			CustomToast.show("请输入新手机号获取验证码");
		}else if(!LocalMetheds.checkPhoneNo(newphone)){
			CustomToast.show("新手机号格式不正确！");
		}else if (yzm2.equals("")) {
			CustomToast.show("请输入新手机短信验证码");
		} else {
			// TypeToken captures DataResult as the Gson target type for the response.
			Type classtype = new TypeToken<DataResult>(){}.getType();
			Map<String, String> param = new HashMap<String, String>();
			param.put("new_mobile", newphone);
			param.put("old_mobile", oldphone);
			param.put("new_code", yzm2);
			param.put("old_code", yzm1);
			param.put("user_id", id);
			param.put("token", userInfo.getToken());
			VolleyUtil.initialize(this);
			VolleyUtil.postObjectApi(BaseConstants.RESETMOBILE_URL, param, classtype, new ResponseListener<DataResult>() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// Builds the toast text. An HTTP status gives text like "500错误！", which the
					// error's own message replaces when present. A message containing "failed to
					// connect" becomes a no-network hint. The generic text is used only when both
					// are missing.
					String msg = "";
					if (error != null && error.networkResponse != null) {
						msg = error.networkResponse.statusCode + "错误！";
					}
					if (error != null && error.getMessage() != null) {
						if (error.getMessage().contains("failed to connect")) {
							msg = "网络无连接，请检查网络";
						} else
							msg = " 原因：" + error.getMessage().toString().trim();
					}
					if (msg.equals("")) {
						msg = "加载错误！";
					}
					CustomToast.show(msg);
					
				}

				@Override
				public void onResponse(DataResult response) {
					if(response!=null){
						String msg=response.getMsg();
						// On success the new number goes into the cached user and into the
						// "LastLogin" preference as JSON. Result code 2 tells MySetActivity to
						// refresh the phone it displays.
						if (response.getStatus()==BaseConstants.StatusCode_OK) {
							CustomToast.show(msg);
							userInfo.setMobilephone(newphone);
							LocalData.getInstance().setUserInfo(userInfo);
							PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", new Gson().toJson(userInfo));
							setResult(2);
							finish();
						}else if (response.getStatus()==201) {
							CustomToast.show("您的账号已经在别处登录，请重新登录");
							BaseApplication.getInstance().reLogin(MyPhoneActivity.this);
						} else
							CustomToast.show(msg);
					}
					
				}
			});
			
		}
		
	}
	/**
	 * One listener for all three buttons, dispatched by view id.
	 */
	View.OnClickListener onClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_myphone_getyzm1:
				gotoGetYzm1(oldphone);
				break;
			case R.id.btn_myphone_getyzm2:
				// Stored in the field as well, though submit reads the field again.
				newphone=et_newphone.getText().toString().trim();
				gotoGetYzm2(newphone);
				break;
			case R.id.btn_myphone_submit:
				submit();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * can touch views that the Timer thread must not. msg.what is the seconds left: positive
	 * values relabel the button, and 0 restores its label, red background and clickability.
	 */
	private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            int count = msg.what;
            if (count > 0) {
            	btn_getyzm1.setText(count + " 秒");
            } else {
            	btn_getyzm1.setText("获取验证码");
            	btn_getyzm1.setBackgroundResource(R.drawable.shape_button_red);
            	btn_getyzm1.setClickable(true);
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Same as handler1, for the new-number button.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            int count = msg.what;
            if (count > 0) {
            	btn_getyzm2.setText(count + " 秒");
            } else {
            	btn_getyzm2.setText("获取验证码");
            	btn_getyzm2.setBackgroundResource(R.drawable.shape_button_red);
            	btn_getyzm2.setClickable(true);
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Schedules a tick every 1000 ms starting at once. With count1 = 60 it posts 60, 59, … 0,
     * which is 61 messages over about a minute. On the next tick count1 is -1 and the task cancels
     * its own timer.
     */
    public void startCount1() {
        // 启动计时器
    	count1 = 60;
        timer1 = new Timer();
        timerTask1 = new TimerTask() {

            @Override
            public void run() {
                // 需要做的事:发送消息
                if (count1 < 0) {
                    timer1.cancel();
                } else {
                    Message message = new Message();
                    message.what = count1;
                    handler1.sendMessage(message);
                    count1--;
                }
            }
        };
        timer1.schedule(timerTask1, 0, 1000);
    }

    /**
     * Same countdown as startCount1, driving handler2 and the new-number button.
     */
    public void startCount2() {
        // 启动计时器
    	count2 = 60;
        timer2 = new Timer();
        timerTask2 = new TimerTask() {

            @Override
            public void run() {
                // 需要做的事:发送消息
                if (count2 < 0) {
                    timer2.cancel();
                } else {
                    Message message = new Message();
                    message.what = count2;
                    handler2.sendMessage(message);
                    count2--;
                }
            }
        };
        timer2.schedule(timerTask2, 0, 1000);
    }
	
    /**
     * Posts the number to YZM_URL to have a code sent. The timer and button belong to the
     * countdown just started. If the request errors, or the server answers with a non-OK status,
     * the timer is cancelled and the button re-enabled at once, so the user can retry without
     * waiting.
     */
    public void getYzmTask(final String phone,final Timer timer,final Button button) {
		// 封装后台传递参数与请求解析格式
		Type classtype = new TypeToken<DataResult>(){}.getType();
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", phone);
		// 调用网络数据请求方法
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.YZM_URL, param, classtype, new ResponseListener<DataResult>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				timer.cancel();
				button.setText("获取验证码");
				button.setBackgroundResource(R.drawable.shape_logyzmclick);
				button.setClickable(true);
				String msg = "";
				if (error != null && error.networkResponse != null) {
					msg = error.networkResponse.statusCode + "错误！";
				}
				if (error != null && error.getMessage() != null) {
					if (error.getMessage().contains("failed to connect")) {
						msg = "网络无连接，请检查网络";
					} else
						msg = " 原因：" + error.getMessage().toString().trim();
				}
				if (msg.equals("")) {
					msg = "加载错误！";
				}
				CustomToast.show(msg);
			}

			@Override
			public void onResponse(DataResult response) {
				// The server message is shown whatever the status; the countdown keeps running
				// only on StatusCode_OK.
				if (response != null) {
					String msg = response.getMsg();
					CustomToast.show(msg);
					if (response.getStatus() != BaseConstants.StatusCode_OK) {
						timer.cancel();
						button.setText("获取验证码");
						button.setBackgroundResource(R.drawable.shape_logyzmclick);
						button.setClickable(true);
					}
				}
			}
		});
	}

	/** 离开页面时停止倒计时 */
	@Override
	protected void onDestroy() {
		// Stops both Timer threads so they no longer post to the handlers of a destroyed activity;
		// a timer is null if its button was never tapped.
		if (timer1 != null) {
			timer1.cancel();
		}
		if (timer2 != null) {
			timer2.cancel();
		}
		super.onDestroy();
	}
}
