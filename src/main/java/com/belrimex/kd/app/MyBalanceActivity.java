/*
 * Account balance screen whose recharge panel is hidden until the recharge button is tapped.
 * Preset amount radio buttons copy their value into the amount field. Focusing or clicking the
 * field clears all presets. The final recharge button only shows a not-yet-available notice.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;

public class MyBalanceActivity extends BaseActivity {
	private Button btn_balance_recharge,btn_recharge;
	private LinearLayout ll_mybalance_activity,ll_recharge;
	private RadioButton tv_balance_100,tv_balance_200,tv_balance_500,tv_balance_1000;
	private EditText et_balance_money;
	/**
	 * Set only by the preset buttons; a value typed into the field is not copied here.
	 */
	private String rechargeMoney = "0.00";
	
	/**
	 * 设置控件
	 * */
	private void setView(){
		setName("账户余额");
		setBack();
		ll_mybalance_activity = (LinearLayout) findViewById(R.id.ll_mybalance_activity);		
		// Touches on the root layout go to the activity's own touch listener from BaseActivity;
		// long-clickable makes the layout accept touch events.
		ll_mybalance_activity.setOnTouchListener(this);
		ll_mybalance_activity.setLongClickable(true);
		
		btn_balance_recharge = (Button) findViewById(R.id.btn_balance_recharge);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
		
		tv_balance_100 = (RadioButton) findViewById(R.id.tv_balance_100);
		tv_balance_200 = (RadioButton) findViewById(R.id.tv_balance_200);
		tv_balance_500 = (RadioButton) findViewById(R.id.tv_balance_500);
		tv_balance_1000 = (RadioButton) findViewById(R.id.tv_balance_1000);
		et_balance_money = (EditText) findViewById(R.id.et_balance_money);
	}
	
	/**
	 * 设置监听
	 * */
	private void setListener(){
		btn_balance_recharge.setOnClickListener(listener);
		btn_recharge.setOnClickListener(listener);
		
		tv_balance_100.setOnClickListener(listener);
		tv_balance_200.setOnClickListener(listener);
		tv_balance_500.setOnClickListener(listener);
		tv_balance_1000.setOnClickListener(listener);
		et_balance_money.setOnClickListener(listener);
		// Fires on both gaining and losing focus, so any focus change on the field unchecks every
		// preset.
		et_balance_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isfocus) {
				allWhite();
			}
		});
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_balance_recharge:
				// The button greys and disables itself, so the panel is revealed once and cannot
				// be toggled back.
				btn_balance_recharge.setBackgroundResource(R.drawable.shape_button_grey);
				btn_balance_recharge.setClickable(false);
				ll_recharge.setVisibility(View.VISIBLE);
				break;
			case R.id.et_balance_money:
				allWhite();
				break;
			case R.id.tv_balance_100:
				// Each preset both stores the amount and shows it in the field; typing afterwards
				// changes only the field.
				rechargeMoney = "100";
				et_balance_money.setText(rechargeMoney);
				break;
			case R.id.tv_balance_200:
				rechargeMoney = "200";
				et_balance_money.setText(rechargeMoney);
				break;
			case R.id.tv_balance_500:
				rechargeMoney = "500";
				et_balance_money.setText(rechargeMoney);
				break;
			case R.id.tv_balance_1000:
				rechargeMoney = "1000";
				et_balance_money.setText(rechargeMoney);
				break;
			case R.id.btn_recharge:
				// No amount is read or sent; tapping only shows the notice.
				CustomToast.show("抱歉，此功能暂未推出");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybalance);
		setView();
		setListener();
	}
	
	/**
	 * Unchecks every preset one by one, since they are set and cleared here in code.
	 */
	private void allWhite(){
		tv_balance_100.setChecked(false);
		tv_balance_200.setChecked(false);
		tv_balance_500.setChecked(false);
		tv_balance_1000.setChecked(false);
	}
}
