package com.welvitix.slickwatchface.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * POSTs json as the body. The reply and any error are ignored.
 */
public class RegisterRequest extends WatchfaceRequest {
    public RegisterRequest(String url, JSONObject json) {
        super(Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
