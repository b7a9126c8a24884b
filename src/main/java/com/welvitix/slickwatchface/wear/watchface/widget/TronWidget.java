package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.models.TronWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.util.Calendar;

/**
 * Analog face whose hour image depends on the hour and on 12- or 24-hour mode. While active, the
 * second hand sweeps as one endless 60-second animation.
 */
public class TronWidget extends Widget {

    /* Bind subviews */
    @InjectView(R.id.image_background)
    ImageView imgBackground;
    @InjectView(R.id.image_second)
    ImageView imgSecond;
    @InjectView(R.id.image_minute)
    ImageView imgMinute;
    @InjectView(R.id.image_hour)
    ImageView imgHour;

    /* Current values */
    private int mOldMinute = -1;
    private int mOldHour = -1;

    /* Second hand */
    private boolean mDidStartSecondAnimation = false;

    /**
     * The simplest of constructors
     *
     * @param context
     */
    public TronWidget(Context context) {
        super(context);
    }

    /**
     * Just a typical attribute set constructor with default style.
     *
     * @param context
     * @param attrs
     */
    public TronWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Just a simple constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TronWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean hasSeconds() {
        // Second ticks are requested only while not active. While active, the sweep animation
        // moves the second hand.
        return !mActive;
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
        return new TronWatchface(context, themeID);
    }

    @Override
    protected void rotateHands(int hour, int minute, int second) {

        /* Calculate rotations */
        int rotHr = (int) ((30 * hour) + (0.5f * minute));
        // Minute and second angles are 6° per unit, so minute 45 gives 270°.
        int rotMin = 6 * minute;
        int rotSec = 6 * second;

        /* Minute animation */
        if (mInvalidated || mOldMinute == -1) {

            /* Set minute hand directly, without animation */
            startMinuteAnimation(rotMin, rotMin, 0);
        } else {
            // Only a minute change animates, over 500 ms from the previous minute's angle. Ticks
            // within a minute leave it running.
            if (mOldMinute != minute) {

                /* Calculate minute rotation start */
                int rotMinStart = 6 * mOldMinute;

                /* Animate minute hand from the previous minute */
                startMinuteAnimation(rotMinStart, rotMin, 500);
            }
        }

        /* Update old minute */
        mOldMinute = minute;

        /* Load hour of day image */
        if (mInvalidated || mOldHour == -1 || mOldHour != hour) {
            // The hour image depends on the hour, so it reloads on the hour. A time-format change
            // alone shows only after invalidation.
            setImageResources();
        }

        /* Update old hour */
        mOldHour = hour;

        /* Apply seconds hand rotation */
        if (mActive) {

            /* Start hand animation if needed */
            if (!mDidStartSecondAnimation) {

                /* Suppress further animation init */
                mDidStartSecondAnimation = true;

                /* Kick off second hand animation, with manual init state */
                startSecondAnimation(second);
            }
        } else {

            /* Cancel existing animation */
            if (mDidStartSecondAnimation) {
                // Clearing the flag makes the next active tick restart the sweep from that tick's
                // second.
                cancelSecondAnimation();
                mDidStartSecondAnimation = false;
            }

            /* Set second hand rotation */
            imgSecond.setRotation(rotSec);
        }
    }

    /**
     * HOUR_OF_DAY is 0–23, and mTimeFormat 1 means 24-hour. Both choose the hour bitmap, and every
     * view takes the dimmed variant when not active.
     */
    @Override
    protected void setImageResources() {

        /* Typed watchface */
        TronWatchface watchface = (TronWatchface) mWatchface;

        /* Get hour for images */
        int hour = mTime.get(Calendar.HOUR_OF_DAY);

        /* Whether 24-hour format is enabled */
        boolean isTwentyFourHour = mTimeFormat == WatchfaceManager.TIME_FORMAT_24H;

        /* Load: background */
        imgBackground.setImageBitmap(watchface.getBackground(!mActive));

        /* Load: second */
        imgSecond.setImageBitmap(watchface.getSecond(!mActive));

        /* Load: minute */
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));

        /* Load: hour */
        imgHour.setImageBitmap(watchface.getHour(hour, isTwentyFourHour, !mActive));
    }

    /**
     * Show the minute hand animation
     */
    private void startMinuteAnimation(int fromRot, int toRot, long duration) {

        /* To rotation mod */
        if (toRot < fromRot) {
            // From minute 59 (354°) to 0, the target becomes 360°, so the hand steps forward 6°.
            toRot += 360;
        }

        /* Animate */
        RotateAnimation anim = new RotateAnimation(fromRot, toRot,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Fill-after holds the end angle, because the view's own rotation is untouched. A duration
        // of 0 places the hand at once.
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        imgMinute.startAnimation(anim);
    }

    /**
     * Show the second hand rotate animation
     */
    private void startSecondAnimation(int startSec) {

        /* Stop any animation in effect */
        cancelSecondAnimation();
        
        /* Reset rotation */
        imgSecond.setRotation(0f);
                
        /* Animate second hand */
        RotateAnimation anim = new RotateAnimation(startSec * 6,
                (startSec * 6) + 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotation was zeroed above because this transform adds to it. 360° over 60000 ms is 6°
        // per second, starting at startSec × 6.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(60000);
        anim.setFillAfter(true);
        imgSecond.startAnimation(anim);
    }

    /**
     * Cancel second hand rotate animation
     */
    private void cancelSecondAnimation() {
        // This drops the held transform, so the view shows its own rotation, which the caller sets
        // next.
        imgSecond.clearAnimation();
    }
}
