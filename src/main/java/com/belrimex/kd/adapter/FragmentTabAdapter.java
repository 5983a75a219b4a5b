/*
 * Switches the fragments in one container to follow a RadioGroup: the i-th radio child selects the
 * i-th fragment. Each fragment is added on its first selection and afterwards only hidden or
 * shown, so it keeps its state. Construction shows fragment 0 and only then registers as the
 * group's listener.
 */
package com.belrimex.kd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/** 按RadioGroup的选中项切换Fragment */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity activity;
	private int containerId;
	private int currentTab = -1;
	/**
	 * Parallel to fragments: true once that fragment has been added to the container.
	 */
	private boolean[] added;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.activity = activity;
		this.containerId = containerId;
		this.added = new boolean[fragments.size()];
		showTab(0);
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				break;
			}
		}
	}

	private void showTab(int idx) {
		// Example: on tab 0, checking the second button hides fragment 0 and adds fragment 1;
		// going back hides 1 and shows 0 without adding it again.
		if (idx == currentTab) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments.get(currentTab));
		}
		Fragment fragment = fragments.get(idx);
		if (added[idx]) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment);
			added[idx] = true;
		}
		ft.commit();
		currentTab = idx;
	}
}
