/*
 * Stand-in for the Facebook SDK 4.x Graph request (Facebook's servers are not here). It answers
 * "me", "me/ids_for_business" and "me/friends" from the local test account (LocalAccount);
 * a missing or expired token and any other path get Graph-style errors.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers requests locally from LocalAccount rather than over the network: executeAsync runs
 * answer off the main thread, and complete then hands the result to the callback. Token checks
 * come first, then the path loses leading slashes and a version prefix such as v2.8/.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.execute();
        return task;
    }

    void complete(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    GraphResponse answer() {
        if (accessToken == null || accessToken.getToken() == null || accessToken.getToken().isEmpty()) {
            return new GraphResponse(null, new FacebookRequestError(104, "An access token is required to request this resource."));
        }
        if (accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token: Session has expired."));
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "").replaceAll("^v\\d+\\.\\d+/", "");
        String fields = parameters.getString("fields", "id,name");
        try {
            if ("me".equals(path)) {
                return new GraphResponse(person(accessToken.getUserId(), LocalAccount.NAME, LocalAccount.EMAIL, fields), null);
            }
            if ("me/ids_for_business".equals(path)) {
                JSONObject entry = new JSONObject();
                entry.put("id", accessToken.getUserId());
                entry.put("app", new JSONObject().putOpt("id", accessToken.getApplicationId()));
                return new GraphResponse(new JSONObject().put("data", new JSONArray().put(entry)), null);
            }
            if ("me/friends".equals(path)) {
                return new GraphResponse(friends(fields), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + path));
    }

    /** The friends who use this app (only with the user_friends permission), a page at a time. */
    private JSONObject friends(String fields) throws JSONException {
        JSONArray all = new JSONArray();
        if (accessToken.getPermissions().contains("user_friends")) {
            for (int i = 0; i < LocalAccount.FRIEND_NAMES.length; i++) {
                if (LocalAccount.FRIEND_USES_APP[i]) {
                    String name = LocalAccount.FRIEND_NAMES[i];
                    all.put(person(LocalAccount.userId(name), name, null, fields));
                }
            }
        }
        Object limitValue = parameters.get("limit");
        int limit = limitValue == null ? 25 : Integer.parseInt(String.valueOf(limitValue).trim());
        String after = parameters.getString("after");
        // Cursors here are Base64 of a 1-based index, so the after cursor of the last item given
        // decodes straight to the next start: with 3 entries and limit 2, page one covers 0 and 1
        // and the next page starts at 2. Real Graph cursors are opaque.
        int start = after == null ? 0 : Integer.parseInt(new String(Base64.decode(after, Base64.NO_WRAP)));
        int end = Math.min(all.length(), start + Math.max(limit, 1));

        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            page.put(all.get(i));
        }
        JSONObject result = new JSONObject().put("data", page);
        if (page.length() > 0) {
            JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                    .put("before", cursor(start))
                    .put("after", cursor(end - 1)));
            if (end < all.length()) {
                paging.put("next", "me/friends?limit=" + limit + "&after=" + cursor(end - 1));
            }
            result.put("paging", paging);
        }
        result.put("summary", new JSONObject().put("total_count", all.length()));
        return result;
    }

    private static String cursor(int index) {
        return Base64.encodeToString(String.valueOf(index + 1).getBytes(), Base64.NO_WRAP);
    }

    private JSONObject person(String id, String name, String email, String fields) throws JSONException {
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if ("id".equals(field)) {
                json.put("id", id);
            } else if ("name".equals(field)) {
                json.put("name", name);
            } else if ("email".equals(field) && email != null && accessToken.getPermissions().contains("email")) {
                json.put("email", email);
            }
        }
        return json;
    }
}
