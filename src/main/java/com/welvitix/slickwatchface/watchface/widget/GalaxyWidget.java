/*
 * Draws an analog face with a sweeping second hand and a center image, using a GalaxyWatchface
 * model. rotateHands turns the hour and minute hands only when the parts of mTime they use differ
 * from mOldTime, but it sets the second hand on every call. setImageResources loads all five
 * bitmaps and passes !mActive, so the model can return ambient versions.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.GalaxyWatchface;

/**
 * The "Galaxy" Watchface Widget
 *
 */
public class GalaxyWidget extends Widget {
    @InjectView(R.id.image_background) ImageView imgBackground;
    @InjectView(R.id.image_center) ImageView imgCenter;
    @InjectView(R.id.image_second) ImageView imgSecond;
    @InjectView(R.id.image_minute) ImageView imgMinute;
    @InjectView(R.id.image_hour) ImageView imgHour;

    public GalaxyWidget(Context context) {
        super(context);
    }

    public GalaxyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaxyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_GALAXY;
    }

    @Override
    public boolean hasSeconds() {
        // The only widget in this set that returns true here.
        return true;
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
        if (mOldTime.minute != mTime.minute || mOldTime.hour != mTime.hour) {
            // 30 degrees per hour plus 0.5 per minute, truncated, so it advances with the minutes.
            int rotHr = (int) (6 * 5 * mTime.hour + 0.5f * mTime.minute);
            imgHour.setRotation(rotHr);
        }
        if (mOldTime.minute != mTime.minute) {
            // 6 degrees per minute; minute 20 gives 120.
            int rotMin = 6 * mTime.minute;
            imgMinute.setRotation(rotMin);
        }

        // The sub-second part of the system clock, from 0 to 999, added to mTime's whole seconds.
        long milliseconds = System.currentTimeMillis() % 1000;
        // 6 degrees per second, with a fraction: second 15 at 500 ms gives 6 * 15.5 = 93 degrees,
        // so the hand moves between ticks.
        float rotSec = 6 * (mTime.second + milliseconds * 1f / 1000f);
        imgSecond.setRotation(rotSec);
    }

    @Override
    protected void setImageResources() {
        // Throws ClassCastException unless the model is a GalaxyWatchface.
        GalaxyWatchface watchface = (GalaxyWatchface) mWatchface;

        imgBackground.setImageBitmap(watchface.getBackground(!mActive));
        imgSecond.setImageBitmap(watchface.getSecond(!mActive));
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));
        imgHour.setImageBitmap(watchface.getHour(!mActive));
        imgCenter.setImageBitmap(watchface.getCenter(!mActive));
    }
}
