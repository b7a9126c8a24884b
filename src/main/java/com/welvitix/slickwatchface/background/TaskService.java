package com.welvitix.slickwatchface.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.welvitix.slickwatchface.MainActivity;
import com.welvitix.slickwatchface.googleapi.WatchfaceService;
import com.welvitix.slickwatchface.utils.WearDataLayerUtils;

/**
 * Started by the BackgroundJobsHelper alarm and by WatchfaceService once a watch is connected:
 * refreshes the weather, sends the current settings to the watch and stops itself.
 * MainActivity resumes the service while it is in front (it keeps the Google API client
 * connected then) and pauses it when it leaves; a start while paused does nothing.
 */
public class TaskService extends Service {
    private static final String TAG = "TaskService";

    private static volatile boolean isPaused = true;

    public static void resumeService() {
        isPaused = false;
    }

    public static void pauseService() {
        isPaused = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isPaused) {
            Log.d(TAG, "paused, nothing to do");
        }
        else {
            WatchfaceService watchfaceService = WatchfaceService.sharedService();
            watchfaceService.getWeather();
            // Settings only go out while a watch is connected.
            if (watchfaceService.isWatchfaceServiceReady()) {
                WearDataLayerUtils.syncSettings(MainActivity.getSettings(),
                        watchfaceService.getGoogleApiClient(),
                        new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult dataItemResult) {
                                Log.d(TAG, "syncSettings result " + (dataItemResult != null
                                        && dataItemResult.getStatus().isSuccess()));
                            }
                        });
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
