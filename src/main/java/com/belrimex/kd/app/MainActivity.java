/*
 * Main screen that hosts the appliance and order fragments through FragmentTabAdapter and rebuilds
 * them when the saved last login changes or a new intent asks for it. tabsLogin holds the login
 * value the current fragments were built for, and onResume compares it with the stored one. An
 * Integer action extra of 10 switches to the order tab instead of rebuilding.
 */
package com.belrimex.kd.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.kd.adapter.FragmentTabAdapter;
import com.belrimex.kd.fragment.MyAppliancesFragment;
import com.belrimex.kd.fragment.OrderFragment;
import com.belrimex.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：我的电器 / 订单 / 我的
 */
public class MainActivity extends BaseActivity {
	private RadioGroup rg_main;
	private List<Fragment> fragments;
	private String tabsLogin;// 两个页面所属的登录信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		findViewById(R.id.tv_main_my).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MySetActivity.class));
			}
		});
		setTabs();
		// Checking the button after setTabs lets the new adapter's listener switch the fragment.
		// Only an Integer 10 matches; a String "10" does not.
		if (Integer.valueOf(10).equals(getAction(getIntent()))) {
			rg_main.check(R.id.rb_main_order);
		}
	}

	/** action：10 订单；其余（添加电器、登录、下单后）：重新加载 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the intent so later getIntent calls see this one.
		setIntent(intent);
		Object action = getAction(intent);
		if (Integer.valueOf(10).equals(action)) {
			rg_main.check(R.id.rb_main_order);
		} else {
			setTabs();
		}
	}

	/** 回到主页时登录用户已变（退出登录、登录后返回）：重新加载 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!lastLogin().equals(tabsLogin)) {
			setTabs();
		}
	}

	private String lastLogin() {
		return PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", "");
	}

	private Object getAction(Intent intent) {
		return intent.getExtras() == null ? null : intent.getExtras().get("action");
	}

	/** 新建两个页面（登录、添加电器之后重新加载） */
	private void setTabs() {
		if (fragments != null) {
			// commitNow removes the old fragments at once, before the new adapter adds its own to
			// the same container.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : fragments) {
				if (f.isAdded()) {
					ft.remove(f);
				}
			}
			ft.commitNow();
			// The listener is cleared before check so the old adapter does not react to this
			// reset.
			rg_main.setOnCheckedChangeListener(null);
			rg_main.check(R.id.rb_main_appliance);
		}
		tabsLogin = lastLogin();
		fragments = new ArrayList<Fragment>();
		fragments.add(new MyAppliancesFragment());
		fragments.add(new OrderFragment());
		new FragmentTabAdapter(this, fragments, R.id.fl_main_content, rg_main);
	}
}
