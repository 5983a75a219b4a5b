/*
 * Draws an ImageView with rounded corners and, optionally, a triangular arrow in a 20-pixel strip
 * on the left or right edge. draw renders the normal image into an offscreen bitmap and fills the
 * areas outside the shape with a DST_OUT paint, which erases those pixels to transparent. It then
 * copies the result to the real canvas. viewWidth and viewHeight are captured at the start of draw
 * and read by every shape helper, so the helpers only give correct shapes when called from draw.
 */
package com.belrimex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrimex.kd.app.R;

/**
 * 圆角图片控件
 */
public class RoundAngleImageView extends ImageView {
	/** 箭头在左边。默认值 */
	final public static int LEFT=0;
	/** 箭头在右边 */
	final public static int RIGHT=1;
	/** 无箭头 */
	final public static int NOARROW=2;
	/** 圆角宽度 */
	private int roundWidth = 5;
	/** 圆角高度 */
	private int roundHeight = 5;
	/** 箭头方向。默认箭头在左边*/
	private int arrowSide;
	/** 箭头尖端距控件顶部的距离*/
	private static final int arrowDistance=60;
	/** 描边颜色*/
	private int strokeColor;
	/** 描边宽度。默认为 1*/ 
	private int strokeWidth=1;
	
	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	
	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (null != attrs) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);

			// With XML attributes present, a missing roundWidth or roundHeight keeps the raw
			// default of 5 pixels. Only the code-created branch below scales by density; e.g.
			// density 2 turns 5 into 10 pixels.
			roundWidth = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = ta.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			// Any value other than LEFT, RIGHT or NOARROW makes draw skip all erasing and show the
			// plain image.
			arrowSide = ta.getInteger(R.styleable.RoundAngleImageView_arrowSide, arrowSide);
			strokeColor = ta.getColor(R.styleable.RoundAngleImageView_strokeColor,strokeColor);
			strokeWidth = ta.getInteger(R.styleable.RoundAngleImageView_strokeWidth, strokeWidth);
			ta.recycle();
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			roundWidth = (int) (roundWidth * density);
			roundHeight = (int) (roundHeight * density);
		}
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// The white colour never shows: with DST_OUT only the shape's coverage matters, and
		// covered destination pixels are cleared.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void draw(Canvas canvas) {
		//取得完整的图片
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		viewHeight = getHeight();
		viewWidth = getWidth();
		// The view has to be laid out first, since the bitmap takes getWidth and getHeight. The
		// full view is drawn into c2 before any erasing, so the paths cut into the finished image.
		Canvas c2 = new Canvas(bitmap);
		super.draw(c2);
		// Each case erases all four corners; an arrow case replaces the two corners on its side
		// with one shape that also cuts the arrow.
		switch(arrowSide){
		case LEFT:{
			drawLeft(c2);
			drawRightUp(c2);
			drawRightDown(c2);
			break;
		}
		case RIGHT:{
			drawLeftUp(c2);
			drawLeftDown(c2);
			drawRight(c2);
			break;
		}
		case NOARROW:{
			drawLeftUp(c2);
			drawLeftDown(c2);
			drawRightUp(c2);
			drawRightDown(c2);
			//设置描边。描边颜色不为零才开启
			if (strokeColor != 0) {
				// The border is drawn only without an arrow and only for a non-zero strokeColor,
				// so the default 0 leaves it off.
				Paint p = new Paint();
				p.setColor(strokeColor);
				p.setAntiAlias(false);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(strokeWidth);
				noArrowStroke(c2,p,strokeWidth);
			}
			break;
		}
		}
		// A null paint keeps the erased pixels transparent over whatever lies behind the view. A
		// new bitmap is made on every draw, so this one is recycled here.
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
	}
	/** 向右箭头 */
	private void drawRight(Canvas c2){
		Path p=new Path();
		final int dis=arrowDistance;
		// Erases the rightmost 20 pixels and rounds the body's corners at x = viewWidth - 20. It
		// leaves a triangle whose base runs from y 45 to 75 and whose tip reaches the edge between
		// y 56 and 64 (arrowDistance ± 4).
		p.moveTo(viewWidth,arrowDistance-4);
		p.lineTo(viewWidth,0);
		p.lineTo(viewWidth-20-roundWidth,0);
		p.arcTo(new RectF(viewWidth-roundWidth*2-20,0,viewWidth-20,roundHeight*2),-90,90);
		
		p.lineTo(viewWidth-20,dis-15);
		p.lineTo(viewWidth,dis-4);
		p.lineTo(viewWidth,dis+4);
		p.lineTo(viewWidth,viewHeight);
		p.lineTo(viewWidth-20-roundWidth,viewHeight);
		p.arcTo(new RectF(viewWidth-roundWidth*2-20,viewHeight-roundHeight*2,viewWidth-20,viewHeight),90,-90);
		p.lineTo(viewWidth-20,dis+15);
		p.lineTo(viewWidth,dis);
		p.close();
		c2.drawPath(p, paint);
	}
	/** 向左箭头 */
	private void drawLeft(Canvas c2){
		Path p=new Path();
		final int dis=arrowDistance;
		// Two subpaths, one above and one below the arrow, erase the left 20-pixel strip and round
		// the body's corners at x = 20. The gap between them keeps the left-pointing triangle.
		p.moveTo(0,0);
		p.lineTo(roundWidth+20,0);
		p.arcTo(new RectF(20,0,roundWidth*2+20,roundHeight*2),-90,-90);
		
		p.lineTo(20,dis-15);
		p.lineTo(0,dis-4);
		p.lineTo(0,0);
		
		p.moveTo(0,dis+4);
		p.lineTo(0,viewHeight);
		p.arcTo(new RectF(20,viewHeight-roundHeight*2,roundWidth*2+20,viewHeight),90,90);
		p.lineTo(20,dis+15);
		p.lineTo(0,dis);
		p.close();
		c2.drawPath(p, paint);
	}
	private void drawLeftUp(Canvas c2){
		Path p=new Path();
		// Each corner helper closes a region made of the corner point, the two edge points one
		// radius away, and the quarter arc between them. Only the pixels outside the arc are
		// erased.
		p.moveTo(0,roundHeight);
		p.lineTo(0,0);
		p.lineTo(roundWidth,0);
		p.arcTo(new RectF(0,0,roundWidth*2,roundHeight*2),-90,-90);
		p.close();
		c2.drawPath(p, paint);
	}
	
	private void drawLeftDown(Canvas c2){
		Path p=new Path();
		p.moveTo(0,viewHeight-roundHeight);
		p.lineTo(0,viewHeight);
		p.lineTo(roundWidth,viewHeight);
		p.arcTo(new RectF(0,viewHeight-roundHeight*2,roundWidth*2+0,viewHeight),90,90);
		p.close();
		c2.drawPath(p, paint);
	}
	
	private void drawRightDown(Canvas c2){
		Path p=new Path();
		p.moveTo(viewWidth-roundWidth,viewHeight);
		p.lineTo(viewWidth,viewHeight);
		p.lineTo(viewWidth,viewHeight-roundHeight);
		p.arcTo(new RectF(viewWidth-roundWidth*2,viewHeight-roundHeight*2,viewWidth,viewHeight),0,90);
		p.close();
		c2.drawPath(p, paint);
	}
	
	private void drawRightUp(Canvas c2){
		Path p=new Path();
		p.moveTo(viewWidth,roundHeight);
		p.lineTo(viewWidth,0);
		p.lineTo(viewWidth-roundWidth,0);
		p.arcTo(new RectF(viewWidth-roundWidth*2,0,viewWidth,roundHeight*2+0),-90,90);
		p.close();
		c2.drawPath(p, paint);
	}
	public void setArrowSide(int arrowSide) {
		this.arrowSide = arrowSide;
	}

	private void noArrowStroke(Canvas c2,Paint p,int strokeWidth){
		// Insetting by half the stroke keeps the whole stroke inside the bitmap. For example,
		// width 3 gives i = 1 by integer division.
		int i=strokeWidth/2;
		//左上角弧线
		c2.drawArc(new RectF(i,i,roundWidth*2+i,roundHeight*2+i), -180, 90, false, p);
		//顶线 
		c2.drawLine(roundWidth, i, viewWidth-roundWidth,i, p);
		//右上角弧线
		c2.drawArc(new RectF(viewWidth-roundWidth*2-i,i,viewWidth-i,roundHeight*2+i), -90,90, false, p);
		//右边竖线
		c2.drawLine(viewWidth-i, roundHeight, viewWidth-i, viewHeight-roundHeight, p);
		//右下角弧线
		c2.drawArc(new RectF(viewWidth-roundWidth*2-i,viewHeight-roundHeight*2-i,viewWidth-i,viewHeight-i), 0, 90, false, p);
		//底边横线
		c2.drawLine(roundWidth,viewHeight-i,viewWidth-roundWidth, viewHeight-i, p);
		//左下角弧线
		c2.drawArc(new RectF(0+i,viewHeight-roundHeight*2-i,roundWidth*2+i,viewHeight-i), 90,90, false, p);
		// 左边竖线
		c2.drawLine(i, viewHeight-roundHeight, i, roundHeight, p);
	}
}
