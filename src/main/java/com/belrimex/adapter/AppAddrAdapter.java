/*
 * Drop-down adapter for address suggestions whose filter keeps every entry, so the widget shows
 * whatever list it was given, whatever text has been typed.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/** 地址联想下拉：列表已是服务器的结果，过滤时全部保留 */
public class AppAddrAdapter extends ArrayAdapter<String> {
	private ArrayList<String> list;

	public AppAddrAdapter(Context context, ArrayList<String> list, int offsetX) {
		super(context, android.R.layout.simple_dropdown_item_1line, list);
		this.list = list;
	}

	@Override
	public Filter getFilter() {
		// performFiltering ignores the constraint and reports the whole list with its size;
		// publishResults only asks the view to redraw.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}
		};
	}
}
