/*
 * Stand-in for Google Play services' credentials API (the Play services app is not here): the hint
 * picker is the local account chooser (LocalAccountActivity), which offers the local test account's
 * email address.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.LocalAccountActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsApi {
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Intent intent = new Intent(client.getContext(), LocalAccountActivity.class)
                .putExtra("hint", true)
                .putExtra("hint_email", request.emailAddressIdentifierSupported);
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
