/*
 * Draws an analog face from drawable resource ids: a background, a weather icon, and hour and
 * minute hands, each with a shadow view turned to the same angle. The base class calls rotateHands
 * on each ready tick with mTime and the previous tick's mOldTime. It turns the hands when the
 * minute or hour changes and swaps the images through setImageResources when the hour changes.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.ShineWatchface;

public class ShineWidget extends Widget {

    private static final String TAG = "ShineWidget";

    @InjectView(R.id.image_background)
    ImageView imgBackground;
    @InjectView(R.id.image_weather)
    ImageView imgWeather;
    @InjectView(R.id.image_minute_shadow)
    ImageView imgMinuteShadow;
    @InjectView(R.id.image_hour_shadow)
    ImageView imgHourShadow;
    @InjectView(R.id.image_minute)
    ImageView imgMinute;
    @InjectView(R.id.image_hour)
    ImageView imgHour;

    public ShineWidget(Context context) {
        super(context);
    }
    public ShineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ShineWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_SHINE;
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
        if (mOldTime.minute != mTime.minute) {

            // The minute hand turns 6 degrees per minute, so minute 45 gives 270.
            int rotMin = mTime.minute * 6;
            imgMinute.setRotation(rotMin);
            imgMinuteShadow.setRotation(rotMin);
        }
        // The hour hand advances with the minutes
        if (mOldTime.minute != mTime.minute || mOldTime.hour != mTime.hour) {
            // The hour hand turns 30 degrees per hour (0-23) plus 0.5 per minute: 14:30 gives 420
            // + 15 = 435, which draws the same as 75 degrees.
            int rotHr = (int) (mTime.hour * 30 + 0.5f * mTime.minute);
            imgHourShadow.setRotation(rotHr);
            imgHour.setRotation(rotHr);
        }
        // This runs after the angles are set; the weather icon depends on mTime.hour, so it is
        // reloaded once per hour.
        if(mOldTime.hour != mTime.hour)
        {
            setImageResources();
        }
    }

    @Override
    protected void setImageResources() {
        ShineWatchface watchface = (ShineWatchface)mWatchface;
        // These models return resource ids; an id of 0 makes setImageResourceId hide that view
        // instead of setting an image.
        setImageResourceId(imgBackground, watchface.getBackground(!mActive));
        setImageResourceId(imgWeather, watchface.getWeatherIcon(mWeatherName, mTime.hour, !mActive));
        setImageResourceId(imgHour, watchface.getHourHand(!mActive));
        setImageResourceId(imgMinute, watchface.getMinuteHand(!mActive));
        setImageResourceId(imgHourShadow, watchface.getHourHandShadow(!mActive));
        setImageResourceId(imgMinuteShadow, watchface.getMinuteHandShadow(!mActive));
    }
}
