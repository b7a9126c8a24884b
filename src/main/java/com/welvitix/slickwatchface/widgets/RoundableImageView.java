package com.welvitix.slickwatchface.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvitix.slickwatchface.R;

/**
 * ImageView that, while isRounded is set, shows its image clipped to the largest circle centred in
 * the view (a round watch); otherwise it draws as a plain ImageView (a square watch).
 */
public class RoundableImageView extends ImageView {

    /**
     * Read at each draw; the XML attribute is_round gives the initial value.
     */
    public boolean isRounded;

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    public RoundableImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The mask is everything outside the circle; DST_OUT clears the image there.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundableImageView);
            isRounded = a.getBoolean(R.styleable.RoundableImageView_is_round, false);
            a.recycle();
        }
    }

    /**
     * Redraws the clipped image, e.g. after the image or isRounded changed.
     */
    public void invalidateBitmap() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!isRounded || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        mMaskPath.reset();
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
        mMaskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
