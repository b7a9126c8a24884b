/*
 * Draws a face whose hour and date text sit on a circle image, with a small image that circles the
 * center once a minute in place of a second hand. On each ready tick, rotateHands rewrites the
 * text on a minute change, reloads the bitmaps on an hour change, and moves the circling image to
 * its spot for the current second and millisecond. The circle's radius comes from the view width,
 * and the bitmaps depend on the weather name, the hour and the dimmed state.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.controls.SeeThroughTextView;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.WindowWatchface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WindowWidget extends Widget {

    private static final int DEFAULT_WIDTH = 320;
    private static final int MINUTE_RADIUS_DP = 78;

    @InjectView(R.id.image_background)
    ImageView backgroundImageView;
    @InjectView(R.id.circle_bottom)
    ImageView circleBottomImageView;
    @InjectView(R.id.text_hour)
    SeeThroughTextView textHour;
    @InjectView(R.id.hand_second)
    ImageView handSecondImageView;

    private AssetManager mAssetManager;
    private float mMinuteRadius;

    public WindowWidget(Context context) {
        super(context);
    }
    public WindowWidget(Context context, AttributeSet attrs) { super(context, attrs); }
    public WindowWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        mAssetManager = context.getAssets();

        // This is the radius used until onSizeChanged runs: 0.718 * DEFAULT_WIDTH / 2 = 0.718 *
        // 320 / 2 = 114.88, the same formula at a 320 px width.
        mMinuteRadius = 114.88f;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface custom_font = Typeface.createFromAsset(mAssetManager, "fonts/DIN Condensed Bold.ttf");
        textHour.setTypeface(custom_font);
        textHour.setTextColor(Color.WHITE);
        textHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 71.8% of half the width, so w = 400 gives 143.6 px.
        mMinuteRadius = 0.718f * w / 2f;
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_WINDOW;
    }

    @Override
    public boolean hasSeconds() {
        return true;
    }

    @Override
    protected boolean hasSecondsWhenDimmed() {
        return false;
    }

    @Override
    protected boolean hasWeather() { return true; }

    @Override
    protected void rotateHands() {
        if (mOldTime.minute != mTime.minute) {
            onMinuteChanged(new Date(mTime.toMillis(false)));
        }
        if(mOldTime.hour != mTime.hour)
        {
            setImageResources();
        }
        long milliseconds = System.currentTimeMillis() % 1000;
        float seconds = mTime.second + (milliseconds * 1.0f / 1000);
        updateHandSecondPosition(seconds);
    }

    @Override
    protected void setImageResources() {
        WindowWatchface watchface = (WindowWatchface)mWatchface;
        backgroundImageView.setImageBitmap(watchface.getBackground(mWeatherName, !mActive));
        circleBottomImageView.setImageBitmap(watchface.getCircleBottom(!mActive));
        // The second-hand view shows the weather icon for the weather name and hour.
        handSecondImageView.setImageBitmap(watchface.getWeatherIcon(mWeatherName, mTime.hour, !mActive));

        // The text is told whether it is dimmed; the circle-top background is replaced only while
        // active, so in ambient mode it keeps the last one set.
        textHour.setIsDimmed(!mActive);
        if (mActive) {
            textHour.setBackgroundDrawable(new BitmapDrawable(getResources(), watchface.getCircleTop(!mActive)));
        }
    }

    private void onMinuteChanged(Date date) {
        SimpleDateFormat dateFormat;
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H) {
            dateFormat = new SimpleDateFormat("HH:mm\nMMM dd, yyyy");
        }
        else {
            dateFormat = new SimpleDateFormat("hh:mm\nMMM dd, yyyy");
        }
        SpannableStringBuilder tStr = new SpannableStringBuilder(dateFormat.format(date));
        // Syle date smaller
        int newLine = TextUtils.indexOf(tStr, '\n');
        // The format puts the time before '\n' and the date after it, so newLine is 5 for "HH:mm"
        // or "hh:mm", and the span from there to the end draws the date at 25 px.
        if (newLine > 0) {
            tStr.setSpan(new AbsoluteSizeSpan(25), newLine, tStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textHour.setText(tStr);
        // Adds 1 px and scales line height to 0.85 to pull the time and date lines closer.
        textHour.setLineSpacing(1, 0.85f);
    }

    /**
     * Maps seconds to a screen angle in radians, with 12 o'clock at -PI/2: sec 0 gives -PI/2, sec
     * 15 gives 0 and sec 30 gives PI/2.
     */
    private float calcRadDegreeAtSecond(float sec) {
        float stageSec = sec / 60;
        double turnDegree = stageSec * Math.PI * 2.0;
        return (float)(turnDegree - Math.PI / 2.0);
    }

    private void updateHandSecondPosition(float sec) {
        float radDegree = calcRadDegreeAtSecond(sec);
        // Rotate hand second at new degree
        rotateHandSecond(radDegree);
    }

    /**
     * The view is moved, not rotated: it is offset from its laid-out place onto a circle of radius
     * mMinuteRadius, and since screen y grows downward, an angle of -PI/2 puts it at the top.
     */
    private void rotateHandSecond(float radDegree) {
        handSecondImageView.setTranslationX((float)(mMinuteRadius * Math.cos(radDegree)));
        handSecondImageView.setTranslationY((float)(mMinuteRadius * Math.sin(radDegree)));
    }
}
