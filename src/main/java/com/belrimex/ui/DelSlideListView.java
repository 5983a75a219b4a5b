/*
 * List view that reveals a delete button in a row on a leftward fling and hides it on a rightward
 * one. Every touch goes to a gesture detector and then to the normal list handling. At most one
 * row's button is open at a time, tracked in mDeleteView.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrimex.kd.app.R;

/** 左滑列表项显示删除按钮（delete_action），右滑或点击收起 */
public class DelSlideListView extends ListView {
	private OnDeleteListioner mOnDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;
	private View mDeleteView;
	private GestureDetector mDetector;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mSingleTapUpListenner != null) {
					mSingleTapUpListenner.onSingleTapUp();
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ignores flings that are more vertical than horizontal, so scrolling the list is
				// not taken as a swipe.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				if (e2.getX() > e1.getX()) {
					hideDelete();
					return true;
				}
				// The row is taken from where the fling started, and the listener can refuse that
				// position through isCandelete.
				int position = pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == INVALID_POSITION || mOnDeleteListioner == null
						|| !mOnDeleteListioner.isCandelete(position)) {
					return false;
				}
				hideDelete();
				// Adapter position minus the first visible position gives the child index, e.g.
				// position 7 with 5 first visible is child 2; the row layout must contain
				// delete_action.
				mDeleteView = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.delete_action);
				mDeleteView.setVisibility(View.VISIBLE);
				return true;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		mSingleTapUpListenner = listener;
	}

	// 删除完成后收起删除按钮
	public void deleteItem() {
		if (mDeleteView != null) {
			mDeleteView.setVisibility(View.GONE);
			mDeleteView = null;
		}
	}

	/**
	 * onBack is reported only when a button was actually open; deleteItem alone hides it silently.
	 */
	private void hideDelete() {
		if (mDeleteView != null) {
			deleteItem();
			if (mOnDeleteListioner != null) {
				mOnDeleteListioner.onBack();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
