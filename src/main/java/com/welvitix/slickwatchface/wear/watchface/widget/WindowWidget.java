/*
 * Draws a window-style watchface whose weather icon circles the face like a second hand.
 * rotateHands is the per-tick entry point: it rebuilds the time-and-date label when the minute
 * changes, reloads the bitmaps when the hour changes or after invalidation, then moves the icon.
 * While mActive is set, a repeating one-minute animator started once drives the icon; otherwise
 * the animator is cancelled and the icon is placed at the given second on each call.
 */
package com.welvitix.slickwatchface.wear.watchface.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.controls.SeeThroughTextView;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;
import com.welvitix.slickwatchface.wear.watchface.models.WindowWatchface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WindowWidget extends Widget {
    @InjectView(R.id.image_background)
    ImageView backgroundImageView;

    @InjectView(R.id.circle_bottom)
    ImageView circleBottomImageView;

    @InjectView(R.id.hand_second)
    ImageView handSecondImageView;

    @InjectView(R.id.text_hour)
    SeeThroughTextView textHour;

    private static final int MINUTE_RADIUS_DP = 78;

    /**
     * Radius of the icon's orbit in pixels, set from the view width in onSizeChanged.
     */
    private float mMinuteRadius;
    /**
     * -1 means no minute or hour has been seen yet, which forces the first rotateHands call to
     * build the label and load the images.
     */
    private int mOldMinute = -1;
    private int mOldHour = -1;
    private ValueAnimator mSecondHandleAnimator;
    private AssetManager mAssetManager;
    private boolean mDidStartSecondAnimation = false;

    public WindowWidget(Context context) {
        super(context);
    }

    public WindowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        mAssetManager = context.getAssets();
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // Relies on mAssetManager having been set by init; the hour label uses a bundled condensed
        // font at 42sp in white.
        Typeface custom_font = Typeface.createFromAsset(mAssetManager,  "fonts/DIN Condensed Bold.ttf");
        textHour.setTypeface(custom_font);
        textHour.setTextColor(Color.WHITE);
        textHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Orbit radius is 71.8% of half the width; for a 320 px wide view that is 0.718 * 160 =
        // 114.88 px.
        mMinuteRadius = 0.718F * w / 2;
    }

    @Override
    protected boolean hasSeconds () {
        // Seconds are reported only while mActive is false, which matches rotateHands placing the
        // icon per second only in that state.
        return !mActive;
    }

    @Override
    protected boolean hasSecondsWhenDimmed () {
        return false;
    }

    @Override
    protected boolean hasWeather () {
        return true;
    }

    @Override
    protected Watchface buildWatchfaceModel (Context context, int themeID) {
        return new WindowWatchface(context, themeID);
    }

    @Override
    protected void rotateHands (int hour, int minute, int second) {
        // Label and images are refreshed before the icon moves; the label's text comes from mTime,
        // not from the hour and minute arguments.
        if (mInvalidated || mOldMinute == -1 || mOldMinute != minute) {
            onMinuteChanged(mTime.getTime());
        }
        mOldMinute = minute;

        if (mInvalidated || mOldHour == -1 || mOldHour != hour) {
            setImageResources();
        }
        mOldHour = hour;

        // Starting the animator from the current second keeps the icon aligned; later ticks leave
        // it alone so the animation is not restarted every second.
        if (mActive) {
            if (!mDidStartSecondAnimation) {
                mDidStartSecondAnimation = true;
                startSecondAnimation(second);
            }
        } else {
            if (mDidStartSecondAnimation) {
                cancelSecondAnimation();
                mDidStartSecondAnimation = false;
            }

            updateHandSecondPosition(second);
        }
    }

    @Override
    protected void setImageResources() {
        WindowWatchface watchface = (WindowWatchface)mWatchface;
        // The hour, together with mWeatherName, selects the weather icon variant; each getter is
        // also passed !mActive.
        int hour = mTime.get(Calendar.HOUR_OF_DAY);

        backgroundImageView.setImageBitmap(watchface.getBackground(mWeatherName, !mActive));
        circleBottomImageView.setImageBitmap(watchface.getCircleBottom(!mActive));
        handSecondImageView.setImageBitmap(watchface.getWeatherIcon(mWeatherName, hour, !mActive));

        // Update background resource
        textHour.setIsDimmed(!mActive);
        // The top-ring drawable is set only when active, so after going inactive the label keeps
        // whatever background it had last.
        if (mActive) {
            textHour.setBackgroundDrawable(new BitmapDrawable(getResources(), watchface.getCircleTop(!mActive)));
        }
    }

    private void onMinuteChanged (Date date) {
        SimpleDateFormat f;
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H) {
            // HH gives hours 00 to 23 and hh gives 01 to 12; the newline puts the date on a second
            // line under the time.
            f = new SimpleDateFormat("HH:mm\nMMM dd, yyyy");
        } else {
            f = new SimpleDateFormat("hh:mm\nMMM dd, yyyy");
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(f.format(date));
        int seperatorIndex = TextUtils.indexOf(builder, '\n');
        // Everything from the newline to the end is drawn at an absolute 25 px, making the date
        // line smaller than the time.
        if (seperatorIndex > 0) {
            builder.setSpan(new AbsoluteSizeSpan(25), seperatorIndex, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textHour.setText(builder);
        textHour.setLineSpacing(1, 0.85f);
    }

    private void startSecondAnimation(int startSec) {
        if (mSecondHandleAnimator != null) {
            mSecondHandleAnimator.cancel();
        }

        // The animator sweeps one full turn from the current angle over 60 s and repeats forever,
        // so the icon keeps circling without per-second calls.
        double startAngle = calcRadDegreeAtSecond(startSec);
        mSecondHandleAnimator = ValueAnimator.ofFloat((float)startAngle, (float)(startAngle + Math.PI * 2));
        mSecondHandleAnimator.setDuration(60000);
        mSecondHandleAnimator.setInterpolator(new LinearInterpolator());
        mSecondHandleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSecondHandleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate (ValueAnimator valueAnimator) {
                float value = (Float)valueAnimator.getAnimatedValue();
                updateHandSecondPosition(value);
            }
        });
        mSecondHandleAnimator.start();
    }

    private void cancelSecondAnimation() {
        mSecondHandleAnimator.cancel();
    }

    private float calcRadDegreeAtSecond(int sec) {
        // Converts seconds to radians with 0 at the top: second 0 gives -π/2 (cos 0, sin -1,
        // straight up), second 15 gives 0 (right), second 30 gives π/2 (down).
        return (float)((1f * sec / 60) * Math.PI * 2 - Math.PI * 0.5);
    }

    private void updateHandSecondPosition (int sec) {
        updateHandSecondPosition(calcRadDegreeAtSecond(sec));
    }

    private void updateHandSecondPosition (float radDegree) {
        // Polar to offset: at second 15 with radius 114.88 the icon shifts 114.88 px right and 0
        // px down from its layout position.
        handSecondImageView.setTranslationX((float)(mMinuteRadius * Math.cos(radDegree)));
        handSecondImageView.setTranslationY((float)(mMinuteRadius * Math.sin(radDegree)));
    }
}
