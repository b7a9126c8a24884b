package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.models.GalaxyWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

/**
 * Analog face whose minute hand animates on each minute change. While active, the second hand
 * sweeps as one endless 60-second animation rather than being set every tick.
 */
public class GalaxyWidget extends Widget {

    /* Bind subviews */
    @InjectView(R.id.image_background)
    ImageView imgBackground;
    @InjectView(R.id.image_center)
    ImageView imgCenter;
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
    public GalaxyWidget(Context context) {
        super(context);
    }

    /**
     * Just a typical attribute set constructor with default style.
     * 
     * @param context
     * @param attrs
     */
    public GalaxyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Just a simple constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GalaxyWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean hasSeconds() {
        // Second ticks are requested only while not active. While active, the sweep animation
        // moves the second hand instead.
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
        return new GalaxyWatchface(context, themeID);
    }

    /**
     * The hour hand turns 30° per hour plus 0.5° per minute, so 3:30 gives 105°. An hour of 15
     * gives 465°, which sits at the same spot as 105°.
     */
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
            // Ticks within the same minute leave the running minute animation alone. Only a change
            // animates, over 500 ms from the previous minute's angle.
            if (mOldMinute != minute) {
                                
                /* Calculate minute rotation start */
                int rotMinStart = 6 * mOldMinute;

                /* Animate minute hand from the previous minute */
                startMinuteAnimation(rotMinStart, rotMin, 500);
            }
        }

        /* Update old minute */
        mOldMinute = minute;

        /* Reload images */
        if (mInvalidated || mOldHour == -1 || mOldHour != hour) {
            // Bitmaps depend on the dimmed state, so they are reloaded on the first call, after
            // invalidation, and on each hour change.
            setImageResources();
        }

        /* Update old hour */
        mOldHour = hour;
                
        /* Apply hour hand rotation */
        imgHour.setRotation(rotHr);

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
                // second, rather than from a stale phase.
                cancelSecondAnimation();
                mDidStartSecondAnimation = false;
            }
            
            /* Set second hand rotation */
            imgSecond.setRotation(rotSec);
        }
    }

    /**
     * Every view gets the dimmed variant when not active, so this must run again after the active
     * state changes.
     */
    @Override
    protected void setImageResources() {

        /* Typed watchface */
        GalaxyWatchface watchface = (GalaxyWatchface)mWatchface;

        /* Load: background */
        imgBackground.setImageBitmap(watchface.getBackground(!mActive));
        
        /* Load: second */
        imgSecond.setImageBitmap(watchface.getSecond(!mActive));
        
        /* Load: minute */
        imgMinute.setImageBitmap(watchface.getMinute(!mActive));
        
        /* Load: hour */
        imgHour.setImageBitmap(watchface.getHour(!mActive));

        /* Load: center */
        imgCenter.setImageBitmap(watchface.getCenter(!mActive));
    }

    /**
     * Show the minute hand animation
     */
    private void startMinuteAnimation(int fromRot, int toRot, long duration) {

        /* To rotation mod */
        if (toRot < fromRot) {
            // Keeps the hand moving forward across the hour. From minute 59 (354°) to 0, the
            // target becomes 360°, a 6° step rather than a 354° turn backwards.
            toRot += 360;
        }

        /* Animate */
        RotateAnimation anim = new RotateAnimation(fromRot, toRot,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Fill-after holds the end angle, because the animation does not change the view's own
        // rotation. A duration of 0 places the hand at once.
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
        // The view rotation was zeroed above because the animation transform is applied on top of
        // it. A leftover dimmed-mode angle would offset the sweep. 360° over 60000 ms is 6° per
        // second, starting at startSec × 6, so 15 s starts at 90°.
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
        // This drops the fill-after transform, so the view falls back to its own rotation, which
        // the caller sets next.
        imgSecond.clearAnimation();
    }
}
