/*
 * Draws the Cyan digital face. rotateHands turns no hands; it rewrites the time and date text when
 * the minute changes and reloads the background when the hour changes, and a forced refresh or the
 * -1 starting values redo both. The background comes from the CyanWatchface model, given the
 * weather name and hour of day, dimmed whenever mActive is false.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.models.CyanWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Cyan digital view.
 */
public class CyanWidget extends Widget {

    @InjectView(R.id.image_background)
    ImageView backgroundImageView;
    @InjectView(R.id.text_hour)
    TextView textHour;
    @InjectView(R.id.text_date)
    TextView textDate;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private int mOldMinute = -1;
    private int mOldHour = -1;

    public CyanWidget(Context context) {
        super(context);

        // Abbreviated month, two-digit day and four-digit year, formatted in the default locale.
        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    }

    public CyanWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    }

    public CyanWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    }

    @Override
    protected boolean hasSeconds() {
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
    protected Watchface buildWatchfaceModel(Context context, int themeID) {
        return new CyanWatchface(context, themeID);
    }

    @Override
    protected void setImageResources() {
        CyanWatchface watch = (CyanWatchface) mWatchface;
        backgroundImageView.setImageBitmap(watch.getBackground(mWeatherName, mTime.get(Calendar.HOUR_OF_DAY), !mActive));
    }

    @Override
    protected void rotateHands(final int hour, final int minute, final int second) {
        if (mInvalidated || mOldMinute == -1 || mOldMinute != minute) {
            onMinuteChanged(mTime.getTime());
        }

        mOldMinute = minute;

        // The background takes the hour of day, so it is reloaded once per hour rather than on
        // every minute.
        if (mInvalidated || mOldHour == -1 || mOldHour != hour) {
            setImageResources();
        }
        mOldHour = hour;
    }

    private void onMinuteChanged(Date time) {
        // mTimeFormat is read on each minute change, so a new setting shows at the next minute:
        // 15:07 prints as 15:07 in 24-hour mode and as 03:07 otherwise, with no AM or PM marker.
        if(mTimeFormat == WatchfaceManager.TIME_FORMAT_24H){ // 24Hours
            timeFormat = new SimpleDateFormat("HH:mm");
        }else{
            timeFormat = new SimpleDateFormat("hh:mm");
        }
        textHour.setText(timeFormat.format(time));
        textDate.setText(dateFormat.format(time));
    }

}
