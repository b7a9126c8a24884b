/*
 * Draws the Ambient analog face from image views. rotateHands turns the hour image directly and
 * the minute image through a rotate animation, and it reloads every image from the
 * AmbientWatchface model on an hour change or a forced refresh. Images are dimmed whenever mActive
 * is false, and the -1 starting values make the first call count as a refresh.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.models.AmbientWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.util.Calendar;

/**
 * Analog clock view of the Ambient watchface.
 */
public class AmbientWidget extends Widget {

    @InjectView(R.id.image_weather)
    ImageView imgWeather;
    @InjectView(R.id.image_clock)
    ImageView imgClock;
    @InjectView(R.id.image_minute)
    ImageView imgMinute;
    @InjectView(R.id.image_hour)
    ImageView imgHour;
    @InjectView(R.id.image_background)
    ImageView imgBackground;
    private int mOldMinute = -1;
    private int mOldHour = -1;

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
    protected boolean hasSeconds() {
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
    protected Watchface buildWatchfaceModel(Context context, int themeID) {
        return new AmbientWatchface(context, themeID);
    }

    /**
     * Rotate the hands for the given time.
     */
    @Override
    protected void rotateHands(final int hour, final int minute, final int second) {
        // 30 degrees per hour plus half a degree per minute: 3:20 gives 90 + 10 = 100; an hour of
        // 15 gives 450, which draws the same as 90.
        final int rotHr = (int) (hour * 30 + 0.5f * minute);

        if (mInvalidated || mOldMinute == -1) { // The view forced a refresh. So we don't want to animate the rotation of the hands
            startMinuteAnimation(minute * 6, minute * 6, 0);
        } else {
            if (mOldMinute != minute) { // Animate the minute hand.
                startMinuteAnimation(mOldMinute * 6, minute * 6, 500);
            }
        }
        // Stored after the check so the next call animates from this minute's angle.
        mOldMinute = minute;

        // Background and weather icon take HOUR_OF_DAY, so images are reloaded only on the first
        // call, a forced refresh or an hour change, not on every tick.
        if (mInvalidated || mOldHour == -1) {
            setImageResources();
        } else if (mOldHour != hour) {
            setImageResources();
        }
        mOldHour = hour;

        // Hour rotation
        imgHour.setRotation(rotHr);
    }

    @Override
    protected void setImageResources() {
        // The cast needs mWatchface to be the AmbientWatchface made by buildWatchfaceModel;
        // !mActive is passed as the dimmed flag to every getter.
        AmbientWatchface watch = (AmbientWatchface) mWatchface;
        imgBackground.setImageBitmap(watch.getBackground(mTime.get(Calendar.HOUR_OF_DAY), !mActive));
        imgWeather.setImageBitmap(watch.getWeatherIcon(mWeatherName, mTime.get(Calendar.HOUR_OF_DAY), !mActive));
        imgClock.setImageBitmap(watch.getClock(!mActive));

        imgMinute.setImageBitmap(watch.getMinute(!mActive));

        imgHour.setImageBitmap(watch.getHour(!mActive));
    }

    private void startMinuteAnimation(int fromRotation, int toRotation, long duration) {
        // Keeps the hand moving forward across the hour: 354 (minute 59) to 0 becomes 354 to 360.
        // With equal angles and duration 0, the hand is simply placed.
        if (toRotation < fromRotation) {
            toRotation += 360;
        }
        RotateAnimation rotateMinuteAnimation = new RotateAnimation(fromRotation, toRotation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateMinuteAnimation.setInterpolator(new LinearInterpolator());
        rotateMinuteAnimation.setDuration(duration);
        // The minute hand is turned only by animation, so fillAfter holds the end angle once the
        // animation stops.
        rotateMinuteAnimation.setFillAfter(true);
        imgMinute.startAnimation(rotateMinuteAnimation);
    }

}
