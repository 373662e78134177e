package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

/**
 * Receives the tap on a push notification (extras push_id, pid, link_url URL-encoded, event_type
 * "PUSH") and opens the app. A link becomes the intent's data, which the launcher activity hands
 * to StoveNotifier.notifyScheme.
 */
public class EventReceiver extends BroadcastReceiver {

    private static final String TAG = EventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        StoveLogger.i(TAG, "onReceive()");
        if (context == null || intent == null) {
            return;
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            StoveLogger.e(TAG, "no launch intent for " + context.getPackageName());
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent.getExtras() != null) {
            launchIntent.putExtras(intent.getExtras());
        }

        String linkUrl = intent.getStringExtra("link_url");
        if (!TextUtils.isEmpty(linkUrl)) {
            try {
                linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                StoveLogger.i(TAG, "link_url : " + linkUrl);
                launchIntent.setData(Uri.parse(linkUrl));
            } catch (Exception e) {
                StoveLogger.e(TAG, "link_url decode error", e);
            }
        }

        context.startActivity(launchIntent);
    }
}
