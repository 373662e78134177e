/*
 * Handles Firebase Cloud Messaging callbacks: a new registration token is saved through
 * StoveShare, and each data message is read by short key, URL-decoded, logged and then routed by
 * its type. Messenger-type messages are dropped. NOTI_TYPE_STOVE messages that carry a market game
 * id are posted as a status-bar notification by sendNoti, and both NOTI_TYPE_STOVE and
 * NOTI_TYPE_GAME messages go to StoveNotifier as a ReceivePushModel. sendNoti builds the
 * notification separately for three API ranges, and tapping it broadcasts to EventReceiver. Below
 * API 21, when an image URL is given, ImageDownloadTask fetches the image and reposts under the
 * same notification id with a custom layout.
 */
package com.fenvozo.stovesdkcore.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.internal.partials.FirebaseCloudMessagingNotificationsBridge;
import com.safedk.android.internal.partials.FirebaseCloudMessagingThreadBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.receiver.EventReceiver;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

public class StoveFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = StoveFirebaseMessagingService.class.getSimpleName();

    public static final String NOTI_TYPE = "P"; // 타입 (P: 스토브 공지, G: 게임 공지, M: 메신저)
    /**
     * Keys looked up in the RemoteMessage data map; each value may be URL-encoded and is decoded
     * before use.
     */
    public static final String NOTI_TITLE = "T";
    public static final String NOTI_MESSAGE = "M";
    public static final String NOTI_MARKETGAMEID = "MG";
    public static final String NOTI_TIME = "TM";
    public static final String NOTI_BACKGROUND = "B";
    public static final String NOTI_IMAGE_URL = "I";
    public static final String NOTI_LINK_URL = "L";
    public static final String NOTI_PUSH_ID = "id";
    public static final String NOTI_EXTRAS = "E";
    public static final String NOTI_PID  = "PID";


    /**
     * Values of the NOTI_TYPE key, compared with equalsIgnoreCase, so "m" and "M" route the same
     * way.
     */
    public static final String NOTI_TYPE_MESSENGER = "M";
    public static final String NOTI_TYPE_STOVE = "P";
    public static final String NOTI_TYPE_GAME = "G";


    @Override
    public void onNewToken(String newToken) {
        // Called when Firebase issues or rotates the token; it stores the token together with the
        // push type marker "F", so later reads of StoveShare see the latest pair.
        StoveLogger.d(TAG, "onNewToken()");
        super.onNewToken(newToken);
        StoveShare.setPushId(this, newToken);
        StoveShare.setPushType(this, "F");
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        StoveLogger.d(TAG, "onMessageReceived()");

        // A message with an empty data map is ignored entirely, so neither a notification is
        // posted nor StoveNotifier called.
        if(remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String type = data.get(NOTI_TYPE);
            // The empty branch lets a missing type or any non-messenger type continue; only a
            // messenger type such as "M" or "m" returns early.
            if(StoveUtils.isNull(type) || !NOTI_TYPE_MESSENGER.equalsIgnoreCase(type)) {

            } else {
                return;
            }

            String title = data.get(NOTI_TITLE);
            String message = data.get(NOTI_MESSAGE);
            String marketGameId = data.get(NOTI_MARKETGAMEID);
            String time = data.get(NOTI_TIME);
            String background = data.get(NOTI_BACKGROUND);
            String imageUrl = data.get(NOTI_IMAGE_URL);
            String linkUrl = data.get(NOTI_LINK_URL);
            String pushId = data.get(NOTI_PUSH_ID);
            String extras = data.get(NOTI_EXTRAS);
            String pid = data.get(NOTI_PID);

            // Only these nine values are decoded; extras and pid are passed on exactly as
            // received.
            type = decodeURL(type);
            title = decodeURL(title);
            message = decodeURL(message);
            marketGameId = decodeURL(marketGameId);
            time = decodeURL(time);
            background = decodeURL(background);
            imageUrl = decodeURL(imageUrl);
            linkUrl = decodeURL(linkUrl);
            pushId = decodeURL(pushId);

            StoveLogger.i(TAG, "onMessageReceived(), type : " +type);
            StoveLogger.i(TAG, "onMessageReceived(), title : " +title);
            StoveLogger.i(TAG, "onMessageReceived(), message : " +message);
            StoveLogger.i(TAG, "onMessageReceived(), marketGameId : " +marketGameId);
            StoveLogger.i(TAG, "onMessageReceived(), time : " +time);
            StoveLogger.i(TAG, "onMessageReceived(), backgorund : " +background);
            StoveLogger.i(TAG, "onMessageReceived(), imageUrl : " +imageUrl);
            StoveLogger.i(TAG, "onMessageReceived(), linkUrl : " +linkUrl);
            StoveLogger.i(TAG, "onMessageReceived(), pushId : " +pushId);
            StoveLogger.i(TAG, "onMessageReceived(), extras : " + extras);

            // 스토브 공지이고 마켓 게임 아이디가 있을 때만 알림창 표시
            if(!StoveUtils.isNull(type) && NOTI_TYPE_STOVE.equalsIgnoreCase(type)
                    && !StoveUtils.isNull(marketGameId) ){
                sendNoti(getApplicationContext(), title, message, time, background, imageUrl, linkUrl, pushId, extras, pid);
            }

            // Runs independently of the notification check above, so a NOTI_TYPE_GAME message, or
            // a NOTI_TYPE_STOVE message without a market game id, still reaches StoveNotifier. A
            // null type fails both equalsIgnoreCase calls and is skipped.
            if(NOTI_TYPE_STOVE.equalsIgnoreCase(type) || NOTI_TYPE_GAME.equalsIgnoreCase(type)){
                ReceivePushModel receivePushModel = new ReceivePushModel(title, message,
                        linkUrl, extras);
                StoveNotifier.notifyReceivePush(receivePushModel);
            }

        }

    }

    /**
     * Returns null when the input fails StoveUtils.isNull or decoding throws. For example,
     * "Hello%20World+!" becomes "Hello World !", while a bad escape such as "%zz" makes URLDecoder
     * throw IllegalArgumentException, which is caught by the second handler and yields null.
     */
    private String decodeURL(String decode) {
        String decodeString = null;

        if (!StoveUtils.isNull(decode)) {
            try {
                decodeString = URLDecoder.decode(decode, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Exception e1){
                e1.printStackTrace();
            }
        }
        return decodeString;
    }

    //firebase 푸시 받았을 때 알림창 띄울때
    private void sendNoti(Context context, String title, String message, String time,
                          String background, String imagaUrl, String linkUrl, String pushId, String extras, String pid) {
        // Defaults to the current time, because Long.parseLong throws NumberFormatException for a
        // null or non-numeric time; the fallback is then used as the notification's "when".
        long tempTime = System.currentTimeMillis();
        try {
            tempTime = Long.parseLong(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String uniquePackageName = context.getPackageName();
        int uniqueNotiId;
        String exposureType = StoveShare.getPushExposureType(context);
        // With "OVERLAP" the id is the package name's hash, so every push reuses one id and
        // replaces the previous notification. Otherwise the id is the current second of the minute
        // (0 to 59), so a push arriving at the same second of a later minute replaces the one
        // posted under that id.
        if ("OVERLAP".equals(exposureType)) {
            uniqueNotiId = uniquePackageName.hashCode();
        } else {
            Calendar calendar = Calendar.getInstance();
            uniqueNotiId = calendar.get(Calendar.SECOND);
        }
        try {
            //NotificationManager 안드로이드 상태바에 메세지를 던지기위한 서비스
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StoveLogger.i(TAG, "getLaunchIntentForPackage");
            StoveLogger.i(TAG, "getPackageName() : " + context.getPackageName());

            // The tap target is an explicit broadcast to EventReceiver; the extras below are added
            // only when present, and event_type is always "PUSH".
            Intent notificationIntent = new Intent(context, EventReceiver.class);
            notificationIntent.setPackage(context.getPackageName());
            if(!StoveUtils.isNull(pushId))
                notificationIntent.putExtra("push_id", pushId);
            if (!TextUtils.isEmpty(pid))
                notificationIntent.putExtra("pid", pid);
            if (!TextUtils.isEmpty(linkUrl)) {
                // The link was decoded in onMessageReceived and is re-encoded here; an
                // UnsupportedEncodingException would skip posting through the outer catch.
                notificationIntent.putExtra("link_url", URLEncoder.encode(linkUrl, "UTF-8"));
            }
            notificationIntent.putExtra("event_type", "PUSH");


            //푸시 눌렀을 때 process 작업을 위해 intent 생성
            PendingIntent pIntent = PendingIntent.getBroadcast(context, uniqueNotiId
                    , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // API 26 and later require a channel; it is registered before notify, and
            // re-registering the same "StoveChannelID" on later pushes does not create a second
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("StoveChannelID",
                        "Stove", NotificationManager.IMPORTANCE_DEFAULT);

                Notification.Builder builder = new Notification.Builder(context, "StoveChannelID");
                // getIdentifier returns 0 when the app has no drawable named ic_small, so the
                // application icon is used instead; the large icon follows the same rule with
                // ic_large.
                if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }
                if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
                }
                // The accent colour is fixed here and in the API 21 branch; the pre-21 branch sets
                // none.
                builder.setColor(Color.parseColor("#1f334b"));
                builder.setAutoCancel(true);
                builder.setTicker(title);
                builder.setContentIntent(pIntent);
                builder.setWhen(tempTime);
                builder.setContentTitle(title);
                builder.setContentText(message);
                notificationManager.createNotificationChannel(channel);

                FirebaseCloudMessagingNotificationsBridge.notificationManagerNotify(notificationManager, uniquePackageName, uniqueNotiId, builder.build());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same settings as the branch above but without a channel, which is not needed
                // below API 26.
                Notification.Builder builder = new Notification.Builder(context);
                if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }
                if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
                }
                builder.setColor(Color.parseColor("#1f334b"));
                builder.setAutoCancel(true);
                builder.setTicker(title);
                builder.setContentIntent(pIntent);
                builder.setWhen(tempTime);
                builder.setContentTitle(title);
                builder.setContentText(message);

                FirebaseCloudMessagingNotificationsBridge.notificationManagerNotify(notificationManager, uniquePackageName, uniqueNotiId, builder.build());
            } else {
                //API 21 미만
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                if (context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier("ic_small", "drawable", context.getPackageName()));
                }
                if (context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    // Uses Resources.getDrawable because Context.getDrawable needs API 21.
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getResources().getDrawable(context.getResources().getIdentifier("ic_large", "drawable", context.getPackageName()))));
                }
                builder.setAutoCancel(true);
                builder.setTicker(title);
                builder.setContentIntent(pIntent);
                builder.setWhen(tempTime);
                builder.setContentTitle(title);
                builder.setContentText(message);

                if (!StoveUtils.isNull(imagaUrl)) {
                    // The task shares this builder and id, so its later notify replaces the
                    // notification posted below instead of adding a second one.
                    ImageDownloadTask downloadTask = new ImageDownloadTask();
                    downloadTask.setNotiInfo(context, title, message, background, uniqueNotiId, builder);
                    FirebaseCloudMessagingThreadBridge.asyncTaskExecute(downloadTask, new String[]{imagaUrl});
                }

                FirebaseCloudMessagingNotificationsBridge.notificationManagerNotify(notificationManager, uniquePackageName, uniqueNotiId, builder.build());
            }
            StoveLogger.e(TAG, "notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the notification image off the main thread, then rebuilds and reposts the
     * notification in onPostExecute.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mBackground;
        private int mNotifyId;
        private NotificationCompat.Builder mBuilder;

        /**
         * Must be called before the task is executed, since onPostExecute dereferences mContext
         * and mBuilder without null checks.
         */
        public void setNotiInfo(Context context, String pTitle, String pMessage, String pBackground, int pNotifyId, NotificationCompat.Builder builder) {
            mContext = context;
            mTitle = pTitle;
            mMessage = pMessage;
            mBackground = pBackground;
            mNotifyId = pNotifyId;
            mBuilder = builder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Takes only the first parameter, the image URL passed by sendNoti.
            return StoveUtils.urlToBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap loadedBitmap) {
            // When the download gives no bitmap, the plain title and text are set again and the
            // same notification is reposted.
            if (loadedBitmap == null) {
                mBuilder.setContentTitle(mTitle);
                mBuilder.setContentText(mMessage);

            } else {
                // Inflates the app's notification_bar layout, which is expected to contain a view
                // with id iv_img for the image.
                RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), mContext.getResources().getIdentifier("notification_bar", "layout", mContext.getPackageName()));

                // Color.parseColor accepts values such as "#1f334b" or "red"; an invalid string
                // throws and is caught, so the image is still shown without a background colour.
                if (!StoveUtils.isNull(mBackground)) {
                    try {
                        remoteView.setInt(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), "setBackgroundColor", Color.parseColor(mBackground));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                remoteView.setImageViewBitmap(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), loadedBitmap);
                remoteView.setViewVisibility(mContext.getResources().getIdentifier("iv_img", "id", mContext.getPackageName()), View.VISIBLE);

                mBuilder.setContent(remoteView);
            }
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posts with the package name as tag and the same id used by sendNoti, which replaces
            // the notification it posted earlier.
            nm.notify(mContext.getPackageName(), mNotifyId, mBuilder.build());
        }
    }
}
