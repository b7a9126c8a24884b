/*
 * Draws the Captain analog face with three image views. rotateHands turns the hour image directly
 * on every call, and it turns the minute image through a rotate animation only when the minute
 * changes or a refresh is forced. Images come from the CaptainWatchface model, dimmed whenever
 * mActive is false, and neither seconds nor weather are shown.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.models.CaptainWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

/**
 * Captain View
 */
public class CaptainWidget extends Widget {

    @InjectView(R.id.image_minute)
    ImageView imgMinute;
    @InjectView(R.id.image_hour)
    ImageView imgHour;
    @InjectView(R.id.image_background)
    ImageView imgBackground;
    /**
     * -1 means no minute has been drawn yet, which forces an unanimated placement.
     */
    private int mOldMinute = -1;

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
        return new CaptainWatchface(context, themeID);
    }

    /**
     * Rotate the hands for the given time.
     */
    @Override
    protected void rotateHands(final int hour, final int minute, final int second) {
        final int rotHr = (int) (hour * 30 + 0.5f * minute);
        // Six degrees per minute: minute 45 gives 270.
        final int rotMin = minute * 6;

        if (mInvalidated || mOldMinute == -1) { // The view forced a refresh. So we don't want to animate the rotation of the hands
            startMinuteAnimation(rotMin, rotMin, 0);
        } else {
            if (mOldMinute != minute) { // Animate the minute hand.
                startMinuteAnimation(mOldMinute * 6, rotMin, 500);
            }
        }
        // Remembered after the check so the next minute animates from here.
        mOldMinute = minute;

        // Hour rotation, on every call, so the hand advances with the minutes: 270 at 9:00, 285
        // at 9:30.
        imgHour.setRotation(rotHr);
    }

    @Override
    protected void setImageResources() {
        CaptainWatchface watch = (CaptainWatchface) mWatchface;
        // !mActive selects the dimmed variants; the cast needs the model built by
        // buildWatchfaceModel.
        imgBackground.setImageBitmap(watch.getBackground(!mActive));
        imgMinute.setImageBitmap(watch.getMinute(!mActive));
        imgHour.setImageBitmap(watch.getHour(!mActive));
    }

    private void startMinuteAnimation(int fromRotation, int toRotation, long duration) {
        // Wraps across the hour so the hand turns forward: 354 to 0 becomes 354 to 360, a 6-degree
        // turn over 500 ms.
        if (toRotation < fromRotation) {
            toRotation += 360;
        }
        RotateAnimation rotateMinuteAnimation = new RotateAnimation(fromRotation, toRotation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateMinuteAnimation.setInterpolator(new LinearInterpolator());
        rotateMinuteAnimation.setDuration(duration);
        // Holds the end angle after the animation stops, since the minute hand gets no other
        // rotation.
        rotateMinuteAnimation.setFillAfter(true);
        imgMinute.startAnimation(rotateMinuteAnimation);
    }
}
