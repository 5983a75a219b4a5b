package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.belrimex.base.BaseActivity;
import com.belrimex.kd.fragment.MyAppliancesFragment;
import com.belrimex.kd.fragment.OrderFragment;

/**
 * 主页：我的电器 / 订单 / 我的
 */
public class MainActivity extends BaseActivity {
	private RadioGroup rg_main;
	private Fragment[] fragments = new Fragment[2];
	private int nowTab = 0;
	private boolean renew = false;// 重新加载（登录、添加电器之后）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setView();
		setListener();
		if (Integer.valueOf(10).equals(getAction(getIntent()))) {
			rg_main.check(R.id.rb_main_order);
		} else {
			showTab(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Object action = getAction(intent);
		if (action == null) {
			return;
		}
		if (Integer.valueOf(10).equals(action)) {
			rg_main.check(R.id.rb_main_order);
		} else {// 20 或 "billreturn"
			renew = true;
			if (nowTab == 0) {
				showTab(0);
			} else {
				rg_main.check(R.id.rb_main_appliance);
			}
		}
	}

	private Object getAction(Intent intent) {
		return intent.getExtras() == null ? null : intent.getExtras().get("action");
	}

	private void setView() {
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
	}

	private void setListener() {
		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_main_appliance:
					showTab(0);
					break;
				case R.id.rb_main_order:
					showTab(1);
					break;
				case R.id.rb_main_my:
					startActivity(new Intent(MainActivity.this, MySetActivity.class));
					rg_main.check(nowTab == 0 ? R.id.rb_main_appliance : R.id.rb_main_order);
					break;
				default:
					break;
				}
			}
		});
	}

	private void showTab(int index) {
		if (index == nowTab && fragments[index] != null && !renew) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				if (renew) {
					ft.remove(fragments[i]);
					fragments[i] = null;
				} else {
					ft.hide(fragments[i]);
				}
			}
		}
		renew = false;
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new MyAppliancesFragment() : new OrderFragment();
			ft.add(R.id.fl_main_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		nowTab = index;
	}
}
