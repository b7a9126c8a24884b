/*
 * Draws a digital face: hour text, date text, a weather text in a font loaded from assets, and a
 * background bitmap, all chosen by the current hour and whether the face is dimmed. The base class
 * calls rotateHands on each ready tick. That method rewrites the text when the minute changes and
 * reloads the bitmap and colors through setImageResources when the hour changes. The base
 * onFinishInflate fills the injected views before this class styles the weather text.
 */
package com.welvitix.slickwatchface.watchface.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.models.GoatYearWatchface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GoatYearWidget extends Widget {

    @InjectView(R.id.image_background)
    ImageView backgroundImageView;
    @InjectView(R.id.text_hour)
    TextView textHour;
    @InjectView(R.id.text_date)
    TextView textDate;
    @InjectView(R.id.text_weather)
    TextView textWeather;

    private AssetManager mAssetManager;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private SimpleDateFormat timeFormat;

    public GoatYearWidget(Context context) {
        super(context);
    }
    public GoatYearWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GoatYearWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        // init runs inside the Widget constructor, before this class's field initializers;
        // mAssetManager has no initializer, so the value set here stays.
        mAssetManager = context.getAssets();
    }

    @Override
    protected void onFinishInflate() {
        // super runs first so injection has already filled textWeather before it is styled here.
        super.onFinishInflate();
        Typeface custom_font = Typeface.createFromAsset(mAssetManager, "fonts/weather.ttf");
        textWeather.setTypeface(custom_font);
        textWeather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
    }

    @Override
    public int getLayoutId() {
        return WatchfaceManager.THEME_LAYOUT_GOAT_YEAR;
    }

    @Override
    public boolean hasSeconds() { return false; }
    @Override
    protected boolean hasSecondsWhenDimmed() {
        return false;
    }

    @Override
    protected boolean hasWeather() {
        return false;
    }

    @Override
    protected void setImageResources() {
        // The cast assumes setThemeID built a GoatYearWatchface for this layout id; !mActive
        // selects the dimmed variant.
        GoatYearWatchface watchface = (GoatYearWatchface)mWatchface;
        backgroundImageView.setImageBitmap(watchface.getBackground(mTime.hour, !mActive));

        // Color.parseColor throws IllegalArgumentException if the model returns a string it cannot
        // parse.
        textHour.setTextColor(Color.parseColor(watchface.getHourTextColor(mTime.hour, !mActive)));
        textDate.setTextColor(Color.parseColor(watchface.getDateTextColor(mTime.hour, !mActive)));
        textWeather.setTextColor(Color.parseColor(watchface.getDateTextColor(mTime.hour, !mActive)));
        textWeather.setText(watchface.getWeatherASCII(mWeatherName, mTime.hour));
    }

    @Override
    protected void rotateHands() {
        if (mOldTime.minute != mTime.minute) {
            onMinuteChanged(new Date(mTime.toMillis(false)));
        }
        if(mOldTime.hour != mTime.hour)
        {
            setImageResources();
        }
    }

    /**
     * With hh the clock is 12-hour with no AM/PM marker, so 14:05 shows as 02:05; with HH it shows
     * as 14:05.
     */
    private void onMinuteChanged(Date date) {
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        else {
            timeFormat = new SimpleDateFormat("hh:mm");
        }
        textHour.setText(timeFormat.format(date));
        textDate.setText(dateFormat.format(date));
    }
}
