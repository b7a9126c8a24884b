/*
 * Draws the digital face. rotateHands turns no hands; it rewrites the time and date text when the
 * minute changes and reloads the background from the DigitalWatchface model when the hour changes.
 * A forced refresh or the -1 starting values redo both, and the background is requested dimmed
 * whenever mActive is false.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.models.DigitalWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DigitalWidget extends Widget {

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

    public DigitalWidget(Context context) {
        super(context);

        // Abbreviated month and two-digit day, with no year, in the default locale.
        dateFormat = new SimpleDateFormat("MMM dd");
    }

    public DigitalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        dateFormat = new SimpleDateFormat("MMM dd");
    }

    public DigitalWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dateFormat = new SimpleDateFormat("MMM dd");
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
        return new DigitalWatchface(context, themeID);
    }

    @Override
    protected void setImageResources() {
        DigitalWatchface watch = (DigitalWatchface) mWatchface;
        backgroundImageView.setImageBitmap(watch.getBackground(!mActive));
    }

    @Override
    protected void rotateHands(final int hour, final int minute, final int second) {
        if (mInvalidated || mOldMinute == -1 || mOldMinute != minute) {
            onMinuteChanged(mTime.getTime());
        }

        // Saved after the check so only a real minute change rewrites the text.
        mOldMinute = minute;

        // The background is reloaded only on the first draw, a forced refresh or an hour change,
        // never on a plain minute tick.
        if (mInvalidated || mOldHour == -1) {
            setImageResources();
        } else if (mOldHour != hour) {
            setImageResources();
        }
        mOldHour = hour;
    }

    private void onMinuteChanged(Date time) {
        // 24-hour mode prints 21:05 as 21:05; otherwise it prints 09:05, with no AM or PM marker.
        if(mTimeFormat == WatchfaceManager.TIME_FORMAT_24H){ // 24Hours
            timeFormat = new SimpleDateFormat("HH:mm");
        }else{
            timeFormat = new SimpleDateFormat("hh:mm");
        }
        textHour.setText(timeFormat.format(time));
        textDate.setText(dateFormat.format(time));
    }

}
