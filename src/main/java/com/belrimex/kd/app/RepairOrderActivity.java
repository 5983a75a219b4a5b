/*
 * Collects a fault description and a service time for a repair order, then opens the confirmation
 * screen. The login state is set once in onCreate from whether the stored token is empty. A
 * logged-in user's data is first posted to the server, and the returned appliance record is passed
 * on. A guest's entries are forwarded together with the map and address extras received, without
 * any request. The time picker fills the date field, and the preview button stays disabled while a
 * step is in progress.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.ApplianceInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.OnTimeSetListener;
import com.belrimex.ui.TimePickerPopWin;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 维修单
 *
 */
public class RepairOrderActivity extends BaseActivity{
	private UserInfo userInfo;
	private RelativeLayout rl_reporder_date;
	private TextView tv_reporder_date;
	private Button btn_reporder_preview;
	private EditText et_reporder_appearance;
	private Intent intent;
	private String appId = "";
	private String serviceTime;
	/**
	 * Set false in onCreate when the token is null or empty; it picks both the data loading and
	 * the preview path.
	 */
	private boolean isLog = true;//是否登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairorder);
		userInfo = LocalData.getInstance().getUserInfo();
		if (userInfo.getToken() == null || userInfo.getToken().equals("")) {
			this.isLog = false;
		}
		initView();
		// appId is read only for logged-in users.
		if (isLog) {
			initData();
		}
		setListener();
	}

	private void initData(){
		intent = getIntent();
		if (intent.hasExtra("appId")) {
			appId = intent.getStringExtra("appId");
		}
	}
	private void initView(){
		setBack();
		setName("维修单");
		rl_reporder_date = (RelativeLayout) findViewById(R.id.rl_reporder_date);
		btn_reporder_preview = (Button) findViewById(R.id.btn_reporder_preview);
		tv_reporder_date = (TextView) findViewById(R.id.tv_reporder_date);
		et_reporder_appearance = (EditText) findViewById(R.id.et_reporder_appearance);
		
	}
	
	private void setListener() {
		rl_reporder_date.setOnClickListener(onClickListener);
		btn_reporder_preview.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_reporder_date:
				goToEditDate();
				
				break;
			case R.id.btn_reporder_preview:
				// Both the description and the chosen time must be non-empty before either path
				// runs.
				if (et_reporder_appearance.getText().toString().equals("") || tv_reporder_date.getText().toString().equals("")) {
					Toast.makeText(RepairOrderActivity.this, "请填入必选项...", Toast.LENGTH_SHORT).show();
				}else {
					// On the guest path the button is re-enabled right after startActivity; on the
					// network path a callback does it.
					btn_reporder_preview.setClickable(false);
					if(isLog){
						goToVolly();
					}else{
						Intent intent1 = new Intent(RepairOrderActivity.this,RepairOrderConfirmActivity.class);
						intent1.putExtra("title", "确认维修单");
						// The guest path depends on the caller having put a "map" HashMap and an
						// "address" value into the extras.
						HashMap<String, String> map=(HashMap<String, String>) getIntent().getExtras().getSerializable("map");
						Bundle b = new Bundle();
						b.putSerializable("map", map);
						b.putSerializable("address", getIntent().getExtras().getSerializable("address"));
						intent1.putExtra("breaks", et_reporder_appearance.getText().toString());
						intent1.putExtra("repair_time", tv_reporder_date.getText().toString());
						intent1.putExtra("appCName", getIntent().getStringExtra("appCName"));
						intent1.putExtra("appSName", getIntent().getStringExtra("appSName"));
						intent1.putExtras(b);
						startActivity(intent1);
						btn_reporder_preview.setClickable(true);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	TimePickerPopWin timePickerPopWin;
	OnTimeSetListener onTimeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(String text) {
			
			// Cuts the last three characters from the picker text: a 19-character value keeps its
			// first 16.
			serviceTime = text.substring(0,text.length()-3);
			tv_reporder_date.setText(serviceTime);
		}
	};

	protected void goToEditDate() {
		// The picker is built and configured on first use, then reused for each later tap.
		if (null == timePickerPopWin) {
			timePickerPopWin = new TimePickerPopWin(this);
			timePickerPopWin.setDayView();
			timePickerPopWin.setOnTimeSetListener(onTimeSetListener);
			timePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		timePickerPopWin.showAtLocation(btn_reporder_preview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void goToVolly(){
		// The loading dialog shown here is cancelled in both callbacks.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<ApplianceInfo>>(){}.getType();
		Map<String, String> param = new HashMap<>();
		param.put("user_id", userInfo.getId());
		param.put("token", userInfo.getToken());
		param.put("app_id", getIntent().getStringExtra("app_id"));
		param.put("uapp_id", getIntent().getStringExtra("uapp_id"));
		param.put("breaks", et_reporder_appearance.getText().toString());
		param.put("repair_time", tv_reporder_date.getText().toString());
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(
				BaseConstants.SENDNEED, param, classtype, new ResponseListener<DataResult<ApplianceInfo>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btn_reporder_preview.setClickable(true);
						lDialog.cancel();
						String msg = "";
						if (error != null && error.networkResponse != null) {
							msg = error.networkResponse.statusCode + "错误！";
						}
						if (error != null && error.getMessage() != null) {
							if (error.getMessage().contains("failed to connect")) {
								msg = "网络无连接，请检查网络";
							} else {
								msg = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (msg.equals("")) {
							msg = "加载错误！";
						}
						CustomToast.show(msg);
					}
					@Override
					public void onResponse(DataResult<ApplianceInfo> response) {
						// When the activity is finishing, the reply is ignored and the dialog and
						// button are left as they are.
						if (!isFinishing()) {
							lDialog.cancel();
							if (response != null) {
								if (response.getStatus() == 201) {
									CustomToast.show("您的账号已经在别处登录，请重新登录");
									BaseApplication.getInstance().reLogin(RepairOrderActivity.this);
								} else if (response.getStatus() == BaseConstants.StatusCode_OK) {
									Intent intent1 = new Intent(RepairOrderActivity.this,RepairOrderConfirmActivity.class);
									intent1.putExtra("title", "确认维修单");
									Bundle b=new Bundle();
									// The server's ApplianceInfo goes to the confirmation screen
									// as a serializable extra, instead of the guest path's map and
									// address.
									b.putSerializable("applianceinfo", response.getData());
									intent1.putExtras(b);
									startActivity(intent1);
								} else {
									CustomToast.show(response.getMsg());
								}
							}
							btn_reporder_preview.setClickable(true);
						}
					}
				});
	}
}
