/*
 * Sends a GET request through the shared request base class, passing the URL, JSON data and both
 * listeners on unchanged.
 */
package com.welvitix.slickwatchface.network;

import com.android.volley.Response;

import org.json.JSONObject;

public class RedeemRequest extends WatchfaceRequest {
    public RedeemRequest(String url, JSONObject data,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, data, listener, errorListener);
    }
}
