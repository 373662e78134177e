/*
 * Holds a context and defines start, complete and error callbacks whose bodies are empty, plus a
 * static current slot initialised to null.
 */
package com.caltabex.plugins.friends;

import android.content.Context;

import org.json.JSONObject;

public class CaltabexResponseHandler {
    public static CaltabexResponseHandler current = null;
    private Context _context = null;


    public CaltabexResponseHandler(Context inContext) {
        this._context = inContext;
    }

    public void onStart() {

    }

    public void onComplete(int inStatusCode, JSONObject inResult) {

    }

    public void onError(int inStatusCode, JSONObject inResult) {

    }
}
