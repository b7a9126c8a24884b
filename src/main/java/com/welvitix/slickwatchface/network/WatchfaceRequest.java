package com.welvitix.slickwatchface.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON object request to the themes and weather servers. data is sent as the JSON body when not
 * null; the reply is parsed as a JSON object.
 */
public class WatchfaceRequest extends JsonObjectRequest {
    public WatchfaceRequest(int method, String url, JSONObject data,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, data, listener, errorListener);
    }
}
