/*
 * A FrameLayout base for face widgets that holds the theme model, the current and previous tick
 * times, the weather name, the time format and the ambient state. setAttributes, setThemeID and
 * onAmbientModeChanged each store their input and then call setImageResources, but only once
 * isReady holds. onTimeChanged calls rotateHands on ready ticks and then copies the time into
 * mOldTime. Subclasses supply the layout id, the has* flags and the two drawing hooks; the base
 * versions of the four getters throw.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitix.slickwatchface.watchface.WatchfaceBuilder;
import com.welvitix.slickwatchface.watchface.models.Watchface;

public class Widget extends FrameLayout implements IWatchfaceWidget {
    private static final String TAG = "Widget";

    private Context mContext;

    /**
     * setThemeID builds this from the subclass layout id; subclasses cast it to their own model
     * type.
     */
    protected Watchface mWatchface;
    private boolean mInflated;
    /**
     * This is false while in ambient mode; subclasses pass !mActive to the model to pick dimmed
     * images.
     */
    protected boolean mActive = true;
    protected Time mTime;
    protected Time mOldTime;
    protected String mWeatherName;
    protected int mTimeFormat;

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
     * Every constructor calls this, so overrides run before the subclass's own field initializers.
     * All three old fields start at -1, a value no real time has, so the first ready tick sees
     * every unit as changed and draws everything.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mOldTime = new Time();
        mOldTime.second = -1;
        mOldTime.minute = -1;
        mOldTime.hour = -1;
        mTime = new Time();
    }

    protected boolean isReady() {
        return mInflated && (mWatchface != null) && (mTime != null) && (mWeatherName != null);
    }

    /**
     * A resourceId of 0 hides the view without changing its image; a later non-zero id shows it
     * again.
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

    private void refreshResources() {
        Log.d(TAG, "refreshResources, isReady=" + String.valueOf(isReady()));
        if (isReady()) {
            setImageResources();
        }
    }

    @Override
    public void setAttributes(String weatherName, int timeFormat) {
        Log.d(TAG, "setAttributes, weatherName=" + weatherName + ", timeFormat=" + timeFormat);
        this.mWeatherName = weatherName;
        this.mTimeFormat = timeFormat;
        refreshResources();
    }

    @Override
    public void setThemeID(int themeID) {
        Log.d(TAG, "setThemeID=" + themeID);
        // getLayoutId must be overridden, or this throws IllegalStateException.
        mWatchface = WatchfaceBuilder.buildWatchface(mContext, getLayoutId(), themeID);
        refreshResources();
    }

    public int getLayoutId() {
        throw new IllegalStateException("Must override getLayoutId() in " + this.getClass().toString());
    }

    public boolean hasSeconds() {
        throw new IllegalStateException("Must override hasSeconds() in " + this.getClass().toString());
    }

    protected boolean hasSecondsWhenDimmed() {
        throw new IllegalStateException("Must override hasSecondsWhenDimmed() in " + this.getClass().toString());
    }

    protected boolean hasWeather() {
        throw new IllegalStateException("Must override hasWeather() in " + this.getClass().toString());
    }

    protected void rotateHands() {
    }

    protected void setImageResources() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the subclass's @InjectView fields; mInflated then lets isReady pass once the model
        // and weather name are set too.
        ButterKnife.inject(this, this.getRootView());
        mInflated = true;
    }

    public void onTimeChanged(Time time) {
        Log.d(TAG, "onTimeChanged, mInflated=" + mInflated);
        // Subclasses may reload images on a tick, so nothing turns before the theme and weather
        // are known; mOldTime stays unset until then, so the first tick after draws everything.
        if (isReady()) {
            // mTime now refers to the caller's Time object, while mOldTime.set copies its fields,
            // so the next tick compares against these values.
            mTime = time;
            Log.d(TAG, "rotateHands, mOldTime={" + mOldTime.hour+":"+mOldTime.minute+":"+mOldTime.second + "}, mTime={" + mTime.hour+":"+mTime.minute+":"+mTime.second +"}");
            rotateHands();
            mOldTime.set(mTime);
        }
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        Log.d(TAG, "onAmbientModeChanged, inAmbientMode=" + inAmbientMode);
        // Reloads the images in the dimmed or normal variant at once rather than waiting for the
        // next hour change.
        mActive = !inAmbientMode;
        refreshResources();
    }
}
