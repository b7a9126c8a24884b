/*
 * Draws an analog face from bitmaps, with a sweeping second hand. On each ready tick the base
 * class calls rotateHands: an hour change reloads every bitmap, a minute change turns the minute
 * hand, and the second hand turns on every tick. The hour is shown by swapping the hour bitmap,
 * chosen by hour and by 12/24-hour format, not by rotation.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.TronWatchface;

public class TronWidget extends Widget {

    @InjectView(R.id.image_background)
    ImageView imgBackground;
    @InjectView(R.id.image_hour)
    ImageView imgHour;
    @InjectView(R.id.image_minute)
    ImageView imgMinute;
    @InjectView(R.id.image_second)
    ImageView imgSecond;

    public TronWidget(Context context) {
        super(context);
    }
    public TronWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TronWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_TRON;
    }

    @Override
    public boolean hasSeconds() {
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
        if(mOldTime.hour != mTime.hour)
        {
            setImageResources();
        }
        if (mOldTime.minute != mTime.minute) {
            int rotMin = mTime.minute * 6;
            imgMinute.setRotation(rotMin);
        }
        // Adding the wall clock's millisecond part gives a smooth sweep: second 15 with 500 ms
        // gives (15 + 0.5) * 6 = 93 degrees.
        long milliseconds = System.currentTimeMillis() % 1000;
        float rotSec = (mTime.second + milliseconds * 1.0f / 1000) * 6;
        imgSecond.setRotation(rotSec);
    }

    @Override
    protected void setImageResources() {
        TronWatchface watchface = (TronWatchface)mWatchface;
        // The hour image depends on mTimeFormat; setAttributes calls this method through
        // refreshResources, so a format change shows at once.
        boolean enabled24H = mTimeFormat == WatchfaceManager.TIME_FORMAT_24H;
        imgBackground.setImageBitmap(watchface.getBackground(!mActive));
        imgSecond.setImageBitmap(watchface.getSecond(!mActive));
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));
        imgHour.setImageBitmap(watchface.getHour(mTime.hour, enabled24H, !mActive));
    }
}
