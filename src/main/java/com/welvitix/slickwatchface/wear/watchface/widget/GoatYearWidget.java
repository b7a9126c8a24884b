package com.welvitix.slickwatchface.wear.watchface.widget;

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
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.wear.watchface.models.GoatYearWatchface;
import com.welvitix.slickwatchface.wear.watchface.models.Watchface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Digital face that shows the time and date as text. The background and text colors are chosen by
 * hour of day and dimmed state.
 */
public class GoatYearWidget extends Widget {

    /* Asset manager for the weather font */
    private AssetManager mAssetManager;

    /* Bind subviews */
    @InjectView(R.id.image_background)
    ImageView backgroundImageView;
    @InjectView(R.id.text_hour)
    TextView textHour;
    @InjectView(R.id.text_date)
    TextView textDate;
    @InjectView(R.id.text_weather)
    TextView textWeather;

    /* Current values */
    private int mOldMinute = -1;
    private int mOldHour = -1;

    /* Date and time formatters */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private SimpleDateFormat timeFormat;

    /**
     * The simplest of constructors
     *
     * @param context
     */
    public GoatYearWidget(Context context) {
        super(context);
    }

    /**
     * Just a typical attribute set constructor with default style.
     *
     * @param context
     * @param attrs
     */
    public GoatYearWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Just a simple constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GoatYearWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * onFinishInflate reads mAssetManager, so it has to be set here before inflation finishes.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {

        /* Init super */
        super.init(context, attrs, defStyle);

        /* Obtain asset manager */
        mAssetManager = context.getAssets();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /* Set weather font */
        Typeface custom_font = Typeface.createFromAsset(mAssetManager,  "fonts/weather.ttf");
        // The weather text is drawn with glyphs from this font at 42sp, so the model's weather
        // strings only make sense in this typeface.
        textWeather.setTypeface(custom_font);
        textWeather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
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
        return new GoatYearWatchface(context, themeID);
    }

    @Override
    protected void setImageResources() {
        /* Typed watchface */
        GoatYearWatchface watchface = (GoatYearWatchface)mWatchface;

        /* Get hour for images */
        int hour =  mTime.get(Calendar.HOUR_OF_DAY);

        /* Set background, text colors and weather */
        backgroundImageView.setImageBitmap(watchface.getBackground(hour, !mActive));
        // Color.parseColor throws on strings it cannot parse, so the model must return color
        // strings such as "#RRGGBB".
        textHour.setTextColor(Color.parseColor(watchface.getHourTextColor(hour, !mActive)));
        textDate.setTextColor(Color.parseColor(watchface.getDateTextColor(hour, !mActive)));
        // The weather glyph deliberately shares the date color.
        textWeather.setTextColor(Color.parseColor(watchface.getDateTextColor(hour, !mActive)));
        // A new weather name shows only when this method runs, which is on the hour or after
        // invalidation.
        textWeather.setText(watchface.getWeatherASCII(mWeatherName, hour));
    }

    /**
     * There are no hands here. Ticks refresh the text on a minute change and the background and
     * colors on an hour change.
     */
    @Override
    protected void rotateHands(int hour, int minute, int second) {

        /* Update texts on minute change */
        if (mInvalidated || mOldMinute == -1 || mOldMinute != minute) { onMinuteChanged(mTime.getTime()); }

        /* Update old minute */
        mOldMinute = minute;

        /* Load hour images */
        if (mInvalidated || mOldHour == -1 || mOldHour != hour) { setImageResources(); }

        /* Update old hour */
        mOldHour = hour;
    }

    /**
     * Called when the minute of hour changes
     *
     * @param date
     */
    private void onMinuteChanged(Date date) {

        /* Pick 24-hour or 12-hour time format */
        if (mTimeFormat == WatchfaceManager.TIME_FORMAT_24H) {
            // Any other value gives 12-hour "hh" with no AM/PM, so 15:07 shows 03:07. The formatter
            // is rebuilt each minute, so a format change appears at the next minute.
            timeFormat = new SimpleDateFormat("HH:mm");
        } else {
            timeFormat = new SimpleDateFormat("hh:mm");
        }

        /* Set the text views */
        textHour.setText(timeFormat.format(date));
        // Month abbreviation, two-digit day and four-digit year, formatted in the default locale.
        textDate.setText(dateFormat.format(date));
    }
}
