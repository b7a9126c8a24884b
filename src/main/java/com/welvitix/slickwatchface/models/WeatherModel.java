/*
 * Holds a weather condition as a mapped main key plus a text description. The values come either
 * from a JSON weather response or from stored preferences. saveToPreferences writes both values
 * back and reports whether the main key changed. fromPreferences reads them again, using
 * "clearsky" and an empty description when nothing is stored.
 */
package com.welvitix.slickwatchface.models;

import com.welvitix.slickwatchface.utils.SharedPreferencesUtils;
import com.welvitix.slickwatchface.utils.WeatherMapping;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherModel {
    private String main;

    private String description;

    private static final String WEATHER_MAIN = "weather_main";
    private static final String WEATHER_DES = "weather_des";

    public String cityName;

    /**
     * Used only by fromPreferences, which fills the fields itself.
     */
    private WeatherModel() { }

    /**
     * A null object, or one with no non-empty "weather" array, leaves main and description null.
     */
    public WeatherModel(JSONObject jsonResult) {
        if (jsonResult != null) {
            JSONArray jRawWeather = jsonResult.optJSONArray("weather");

            // Only the first entry of the array is read; any later entries are ignored.
            if (jRawWeather != null && jRawWeather.length() > 0) {
                JSONObject jWeather = jRawWeather.optJSONObject(0);
                String icon = jWeather.optString("icon");
                // optInt gives 0 when "id" is missing or not a number, and that 0 is passed to the
                // mapping.
                Integer code = jWeather.optInt("id");
                // The icon string and the numeric id are combined into the app's own weather key,
                // not the raw text from the response.
                this.main = WeatherMapping.map(icon,code);
                this.description = jWeather.optString("description");
            }
        }
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return String.format("Main %s, Description: %s", main, description);
    }

    // Utils

    public static WeatherModel fromPreferences() {
        WeatherModel result = new WeatherModel();
        // With nothing stored, the default is "clearsky", the same as
        // TransferModel.DEFAULT_WEATHER_NAME.
        result.main = SharedPreferencesUtils.sharedInstance().getInfo(WEATHER_MAIN, "clearsky");
        result.description = SharedPreferencesUtils.sharedInstance().getInfo(WEATHER_DES, "");
        return result;
    }

    public boolean saveToPreferences() {
        // The old value is read before the overwrite below, so the comparison sees the previous
        // key.
        String oldValue = SharedPreferencesUtils.sharedInstance().getInfo(WEATHER_MAIN, null);
        SharedPreferencesUtils.sharedInstance().saveInfo(WEATHER_MAIN, main);
        SharedPreferencesUtils.sharedInstance().saveInfo(WEATHER_DES, description);
        // Returns true only when main is not null and differs from the stored value. For example,
        // stored "rain" and new "clearsky" give true, while a second save of "clearsky" gives
        // false.
        return main != null && !main.equals(oldValue);
    }
}
