/*
 * Draws a circular progress ring: a light gray full circle as the track, then a red arc for the
 * current progress over it, redrawn each time setProgress is called.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度条（0-100） */
public class RoundProgressBar extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 4dp converted to pixels, e.g. 8px at density 2.
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2;
		// Insetting the oval by half the stroke width keeps the stroke from being clipped at the
		// view's edges.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.RED);
		// The arc starts at -90 degrees (12 o'clock) and sweeps clockwise, so progress 25 gives 90
		// degrees; progress is not clamped to 0-100 here.
		canvas.drawArc(mOval, -90, 360 * progress / 100f, false, mPaint);
	}
}
