/*
 * Pop-up with three linked wheels for province, city and district, filled from the province_data
 * string array. setUpData parses the array into a nested ordered map and wires the wheels so a new
 * province reloads cities and a new city reloads districts; it must run before show or
 * getSelected.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belrimex.kd.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** 省市区选择弹出框，数据来自 values/province.xml（每项：省|市|区,区） */
public class ProvincePopupWin {
	public PopupWindow pp;
	private Activity activity;
	private View mView;
	private PickerView v_province, v_city, v_district;
	/**
	 * Province to city to district list, kept in resource order by LinkedHashMap.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, List<String>>> data = new LinkedHashMap<String, LinkedHashMap<String, List<String>>>();

	public ProvincePopupWin(Activity activity) {
		this.activity = activity;
		mView = LayoutInflater.from(activity).inflate(R.layout.pw_province, null);
		v_province = (PickerView) mView.findViewById(R.id.pv_province);
		v_city = (PickerView) mView.findViewById(R.id.pv_city);
		v_district = (PickerView) mView.findViewById(R.id.pv_district);
		pp = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pp.setBackgroundDrawable(new ColorDrawable(-0x50000000));
	}

	public void setButton(View.OnClickListener listener) {
		mView.findViewById(R.id.btn_confirm).setOnClickListener(listener);
	}

	public void setUpData() {
		for (String item : activity.getResources().getStringArray(R.array.province_data)) {
			// Each item needs three parts split on "|"; e.g. "P|C|D1,D2" stores data[P][C] = [D1,
			// D2], and a repeated province and city replaces the earlier districts.
			String[] parts = item.split("\\|");
			if (!data.containsKey(parts[0])) {
				data.put(parts[0], new LinkedHashMap<String, List<String>>());
			}
			data.get(parts[0]).put(parts[1], Arrays.asList(parts[2].split(",")));
		}
		v_province.setData(new ArrayList<String>(data.keySet()));
		v_province.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				updateCities();
			}
		});
		v_city.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				updateDistricts();
			}
		});
		updateCities();
	}

	private void updateCities() {
		// Cities follow the selected province, then districts are refreshed for whichever city is
		// now selected.
		v_city.setData(new ArrayList<String>(data.get(v_province.getSelectedText()).keySet()));
		updateDistricts();
	}

	private void updateDistricts() {
		v_district.setData(data.get(v_province.getSelectedText()).get(v_city.getSelectedText()));
	}

	public void show() {
		pp.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public String getSelected() {
		// Joins the three names with no separator, e.g. P, C and D1 give "PCD1".
		return v_province.getSelectedText() + v_city.getSelectedText() + v_district.getSelectedText();
	}
}
