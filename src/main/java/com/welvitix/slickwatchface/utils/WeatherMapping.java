/*
 * Maps a weather icon code such as "10n", or a numeric condition id such as 905, to a weather name
 * string. The table is built on the first call, and unknown codes fall back to clear sky.
 */
package com.welvitix.slickwatchface.utils;

import java.util.HashMap;

public class WeatherMapping {
    private static HashMap<String, String> map;

    private static final String CLEAR_SKY = "clearsky";
    private static final String FEW_CLOUDS = "fewclouds";
    private static final String SCATTERED_CLOUDS = "scatteredclouds";
    /**
     * Holds the same text as SCATTERED_CLOUDS, so codes 04d and 04n map to "scatteredclouds".
     */
    private static final String BROKEN_CLOUDS = "scatteredclouds";
    private static final String SHOWER_RAIN = "showerrain";
    private static final String LIGHT_RAIN = "lightrain";
    private static final String THUNDER_STORM = "thunderstorm";
    private static final String SNOW = "snow";
    private static final String MIST = "mist";
    private static final String WIND = "wind";

    private static final String DEFAULT_WEATHER = CLEAR_SKY;

    private static void init() {
        map = new HashMap<>();

        // Day
        map.put("01d", CLEAR_SKY);
        map.put("02d", FEW_CLOUDS);
        map.put("03d", SCATTERED_CLOUDS);
        map.put("04d", BROKEN_CLOUDS);
        map.put("09d", SHOWER_RAIN);
        map.put("10d", LIGHT_RAIN);
        map.put("11d", THUNDER_STORM);
        map.put("13d", SNOW);
        map.put("50d", MIST);

        // Night
        map.put("01n", CLEAR_SKY);
        map.put("02n", FEW_CLOUDS);
        map.put("03n", SCATTERED_CLOUDS);
        map.put("04n", BROKEN_CLOUDS);
        map.put("09n", SHOWER_RAIN);
        map.put("10n", LIGHT_RAIN);
        map.put("11n", THUNDER_STORM);
        map.put("13n", SNOW);
        map.put("50n", MIST);

        // Extreme
        map.put("900", WIND);
        // Ids from 900 up are looked up by their decimal text, and only when no icon is passed.
        map.put("901", THUNDER_STORM);
        map.put("902", THUNDER_STORM);
        map.put("903", CLEAR_SKY);
        map.put("904", CLEAR_SKY);
        map.put("905", WIND);
        map.put("906", SHOWER_RAIN);

        // Additional
        map.put("950", CLEAR_SKY);
        map.put("951", CLEAR_SKY);
        map.put("952", WIND);
        map.put("953", WIND);
        map.put("954", WIND);
        map.put("955", WIND);
        map.put("956", WIND);
        map.put("957", WIND);
        map.put("958", WIND);
        map.put("959", WIND);
        map.put("960", SHOWER_RAIN);
        map.put("961", SHOWER_RAIN);
        map.put("962", WIND);
    }

    public static String map(String icon, Integer id) {
        if (map == null) {
            init();
        }

        // A non-null icon always wins, even one missing from the table: ("xyz", 905) yields
        // "clearsky", not "wind". With both arguments null, id.toString() throws
        // NullPointerException.
        String key = icon == null ? id.toString() : icon;
        String currentWeather = map.get(key);
        // Unknown keys fall back to DEFAULT_WEATHER: (null, 905) gives "wind", and (null, 800)
        // gives "clearsky".
        return currentWeather == null ? DEFAULT_WEATHER : currentWeather;
    }
}
