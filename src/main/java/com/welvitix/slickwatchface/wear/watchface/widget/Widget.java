package com.welvitix.slickwatchface.wear.watchface.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.util.Calendar;

/**
 * Base of the phone's watch face previews. The widget keeps its own clock: while attached it ticks
 * every second when hasSeconds() is true, otherwise every minute, and hands the current time to
 * rotateHands. A theme, attribute or active-state change reloads the images and calls rotateHands
 * once with mInvalidated set, so hands are placed without animation.
 */
public abstract class Widget extends FrameLayout implements IWatchfaceWidget {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;

    protected Watchface mWatchface;
    protected boolean mActive = true;
    /**
     * True only during the rotateHands call that follows a theme, attribute or active-state change.
     */
    protected boolean mInvalidated;
    protected Calendar mTime;
    protected String mWeatherName;
    /**
     * 1 selects the 24-hour clock, anything else the 12-hour clock.
     */
    protected int mTimeFormat;

    private boolean mInflated;
    private boolean mLaidOut;
    private boolean mAttached;
    private Handler mTickHandler;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            onTimeChanged(now());
            scheduleTick();
        }
    };

    public Widget(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Runs from the constructor, before any subclass field initializers.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        mTime = Calendar.getInstance();
        mTickHandler = new Handler(Looper.getMainLooper());
    }

    /* Hooks of each face */

    protected abstract boolean hasSeconds();

    protected abstract boolean hasSecondsWhenDimmed();

    protected abstract boolean hasWeather();

    protected abstract Watchface buildWatchfaceModel(Context context, int themeID);

    /**
     * hour is the hour of day, 0-23.
     */
    protected abstract void rotateHands(int hour, int minute, int second);

    protected abstract void setImageResources();

    /**
     * Views are bound and laid out, a theme is set and a weather name is known. A hand animation
     * started before layout would turn about the view's corner, so nothing moves before it.
     */
    protected boolean isReady() {
        return mInflated && mLaidOut && mWatchface != null && mWeatherName != null;
    }

    /**
     * Id 0 hides the view but keeps its space. Only INVISIBLE is turned back to VISIBLE; a GONE
     * view stays GONE.
     */
    protected void setImageResourceId(ImageView imageView, int resourceId) {
        if (resourceId == 0) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }
        if (imageView.getVisibility() == View.INVISIBLE) {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setImageResource(resourceId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        mInflated = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mLaidOut) {
            mLaidOut = true;
            refresh();
        }
    }

    /* IWatchfaceWidget */

    @Override
    public void setThemeID(int themeID) {
        mWatchface = buildWatchfaceModel(getContext(), themeID);
        refresh();
    }

    @Override
    public void setAttributes(String weatherName, int timeFormat) {
        mWeatherName = weatherName;
        mTimeFormat = timeFormat;
        refresh();
    }

    /* IWatchface */

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        mTickHandler.removeCallbacks(mTicker);
        mTicker.run();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        mTickHandler.removeCallbacks(mTicker);
    }

    @Override
    public void onActiveStateChanged(boolean isActive) {
        mActive = isActive;
        refresh();
        // hasSeconds may depend on the active state.
        if (mAttached) {
            scheduleTick();
        }
    }

    @Override
    public void onTimeChanged(Calendar calendar) {
        mTime = calendar;
        if (isReady()) {
            rotateHands(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), mTime.get(Calendar.SECOND));
        }
    }

    @Override
    public boolean handleSecondsInDimMode() {
        return hasSecondsWhenDimmed();
    }

    /**
     * Reloads the images and places the hands at the current time.
     */
    private void refresh() {
        if (!isReady()) {
            return;
        }
        mTime = now();
        setImageResources();
        mInvalidated = true;
        onTimeChanged(mTime);
        mInvalidated = false;
    }

    /**
     * The device's wall clock, read through the platform as the watch face reads it (Time.setToNow).
     */
    private static Calendar now() {
        Time time = new Time();
        time.setToNow();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toMillis(false));
        return calendar;
    }

    /**
     * Schedules the next tick on the next whole second or minute of the same clock the ticks read.
     */
    private void scheduleTick() {
        mTickHandler.removeCallbacks(mTicker);
        if (!mAttached) {
            return;
        }
        long interval = hasSeconds() ? SECOND_MILLIS : MINUTE_MILLIS;
        long delay = interval - (now().getTimeInMillis() % interval);
        mTickHandler.postDelayed(mTicker, delay);
    }
}
