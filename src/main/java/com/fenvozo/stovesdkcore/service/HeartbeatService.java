/*
 * Runs a periodic heartbeat against the auth heartbeat endpoint for as long as the service lives.
 * onCreate posts mRunnable at once and creates the Volley queue. The runnable calls runHeartbeat
 * when mIsRunning is set and reposts itself every HEART_BEAT_TIME milliseconds; runHeartbeat skips
 * its first call. heartbeat refreshes a missing or invalid access token first, may trigger a
 * purchase restore, then sends a tagged request whose response updates the stored token and may
 * open notice, ban or update screens. onStartCommand sets mIsRunning and mRestoreBilling from
 * intent extras, and onDestroy cancels pending requests and the timer.
 */
package com.fenvozo.stovesdkcore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

public class HeartbeatService extends Service {

    private static final String TAG = HeartbeatService.class.getSimpleName();

    /**
     * Delay between heartbeats in milliseconds: 5 * 60 * 1000 = 300000, i.e. five minutes. It is
     * public and non-final and is read anew at each repost.
     */
    public static int HEART_BEAT_TIME = 5 * 60 * 1000;

    /**
     * Wall-clock time at which the latest heartbeat request was built. The response listener
     * subtracts it from the current time to get the round-trip time.
     */
    public static long BEFORE_PING = -1;
    /**
     * Last round-trip time under 10 s, sent as the "ping" parameter. It is -1 until a response
     * arrives, and values of 0 or less are not sent.
     */
    public static long NEXT_PING = -1;
    /**
     * Set until the first runHeartbeat call. That call is skipped, so no request goes out right at
     * onCreate.
     */
    private boolean mIsFirst = true;
    /**
     * Gate checked by mRunnable on each tick. The timer keeps reposting even while it is false.
     */
    private boolean mIsRunning = true;
    /**
     * When false, the next heartbeat skips reOrderConfirm once and resets this to true.
     */
    private boolean mRestoreBilling = true;

