package com.welvitix.slickwatchface.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welvitix.slickwatchface.R;
import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;

/**
 * Keeps the refresh interval (in hours) in preferences and schedules TaskService to run
 * repeatedly at that interval.
 */
public class BackgroundJobsHelper {
    private static final String SYNC_INTERVAL_IN_HOURS_KEY = "sync_interval_in_hours";
    public static final int DEFAULT_SYNC_INTERVAL_IN_HOURS = 1;

    public static int getSyncIntervalInHours() {
        return SharedPreferencesUtils.sharedInstance().getInt(SYNC_INTERVAL_IN_HOURS_KEY, DEFAULT_SYNC_INTERVAL_IN_HOURS);
    }

    /**
     * Stores the new interval and reschedules the alarm with it.
     */
    public static void setSyncIntervalInHours(Context context, int hours) {
        SharedPreferencesUtils.sharedInstance().saveInfo(SYNC_INTERVAL_IN_HOURS_KEY, String.valueOf(hours));
        startScheduling(context);
    }

    /**
     * For example "1 hr" or "3 hrs".
     */
    public static String getSyncIntervalInHoursString(Context context) {
        int hours = getSyncIntervalInHours();
        return hours + " " + context.getString(hours == 1 ? R.string.hr : R.string.hrs);
    }

    /**
     * The PendingIntent is the same on every call, so scheduling again replaces the previous alarm.
     * The first run is one interval from now.
     */
    public static void startScheduling(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TaskService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long intervalMillis = getSyncIntervalInHours() * AlarmManager.INTERVAL_HOUR;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pendingIntent);
    }
}
