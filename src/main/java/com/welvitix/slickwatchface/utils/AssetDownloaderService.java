/*
 * Runs on the watch as a Wearable listener: data items arriving on the theme, settings and
 * transfer paths are unpacked from their DataMaps, image assets are fetched through the Data API
 * and decoded to bitmaps, and theme images are written under the app-private themes directory
 * through InternalStorage. A single GoogleApiClient is connected in onCreate and disconnected in
 * onDestroy, and the asset fetches and the replies all share it. Every use of that client first
 * goes through extendGoogleApiClientConnection, because the asynchronous connect may not have
 * finished yet. Results go back to the sending node as one-byte messages. Accepted themes or
 * settings are stored in the WatchfaceManager singleton before an intent is broadcast.
 */
package com.welvitix.slickwatchface.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.welvitix.slickwatchface.wear.watchface.WatchfaceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AssetDownloaderService extends WearableListenerService {
	private static final long TIMEOUT_MS = 10000;
	private static final String TAG = "AssetDownloaderService";

	/**
	 * Built in onCreate, where connect() returns at once, so later code cannot assume the client
	 * is already connected.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Data-item paths select the handler in onDataChanged; the *_KEY names are DataMap keys read
	 * from items on those paths.
	 */
	private static final String TRANSFER_PATH = "/data_transfer";
	private static final String TRANSFER_KEY = "data_transfer";

	private static final String THEME_PATH = "/THEME";
	private static final String THEME_LAYOUT_KEY = "theme_layout";
	private static final String THEME_ID_KEY = "theme_id";
	private static final String THEME_NAME_KEY = "theme_name";
	private static final String THEME_FILES_KEY = "theme_files";

	/**
	 * Path of the progress messages; each one carries a single byte holding a percentage from 0 to
	 * 100.
	 */
	private static final String THEME_PROGRESS_PATH = "/THEME_PROGRESS";

	private static final String SETTINGS_PATH = "/SETTINGS";
	private static final String SETTINGS_WEATHER_KEY = "settings_weather";
	/**
	 * Read with getInt, so the sender must store this value as an int.
	 */
	private static final String SETTINGS_TIME_FORMAT_KEY = "enable_24h_mode";

	@Override
	public void onCreate() {
		super.onCreate();

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();

		mGoogleApiClient.connect();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGoogleApiClient.disconnect();
	}

	@Override // WearableListenerService
	public void onDataChanged(DataEventBuffer dataEvents) {
		Timber.d(TAG + " - onDataChanged: " + dataEvents);

		// Freezing copies the events so they stay usable after the buffer is closed on the next
		// line.
		final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
		dataEvents.close();

		// The connection is checked once before any handler runs; if it cannot be made within 30
		// seconds, the whole batch is dropped and no replies are sent.
		if (!extendGoogleApiClientConnection()) {
			return;
		}

		for (DataEvent event : events) {
			DataItem dataItem = event.getDataItem();
			String dataItemPath = dataItem.getUri().getPath();
			Timber.d(TAG + " - onDataChanged - itemPath: " + dataItemPath);
			// Only TYPE_CHANGED events are routed, so deletions and unknown paths are ignored; the
			// paths are compared exactly, so "/THEME_PROGRESS" does not match "/THEME".
			if ((event.getType() == DataEvent.TYPE_CHANGED) && dataItemPath.equals(THEME_PATH)) {
				handleThemeMessage(dataItem);
			} else if ((event.getType() == DataEvent.TYPE_CHANGED) && dataItemPath.equals(SETTINGS_PATH)) {
				handleSettingsMessage(dataItem);
			} else if ((event.getType() == DataEvent.TYPE_CHANGED) && dataItemPath.equals(TRANSFER_PATH)) {
				handlePhoto(dataItem);
			}
		}
	}

	private boolean extendGoogleApiClientConnection() {
		// Returns true at once when already connected; otherwise blockingConnect holds the calling
		// thread for up to 30 seconds, which is not allowed on the main thread.
		if (!mGoogleApiClient.isConnected()) {
			ConnectionResult connectionResult = mGoogleApiClient
					.blockingConnect(30, TimeUnit.SECONDS);

			if (!connectionResult.isSuccess()) {
				Timber.e(TAG + " - failed to connect to GoogleApiClient.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Fetches and decodes the asset stored under TRANSFER_KEY and reports through its return value
	 * whether the decode gave a bitmap; unlike the theme and settings handlers, it sends no reply
	 * message.
	 */
	private boolean handlePhoto(DataItem dataItem) {
		boolean success = false;
		DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
		Timber.d(TAG + " - Receiving asset");

		final Asset profileAsset = dataMapItem.getDataMap().getAsset(TRANSFER_KEY);

		if (profileAsset == null) {
			Timber.e(TAG + " - Asset not found!");
		} else {
			Bitmap bitmap = loadBitmapFromAsset(profileAsset);

			if (bitmap == null) {
				Timber.e(TAG + " - Asset download failed!");
			} else {
				Timber.d(TAG + " - Receiving asset completed!");
				success = true;
			}
		}
		return success;
	}

	private void handleSettingsMessage(DataItem dataItem) {
		DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
		String weatherName = dataMapItem.getDataMap().getString(SETTINGS_WEATHER_KEY);
		// TIME_FORMAT_UNKNOWN marks an absent time-format key and is passed on unchanged.
		int timeFormat = WatchfaceManager.TIME_FORMAT_UNKNOWN;
		// Checking containsKey first keeps getInt from supplying its default of 0 when the sender
		// left the key out.
		if (dataMapItem.getDataMap().containsKey(SETTINGS_TIME_FORMAT_KEY)) {
			timeFormat = dataMapItem.getDataMap().getInt(SETTINGS_TIME_FORMAT_KEY);
		}
		Timber.d(TAG + " - Receiving settings: weatherName=" + (weatherName != null ? weatherName : "null") + ", timeFormat=" + timeFormat);
		boolean success = true;
		// A missing weather name fails the whole message: neither setting is applied, and a 0 byte
		// is sent back.
		if (weatherName == null) {
			Timber.e(TAG + " - handleSettingsMessage: weatherName is null");
			success = false;
		} else {
			broadcastWatchfaceSettings(weatherName, timeFormat);
		}
		notifyDataEventResult(dataItem, success);
	}

	private void handleThemeMessage(DataItem dataItem) {
		boolean success = true;
		// Read before anything changes, so this ID still names the directory to delete after a
		// successful switch.
		int oldThemeID = WatchfaceManager.getInstance().getThemeID();
		DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
		int themeLayout = dataMapItem.getDataMap().getInt(THEME_LAYOUT_KEY);
		int themeID = dataMapItem.getDataMap().getInt(THEME_ID_KEY);
		String themeName = dataMapItem.getDataMap().getString(THEME_NAME_KEY);
		Timber.d(TAG + " - Receiving theme {id=" + themeID + ", layout=" + themeLayout + ", name=" + (themeName != null ? themeName : "null") + "}");

		String[] themeFiles = dataMapItem.getDataMap().getStringArray(THEME_FILES_KEY);
		Timber.d(TAG + " - Theme's assets: " + (themeFiles == null ? "null" : (themeFiles.length + " files")));

		// The same ID as the active theme means nothing is fetched or rebroadcast, yet the sender
		// still gets a success byte.
		if (oldThemeID == themeID) {
			// send positive notification
			notifyDataEventResult(dataItem, true);
		} else {
			// A null file list leaves success true, so the theme is switched with no files saved.
			if (themeFiles != null && success) {
				int numberOfItems = 0;

				// A missing, undecodable or unsaved asset marks failure, but the loop carries on
				// with the remaining files.
				for (String imageKey : themeFiles) {
					Timber.d(TAG + " - Receiving asset: " + imageKey);
					final Asset themeAsset = dataMapItem.getDataMap().getAsset(imageKey);

					if (themeAsset == null) {
						Timber.e(TAG + " - Asset not found: " + imageKey);
						success = false;
					} else {
						Bitmap bitmap = loadBitmapFromAsset(themeAsset);

						if (bitmap == null) {
							Timber.e(TAG + " - Asset download failed: " + imageKey);
							success = false;
						} else {
							Timber.d(TAG + " - Receiving asset: " + imageKey + " completed!");
							// A null return from saveBitmap means the PNG write failed, and the
							// file then does not count toward progress.
							if (InternalStorage.saveBitmap(this, InternalStorage.THEMES_BASE_DIRECTORY_NAME, themeID + "/" + imageKey, bitmap) == null) {
								Timber.e(TAG + " - Saving asset failed: " + imageKey);
								success = false;
								continue;
							}
							numberOfItems++;
							// Progress counts only saved files, using integer division: with 3
							// files the bytes sent are 33, 66 and 100, and a single failed file
							// means 100 is never reached. The value stays within 0 to 100, so the
							// byte cast does not wrap.
							notifyThemeProgress(dataItem, (byte)(numberOfItems * 100 / themeFiles.length));
						}
					}
				}
			}

			// Sent on the incoming item's own path, before the switch and the cleanup below run.
			notifyDataEventResult(dataItem, success);
			InternalStorage.listFiles(this, InternalStorage.THEMES_BASE_DIRECTORY_NAME, "", "STORAGE: ");

			if (success) {
				Timber.d(TAG + " - Receiving theme succeeded!");
				Timber.d(TAG + " - Switching to theme {id=" + themeID + ", layout=" + themeLayout + ", name=" + themeName + "}");

				broadcastWatchface(themeID, themeLayout, themeName);

				// erase the previous theme from persistent storage
				Timber.d(TAG + " - Cleanup oldTheme: " + oldThemeID);
				// Runs after the switch, so the old files are deleted only once WatchfaceManager
				// holds the new ID.
				InternalStorage.cleanFiles(this, InternalStorage.THEMES_BASE_DIRECTORY_NAME, String.valueOf(oldThemeID));
			} else {
				Timber.d(TAG + " - Receiving theme failed!");
				Timber.d(TAG + " - Cleanup incomplete theme: " + themeID);
				// Removes the files already saved for the failed theme and leaves the previous
				// theme's files in place.
				InternalStorage.cleanFiles(this, InternalStorage.THEMES_BASE_DIRECTORY_NAME, String.valueOf(themeID));
			}
		}
	}

	/**
	 * Delivers messages the same way as notifyDataEventResult, but always on THEME_PROGRESS_PATH
	 * rather than the item's own path.
	 */
	private void notifyThemeProgress(DataItem dataItem, byte progress) {
		if (dataItem == null) {
			Timber.e(TAG + " - notifyDataEventResult: dataItem is null");
		} else {
			if (!extendGoogleApiClientConnection()) {
				return;
			}

			// The host part of a data item URI is the ID of the node that put the item, so the
			// message goes back to the sender.
			String nodeId = dataItem.getUri().getHost();
			if (nodeId == null) {
				Timber.e(TAG + " - notifyDataEventResult: can not find hostId");
			} else {
				byte progressToSend[] = {progress};
				Timber.d(TAG + " - notifyDataEventResult: sending progress: " + progress + " with path: " + THEME_PROGRESS_PATH);
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, THEME_PROGRESS_PATH, progressToSend);
			}
		}
	}

	private void notifyDataEventResult(DataItem dataItem, boolean success) {
		if (dataItem == null) {
			Timber.e(TAG + " - notifyDataEventResult: dataItem is null");
		} else {
			if (!extendGoogleApiClientConnection()) {
				return;
			}

			String nodeId = dataItem.getUri().getHost();
			if (nodeId == null) {
				Timber.e(TAG + " - notifyDataEventResult: can not find hostId");
			} else {
				// The single byte is 1 for success and 0 for failure; reusing the item's path lets
				// the sender match the reply to its request.
				byte ok[] = new byte[1];
				ok[0] = (!success) ? (byte)0 : 1;

				Timber.d(TAG + " - notifyDataEventResult: sending result: " + success + " with path: " + dataItem.getUri().getPath());
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, dataItem.getUri().getPath(), ok);
			}
		}
	}

	private void broadcastWatchface(int watchfaceID, int watchfaceLayout, String watchfaceName) {
		Timber.d(TAG + " - switching watchface " + watchfaceName);
		// The singleton is updated before the intent goes out, so anything reacting to the intent
		// already sees the new values.
		WatchfaceManager.getInstance().updateThemeSettings(watchfaceID, watchfaceLayout, watchfaceName);
		Intent broadcastIntent = new Intent("watchface_broadcast");
		sendBroadcast(broadcastIntent);
	}

	private void broadcastWatchfaceSettings(String weatherName, int timeFormat) {
		Timber.d(TAG + " - broadcastWatchfaceSettings: weatherName=" + weatherName + ", timeFormat=" + timeFormat);
		// Both settings are stored before the single intent is sent, so one broadcast covers the
		// weather and time-format changes.
		WatchfaceManager.getInstance().updateWeatherSettings(weatherName);
		WatchfaceManager.getInstance().updateTimeFormatSettings(timeFormat);
		Intent broadcastIntent = new Intent("watchface_settings_broadcast");
		sendBroadcast(broadcastIntent);
	}

	@Override // WearableListenerService
	public void onMessageReceived(MessageEvent messageEvent) {
		Timber.d(TAG + " - onMessageReceived: " + messageEvent);
	}

	@Override // WearableListenerService
	public void onPeerConnected(Node peer) {
		Timber.d(TAG + " - onPeerConnected: " + peer);
	}

	@Override // WearableListenerService
	public void onPeerDisconnected(Node peer) {
		Timber.d(TAG + " - onPeerDisconnected: " + peer);
	}

    /**
     * Logs a debug message if debug logging is enabled for the tag.
     */
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * Extracts {@link android.graphics.Bitmap} data from the
     * {@link com.google.android.gms.wearable.Asset}
     */
    public Bitmap loadBitmapFromAsset(Asset asset) {
        if (asset == null)
        {
            throw new IllegalArgumentException("Asset must be non-null");
        }
		// Returns null without fetching when no connection can be made, and callers treat that as
		// a failed asset.
		boolean success = extendGoogleApiClientConnection();
	    if (!success) {
	        return null;
	    }

        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream =
                Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await().getInputStream();
        
        if (assetInputStream == null)
        {
        	Timber.e(TAG + " - Requested an unknown Asset.");
            return null;
        }
        
        // decode the stream into a bitmap; closing the stream releases the asset's descriptor
        try (InputStream stream = assetInputStream) {
            // decodeStream gives null for data that is not a decodable image, and callers treat
            // that the same as a missing asset.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Timber.e(TAG + " - Closing the asset stream failed.");
            return null;
        }
    }
}
