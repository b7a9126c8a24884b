package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.wear.watchface.models.ShineWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.util.Calendar;

/**
 * Analog face with hour and minute hands but no second hand. Each hand has a shadow view kept at
 * the same angle, and there is a weather icon.
 */
public class ShineWidget extends Widget {


    /* Bind subviews */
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

    /* Current values */
    private int mOldMinute = -1;
    private int mOldHour = -1;
    
    /**
     * The simplest of constructors
     * 
     * @param context
     */
    public ShineWidget(Context context) {
        super(context);
    }

    /**
     * Just a typical attribute set constructor with default style.
     * 
     * @param context
     * @param attrs
     */
    public ShineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Just a simple constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ShineWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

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
    public Watchface buildWatchfaceModel(Context context, int themeID) {
        return new ShineWatchface(context, themeID);
    }

    @Override
    protected void rotateHands(int hour, int minute, int second) {
        
        /* Calculate rotations */
        int rotHr = (int)((30 * hour) + (0.5f * minute));
        
        /* Minute animation */
        if (mInvalidated || mOldMinute == -1) {
            
            /* Set minute hand directly, without animation */
            startMinuteAnimation(minute * 6, minute * 6, 0);
        } else {
            // Repeated ticks in the same minute do nothing. A change animates over 500 ms from the
            // previous minute's angle.
            if (mOldMinute != minute) {
                
                /* Animate minute hand from the previous minute */
                startMinuteAnimation(mOldMinute * 6, minute * 6, 500);
            }
        }
        
        /* Update old minute */
        mOldMinute = minute;
        
        /* Load hour images */
        if (mInvalidated || mOldHour == -1 || mOldHour != hour) {
            // The weather icon depends on the hour, and a new weather name is only picked up here:
            // on the first call, after invalidation, or on an hour change.
            setImageResources();
        }
        
        /* Update old hour */
        mOldHour = hour;

        /* Apply hour hand rotation */
        imgHour.setRotation(rotHr);
        
        /* Apply hour hand shadow rotation */
        imgHourShadow.setRotation(rotHr);
    }

    @Override
    protected void setImageResources() {
        
        /* Typed watchface */
        ShineWatchface watchface = (ShineWatchface)mWatchface;
        
        /* Get hour for images */
        int hour =  mTime.get(Calendar.HOUR_OF_DAY);
        
        /* Load: background */
        setImageResourceId(imgBackground, watchface.getBackground(!mActive));
                
        /* Load: weather */
        setImageResourceId(imgWeather, watchface.getWeatherIcon(mWeatherName, hour, !mActive));
        
        /* Load: hour hand */
        setImageResourceId(imgHour, watchface.getHourHand(!mActive));
        
        /* Load: minute hand */
        setImageResourceId(imgMinute, watchface.getMinuteHand(!mActive));
        
        /* Load: hour hand shadow */
        setImageResourceId(imgHourShadow, watchface.getHourHandShadow(!mActive));
        
        /* Load: minute hand shadow */
        setImageResourceId(imgMinuteShadow, watchface.getMinuteHandShadow(!mActive));
    }

    /**
     * Show the minute hand animation
     */
    private void startMinuteAnimation(int fromRot, int toRot, long duration) {

        /* To rotation mod */
        if (toRot < fromRot) {
            // Keeps the hand moving forward across the hour. From minute 59 (354°) to 0, the
            // target becomes 360°, not a turn backwards.
            toRot += 360;
        }
        
        /* Animate */
        RotateAnimation anim = new RotateAnimation(fromRot, toRot, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setFillAfter(true);
        imgMinute.startAnimation(anim);
        // The same animation instance drives the hand and its shadow so they stay aligned.
        // Fill-after holds the end angle, and a duration of 0 places both at once.
        imgMinuteShadow.startAnimation(anim);
    }
}
