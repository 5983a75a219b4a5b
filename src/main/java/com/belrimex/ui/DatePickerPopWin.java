/*
 * Pop-up with year, month and day wheels that reports the picked date as a yyyy-MM-dd string to an
 * OnTimeSetListener. Each label ends in a one-character suffix that num strips to get the number.
 * Changing the year or month rebuilds the day list for that month and tries to keep the chosen
 * day; setDayView moves all three wheels to today.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belrimex.kd.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** 年月日选择弹出框，确定时返回 yyyy-MM-dd */
public class DatePickerPopWin extends PopupWindow {
	PickerView v_year, v_month, v_day;
	Button btn_cancel, btn_confirm;
	View mDateView;
	OnTimeSetListener onTimeSetListener;
	ArrayList<String> yearList = new ArrayList<String>();
	ArrayList<String> monthList = new ArrayList<String>();
	ArrayList<String> dayList = new ArrayList<String>();

	public DatePickerPopWin(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mDateView = inflater.inflate(R.layout.pw_datepicker, null);

		v_year = (PickerView) mDateView.findViewById(R.id.pv_year);
		v_month = (PickerView) mDateView.findViewById(R.id.pv_month);
		v_day = (PickerView) mDateView.findViewById(R.id.pv_day);
		btn_cancel = (Button) mDateView.findViewById(R.id.btn_cancel);
		btn_confirm = (Button) mDateView.findViewById(R.id.btn_confirm);
		btn_cancel.setOnClickListener(onClickListener);
		btn_confirm.setOnClickListener(onClickListener);

		// Years run from twenty years ago to the current year, 21 entries in all.
		int year_now = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = year_now - 20; i <= year_now; i++) {
			yearList.add(i + "年");
		}
		for (int i = 1; i <= 12; i++) {
			monthList.add(i + "月");
		}
		v_year.setData(yearList);
		v_month.setData(monthList);
		// Reads the selected day before rebuilding, since updateDays replaces the day list, and
		// then reselects it.
		PickerView.onSelectListener dayUpdater = new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				String day = v_day.getSelectedText();
				updateDays();
				v_day.setSelected(day);
			}
		};
		v_year.setOnSelectListener(dayUpdater);
		v_month.setOnSelectListener(dayUpdater);
		updateDays();

		this.setContentView(mDateView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(-0x50000000);
		this.setBackgroundDrawable(dw);
	}

	// 按所选年月重建日期列表
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Fixing the day at 1 keeps the date valid for every month, so getActualMaximum measures
		// the chosen month; a day such as 31 would roll February over into March.
		calendar.set(num(v_year), num(v_month) - 1, 1);
		dayList.clear();
		for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			dayList.add(i + "日");
		}
		v_day.setData(dayList);
	}

	private static int num(PickerView v) {
		String s = v.getSelectedText();
		// Drops the one-character suffix, so "12月" gives 12.
		return Integer.parseInt(s.substring(0, s.length() - 1));
	}

	public void setDayView() {
		Calendar calendar = Calendar.getInstance();
		v_year.setSelected(calendar.get(Calendar.YEAR) + "年");
		v_month.setSelected((calendar.get(Calendar.MONTH) + 1) + "月");
		// Rebuilding the days between setting the month and the day ensures today's day number is
		// in the list.
		updateDays();
		v_day.setSelected(calendar.get(Calendar.DAY_OF_MONTH) + "日");
	}

	public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists when the
	 * constructor attaches it to both buttons.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_confirm:
				// Locale.US keeps ASCII digits, and %02d pads, so month 3 and day 5 become 03 and
				// 05.
				String date = String.format(Locale.US, "%d-%02d-%02d", num(v_year), num(v_month), num(v_day));
				if (onTimeSetListener != null) {
					onTimeSetListener.onTimeSet(date);
				}
				dismiss();
				break;
			}
		}
	};
}
