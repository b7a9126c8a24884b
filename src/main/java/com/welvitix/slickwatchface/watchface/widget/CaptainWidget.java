/*
 * Draws a plain analog face of background, hour hand and minute hand from a CaptainWatchface
 * model, with no weather and no seconds. rotateHands turns each hand only when the part of mTime
 * it depends on differs from mOldTime. setImageResources loads the three bitmaps and passes
 * !mActive, so the model can return its ambient versions.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.CaptainWatchface;

/**
 * The "Captain" Watchface Widget
 *
 */
public class CaptainWidget extends Widget {
    @InjectView(R.id.image_background) ImageView imgBackground;
    @InjectView(R.id.image_minute) ImageView imgMinute;
    @InjectView(R.id.image_hour) ImageView imgHour;

    public CaptainWidget(Context context) {
        super(context);
    }

    public CaptainWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptainWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_CAPTAIN;
    }

    @Override
    public boolean hasSeconds() {
        return false;
    }
    @Override
    protected boolean hasSecondsWhenDimmed() {
        return false;
    }
    @Override
    protected boolean hasWeather() {
        return false;
    }


    @Override
    protected void rotateHands() {
        // 6 degrees per minute; 15 minutes gives 90.
        if (mOldTime.minute != mTime.minute) {
            int rotMin = 6 * mTime.minute;
            imgMinute.setRotation(rotMin);
        }
        // An hour change alone, with the minute unchanged, still needs the hour hand moved.
        if (mOldTime.minute != mTime.minute || mOldTime.hour != mTime.hour) {
            // 30 degrees per hour plus half a degree per minute, truncated. For example, 9:40
            // gives 270 + 20 = 290, so it advances with the minutes.
            int rotHr = (int) (6 * 5 * mTime.hour + 0.5f * mTime.minute);
            imgHour.setRotation(rotHr);
        }
    }

    @Override
    protected void setImageResources() {
        // Throws ClassCastException unless the model is a CaptainWatchface.
        CaptainWatchface watchface = (CaptainWatchface) mWatchface;

        // None of these bitmaps depends on the hour, so rotateHands never needs to reload them.
        imgBackground.setImageBitmap(watchface.getBackground(!mActive));
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));
        imgHour.setImageBitmap(watchface.getHour(!mActive));
    }
}
