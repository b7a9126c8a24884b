/*
 * Holds the settings that Jackson maps to and from JSON: a location name and coordinates, a
 * weather name, an auto-location flag and a time display mode. Each private field is bound by its
 * JsonProperty name, so renaming a Java field does not change the JSON key. Both constructors hand
 * every value to init. The no-argument one fills in San Francisco coordinates, clear sky, a null
 * auto-location flag, and the 24-hour mode read from the system clock format.
 */
package com.welvitix.slickwatchface.models;

import android.text.format.DateFormat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitix.slickwatchface.Constants;
import com.welvitix.slickwatchface.WatchfaceApplication;

public class TransferModel {

    public static final String DEFAULT_WEATHER_NAME = "clearsky";
    public static final Double DEFAULT_LOCATION_LATITUDE = 37.783333;
    public static final Double DEFAULT_LOCATION_LONGITUDE = -122.416667;
    /**
     * Null here means "not chosen". isAutoLocation reads null as true, so a default model behaves
     * as auto-located.
     */
    public static final Boolean DEFAULT_AUTO_LOCATION = null;
    public static final String DEFAULT_LOCATION_NAME = "San Francisco";

    /**
     * The JSON keys match the field names, so renaming a field keeps its key only while this
     * annotation stays.
     */
    @JsonProperty("locationName")
    private String locationName;

    @JsonProperty("locationLongitude")
    private Double locationLongitude;

    @JsonProperty("locationLatitude")
    private Double locationLatitude;

    @JsonProperty("weatherName")
    private String weatherName;

    @JsonProperty("autoLocation")
    private Boolean autoLocation;

    @JsonProperty("timeDisplayMode")
    private int timeDisplayMode;

    /**
     * The system clock format is read through the application context, so that context must be set
     * up before this constructor runs.
     */
    public TransferModel() {
        init(DEFAULT_LOCATION_NAME,
                DEFAULT_LOCATION_LONGITUDE,
                DEFAULT_LOCATION_LATITUDE,
                DEFAULT_WEATHER_NAME,
                DEFAULT_AUTO_LOCATION,
                getSystemTimeDisplayMode());
    }

    public TransferModel(String locationName, Double longitude, Double latitude, String weather, Boolean autoLoction, int displayMode) {

        init(locationName, longitude, latitude, weather, autoLoction, displayMode);
    }

    /**
     * Stores every argument as given, nulls included. Nothing here checks the coordinates or the
     * display mode.
     */
    private void init(String locationName, Double longitude, Double latitude, String weather, Boolean autoLoction, int displayMode) {
        this.locationName = locationName;
        this.locationLongitude = longitude;
        this.locationLatitude = latitude;
        this.weatherName = weather;
        this.autoLocation = autoLoction;
        this.timeDisplayMode = displayMode;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public String getWeatherName() {
        return weatherName;
    }

    public void setWeatherName(String weatherName) {
        this.weatherName = weatherName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Returns the raw flag, null included, so a caller can tell "unset" apart from an explicit
     * false.
     */
    public Boolean isAutoLocationObject() {
        return autoLocation;
    }

    public boolean isAutoLocation() {
        // Only an explicit false disables auto-location. For example, null gives true, TRUE gives
        // true and FALSE gives false.
        return autoLocation == null || autoLocation;
    }

    public void setAutoLocation(Boolean autoLocation) {
        this.autoLocation = autoLocation;
    }

    public int getTimeDisplayMode() {
        return timeDisplayMode;
    }

    public void setTimeDisplayMode(int timeDisplayMode) {
        this.timeDisplayMode = timeDisplayMode;
    }

    /**
     * Gives the enabled 24-hour mode when the system clock uses the 24-hour format, else the disabled one.
     */
    private static int getSystemTimeDisplayMode() {
        return DateFormat.is24HourFormat(WatchfaceApplication.getContext())
                ? Constants.SETTINGS_24H_MODE_ENABLED : Constants.SETTINGS_24H_MODE_DISABLED;
    }
}
