/*
 * Sends watch-face settings and themes to a paired Wear device as Data Layer items under the
 * /SETTINGS and /THEME paths. syncSettings builds and sends the settings item on the calling
 * thread. syncThemeAndSettings hands both items to SyncToWearTask, which reads theme image bytes
 * from external storage on a pool thread and sends the items from onPostExecute on the main
 * thread. The caller's result callback receives each put result. If a theme image cannot be read,
 * nothing is sent and an InvalidThemeEvent with the theme id is posted through OttoUtils instead.
 */
package com.welvitix.slickwatchface.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.models.TransferModel;
import com.welvitix.slickwatchface.models.WeatherModel;
import com.welvitix.slickwatchface.storage.ExternalFileUtils;

import java.util.ArrayList;
import java.util.Date;

public class WearDataLayerUtils {
    private static final String TAG = "WearDataLayerUtils";
    public static void syncThemeAndSettings(StoredTheme theme, TransferModel model, GoogleApiClient googleApiClient, ResultCallback<DataApi.DataItemResult> resultCallback) {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new SyncToWearTask(theme, model, googleApiClient, resultCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void syncSettings(TransferModel model, GoogleApiClient googleApiClient, ResultCallback<DataApi.DataItemResult> resultCallback) {
        // Unlike the task, this item has no time stamp, so its content depends only on the weather
        // and the time mode.
        PutDataMapRequest dataMap = PutDataMapRequest.create("/SETTINGS");
        dataMap.getDataMap().putString("settings_weather", WeatherModel.fromPreferences().getMain());
        // model must not be null here, since it is used without the check the task performs.
        dataMap.getDataMap().putInt("enable_24h_mode", model.getTimeDisplayMode());
        PutDataRequest request = dataMap.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, request).setResultCallback(resultCallback);
    }


    private static class SyncToWearTask extends AsyncTask<Void, Void, ArrayList<PutDataRequest>> {

        StoredTheme theme;
        TransferModel model;
        GoogleApiClient googleApiClient;
        ResultCallback<DataApi.DataItemResult> resultCallback;


        private SyncToWearTask(StoredTheme theme, TransferModel model, GoogleApiClient googleApiClient, ResultCallback<DataApi.DataItemResult> resultCallback) {
            this.theme = theme;
            this.model = model;
            this.googleApiClient = googleApiClient;
            this.resultCallback = resultCallback;
        }

        @Override
        protected ArrayList<PutDataRequest> doInBackground(Void... params) {

            ArrayList<PutDataRequest> result = new ArrayList<>();

            // Each input adds one request only when present: both given yields two, one yields
            // one, and both null an empty list.
            if (model != null) {
                String weather = WeatherModel.fromPreferences().getMain();
                PutDataMapRequest dataMap = PutDataMapRequest.create("/SETTINGS");
                dataMap.getDataMap().putString("settings_weather", weather);
                // The time stamp makes each put differ from the previous one even when the
                // settings themselves are unchanged.
                dataMap.getDataMap().putLong("time", new Date().getTime());
                dataMap.getDataMap().putInt("enable_24h_mode", model.getTimeDisplayMode());

                PutDataRequest request = dataMap.asPutDataRequest();
                result.add(request);
                Log.d(TAG, "building: path=" + request.getUri().getPath() + ", weather=" + weather);
            }


            if (theme != null) {
                PutDataMapRequest dataMap = PutDataMapRequest.create("/THEME");
                dataMap.getDataMap().putString("theme_name", theme.name);
                dataMap.getDataMap().putInt("theme_layout", theme.layout);
                dataMap.getDataMap().putInt("theme_id", theme.getId());
                dataMap.getDataMap().putLong("time", new Date().getTime());

                // layouts other than 0 carry image assets
                if (theme.layout != 0) {
                    String[] shortNames = theme.getShortFilesNameAsArray();
                    // Each image below is stored as an asset keyed by the same short name that
                    // this array lists under theme_files.
                    dataMap.getDataMap().putStringArray("theme_files", shortNames);
                    for (int i = 0; i < Lists.size(shortNames); i++) {
                        String shortName = shortNames[i];
                        byte[] assetData = ExternalFileUtils.getBitmapData(theme.id, shortName);
                        if (assetData == null) {
                            // Returning null also discards the settings request already built, so
                            // none of the items reaches the watch.
                            return null;
                        }
                        Asset asset = Asset.createFromBytes(assetData);
                        if (asset == null) {
                            return null;
                        }
                        dataMap.getDataMap().putAsset(shortName, asset);
                    }
                }

                PutDataRequest request = dataMap.asPutDataRequest();
                result.add(request);
                Log.d(TAG, "building: path=" + request.getUri().getPath() + ", themeName=" + theme.name);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<PutDataRequest> result) {
            super.onPostExecute(result);
            // With both inputs null the list is empty, so nothing is sent and, with no theme, no
            // event is posted.
            if (Lists.isNotEmpty(result)) {
                for (PutDataRequest request : result) {
                    Log.d(TAG, "SENDING path=" + request.getUri().getPath());
                    Wearable.DataApi.putDataItem(googleApiClient, request)
                            .setResultCallback(resultCallback);
                }
            } else if (theme != null) {
                // With a theme given the list is never empty, so this branch stands for the null
                // returned when one of its images could not be read.
                OttoUtils.postEvent(new InvalidThemeEvent(theme.id));
            }
        }
    }

    public static class InvalidThemeEvent {
        public static int themeId;

        public InvalidThemeEvent(int id) {
            themeId = id;
        }
    }


    public final static String WEAR_SHAPE_PATH = "/WEAR_SHAPE";
}
