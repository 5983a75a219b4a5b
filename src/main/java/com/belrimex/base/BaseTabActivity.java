/*
 * Abstract TabActivity base that registers each instance with the application on creation and
 * holds the tab host, radio group and title-bar widget fields that subclasses fill in. Subclasses
 * put radio buttons into a lazily created map, which two lookup methods search by button text. On
 * destroy it unregisters the receiver that subclasses store in mListenerID.
 */
package com.belrimex.base;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.ui.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TabActivity基础类
 */
public abstract class BaseTabActivity extends TabActivity {

	protected TabHost tabHost;
	protected RadioGroup radioGroup;

	/**
	 * Stays null until getRadioButtons is first called, so both lookup methods return null before
	 * any button is added.
	 */
	HashMap<Integer, RadioButton> radioButtons;
	/* 是否是第二层activity */
	protected boolean isSubTab = false;
	RelativeLayout layout_topbar;
	protected BroadcastReceiver mListenerID;
	protected Button titlebar_back;
	protected Button titlebar_left, titlebar_right;
	protected TextView titlebar_name;
	protected LinearLayout titlebar;
	protected ImageButton webnav_left, webnav_right;
	protected LoadingDialog lDialog;
	String tmp = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application instance on every creation; nothing in this class removes
		// the entry again.
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Creates the map on first call, so callers can always add entries to the returned map.
	 */
	public HashMap<Integer, RadioButton> getRadioButtons() {
		if (radioButtons == null) {
			radioButtons = new HashMap<Integer, RadioButton>();
		}
		return radioButtons;
	}

	// 按按钮文字查找对应的单选按钮
	public RadioButton getMsgRadioButton() {
		// The map is iterated in no fixed order, so if two buttons share the text, either one may
		// be returned.
		if (radioButtons != null) {
			Iterator iter = getRadioButtons().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				RadioButton btn = (RadioButton) entry.getValue();
				// Compares the button text against a fixed string literal; the first button whose
				// text matches is returned.
				if (btn.getText().equals("\ufffd\u04b5\ufffd\ufffd\ufffd\u03e2")) {
					return btn;
				}
			}
		}
		return null;
	}

	// 按按钮文字查找对应的单选按钮
	public RadioButton getNoticeRadioButton() {
		if (radioButtons != null) {
			Iterator iter = getRadioButtons().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				RadioButton btn = (RadioButton) entry.getValue();
				// Same search as getMsgRadioButton, against a different fixed literal.
				if (btn.getText().equals("\ufffd\u04b5\ufffd\u0368\u05aa")) {
					return btn;
				}
			}
		}
		return null;
	}

	/**
	 * 标识onsaveinstance 方法是否被调用
	 */
	private boolean instanceStateSaved;

	/**
	 * The flag is set before any state is written, and the method returns without putting anything
	 * into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不调用父类实现，只记录已被调用
		instanceStateSaved = true;
	}

	/*
	 * 注销已注册的广播接收器
	 */
	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, so the exception is swallowed
		// and super.onDestroy always runs.
		if (mListenerID != null) {
			try {
				unregisterReceiver(mListenerID);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

}
