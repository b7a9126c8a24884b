/*
 * Renders a watch face by drawing an inflated Widget view onto each canvas frame. The service
 * gives WatchfaceManager its application context. Each Engine builds its widget from the manager's
 * theme layout, theme ID and attributes, and rebuilds it whenever a watchface or settings
 * broadcast arrives. Redraws come from two sources: the system's minute tick, and a Handler loop
 * that reposts itself while the face is visible and not ambient. That loop runs at about 30 frames
 * a second when the widget shows seconds, and on each whole second otherwise. The time-zone
 * receiver is held only while visible; the watchface receiver lasts from engine creation to
 * destruction.
 */
package com.welvitix.slickwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;

import com.welvitix.slickwatchface.watchface.WatchfaceBuilder;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;
import com.welvitix.slickwatchface.watchface.widget.Widget;

import java.util.TimeZone;

public class SlickWatchFaceService extends CanvasWatchFaceService {
    public static final String TAG = "SlickWatchFaceService";

    /**
     * Intent actions that trigger a widget rebuild; the engine registers for both and compares
     * them ignoring case.
     */
    public static final String WATCHFACE_BROADCAST_KEY = "watchface_broadcast";
    public static final String WATCHFACE_SETTINGS_BROADCAST_KEY = "watchface_settings_broadcast";


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate service");
        // Set in the service's onCreate, which precedes onCreateEngine, because every engine reads
        // its theme data through WatchfaceManager.getInstance().
        WatchfaceManager.setApplicationContext(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy service");
    }

