/* Stand-in for the SafeDK runtime's notification bridge (an ads/analytics SDK not served here). */
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

public class FirebaseCloudMessagingNotificationsBridge {
    public static void notificationManagerNotify(NotificationManager manager, String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