    /**
     * Null when the Volley helper reports the SDK disabled. In that case heartbeat requests are
     * built but never queued.
     */
    private RequestQueue mQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        StoveLogger.i(TAG, "onCreate()");
        // The post only runs after onCreate returns to the looper, so mQueue is assigned by the
        // first tick. That first tick is also the skipped first runHeartbeat.
        mHandler.post(mRunnable);
        mQueue = safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the helper returns false for both values, so this log then shows
        // false rather than the true defaults.
        StoveLogger.i(TAG, "onStartCommand(), flags : " + flags + ", startId : " + startId + ", restoreBilling : " + safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(intent, "EXTRA:restore_billing", true) + ", isRunning : " + safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(intent, "EXTRA:service_running", true));
        if (intent != null) {
            mRestoreBilling = safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(intent, "EXTRA:restore_billing", true);
            boolean enableService = safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(intent, "EXTRA:service_running", true);
            // When the event state is set, the flag is only stored and the timer picks it up on
            // its next tick. Otherwise, switching the heartbeat from off to on sends one at once
            // instead of waiting up to HEART_BEAT_TIME.
            if (Stove.getStoveEventState()) {
                this.mIsRunning = enableService;
                StoveLogger.d(TAG, "isRunning = " + mIsRunning);
            } else {
                // The non-short-circuit & gives the same result as && for two booleans: true only
                // when the heartbeat was stopped and the extra asks it to run.
                if (!mIsRunning & enableService) {
                    runHeartbeat();
                }
                this.mIsRunning = enableService;
                StoveLogger.d(TAG, "isRunning = " + mIsRunning);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * This Handler is created during field initialisation, so it is bound to the looper of the
     * thread constructing the service.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                runHeartbeat();
            } else {
                StoveLogger.d(TAG, "Heartbeat is Not Running.");
            }
            // Removing first leaves at most one pending copy of this runnable, so ticks never pile
            // up.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, HEART_BEAT_TIME);
        }
    };

    private void runHeartbeat() {
        StoveLogger.d(TAG, "runHeartbeat()");
        if (mIsFirst) {
            mIsFirst = false;
            StoveLogger.d(TAG, "First runHeartbeat() is not running.");
        } else {
            heartbeat();
        }
    }

    private void heartbeat() {

        // A missing or invalid token is refreshed first. On success heartbeat calls itself again;
        // on failure a toast is shown and no heartbeat is sent this tick.
        if (StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) || !Stove.isValidAccessToken(getApplicationContext())) {
            StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(final int returnCode, String returnMessage, final String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        heartbeat();
                    } else {
                        StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
                    }
                }
            });
        } else {
            // The restore runs before the request is built. A false flag skips it for this beat
            // only.
            if (mRestoreBilling) {
                reOrderConfirm();
            } else {
                mRestoreBilling = true;
            }

            BEFORE_PING = System.currentTimeMillis();
            StoveLogger.e(TAG, "@@@@@ BEFORE PING : " + BEFORE_PING);

            Bundle params = new Bundle();
            // Example: if the previous response came 350 ms after BEFORE_PING, NEXT_PING is 350
            // and this request carries ping=350.
            if (NEXT_PING > 0) {
                params.putLong("ping", NEXT_PING);
            }
            params.putString("game_version", StoveUtils.getAppVersion(getApplicationContext()));
            params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
            JsonObjectRequest request = StoveUtils.newStoveRequest(getApplicationContext(), StoveURL.STOVE_SERVER_API_AUTH_HEARTBEAT, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    // This is the round-trip time. A value of 12000 ms, for example, fails the
                    // 10000 ms check, and NEXT_PING keeps its prior value.
                    long send_ping = System.currentTimeMillis() - BEFORE_PING;
                    if (send_ping < 10000L) {
                        NEXT_PING = send_ping;
                    }

                    StoveLogBridge logBridge = StoveLogBridge.getInstance(getApplicationContext());
                    // This runs for every successful HTTP response, whatever its return_code.
                    logBridge.sendHeartbeat();

                    final int returnCode = response.optInt("return_code");
                    if (returnCode == 0) {
                        Stove.setServerTime(response.optString("server_timestamp"));
                        Stove.setAccessToken(getApplicationContext(), response.optString("access_token"));
                        // The server time, the new token and the new expiry are stored only on
                        // return_code 0.
                        Stove.setExpire_time(getApplicationContext(), Stove.getNewExpiresTime());

                        // notice_info takes precedence, and update_info is looked at only when no
                        // notice is present. notice_code 1 opens the notice screen; any other code
                        // opens the ban screen.
                        final JSONObject jsonNoticeInfo = response.optJSONObject("notice_info");
                        if (jsonNoticeInfo != null) {
                            NoticeInfo noticeInfo = StoveGson.gson.fromJson(jsonNoticeInfo.toString(), NoticeInfo.class);
                            noticeInfo.setHeartbeat(true);

                            if (noticeInfo.getNotice_code() == 1) {
                                StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
                            } else {
                                StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                            }
                        } else {
                            final JSONObject jsonUpdateInfo = response.optJSONObject("update_info");

                            if (jsonUpdateInfo != null) {
                                UpdateInfo updateInfo = StoveGson.gson.fromJson(jsonUpdateInfo.toString(), UpdateInfo.class);
                                // update_code 1 opens nothing. Any other code shows the update
                                // screen, flagged as coming from the heartbeat.
                                if (updateInfo.getUpdate_code() != 1) {
                                    updateInfo.setHeartbeat(true);
                                    StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
                                }
                            }
                        }

                    } else if (returnCode == 10122) {
                        // For return code 10122 the notice is always shown with the ban action,
                        // whatever its notice_code, and only when notice_info is present.
                        final JSONObject jsonNoticeInfo = response.optJSONObject("notice_info");
                        if (jsonNoticeInfo != null) {
                            NoticeInfo noticeInfo = StoveGson.gson.fromJson(jsonNoticeInfo.toString(), NoticeInfo.class);
                            noticeInfo.setHeartbeat(true);
                            StoveCore.displayPalmpleUI(getApplicationContext(), "HeartBeat", "com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
                        }
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Codes 11236 and 90001 trigger a token refresh and, on success, a fresh
                        // heartbeat. Any other non-zero code is ignored. The callback's returnCode
                        // parameter shadows the outer one.
                        StoveCore.refreshAccessToken(getApplicationContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, final String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    heartbeat();
                                } else {
                                    StoveToast.showToast(getApplicationContext(), "Session Error. Check Platform Server.");
                                }
                            }
                        });
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors are only logged. NEXT_PING and the stored token stay
                    // unchanged.
                    StoveLogger.e(TAG, "", error);
                }
            });
            // Tagging with TAG lets onDestroy cancel every request still pending from this
            // service.
            safedk_JsonObjectRequest_setTag_9e34af32b14740c14ecedcc168ffc27c(request, TAG);
            if (mQueue != null) {
                safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(mQueue, request);
            }
        }
    }

    private void reOrderConfirm() {
        StoveLogger.i(TAG, "reOrderConfirm()");
        // A restore needs a present, valid token and the restore state set. Any exception it
        // throws is printed, and heartbeat goes on to send its request.
        if (!StoveUtils.isNull(Stove.getAccessToken(getApplicationContext())) && Stove.isValidAccessToken(getApplicationContext())) {
            try {
                if (Stove.getRestoreState())
                    StoveCore.restorePurchase(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StoveLogger.i(TAG, "onConfigurationChanged()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        StoveLogger.i(TAG, "onTrimMemory()");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        StoveLogger.i(TAG, "onTaskRemoved()");
    }

    @Override
    public void onLowMemory() {
        StoveLogger.i(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Cancelling by TAG drops pending heartbeat responses, so their listeners do not run after
        // destruction. stop then halts the queue's dispatch threads.
        if(mQueue != null){
            safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(mQueue, TAG);
            mQueue.stop();
        }
        StoveLogger.i(TAG, "onDestroy()");
        // Removing the runnable ends the self-reposting timer. Without this, ticks would keep
        // firing on the destroyed service.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StoveLogger.i(TAG, "onBind()");
        // onBind always returns the same LocalBinder, which is created along with the service.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        StoveLogger.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        StoveLogger.i(TAG, "onRebind()");
    }

    // Instrumented Intent#getBooleanExtra; a null intent yields false
    public static boolean safedk_Intent_getBooleanExtra_e6068b21c912ff007af22297aa28d38e(Intent p0, String p1, boolean p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getBooleanExtra(Ljava/lang/String;Z)Z");
        if (p0 == null) {
            return false;
        }
        // With a non-null intent, a missing extra yields the default p2.
        return p0.getBooleanExtra(p1, p2);
    }

    // Instrumented Volley call; skipped (returns null) when the Volley SDK is disabled
    public static Request safedk_JsonObjectRequest_setTag_9e34af32b14740c14ecedcc168ffc27c(JsonObjectRequest p0, Object p1) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        // The time spent in the delegated call is measured between startMeasure and stopMeasure.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        Request request = p0.setTag(p1);
        instance.stopMeasure("Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        return request;
    }

    // Instrumented Volley call; skipped (returns null) when the Volley SDK is disabled
    public static Request safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(RequestQueue p0, Request p1) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        // Returns whatever Volley's add returns for the queued request.
        Request request = p0.add(p1);
        instance.stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        return request;
    }

    // Instrumented Volley call; skipped when the Volley SDK is disabled
    public static void safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(RequestQueue p0, Object p1) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        p0.cancelAll(p1);
        instance.stopMeasure("Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
    }

    // Instrumented Volley call; skipped (returns null) when the Volley SDK is disabled
    public static RequestQueue safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(Context p0) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        // A new queue is created on each call, and this service calls it only in onCreate.
        RequestQueue queue = Volley.newRequestQueue(p0);
        instance.stopMeasure("Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        return queue;
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * getService returns the outer service object directly, so it serves only clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public HeartbeatService getService() {
            return HeartbeatService.this;
        }
    }

}
