/* Stand-in for the Facebook SDK 4.x Graph response. */
package com.facebook;

import org.json.JSONObject;

/**
 * Holds only the JSON and error, no request.
 */
public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return json == null ? null : json.toString();
    }
}
