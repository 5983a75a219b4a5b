/*
 * Shows a sort chooser with two groups of checkboxes and returns the chosen sort type, 1 to 6, as
 * the activity result code. The incoming "sortType" extra preselects one of six sort-option boxes.
 * One shared click listener then sends each box to lCheck or sCheck, which keep one box checked
 * per group by remembering the last checked view id. Each of the three first-group boxes reveals
 * one of three option panels and hides the others. The submit button returns the last picked sort
 * type and closes the screen.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belrimex.base.BaseActivity;

public class SortPopupActivity extends BaseActivity {
	/**
	 * Sort type from 1 to 6, first taken from the intent and then overwritten by each tap in the
	 * second group; submit passes it to setResult.
	 */
	private int resultCode;
	/**
	 * View id of the last checked box in each group; -1 means none yet, which the > 0 tests in
	 * lCheck and sCheck skip.
	 */
	private int lOldId = -1;
	private int sOldId = -1;

	private LinearLayout ll_sort_distance, ll_sort_star, ll_sort_price;
	private CheckBox cb_sort_l1, cb_sort_l2, cb_sort_l3, cb_sort_s1,
			cb_sort_s2, cb_sort_s3, cb_sort_s4, cb_sort_s5, cb_sort_s6;
	private Button btn_sort_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwin_sort);
		setView();
		setListener();
	}

	private void setView() {
		cb_sort_l1 = (CheckBox) findViewById(R.id.cb_sort_l1);
		cb_sort_l2 = (CheckBox) findViewById(R.id.cb_sort_l2);
		cb_sort_l3 = (CheckBox) findViewById(R.id.cb_sort_l3);
		cb_sort_s1 = (CheckBox) findViewById(R.id.cb_sort_s1);
		cb_sort_s2 = (CheckBox) findViewById(R.id.cb_sort_s2);
		cb_sort_s3 = (CheckBox) findViewById(R.id.cb_sort_s3);
		cb_sort_s4 = (CheckBox) findViewById(R.id.cb_sort_s4);
		cb_sort_s5 = (CheckBox) findViewById(R.id.cb_sort_s5);
		cb_sort_s6 = (CheckBox) findViewById(R.id.cb_sort_s6);

		ll_sort_distance = (LinearLayout) findViewById(R.id.ll_sort_distance);
		ll_sort_star = (LinearLayout) findViewById(R.id.ll_sort_star);
		ll_sort_price = (LinearLayout) findViewById(R.id.ll_sort_price);

		btn_sort_submit = (Button) findViewById(R.id.btn_sort_submit);

		// The default of 2 applies when the caller sets no extra; the value must lie in 1..6
		// because setListener uses it to index the six-box array.
		resultCode = getIntent().getIntExtra("sortType", 2);
	}

	private void setListener() {
		final CheckBox[] boxl = { cb_sort_l1, cb_sort_l2, cb_sort_l3, };
		final CheckBox[] boxs = { cb_sort_s1, cb_sort_s2, cb_sort_s3,
				cb_sort_s4, cb_sort_s5, cb_sort_s6 };

		// sort types are 1-based
		boxs[this.resultCode - 1].setChecked(true);
		// Recording the preselected id lets the first sCheck call uncheck it: sortType 3 checks
		// cb_sort_s3, and a later tap on cb_sort_s5 clears it.
		sOldId = boxs[this.resultCode - 1].getId();

		for (int i = 0; i < boxl.length; i++) {
			boxl[i].setOnClickListener(onClickListener);
		}
		for (int i = 0; i < boxs.length; i++) {
			boxs[i].setOnClickListener(onClickListener);
		}

		btn_sort_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The sort type itself is the result code, so the caller reads the choice from the
				// result code rather than from a data intent.
				setResult(resultCode);
				finish();
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox temp = (CheckBox) v;

			switch (v.getId()) {
			case R.id.cb_sort_l1:
				lCheck(temp);
				if (temp.isChecked()) {
					ll_sort_distance.setVisibility(View.GONE);
					ll_sort_star.setVisibility(View.VISIBLE);
					ll_sort_price.setVisibility(View.GONE);
				} else {
					ll_sort_star.setVisibility(View.GONE);
				}
				break;
			case R.id.cb_sort_l2:
				lCheck(temp);
				if (temp.isChecked()) {
					ll_sort_distance.setVisibility(View.VISIBLE);
					ll_sort_star.setVisibility(View.GONE);
					ll_sort_price.setVisibility(View.GONE);
				} else {
					ll_sort_distance.setVisibility(View.GONE);
				}
				break;
			case R.id.cb_sort_l3:
				lCheck(temp);
				if (temp.isChecked()) {
					ll_sort_distance.setVisibility(View.GONE);
					ll_sort_star.setVisibility(View.GONE);
					ll_sort_price.setVisibility(View.VISIBLE);
				} else {
					ll_sort_price.setVisibility(View.GONE);
				}
				break;

			// Each box yields its position in boxs plus one, the same numbering that setListener
			// uses to preselect from the extra.
			case R.id.cb_sort_s1:
				sCheck(temp);
				resultCode = 1;
				break;
			case R.id.cb_sort_s2:
				sCheck(temp);
				resultCode = 2;
				break;
			case R.id.cb_sort_s3:
				sCheck(temp);
				resultCode = 3;
				break;
			case R.id.cb_sort_s4:
				sCheck(temp);
				resultCode = 4;
				break;
			case R.id.cb_sort_s5:
				sCheck(temp);
				resultCode = 5;
				break;
			case R.id.cb_sort_s6:
				sCheck(temp);
				resultCode = 6;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The checkbox has already toggled itself before onClick, so for a new box this forces it on
	 * and unchecks the previous one. For the current box nothing changes, so a second tap leaves
	 * it unchecked, the caller hides its panel, and lOldId still names it.
	 */
	private void lCheck(CheckBox temp) {
		if (temp.getId() != lOldId) {
			temp.setChecked(true);
			if (lOldId > 0) {
				CheckBox checkBox = (CheckBox) findViewById(lOldId);
				checkBox.setChecked(false);
			}
			lOldId = temp.getId();
		}
	}

	/**
	 * Forces the tapped box back on even when the tap unchecked it, so the second group keeps one
	 * selection. The previous box is unchecked only when a different one was tapped.
	 */
	private void sCheck(CheckBox temp) {
		temp.setChecked(true);
		if (temp.getId() != sOldId) {
			if (sOldId > 0) {
				CheckBox checkBox = (CheckBox) findViewById(sOldId);
				checkBox.setChecked(false);
			}
			sOldId = temp.getId();
		}
	}
}
