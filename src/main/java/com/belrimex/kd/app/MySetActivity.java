/*
 * Shows the signed-in user's personal centre: avatar, name with a sex icon and mobile number read
 * from LocalData. Its rows open the profile editor, phone rebinding, balance, address, bills and
 * settings screens, and a button logs out. The profile editor and MyPhoneActivity start with
 * request code 10. When they return result 1 or 2, onActivityResult posts that code to a Handler,
 * which rereads the user from LocalData. Result 1 refreshes the avatar, name and sex icon; result
 * 2 refreshes only the phone number. Logout asks for confirmation and then calls reLogin.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class MySetActivity extends BaseActivity{
	private RoundImageView iv_my_head;
	private ImageView iv_my_sex;
	private TextView tv_my_name;
	private TextView tv_my_phone;
	private TextView tv_my_moneybag;
	private LinearLayout cb_my_address;
	private LinearLayout cb_my_mybill;
	private LinearLayout cb_my_setting;
	private Button btn_logout;
	private CheckBox cb_my_shouji;
	private CheckBox cb_my_yue;
	private RelativeLayout ll_head;
	private Handler handler;
	/**
	 * Reused by every navigation branch of the click listener.
	 */
	Intent intent;
	private  TextView titlebar_name;
	private UserInfo userInfo;
	String lastLoginInfo;
	private int oldId = -1;
	/**
	 * Left empty when the user has no logo, which is what setView tests before loading the avatar.
	 */
	String logourl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mycenter_copy);
		initData();
		setView();
		setListener();
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Reread on every message because MyPhoneActivity stores the updated user in
				// LocalData before returning result 2.
				userInfo = LocalData.getInstance().getUserInfo();
				if (msg.what == 1) {
					// An empty or null logo leaves the current avatar in place.
					logourl = userInfo.getLogo();
					if (logourl != null && !logourl.equals("")) {
						setHead();
					}
					tv_my_name.setText(userInfo.getRealName());
					tv_my_name.setTextColor(getResources().getColor(R.color.white));
					// "2".equals avoids a NullPointerException on a missing sex; any other value,
					// including null, shows the male icon.
					iv_my_sex.setImageResource("2".equals(userInfo.getSex()) ? R.drawable.famale : R.drawable.male);
					iv_my_sex.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					tv_my_phone.setText(userInfo.getMobilephone());
				}
			}
		};
	}

	/**
	 * Evicts the URL from the disk and memory caches before displaying it, so an avatar replaced
	 * under the same URL is downloaded again instead of served from cache.
	 */
	private void setHead() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DiskCacheUtils.removeFromCache(logourl, imageLoader.getDiskCache());
		MemoryCacheUtils.removeFromCache(logourl, imageLoader.getMemoryCache());
		ImageLoader.getInstance().displayImage(logourl, iv_my_head);
	}

	private void initData() {
		// Assumes LocalData already holds a user; a null here throws on the next line.
		userInfo = LocalData.getInstance().getUserInfo();
		if(userInfo.getLogo()!=null){
			logourl = userInfo.getLogo();
		}
	}
	private void setView() {		
		btn_logout = (Button) findViewById(R.id.btn_my_logout);
		iv_my_head = (RoundImageView) findViewById(R.id.iv_my_head);		
		tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
		tv_my_moneybag = (TextView) findViewById(R.id.tv_my_moneybag);	
		
		titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText("个人中心");
		titlebar_name.setVisibility(View.VISIBLE);
		ll_head=(RelativeLayout) findViewById(R.id.ll_head);		
		tv_my_name = (TextView) findViewById(R.id.tv_my_name);
		iv_my_sex = (ImageView) findViewById(R.id.iv_my_sex);
		if (!logourl.equals("")) {
			setHead();
		}
		// Name and sex icon are set only when a real name exists; otherwise the layout's defaults
		// stay visible.
		if (userInfo.getRealName() != null && !userInfo.getRealName().equals("")) {
			tv_my_name.setText(userInfo.getRealName());
			tv_my_name.setTextColor(getResources().getColor(R.color.white));
			iv_my_sex.setImageResource("2".equals(userInfo.getSex()) ? R.drawable.famale : R.drawable.male);
			iv_my_sex.setVisibility(View.VISIBLE);
		}
		btn_logout.setVisibility(View.VISIBLE);
		tv_my_phone.setText(userInfo.getMobilephone());
		cb_my_shouji = (CheckBox) findViewById(R.id.cb_my_shouji);		
		cb_my_yue = (CheckBox) findViewById(R.id.cb_my_yue);
		cb_my_address=(LinearLayout) findViewById(R.id.cb_my_address);
		cb_my_mybill=(LinearLayout) findViewById(R.id.cb_my_mybill);
		cb_my_setting=(LinearLayout) findViewById(R.id.cb_my_setting);
		setBack();
	}
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_head:
				intent = new Intent(MySetActivity.this, EditPersonalInfoActivity.class);
				MySetActivity.this.startActivityForResult(intent, 10);
				break;
			// Marks this row via check, then starts MyPhoneActivity with request code 10 and the
			// current number as the "oldphone" extra; it answers with result 2 after a successful
			// rebind.
			case R.id.cb_my_shouji:
				check(true);
				intent = new Intent(MySetActivity.this, MyPhoneActivity.class);
				intent.putExtra("oldphone", userInfo.getMobilephone());
				MySetActivity.this.startActivityForResult(intent, 10);
				break;
			case R.id.cb_my_yue:
				check(false);
				intent = new Intent(MySetActivity.this, MyBalanceActivity.class);
				startActivity(intent);
				break;
			case R.id.cb_my_address:
				intent = new Intent(MySetActivity.this, MyAddressActivity.class);
				startActivity(intent);				
				break;
			case R.id.cb_my_mybill:
				intent = new Intent(MySetActivity.this, MybillActivity.class);
				startActivity(intent);				
				break;
			case R.id.cb_my_setting:
				intent = new Intent(MySetActivity.this, SettingActivity.class);
				startActivity(intent);				
				break;
			case R.id.btn_my_logout:				
				// Logout happens only after the user confirms in the dialog built by BaseActivity.
				getBAlertDialog(MySetActivity.this).setMessage("确认注销？").setXbutton(null).setPositiveButton("确认", new View.OnClickListener() {									
					@Override
					public void onClick(View v) {
						BaseApplication.getInstance().reLogin(MySetActivity.this);
					}
				}).show();
				break;
			default:
				break;
			}
			
		}
	};
	private void setListener( ){
		cb_my_shouji.setOnClickListener(onClickListener);
		cb_my_yue.setOnClickListener(onClickListener);
		cb_my_address.setOnClickListener(onClickListener);
		cb_my_mybill.setOnClickListener(onClickListener);
		cb_my_setting.setOnClickListener(onClickListener);
		btn_logout.setOnClickListener(onClickListener);
		ll_head.setOnClickListener(onClickListener);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled; any result other than 1 or 2, such as a back press,
		// leaves the screen as it is.
		if (requestCode == 10) {
			if (resultCode == 1) {
				handler.sendEmptyMessage(1);
			}else if (resultCode == 2) {
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * true gives the phone row the jt2 arrow and the balance row jt, and false swaps them, so
	 * exactly one of the two rows shows jt2.
	 */
	private void check(boolean type){
		if (type) {
			cb_my_shouji.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.jt2, 0);
			cb_my_yue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moneybag, 0, R.drawable.jt, 0);
		}else {
			cb_my_shouji.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone, 0, R.drawable.jt, 0);
			cb_my_yue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moneybag, 0, R.drawable.jt2, 0);
		}
	}

}
