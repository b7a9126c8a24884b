/*
 * Wraps one shared GoogleApiClient with the Wearable and location APIs, tracks whether that client
 * and a paired node are both connected, and reports the combined state, sync messages, watch shape
 * and weather changes to a single delegate. After connect(), onConnected registers the Wearable
 * listeners, stores the watch shape and last location in shared preferences, and requests weather.
 * Incoming messages are routed by path to the delegate or to setWearShapeInfo. Weather requests
 * use either the saved location name or the saved coordinates, depending on the auto-location
 * setting.
 */
package com.welvitix.slickwatchface.googleapi;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.welvitix.slickwatchface.GenericListener;
import com.welvitix.slickwatchface.MainActivity;
import com.welvitix.slickwatchface.RequestUtils;
import com.welvitix.slickwatchface.WatchfaceApplication;
import com.welvitix.slickwatchface.background.TaskService;
import com.welvitix.slickwatchface.models.WearSyncResult;
import com.welvitix.slickwatchface.models.WeatherModel;
import com.welvitix.slickwatchface.utils.Lists;
import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;
import com.welvitix.slickwatchface.utils.WearDeviceShapeUtils;

/**
 * This Google API Service handle all Google API operations including connecting to GAPI, Wear,
 * receiving messages, etc. It also contains all its connection states.
 */
