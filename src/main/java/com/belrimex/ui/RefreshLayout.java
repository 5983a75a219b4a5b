/*
 * Swipe-to-refresh layout with a helper that inflates a layout, using the list as parent for its
 * layout params, and adds it as a footer that cannot be selected.
 */
package com.belrimex.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

/** 下拉刷新布局，可给列表加底部视图 */
public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFooterView(Context context, ListView listView, int layoutId) {
		listView.addFooterView(LayoutInflater.from(context).inflate(layoutId, listView, false), null, false);
	}
}
