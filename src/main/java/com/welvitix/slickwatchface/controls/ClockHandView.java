/*
 * Draws one straight line as a clock hand, with a second copy offset beneath it as a drop shadow.
 * The view always reports a fixed 320 by 320 size, and callers place the hand with start and end
 * points in those coordinates. Position and width changes invalidate the view, but the color
 * setters do not.
 */
package com.welvitix.slickwatchface.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class ClockHandView extends View {

    /**
     * By default the hand lies along the top edge, from x = 160 (the middle of the 320-wide view)
     * to x = 320 - 8 = 312.
     */
    private static final int PADDING_LEFT = 160;
    private static final int PADDING_RIGHT = 8;
    /**
     * The shadow is drawn 4 px right and 4 px down from the hand.
     */
    private static final int SHADOW_OFFSET_X = 4;
    private static final int SHADOW_OFFSET_Y = 4;
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 320;
    Paint paint = new Paint();
    Paint shadowPaint = new Paint();

    private PointF mStartPoint;
    private PointF mEndPoint;
    private float mStrokeWidth;

    public ClockHandView(Context context) {
        super(context);
        init();
    }

    public ClockHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mStartPoint = new PointF(PADDING_LEFT, 0);
        mEndPoint = new PointF(DEFAULT_WIDTH - PADDING_RIGHT, 0);
        mStrokeWidth = 8;

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setAntiAlias(true);

        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setStrokeWidth(mStrokeWidth);
        shadowPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the parent always gets 320 by 320.
        setMeasuredDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }

    public void setStrokeWidth(float w) {
        mStrokeWidth = w;
        paint.setStrokeWidth(w);
        shadowPaint.setStrokeWidth(w);
        invalidate();
    }

    public void setLinePosition(PointF startPoint, PointF endPoint) {
        // Both points are kept by reference, so later changes to the passed PointF objects move
        // the hand on the next draw.
        mStartPoint = startPoint;
        mEndPoint = endPoint;

        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        // The shadow is drawn first so the main line paints over it.
        c.drawLine(mStartPoint.x + SHADOW_OFFSET_X, mStartPoint.y + SHADOW_OFFSET_Y, mEndPoint.x + SHADOW_OFFSET_X, mEndPoint.y + SHADOW_OFFSET_Y, shadowPaint);
        c.drawLine(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y, paint);
    }
}
