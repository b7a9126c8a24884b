/*
 * Sends the app's HTTP requests through one Volley queue and hands results back to callers.
 * Weather lookups by coordinates or by place name, single-theme fetches and the theme list each
 * build a URL, queue a WatchfaceRequest, and report through a GenericListener whose onSuccess or
 * onFailed fires from the queue's callbacks. Redeem checks take raw Volley listeners instead, and
 * push registration sends a JSON body with no callback. Every URL starts from a base address read
 * from a system property with a fixed default, and callers reach the instance through sharedUtils.
 */
package com.welvitix.slickwatchface;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welvitix.slickwatchface.database.StoredTheme;
import com.welvitix.slickwatchface.models.WeatherModel;
import com.welvitix.slickwatchface.network.RedeemRequest;
import com.welvitix.slickwatchface.network.RegisterRequest;
import com.welvitix.slickwatchface.network.WatchfaceRequest;
import com.welvitix.slickwatchface.utils.Installation;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {
    /**
     * One queue created with the instance and used by every request method, so all requests go
     * through the same Volley dispatch.
     */
    private RequestQueue _sharedQueue;

    /**
     * Private so the only instance comes from sharedUtils; WatchfaceApplication's context must be
     * available when it is first called.
     */
    private RequestUtils() {
        _sharedQueue = Volley.newRequestQueue(WatchfaceApplication.getContext());
    }
    private static RequestUtils _sharedUtils;

    /**
     * Lazily creates the single instance on first call; synchronized so two threads calling at
     * once cannot each build a separate queue.
     */
    public static synchronized RequestUtils sharedUtils() {
        if (_sharedUtils == null) {
            _sharedUtils = new RequestUtils();
        }

        return _sharedUtils;
    }

    /**
     * Shared by both getWeather overloads: issues a GET and, on success, builds a WeatherModel
     * from the response and fills cityName from the "name" field, an empty string if absent. A
     * null listener still sends the request but drops the result.
     */
    private void parseWeather(String url, final GenericListener<WeatherModel> listener) {
        WatchfaceRequest jsObjRequest = new WatchfaceRequest(Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    WeatherModel model = new WeatherModel(response);
                    model.cityName = response.optString("name");
                    listener.onSuccess(model);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        _sharedQueue.add(jsObjRequest);
    }

    public void getWeather(double lat, double lon, final GenericListener<WeatherModel> listener) {
        // Narrowed to float before formatting; %f then prints six decimals, so 51.5 becomes
        // 51.500000 in the query.
        float latitude = (float) lat;
        float longitude = (float) lon;

        // Fixed locale so the coordinates always use a decimal point
        String url = String.format(Locale.US, "%s/data/2.5/weather?lat=%f&lon=%f", weatherUrl(), latitude, longitude);
        parseWeather(url, listener);
    }

    public void getWeather(String locationName, final GenericListener<WeatherModel> listener) {
        // The place name is form-encoded so spaces and punctuation survive in the query, e.g. New
        // York becomes New+York.
        String url = weatherUrl() + "/data/2.5/weather?q=" + URLEncoder.encode(locationName);
        parseWeather(url, listener);
    }

    /**
     * Fetches one theme by id and returns only the first entry of the parsed list; a network error
     * or an empty list both end in onFailed.
     */
    public void getTheme(final GenericListener<StoredTheme> listener, String id) {
        String url = buildThemeUrl(id);

        WatchfaceRequest jsObjRequest = new WatchfaceRequest(Method.GET, url,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (listener != null) {
                            // optString gives an empty string when "result" is missing, and that
                            // string is handed to the parser as is.
                            String result = response.optString("result");
                            List<StoredTheme> model = StoredTheme.listStoredThemeFromJsonArrayString(result);
                            // An empty or missing list (an unknown or removed theme) is a failure.
                            if (model.isEmpty()) {
                                listener.onFailed();
                            } else {
                                listener.onSuccess(model.get(0));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });

        _sharedQueue.add(jsObjRequest);
    }

    /**
     * Unlike getTheme, passes the "result" string back unparsed, leaving parsing to the caller; a
     * missing field arrives as an empty string.
     */
    public void getThemeList(final GenericListener<String> listener) {
        String url = buildGetThemeListUrl();
        WatchfaceRequest jsObjRequest = new WatchfaceRequest(Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    String result = response.optString("result");
                    listener.onSuccess(result);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        _sharedQueue.add(jsObjRequest);
    }

    /**
     * Registers this install with the push server: the body carries the installation id, the given
     * regid and a fixed api value of 12. There is no callback, and on a JSON error the trace is
     * only printed and nothing is queued.
     */
    public void registerServicePush(String regid) {
        try {
            JSONObject js = new JSONObject();
            js.put("uid", Installation.id(WatchfaceApplication.getContext()));
            js.put("regid", regid);
            js.put("api", "12");

            String url = buildRegisterServicePushUrl();

            _sharedQueue.add(new RegisterRequest(url, js));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void requestRedeem(int themeId,String redeem, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Example: themeId 7 and code ABC give the themes base followed by
        // /coupon/ABC/check?theme=7.
        String url = String.format("%s/coupon/%s/check?theme=%d", themesUrl(), redeem, themeId);

        // Results go straight to the caller's Volley listeners rather than through
        // GenericListener.
        RedeemRequest request = new RedeemRequest(url, null, listener, errorListener);
        _sharedQueue.add(request);
    }

    // Server base addresses; a system property points them elsewhere.
    private static String themesUrl() {
        // Read on every call, so setting the property changes the address for the next request
        // built.
        return System.getProperty("slickwatchface.themes.url", "http://themes-server.example");
    }

    private static String weatherUrl() {
        return System.getProperty("slickwatchface.weather.url", "http://api.openweathermap.org");
    }

    private static String buildThemeUrl(String id) {
        // Example: id 42 yields the themes base plus /theme/42.
        return String.format("%s/%s", themesUrl() + "/theme", id);
    }

    private static String buildRegisterServicePushUrl() {
        return String.format("%s/device", themesUrl());
    }

    private static String buildGetThemeListUrl() {
        // Same /theme path as buildThemeUrl but without an id, used for the full list.
        return themesUrl() + "/theme";
    }
}
