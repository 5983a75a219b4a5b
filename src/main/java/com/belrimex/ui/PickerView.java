/*
 * Draws a vertical wheel of strings, with the selected one centred in larger black text and up to
 * two grey neighbours above and below it. Dragging adds to a pixel offset. Once the offset passes
 * half a row, the selection steps by one row and the offset shifts back by a row, so the text
 * stays under the finger. Lifting the finger resets the offset and reports the selected string to
 * the listener, if one is set and the list is not empty.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 滚动选择器：上下拖动切换选中项，松手时回调 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private float mMoveLen;
	private float mLastY;
	private float mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// At density 3 a row is 120px, so the view asks for 600px of height.
		mItemHeight = 40 * density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(String text) {
		int index = mDataList.indexOf(text);
		if (index >= 0) {
			mCurrentSelected = index;
			invalidate();
		}
	}

	public String getSelectedText() {
		return mDataList.isEmpty() ? "" : mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mItemHeight * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float x = getWidth() / 2f;
		float y = getHeight() / 2f + mMoveLen;
		for (int i = -2; i <= 2; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			mPaint.setTextSize((i == 0 ? 20 : 15) * density);
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres each line of text on its row's y
			// instead of sitting it on that line.
			canvas.drawText(mDataList.get(index), x, y + i * mItemHeight - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// With 120px rows, a move to -70px passes -60, so the next item is selected and the
			// offset becomes 50. At most one row changes per move event, and never past either
			// end.
			if (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			} else if (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
