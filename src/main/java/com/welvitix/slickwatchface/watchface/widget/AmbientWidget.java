/*
 * Draws an analog face with a weather icon, using bitmaps supplied by an AmbientWatchface model
 * and the state it inherits from Widget (mTime, mOldTime, mActive, mWeatherName, mWatchface).
 * rotateHands compares the current time with the previous one: an hour change reloads every bitmap
 * through setImageResources, and a minute or hour change turns the hour and minute hands. Each
 * bitmap request passes !mActive as the ambient flag, so the model chooses between its normal and
 * ambient assets.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.AmbientWatchface;

/**
 * The "Ambient" Watchface Widget
 *
 */
public class AmbientWidget extends Widget {
    @InjectView(R.id.image_background) ImageView imgBackground;
    @InjectView(R.id.image_weather) ImageView imgWeather;
    @InjectView(R.id.image_clock) ImageView imgClock;
    @InjectView(R.id.image_minute) ImageView imgMinute;
    @InjectView(R.id.image_hour) ImageView imgHour;

    public AmbientWidget(Context context) {
        super(context);
    }

    public AmbientWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmbientWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_AMBIENT;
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
        return true;
    }


    @Override
    protected void rotateHands() {
        // The background and icon are picked by hour, so all five bitmaps are reloaded once per
        // hour.
        if (mOldTime.hour != mTime.hour) {
            setImageResources();
        }
        // The hour hand advances with the minutes too.
        if (mOldTime.minute != mTime.minute || mOldTime.hour != mTime.hour) {
            // 14:30 gives 420 + 15 = 435, which draws the same as 75 degrees.
            int rotHr = (int) (6 * 5 * mTime.hour + 0.5f * mTime.minute);
            imgHour.setRotation(rotHr);

            // 6 degrees per minute: minute 45 gives 270.
            int rotMin = 6 * mTime.minute;
            imgMinute.setRotation(rotMin);
        }
    }

    @Override
    protected void setImageResources() {
        // Throws ClassCastException unless the model is an AmbientWatchface.
        AmbientWatchface watchface = (AmbientWatchface) mWatchface;

        imgBackground.setImageBitmap(watchface.getBackground(
                mTime.hour,
                !mActive
                ));
        imgWeather.setImageBitmap(watchface.getWeatherIcon(
                mWeatherName,
                mTime.hour,
                !mActive
                ));
        imgClock.setImageBitmap(watchface.getClock(!mActive));
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));
        imgHour.setImageBitmap(watchface.getHour(!mActive));
    }
}
