// Stand-in for the progressbutton library's ProgressButton: a round pin button that fills with progress.
package com.f2prateek.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A circle with a progress wedge growing clockwise from the top, and an inner dot showing the pinned
 * (checked) state. A click toggles the pin. Attributes are not read from XML: the defaults below
 * apply.
 */
public class ProgressButton extends CompoundButton {
    private static final int CIRCLE_COLOR = 0xFFD8D8D8;
    private static final int PROGRESS_COLOR = 0xFF33B5E5;
    private static final int PINNED_COLOR = 0xFFFFFFFF;
    private static final int UNPINNED_COLOR = 0xFF707070;
    /** Size when the layout does not fix one. */
    private static final int DEFAULT_SIZE_DP = 48;

    private int mMax = 100;
    private int mProgress = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setPinned(boolean pinned) {
        setChecked(pinned);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A click toggles through here too, so the pin dot follows.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left, top, left + size, top + size);

        mPaint.setColor(CIRCLE_COLOR);
        canvas.drawOval(mOval, mPaint);

        if (mMax > 0 && mProgress > 0) {
            mPaint.setColor(PROGRESS_COLOR);
            canvas.drawArc(mOval, -90f, 360f * Math.min(mProgress, mMax) / mMax, true, mPaint);
        }

        mPaint.setColor(isChecked() ? PINNED_COLOR : UNPINNED_COLOR);
        canvas.drawCircle(mOval.centerX(), mOval.centerY(), size / 4f, mPaint);
    }
}
