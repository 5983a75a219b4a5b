/*
 * Grid view that measures with an AT_MOST height as large as a MeasureSpec can encode, so it takes
 * the full height of all its rows and the outer ScrollView does the scrolling.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 嵌在ScrollView中、高度展开全部内容的GridView */
public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