public class WatchfaceService implements DataApi.DataListener,
		MessageApi.MessageListener, NodeApi.NodeListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Holds the lazily created singleton; it is set only inside sharedService().
	 */
	static WatchfaceService sharedService;

	private static final String TAG = "WatchfaceService";

	/**
	 * Set by onConnected and cleared by onDisconnected and onConnectionFailed; readiness also
	 * needs peerConnected.
	 */
	private boolean googleAPIServiceConnected = false;
	/**
	 * Written only in checkConnectedNode's onPostExecute, so it stays false until a node query has
	 * finished.
	 */
	private boolean peerConnected = false;
	private boolean hasGottenFaceShape = false;

	/**
	 * Single listener; every notification checks for null, so events that arrive before
	 * setDelegate are dropped.
	 */
	private WatchfaceServiceListener delegate;

	private GoogleApiClient googleApiClient;

	private WatchfaceService() {
		googleApiClient = new GoogleApiClient.Builder(
				WatchfaceApplication.getContext()).addApi(Wearable.API)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Runs a node check as soon as the instance exists; the null context works only because
		// the flag is false, so startService is never reached.
		checkConnectedNode(null, false);
	}

	/**
	 * Double-checked locking: the class lock is taken only while no instance exists, and the
	 * second check stops two threads both constructing one.
	 */
	public static WatchfaceService sharedService() {
		if (sharedService == null) {
			synchronized (WatchfaceService.class) {
				if (sharedService == null) {
					sharedService = new WatchfaceService();
				}
			}
		}
		return sharedService;
	}

	public void setDelegate(WatchfaceServiceListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * Blocks on the node query in the background, then on the main thread stores the result and
	 * notifies the delegate. When willSyncAfterFinishing is true, context must be non-null,
	 * because TaskService is started only if both connection flags are then true.
	 */
	public void checkConnectedNode(final Context context,
			final boolean willSyncAfterFinishing) {
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				NodeApi.GetConnectedNodesResult rawNodes = Wearable.NodeApi
						.getConnectedNodes(googleApiClient).await();
				// A peer counts as connected when at least one node is reported; a null result
				// counts as no peer.
				return rawNodes != null ? Lists.size(rawNodes.getNodes()) > 0
						: false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				peerConnected = result;
				updateWatchfaceServiceState();
				// Readiness is checked after peerConnected is updated, so the freshly queried node
				// state decides whether the sync service starts.
				if (willSyncAfterFinishing && isWatchfaceServiceReady()) {
					Intent inService = new Intent(context, TaskService.class);
					context.startService(inService);
				}
			}
		}.execute();
	}

	/**
	 * The delegate receives the AND of both flags; for example, with the client connected but no
	 * node, it gets false.
	 */
	private void updateWatchfaceServiceState() {
		if (delegate != null) {
			Log.d(TAG, "googleAPIServiceConnected=" + googleAPIServiceConnected
					+ ", peerConnected=" + peerConnected);
			delegate.onDeviceConnectionStateChanged(googleAPIServiceConnected
					&& peerConnected);
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "onDisconnected");
		googleAPIServiceConnected = false;
		updateWatchfaceServiceState();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected");
		googleAPIServiceConnected = true;
		updateWatchfaceServiceState();
		// Listeners need a connected client, so they are added here and removed in disconnect().
		Wearable.DataApi.addListener(googleApiClient, this);
		Wearable.MessageApi.addListener(googleApiClient, this);
		Wearable.NodeApi.addListener(googleApiClient, this);
		// Weather is requested twice here: this call uses whatever coordinates were saved earlier,
		// and the later one runs after updateLocation has saved the latest fix.
		sharedService().getWeather();

		// setWearShapeInfo notifies the delegate only when the shape differs from the stored one.
		setWearShapeInfo(WearDeviceShapeUtils.getPairedWearDeviceShape());
		updateLocation();
		getWeather();
	}

	public void updateLocation() {
		getLocation();
	}

	/**
	 * Returns null when the client is not connected or no fix is known; in both cases the saved
	 * coordinates keep their previous values.
	 */
	private Location getLocation() {
		Location location = null;
		if (googleApiClient.isConnected()) {
			location = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);

			if (location != null) {
				SharedPreferencesUtils
						.sharedInstance()
						.saveInfo(LAST_LOCATION_LAT,
								String.valueOf(location.getLatitude()));
				SharedPreferencesUtils
						.sharedInstance()
						.saveInfo(LAST_LOCATION_LON,
								String.valueOf(location.getLongitude()));
			}
		}

		return location;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
	}

	/**
	 * Every handled path reads data[0], so only a payload of exactly one byte is accepted.
	 */
	private boolean isValidMessageEvent(MessageEvent messageEvent) {
		return messageEvent != null && Lists.size(messageEvent.getData()) == 1;
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.d(TAG, "onDataChanged");
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Log.d(TAG, "onMessageReceived");
		if (!isValidMessageEvent(messageEvent)) {
			Log.d(TAG, "Message is invalid " + messageEvent);
			return;
		}

		String path = messageEvent.getPath();
		Log.d(TAG, "Path " + path);
		Log.d(TAG, "Data " + messageEvent.getData());

		if ("/THEME".equals(path)) {
			WearSyncResult wearSyncResult = new WearSyncResult();
			wearSyncResult.path = messageEvent.getPath();
			// The single payload byte is the sync result.
			wearSyncResult.result = messageEvent.getData()[0];
			if (delegate != null) {
				Log.d(TAG, "Send event on sync result");
				delegate.onSyncResult(wearSyncResult);
			}
		} else if ("/WEAR_SHAPE".equals(path)) {
			// The byte is widened to int and compared with the WearDeviceShapeUtils shape
			// constants.
			setWearShapeInfo(messageEvent.getData()[0]);
		} else if ("/THEME_PROGRESS".equals(path)) {
			if (delegate != null) {
				delegate.onSyncProgressChanged(messageEvent.getData()[0]);
			}
		}
	}

	@Override
	public void onPeerConnected(Node node) {
		Log.d(TAG, "onPeerConnected");
	}

	@Override
	public void onPeerDisconnected(Node node) {
		Log.d(TAG, "onPeerDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed");
		// Unlike onDisconnected, this does not notify the delegate; the cleared flag shows up on
		// the next state update.
		googleAPIServiceConnected = false;
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public void connect() {
		googleApiClient.connect();
	}

	/**
	 * Listeners are removed while the client is still connected, and only then is the client
	 * disconnected.
	 */
	public void disconnect() {
		Wearable.DataApi.removeListener(googleApiClient, this);
		Wearable.MessageApi.removeListener(googleApiClient, this);
		Wearable.NodeApi.removeListener(googleApiClient, this);
		googleApiClient.disconnect();
	}

	public boolean isWatchfaceServiceReady() {
		return googleAPIServiceConnected && peerConnected;
	}

	/**
	 * In manual mode the saved location name is queried. In auto mode the saved coordinates are
	 * used, and no request is made while either one is still the UNKNOWN_LAT_LON default.
	 */
	public void getWeather() {
		GenericListener<WeatherModel> listener = new GenericListener<WeatherModel>() {

			@Override
			public void onSuccess(WeatherModel weatherModel) {
				// saveToPreferences reports whether the stored weather changed, so the delegate
				// hears only about real changes.
				boolean hasChanged = weatherModel.saveToPreferences();
				if (hasChanged && delegate != null) {
					delegate.onWeatherChanged();
				}
				String oldLocationName = MainActivity.getSettings()
						.getLocationName();
				String locationName = weatherModel.cityName;
				// The city from the response replaces the setting only if it is non-empty, differs
				// from the current name, and auto-location is on.
				if (!TextUtils.isEmpty(locationName)
						&& !locationName.equals(oldLocationName)
						&& MainActivity.getSettings().isAutoLocation()) {
					MainActivity.getSettings().setLocationName(locationName);
					if (delegate != null) {
						delegate.onLocationNameChanged(locationName);
					}
				}
				Log.d("Background", "getWeather onSuccess");
			}

			@Override
			public void onFailed() {
				Log.d("Background", "getWeather onFailed");
			}
		};

		if (!MainActivity.getSettings().isAutoLocation()) {
			String locationName = MainActivity.getSettings().getLocationName();
			RequestUtils.sharedUtils().getWeather(locationName, listener);
		} else {
			double lat = getLatFromPreferences();
			double lon = getLonFromPreferences();
			if (isValidLatAndLon(lat, lon)) {
				RequestUtils.sharedUtils().getWeather(lat, lon, listener);
			}
		}
	}

	private boolean isValidLatAndLon(double lat, double lon) {
		return !equal(UNKNOWN_LAT_LON, lat) && !equal(UNKNOWN_LAT_LON, lon);
	}

	/**
	 * Values within 1 of each other count as equal. Real latitudes and longitudes stay within
	 * ±180, so any real fix, for example 52.5, is far from the 1e9 default and passes the check.
	 */
	private static boolean equal(double a, double b) {
		return Math.abs(a - b) < 1;
	}

	/**
	 * When nothing is saved, the default is String.valueOf(1e9), that is "1.0E9", which parses
	 * back to the UNKNOWN_LAT_LON sentinel.
	 */
	public double getLatFromPreferences() {
		return Double.valueOf(SharedPreferencesUtils.sharedInstance().getInfo(
				LAST_LOCATION_LAT, String.valueOf(UNKNOWN_LAT_LON)));
	}

	public double getLonFromPreferences() {
		return Double.valueOf(SharedPreferencesUtils.sharedInstance().getInfo(
				LAST_LOCATION_LON, String.valueOf(UNKNOWN_LAT_LON)));
	}

	public boolean isWearRound() {
		// The stored text is parsed as an int, with the round constant as the default when no
		// shape has been saved.
		int wearShape = Integer.valueOf(SharedPreferencesUtils.sharedInstance()
				.getInfo(WEAR_SHAPE_KEY, String.valueOf(WearDeviceShapeUtils.WEAR_SHAPE_ROUND)));
		// Round is also the default. Every other stored value counts as square.
		return wearShape == WearDeviceShapeUtils.WEAR_SHAPE_ROUND;
	}

	public boolean isWearSquare() {
		return !isWearRound();
	}

	public void setWearShapeInfo(int wearShape) {
		// The previous shape is read before saving, so the delegate hears only about real changes.
		// An unset value defaults to round.
		int oldWearShape = Integer.valueOf(SharedPreferencesUtils
				.sharedInstance().getInfo(WEAR_SHAPE_KEY, String.valueOf(WearDeviceShapeUtils.WEAR_SHAPE_ROUND)));
		SharedPreferencesUtils.sharedInstance().saveInfo(WEAR_SHAPE_KEY,
				String.valueOf(wearShape));
		if (oldWearShape != wearShape && delegate != null) {
			// The delegate's flag is true only when the new value equals the square constant.
			delegate.onWearShapeChanged(wearShape == WearDeviceShapeUtils.WEAR_SHAPE_SQUARE);
		}
	}

	/**
	 * Reads the weather last saved to preferences by getWeather; no request is made.
	 */
	public String getWeatherName() {
		return WeatherModel.fromPreferences().getMain();
	}

	/**
	 * Marks coordinates that have never been saved; it lies far outside any real latitude or
	 * longitude range.
	 */
	public static final double UNKNOWN_LAT_LON = 1000000000;

	private static final String WEAR_SHAPE_KEY = "wear_shape_key";
	private static final String LAST_LOCATION_LAT = "last_location_lat";
	private static final String LAST_LOCATION_LON = "last_location_lon";

	public interface WatchfaceServiceListener {
		public void onDeviceConnectionStateChanged(boolean isConnected);

		public void onWeatherChanged();

		public void onSyncResult(WearSyncResult result);

		public void onSyncProgressChanged(int progress);

		public void onLocationNameChanged(String locationName);

		public void onWearShapeChanged(boolean isSquare);
	}
}