    @Override
    public Engine onCreateEngine() {
        Log.d(TAG, "onCreateEngine service");
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine {
        static final int MSG_UPDATE_TIME = 0;
        /** How often {@link #mUpdateTimeHandler} ticks in milliseconds. */
        static final int INTERACTIVE_UPDATE_RATE_MS = 1000;
        /**
         * Frame delay used when the widget shows seconds; 33 ms gives roughly 30 redraws a second.
         */
        static final int INTERACTIVE_UPDATE_RATE_MS_ANIMATION = 33;
        /**
         * Reused on every frame; its zone is reset when the face becomes visible and when a
         * time-zone broadcast arrives.
         */
        Time mTime;
        /**
         * These flags guard register and unregister calls, since unregistering a receiver that is
         * not registered throws IllegalArgumentException.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mRegisteredWatchfaceReceiver = false;
        boolean mLowBitAmbient;
        boolean mBurnInProtection;

        /**
         * Null until onCreate calls initializeWidgetView; onDraw and onAmbientModeChanged use it
         * without a null check, so onCreate must run first.
         */
        Widget mWidgetView;

        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        // Redraw first, then reschedule only while visible and interactive; once
                        // that stops holding, the loop ends until updateTimer starts it again.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            if (mWidgetView != null && mWidgetView.hasSeconds()) {
                                long delayMs = INTERACTIVE_UPDATE_RATE_MS_ANIMATION;
                                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                            } else {
                                // Aligns the next tick to the next whole second: at timeMs ending
                                // in 345 the delay is 1000 - 345 = 655 ms.
                                long timeMs = System.currentTimeMillis();
                                long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                        - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                            }
                        }
                        break;
                }
            }
        };

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive timezone");
                // clear switches the Time to the zone named in the broadcast extra and resets its
                // fields; setToNow then refills them in that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        private BroadcastReceiver mWatchfaceBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive watchface");

                String intentAction = intent.getAction();

                if (intentAction.equalsIgnoreCase(WATCHFACE_BROADCAST_KEY) ||
                        intentAction.equalsIgnoreCase(WATCHFACE_SETTINGS_BROADCAST_KEY)) {
                    initializeWidgetView();
                }

            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            Log.d(TAG, "onCreate engine");
            super.onCreate(holder);

            mTime = new Time();

            // The card peeks briefly and the background shows only behind interruptive cards; the
            // system clock is hidden because the widget draws the time.
            setWatchFaceStyle(new WatchFaceStyle.Builder(SlickWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());

            // Registered once per engine and kept until onDestroy, unlike the time-zone receiver,
            // which follows visibility.
            registerWatchfaceReceiver();

            initializeWidgetView();

            // The surface uses 16-bit RGB_565 pixels with no alpha channel.
            getSurfaceHolder().setFormat(PixelFormat.RGB_565);
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy");
            // Only the watchface receiver is removed here; the time-zone receiver is dropped
            // whenever the face turns invisible.
            unregisterWatchfaceReceiver();
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Both flags default to false when the property is absent.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            Log.d(TAG, "onPropertiesChanged engine lowBit " + String.valueOf(mLowBitAmbient) + " burnInProtection " + String.valueOf(mBurnInProtection));
        }

        @Override
        public void onTimeTick() {
            Log.d(TAG, "onTimeTick");
            super.onTimeTick();
            // The handler loop is stopped in ambient mode, so this minute callback is what keeps
            // the face current there.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            Log.d(TAG, "onAmbientModeChanged engine " + String.valueOf(inAmbientMode));
            super.onAmbientModeChanged(inAmbientMode);
            // The widget is told first so the redraw below uses its new ambient styling.
            mWidgetView.onAmbientModeChanged(inAmbientMode);
            invalidate();
            // shouldTimerBeRunning depends on ambient state, so the loop is restarted or stopped
            // here.
            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            if (isInAmbientMode()) {
                // CLEAR mode wipes every pixel regardless of the color given, erasing the last
                // interactive frame before the widget draws.
                canvas.drawColor(Color.BLACK,PorterDuff.Mode.CLEAR);
            }

            mTime.setToNow();

            // The time reaches the widget before measure and layout, so this frame shows it.
            mWidgetView.onTimeChanged(mTime);

            mWidgetView.setDrawingCacheEnabled(true);

            // The view is sized as an exact square of the canvas's larger side, for example 320 by
            // 290 gives 320 by 320. It has no parent, so this measure and layout pass is what
            // sizes it on each frame.
            int max_size = Math.max(canvas.getWidth(), canvas.getHeight());
            mWidgetView.measure(View.MeasureSpec.makeMeasureSpec(max_size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(max_size, View.MeasureSpec.EXACTLY));
            mWidgetView.layout(0, 0, mWidgetView.getMeasuredWidth(), mWidgetView.getMeasuredHeight());

            mWidgetView.draw(canvas);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Log.d(TAG, "onVisibilityChanged engine " + String.valueOf(visible));

            if (visible) {
                registerTimezoneReceiver();
                // Reloads the default zone, which may have changed while the receiver was
                // unregistered.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterTimezoneReceiver();
            }
            updateTimer();
        }

        private void updateTimer() {
            Log.d(TAG, "updateTimer");
            // Clearing pending ticks first keeps a single loop alive; without it, repeated calls
            // would stack parallel loops.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        private void registerTimezoneReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                mRegisteredTimeZoneReceiver = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                SlickWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
            }
        }

        private void registerWatchfaceReceiver() {

            Log.d(TAG, "registerWatchfaceReceiver engine registered " + String.valueOf(mRegisteredWatchfaceReceiver));

            if (!mRegisteredWatchfaceReceiver) {
                mRegisteredWatchfaceReceiver = true;

                IntentFilter filter = new IntentFilter();
                filter.addAction(WATCHFACE_BROADCAST_KEY);
                filter.addAction(WATCHFACE_SETTINGS_BROADCAST_KEY);

                SlickWatchFaceService.this.registerReceiver(mWatchfaceBroadcastReceiver, filter);
            }
        }


        private void unregisterTimezoneReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                mRegisteredTimeZoneReceiver = false;
                SlickWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
            }
        }

        private void unregisterWatchfaceReceiver() {
            if (mRegisteredWatchfaceReceiver) {
                mRegisteredWatchfaceReceiver = false;
                SlickWatchFaceService.this.unregisterReceiver(mWatchfaceBroadcastReceiver);
            }
        }


        /**
         * Inflates a fresh widget with no parent and replaces the old one. It applies the
         * manager's theme ID, weather name and time format, then the current ambient state, so a
         * rebuild during ambient mode matches the screen.
         */
        private void initializeWidgetView() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int layoutResId = WatchfaceBuilder.getWatchfaceLayoutResId(WatchfaceManager.getInstance().getThemeLayout());

            mWidgetView = (Widget) inflater.inflate(
                    layoutResId,
                    null);
            mWidgetView.setThemeID(WatchfaceManager.getInstance().getThemeID());
            mWidgetView.setAttributes(WatchfaceManager.getInstance().getWeatherName(), WatchfaceManager.getInstance().getTimeFormat());
            mWidgetView.onAmbientModeChanged(isInAmbientMode());
            invalidate();
        }

        @Override
        public void invalidate() {
            Log.d(TAG, "invalidate");
            super.invalidate();
        }
    }

}
