/*
 * Draws a digital face: hour-and-minute text and a short date over a background from a
 * DigitalWatchface model. rotateHands moves no hands here; when the minute in mTime differs from
 * mOldTime, it reformats both text views. The background depends only on the !mActive flag, so an
 * hour change gives setImageResources nothing to redo.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.DigitalWatchface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "Digital" Watchface Widget
 *
 */
public class DigitalWidget extends Widget {
    @InjectView(R.id.image_background) ImageView backgroundImageView;
    @InjectView(R.id.text_hour) TextView textHour;
    @InjectView(R.id.text_date) TextView textDate;

    private SimpleDateFormat timeFormat;
    /**
     * Month abbreviation and two-digit day in the default locale, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

    public DigitalWidget(Context context) {
        super(context);
    }

    public DigitalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_DIGITAL_CENTER;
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
        DigitalWatchface watchface = (DigitalWatchface) mWatchface;
        // Throws ClassCastException unless the model is a DigitalWatchface.
        backgroundImageView.setImageBitmap(watchface.getBackground(!mActive));

    }

    @Override
    protected void rotateHands() {
        if (mOldTime.minute != mTime.minute) {
            // Converts the Time fields to epoch milliseconds for SimpleDateFormat.
            Date nowDate = new Date(mTime.toMillis(false));
            onMinuteChanged(nowDate);
        }
    }

    /**
     * Called when the minute changes.
     * @param date   Current time and date
     */
    private void onMinuteChanged(Date date) {
        // TIME_FORMAT_24H uses HH, from 00 to 23. Otherwise hh gives 01 to 12 with no AM/PM
        // marker, so 15:07 shows as 03:07.
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H){
            timeFormat = new SimpleDateFormat("HH:mm");
        }else{
            timeFormat = new SimpleDateFormat("hh:mm");
        }

        textHour.setText(timeFormat.format(date));
        textDate.setText(dateFormat.format(date));
    }
}
