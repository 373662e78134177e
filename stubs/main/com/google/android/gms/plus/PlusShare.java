/*
 * Stand-in for Google+ sharing from Play services (the service is gone and not served): the share
 * intent is a plain ACTION_SEND of the text followed by the content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (contentUrl != null) {
                body.append(body.length() == 0 ? "" : "\n").append(contentUrl);
            }
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, body.toString());
        }
    }
}
