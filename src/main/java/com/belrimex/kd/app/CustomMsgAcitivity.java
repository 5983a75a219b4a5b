/*
 * Collects a message typed into one text box and posts it, with the signed-in user's id and token,
 * to the message endpoint through Volley. onCreate builds the views, fills the box from a
 * "customMsg" extra when the launching intent has one, and wires the submit button. submit trims
 * the text, shows the loading dialog and sends the request. On the OK status the activity waits
 * half a second, returns result code 1 with the sent text under "msg" and finishes; status 201
 * sends the user to log in again.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CustomMsgAcitivity extends BaseActivity{

	private LinearLayout ll_custommsg;
	private EditText et_custommsg_msg;
	private Button btn_custommsg_submit;
	/**
	 * Dispatches by view id; only the submit button is registered with it, in setListener.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_custommsg_submit:
				submit();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermsg);
		setView();
		setListener();
		
	}
	/**
	 * Must run after setView, because the button field is assigned there.
	 */
	private void setListener() {
		btn_custommsg_submit.setOnClickListener(onClickListener);
	}
	private void setView() {
		setName("快点客户服务中心");
		setBack();
		ll_custommsg=(LinearLayout) findViewById(R.id.ll_custommsg);
		// Touches on the root layout go to the activity's own touch handler.
		ll_custommsg.setOnTouchListener(this);
		ll_custommsg.setLongClickable(true);
		et_custommsg_msg=(EditText) findViewById(R.id.et_custommsg_msg);
		btn_custommsg_submit=(Button) findViewById(R.id.btn_custommsg_submit);
		if(getIntent().hasExtra("customMsg")){
			et_custommsg_msg.setText(getIntent().getStringExtra("customMsg"));
		}
	}
	/**
	 * Kept as a field so the delayed success callback can return the exact text that was sent.
	 */
	private String msg;
	private void submit() {
		 msg=et_custommsg_msg.getText().toString().trim();
		// Text that is empty after trimming, such as only spaces, is never sent; a prompt toast is
		// shown instead.
		if(msg.equals("")){
			CustomToast.show("请输入留言");
		}else{
			final UserInfo userInfo = LocalData.getInstance().getUserInfo();
			getlDialog().show();
			Type classtype = new TypeToken<DataResult<UserInfo>>(){}.getType();
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", userInfo.getId());
			param.put("token", userInfo.getToken());
			param.put("msg", msg);
			VolleyUtil.initialize(this);
			VolleyUtil.postObjectApi(BaseConstants.MSG, param, classtype, new ResponseListener<DataResult<UserInfo>>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					lDialog.cancel();
					String msg = "";
					// The text is built in steps: a status code gives e.g. "500错误！", an error
					// message then overrides it, a connection failure gets a fixed network hint,
					// and a generic load error is used when neither exists.
					if(error!=null&&error.networkResponse!=null){
								msg = error.networkResponse.statusCode+"错误！";
							}
							if(error!=null&&error.getMessage()!=null){
								if(error.getMessage().contains("failed to connect")){
									msg = "网络无连接，请检查网络";
								}else{
									msg = " 原因："+error.getMessage().toString().trim();
								}
							}
							if(msg.equals("")){
								msg="加载错误！";
							}
							CustomToast.show(msg);
				}
				@Override
				public void onResponse(DataResult<UserInfo> response) {
					lDialog.cancel();
					// The server's own message is toasted for every non-null response, whatever
					// its status.
					if(response!=null){
						CustomToast.show(response.getMsg());
						if(response.getStatus() == BaseConstants.StatusCode_OK){
							// The screen stays up for 500 ms after the toast, then hands the
							// submitted text back to the caller with result code 1.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setResult(1, getIntent().putExtra("msg", msg));
									finish();
								}
							}, 500);
						}else if(response.getStatus()==201){
							CustomToast.show("您的账号已经在别处登录，请重新登录");
							BaseApplication.getInstance().reLogin(CustomMsgAcitivity.this);
						}
					}
				}
			});
		}
	}

}
