/*
 * Draws a digital face: a text clock and a date over a background that a CyanWatchface model picks
 * by weather name, hour and the !mActive flag. rotateHands turns nothing here. When the minute
 * changes it rewrites both text views, and when the hour changes it reloads the background. Both
 * checks use the mTime and mOldTime state kept by Widget.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.CyanWatchface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "Cyan" Watchface Widget
 *
 */
public class CyanWidget extends Widget {
    @InjectView(R.id.image_background) ImageView backgroundImageView;
    @InjectView(R.id.text_hour) TextView textHour;
    @InjectView(R.id.text_date) TextView textDate;

    /**
     * Rebuilt on each minute change from the current mTimeFormat, so a format switch shows up at
     * the next minute.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Month abbreviation, two-digit day and four-digit year, in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    public CyanWidget(Context context) {
        super(context);
    }

    public CyanWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CyanWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_CYAN;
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
    protected void setImageResources() {
        CyanWatchface watchface = (CyanWatchface) mWatchface;
        backgroundImageView.setImageBitmap(watchface.getBackground(
                mWeatherName,
                mTime.hour,
                !mActive
        ));

    }

    @Override
    protected void rotateHands() {
        if (mOldTime.minute != mTime.minute) {
            // toMillis(false) turns the Time fields into epoch milliseconds for SimpleDateFormat.
            Date nowDate = new Date(mTime.toMillis(false));
            onMinuteChanged(nowDate);
        }
        if (mOldTime.hour != mTime.hour) {
            setImageResources();
        }
    }

    /**
     * Called when the minute changes.
     * @param date   Current time and date
     */
    private void onMinuteChanged(Date date) {
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H){
            timeFormat = new SimpleDateFormat("HH:mm");
        }else{
            // Any other value gives 12-hour digits with no AM/PM marker, so 15:07 shows as 03:07.
            timeFormat = new SimpleDateFormat("hh:mm");
        }

        textHour.setText(timeFormat.format(date));
        textDate.setText(dateFormat.format(date));
    }
}
