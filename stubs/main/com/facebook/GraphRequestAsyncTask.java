/* Stand-in for the Facebook SDK 4.x Graph task: answers the request off the main thread, calls back on it. */
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {
    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected GraphResponse doInBackground(Void... params) {
        return request.answer();
    }

    @Override
    protected void onPostExecute(GraphResponse response) {
        request.complete(response);
    }
}
