package com.welvitix.slickwatchface.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is cut out of its background: the background is drawn into an offscreen
 * bitmap and the glyphs are cleared from it, so whatever lies behind the view shows through the
 * text. When dimmed, the background is left out and the text is drawn plainly in its text color.
 */
public class SeeThroughTextView extends TextView {

    /**
     * Kept here instead of in the View, which would otherwise paint it under the cut-out.
     */
    private Drawable mSeeThroughBackground;
    private boolean mIsDimmed;
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    private final Xfermode mCutOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public SeeThroughTextView(Context context) {
        super(context);
    }

    public SeeThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeeThroughTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsDimmed(boolean isDimmed) {
        mIsDimmed = isDimmed;
        invalidate();
    }

    /**
     * setBackground and the background XML attribute also end here.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        mSeeThroughBackground = background;
        super.setBackgroundDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mIsDimmed || mSeeThroughBackground == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }

        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
        }
        mBitmap.eraseColor(Color.TRANSPARENT);

        mSeeThroughBackground.setBounds(0, 0, width, height);
        mSeeThroughBackground.draw(mBitmapCanvas);

        // The text is drawn with DST_OUT, which clears the background where the glyphs are.
        TextPaint paint = getPaint();
        Xfermode oldMode = paint.getXfermode();
        paint.setXfermode(mCutOutMode);
        super.onDraw(mBitmapCanvas);
        paint.setXfermode(oldMode);

        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
