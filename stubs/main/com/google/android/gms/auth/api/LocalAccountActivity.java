/*
 * Part of the Google Play services stand-in (the Play services app is not here): the device's
 * account chooser, holding one local test Google account. Started by the sign-in intent or the
 * credential hint picker, it picks that account at once and returns it as its result.
 */
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.credentials.Credential;

public class LocalAccountActivity extends Activity {
    public static final String EMAIL = "google.tester@example.com";
    public static final String NAME = "Google Tester";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        if (request.getBooleanExtra("hint", false)) {
            // The account is known only by its email address.
            if (!request.getBooleanExtra("hint_email", false)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            result.putExtra("com.google.android.gms.credentials.Credential", new Credential(EMAIL));
        } else {
            result.putExtra("display_name", NAME);
            if (request.getBooleanExtra("email", false)) {
                result.putExtra("email", EMAIL);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
