/*
 * Volley JsonObjectRequest that adds caller-given headers. The method, URL, body and listeners go
 * to the parent unchanged, and only getHeaders is overridden.
 */
package com.fenvozo.stovesdk.feed.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON request that sends the given headers with its JSON body and answers a JSONObject.
 */
public class JsonRequest extends JsonObjectRequest {

    private Map<String, String> mHeaders;

    public JsonRequest(int method, String url, Map<String, String> headers, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Callers may pass null headers: a new empty map is returned on each call. A non-null map
        // is returned as given, not copied.
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }
}
