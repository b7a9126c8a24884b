/*
 * Draws one straight line segment and a same-width shadow copy shifted 4 px right and 4 px down,
 * inside a view that always measures 320 by 320. The setters change the paints or the endpoints,
 * and onDraw reads them on every frame. It paints the shadow first so the line sits on top.
 */
package com.welvitix.slickwatchface.wear.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A custom view that draws a single straight line with stroke and uniform color,
 * plus a shadow line drawn at a fixed offset.
 * It's based on Android Canvas, and it has a fixed width and height.
 */
public class ClockHandView extends View {

    private final static int PADDING_LEFT = 160;
    private final static int PADDING_RIGHT = 8;
    private final static int DEFAULT_WIDTH = 320;
    private final static int DEFAULT_HEIGHT = 320;

    private final static int SHADOW_OFFSET_X = 4;
    private final static int SHADOW_OFFSET_Y = 4;

    Paint paint = new Paint();
    Paint shadowPaint = new Paint();

    private PointF mStartPoint;
    private PointF mEndPoint;

    private float mStrokeWidth;

    public ClockHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClockHandView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The default segment runs along the top edge, from x = 320 / 2 = 160 to x = 320 - 8 =
        // 312, both at y = 0.
        mStartPoint = new PointF(DEFAULT_WIDTH / 2, 0);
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout parameters cannot resize the view.
        setMeasuredDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public void setColor(int color) {
        // Nothing is invalidated here, so the new color shows on the next redraw.
        paint.setColor(color);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        paint.setStrokeWidth(mStrokeWidth);
        shadowPaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }

    public void setLinePosition(PointF startPoint, PointF endPoint) {
        // The PointF objects are kept as passed, so changing their fields later moves the line on
        // the next draw.
        mStartPoint = startPoint;
        mEndPoint = endPoint;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The shadow goes first because drawing it afterwards would cover the line. With the
        // defaults it runs from (164,4) to (316,4).
        canvas.drawLine(mStartPoint.x + SHADOW_OFFSET_X, mStartPoint.y + SHADOW_OFFSET_Y, mEndPoint.x + SHADOW_OFFSET_X,
                mEndPoint.y + SHADOW_OFFSET_Y, shadowPaint);
        canvas.drawLine(mStartPoint.x, mStartPoint.y, mEndPoint.x, mEndPoint.y, paint);
    }

}
