/*
 * Wraps one static Mixpanel instance. Every track overload and named helper builds a JSONObject of
 * properties and funnels into track(String, JSONObject), which calls mixpanel.track. Any
 * JSONException is printed and that event is not sent. Sync timing depends on call order:
 * trackStartSyncing stores a start time in the shared instance, and trackEndSyncing reads and
 * clears it.
 */
package com.welvitix.slickwatchface.tracker;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.welvitix.slickwatchface.WatchfaceApplication;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingWrapper {
	/**
	 * Event names follow the "<Screen>_<action>" form used by the activity start events.
	 */
	public static final String EVENT_TOUCH_DOWNLOAD_MENU = "MainActivity_touchDownloadMenu";
	public static final String EVENT_TOUCH_LOCATION = "MainActivity_touchLocation";

	public static final String EVENT_TOUCH_TIME_SETTING = "MainActivity_touchTimeSetting";
	public static final String EVENT_TOUCH_AUTO_DETECT = "MainActivity_touchAutoDetect";

	public static final String EVENT_TOUCH_REFRESH_INTERVAL = "MainActivity_touchRefreshInterval";

	public static final String EVENT_TOUCH_WATCH_FACE = "MainActivity_touchWatchface";
	public static final String EVENT_CHANGE_REFRESH_INTERVAL = "MainActivity_changeRefreshInterval";
	public static final String EVENT_TOUCH_SYNC_TO_WATCH = "MainActivity_touchSyncToWatch";
	public static final String EVENT_SYNC_THEME = "MainActivity_syncTheme";

	public static final String EVENT_REDEEM_SHOW_POP_UP = "Redeem_show";
	public static final String EVENT_REDEEM_VERIFY_CODE = "Redeem_touchApplyButton";
	public static final String EVENT_REDEEM_CLICK_BUY = "Redeem_touchBuyButton";

	public static final String EVENT_SELECT_CITY = "LocationActivity_selectCity";
	public static final String EVENT_DOWNLOAD_THEME = "ShopActivity_downloadTheme";

	public static final int EXCEPTION_EVENT_STATE = -1;

	private static TrackingWrapper _sharedInstance;

	/**
	 * Created when the class is first loaded, using the application context, so it exists before
	 * any instance is made.
	 */
	private static MixpanelAPI mixpanel = MixpanelAPI.getInstance(WatchfaceApplication.getContext(), "YOUR_MIXPANEL_TOKEN");
	private long startSyncingTime;

	/**
	 * Lazily creates the one instance on first call; later calls return the same object, which
	 * also holds the sync start time.
	 */
	public static TrackingWrapper sharedInstance() {
		if (_sharedInstance == null) {
			_sharedInstance = new TrackingWrapper();
		}
		return _sharedInstance;
	}

	public void flush() {
		// Sends queued events now, instead of waiting for Mixpanel's own flush.
		mixpanel.flush();
	}

	public void track(String event) {
		// Sends the event with no properties object.
		track(event, null);
	}

	public void track(String event, JSONObject metaFields) {
		mixpanel.track(event, metaFields);
	}

	/**
	 * The state is stored as a JSON number under "eventState".
	 */
	public void track(String event, int eventState) {
		// -1 means exception event
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("eventState", eventState);
			track(event, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the int overload, the state is sent as the string "on" or "off", so the two overloads
	 * produce different value types under the same key.
	 */
	public void track(String event, boolean eventState) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("eventState", eventState ? "on" : "off");
			track(event, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * registerSuperPropertiesOnce only sets keys not already registered, so the first device name
	 * stays attached to later events. serverApi is sent as the string "12".
	 */
	public void registerSuperProperties(String wearDeviceName) {
		JSONObject properties;
		try {
			properties = new JSONObject();
			properties.put("serverApi", "12");
			properties.put("wearDeviceName", wearDeviceName);
			mixpanel.registerSuperPropertiesOnce(properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackTouchWatchface(int themeId) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			track(EVENT_TOUCH_WATCH_FACE, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the old and the new interval are sent, so each event shows the whole change.
	 */
	public void trackChangeRefreshInteval(int currentInterval, int newInterval) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("newInterval", newInterval);
			metaFields.put("currentInterval", currentInterval);
			track(EVENT_CHANGE_REFRESH_INTERVAL, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackSelectCity(String city) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("city", city);
			track(EVENT_SELECT_CITY, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * free is sent as a JSON boolean, not as "on"/"off".
	 */
	public void trackStartDownloadTheme(int themeId, boolean isFree) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			metaFields.put("free", isFree);
			track(EVENT_DOWNLOAD_THEME, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * eventState here is a raw int, as in track(String, int).
	 */
	public void trackTouchSyncToWatch(int themeId, int eventState) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			metaFields.put("eventState", eventState);
			track(EVENT_TOUCH_SYNC_TO_WATCH, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackStartSyncing() {
		// Milliseconds since the epoch; a second call before trackEndSyncing overwrites the
		// earlier start.
		startSyncingTime = Calendar.getInstance().getTimeInMillis();
	}

	public void trackEndSyncing(int themeId, boolean success) {
		long endSyncingTime = Calendar.getInstance().getTimeInMillis();
		// Integer division drops the remainder: a start of 1000 ms and an end of 3999 ms give 2999
		// / 1000 = 2 seconds. With no recorded start (field 0), the value is the whole seconds
		// since the epoch.
		long syncingTimeInSecond = (endSyncingTime - startSyncingTime) / 1000;
		// Cleared so that a later end without a new start does not reuse this start time.
		startSyncingTime = 0;
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			metaFields.put("syncResult", success ? "success" : "failed");
			metaFields.put("syncTime", syncingTimeInSecond);

			track(EVENT_SYNC_THEME, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entered redeem code is sent along with the result, so each attempt shows which code was
	 * tried.
	 */
	public void trackVerifyRedeem(int themeId, String redeem, boolean success) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			metaFields.put("verifyResult", success ? "success" : "failed");
			metaFields.put("redeemCode", redeem);

			track(EVENT_REDEEM_VERIFY_CODE, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the theme id is attached to the buy click from the redeem screen.
	 */
	public void trackBuyThemeInRedeem(int themeId) {
		try {
			JSONObject metaFields = new JSONObject();
			metaFields.put("themeId", themeId);
			track(EVENT_REDEEM_CLICK_BUY, metaFields);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
