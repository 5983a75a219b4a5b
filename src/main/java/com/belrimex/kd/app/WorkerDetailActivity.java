/*
 * Shows a worker's profile and their customer reviews for the worker id given in the "master_id"
 * extra. onCreate binds the views and the stored user, then sends one authenticated request. On
 * success, setData fills the profile and, when reviews are present, setApprise binds them to the
 * list. The phone number kept from the response is what the phone field dials through CallDialog.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.kd.bean.AppriseInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.kd.bean.WorkerInfo;
import com.belrimex.ui.CallDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.RoundImageView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: WorkerDetailActivity.java
 * </p>
 * <p>
 * Description: 工人详情
 * </p>
 */
public class WorkerDetailActivity extends BaseActivity {
	private UserInfo userInfo;
	private RatingBar rb_workerdt_emstar;
	private TextView tv_workerdt_phone, tv_workerdt_stime, tv_workerdt_slname;
	private ListView lv_selldt_appraise;
	private LinearLayout ll_workerdt;

	/**
	 * Stays empty until a successful response arrives, so a tap before then opens the dialog with
	 * an empty number.
	 */
	private String mobile = "";

	private ArrayList<AppriseInfo> appriseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workerdetail);
		initView();
		getData();
		setListener();
	}

	private void initView() {
		setName("师傅详情");
		setBack();
		rb_workerdt_emstar = (RatingBar) findViewById(R.id.rb_workerdt_emstar);
		tv_workerdt_phone = (TextView) findViewById(R.id.tv_workerdt_phone);
		tv_workerdt_stime = (TextView) findViewById(R.id.tv_workerdt_stime);
		tv_workerdt_slname = (TextView) findViewById(R.id.tv_workerdt_slname);
		lv_selldt_appraise = (ListView) findViewById(R.id.lv_selldt_appraise);
		ll_workerdt = (LinearLayout) findViewById(R.id.ll_workerdt);
		userInfo = LocalData.getInstance().getUserInfo();
	}

	private void setListener() {
		// Touch and long-click on the root layout are routed to the base activity's touch
		// handling.
		ll_workerdt.setOnTouchListener(this);
		ll_workerdt.setLongClickable(true);
		tv_workerdt_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallDialog(WorkerDetailActivity.this, mobile);
			}
		});
	}

	private void setData(WorkerInfo.WorkerDetail data) {
		// An image is only requested for a non-empty logo URL; otherwise the layout's default
		// image stays.
		if (data.getLogo() != null && !data.getLogo().equals("")) {
			ImageLoader.getInstance().displayImage(data.getLogo(),
					(ImageView) findViewById(R.id.iv_worker_head));
		}
		((TextView) findViewById(R.id.tv_woker_workername)).setText(data
				.getRealName());
		// A score of 0 hides the bar. Any other score sets the number of stars to the score
		// itself, so 4 shows four stars.
		if (data.getScore() == 0) {
			rb_workerdt_emstar.setVisibility(View.INVISIBLE);
		} else {
			rb_workerdt_emstar.setNumStars(data.getScore());
		}
		// The service time range is shown only when both ends are present, formatted as "start -
		// end".
		if (data.getServerAt() != null && data.getServerEnd() != null) {
			tv_workerdt_stime.setText(data.getServerAt() + " - "
					+ data.getServerEnd());
		}
		tv_workerdt_slname.setText(data.getMerchantName());
		// A missing mobile becomes an empty string, so neither the field nor the call dialog
		// receives null.
		mobile = data.getMobile() != null ? data.getMobile() : "";
		tv_workerdt_phone.setText(mobile);
	}

	private void getData() {
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<WorkerInfo>>() {
		}.getType();
		Map<String, String> param = new HashMap<String, String>();
		// 数据参数
		param.put("token", userInfo.getToken());
		param.put("user_id", userInfo.getId());
		// master_id identifies the worker to look up and must be supplied by whoever starts this
		// screen.
		param.put("master_id", getIntent().getStringExtra("master_id"));
		// 实例化对象
		VolleyUtil.initialize(this);
		VolleyUtil.postObjectApi(BaseConstants.WORKERDETAIL, param, classtype,
				new ResponseListener<DataResult<WorkerInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error text is built the same way as elsewhere: status code first,
						// overridden by the error message, with a fallback text if neither exists.
						lDialog.dismiss();
						String s = "";
						if (null != error && null != error.networkResponse) {
							s = error.networkResponse.statusCode + "错误！";
						}
						if (null != error && null != error.getMessage()) {
							if (error.getMessage()
									.contains("failed to connect")) {
								s = "网络无连接，请检查网络";
							} else {
								s = " 原因：" + error.getMessage().toString().trim();
							}
						}
						if (s.equals("")) {
							s = "加载错误！";
						}
						CustomToast.show(s);

					}

					@Override
					public void onResponse(DataResult<WorkerInfo> response) {
						lDialog.cancel();
						if (null != response) {
							String str = response.getMsg();
							switch (response.getStatus()) {
							case BaseConstants.StatusCode_OK:
								// The basic profile is applied first. The review list is bound
								// only when the response carries one, so a missing list leaves the
								// list view empty.
								setData(response.getData().getBasic());
								if(response.getData().getComment()!=null){
									appriseList=response.getData().getComment();
									setApprise();
								}
								break;
							// Status 201 shows that the account is logged in elsewhere, then
							// forces a re-login.
							case 201:
								CustomToast.show("您的账号已经在别处登录，请重新登录");
								BaseApplication.getInstance().reLogin(
										WorkerDetailActivity.this);
								break;

							default:
								// Any other status shows the server's own message.
								CustomToast.show(str);
								break;
							}
						}
					}
				});
	}

	private void setApprise() {
		CommonAdapter<AppriseInfo> adapter = new CommonAdapter<AppriseInfo>(
				this, appriseList, R.layout.item_apprise) {

			@Override
			public void convert(ViewHolder helper, AppriseInfo item) {
				// Each row shows the reviewer's name, date and text, plus a rating parsed from the
				// score string, so "4.5" fills four and a half stars.
				helper.setText(R.id.tv_selldt_nicheng, item.getRealName());
				helper.setText(R.id.tv_selldt_date, item.getCreatedAt());
				helper.setText(R.id.tv_selldt_appraise, item.getContent());
				((RatingBar) helper.getView(R.id.rb_selldtitem_emstar))
						.setRating(Float.parseFloat(item.getScore()));
				// The avatar is only loaded for a non-empty logo URL.
				if (item.getLogo() != null && !item.getLogo().equals("")) {
					ImageLoader.getInstance().displayImage(item.getLogo(),
							(RoundImageView) helper.getView(R.id.iv_selldt_head));
				}
			}
		};
		// A new adapter is built on each successful response and is not kept in a field.
		lv_selldt_appraise.setAdapter(adapter);
	}

}
