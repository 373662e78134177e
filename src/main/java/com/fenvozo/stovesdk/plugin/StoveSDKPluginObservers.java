/*
 * Forwards every SDK result string to the Unity object StoveSDKListenerObject. initialize
 * registers the observer and creates a single-thread executor, so results reach Unity one at a
 * time in arrival order. destroy shuts that executor down and clears it, after which results are
 * dropped.
 */
package com.fenvozo.stovesdk.plugin;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoveSDKPluginObservers {

	private static final String TAG = StoveSDKPluginObservers.class.getSimpleName();
	private static ExecutorService sdkExecutorService = null;

	public static void initialize() {
		StoveLogger.i(TAG, "[initialize] start >>>>>>");

        StoveSdk.getInstance().addStoveObserver(observer);
		sdkExecutorService = Executors.newSingleThreadExecutor();

		StoveLogger.i(TAG, "[initialize] end   >>>>>>");
	}

	public static void destroy() {
		StoveLogger.i(TAG, "[destroy] start >>>>>>");
		if (sdkExecutorService != null) {
			try {
				// Shutdown lets tasks already queued finish but accepts no new ones. The finally
				// block clears the field even if shutdown throws.
				sdkExecutorService.shutdown();
			} catch (Exception e) {
			} finally {
				sdkExecutorService = null;
			}

		}
		StoveLogger.i(TAG, "[destroy] end   >>>>>>");
	}

    /**
     * SDK 결과를 Unity로 전달하는 StoveObserver
     */
    public static StoveNotifier.StoveObserver observer = new StoveNotifier.StoveObserver() {
        @Override
        public void onReceive(final String result) {
            Runnable sendMessageRunnable = new Runnable() {
                @Override
                public void run() {
                    StoveLogger.i(TAG, "[PalmpleObserver:onReceive] start >>>>>> result [" + result + "]");
                    // Passes the raw result string as the message argument to the method of the
                    // same name on that Unity object.
                    UnityPlayer.UnitySendMessage("StoveSDKListenerObject", "StoveSDKListenerObject", result);
                    StoveLogger.i(TAG, "[PalmpleObserver:onReceive] end   >>>>>> result [" + result + "]");
                }
            };

            // When there is no executor, before initialize or after destroy, the result is neither
            // queued nor logged.
            if (sdkExecutorService != null) {
                sdkExecutorService.execute(sendMessageRunnable);
                StoveLogger.i(TAG, "[PalmpleObserver:onReceive] queueing...");
            }

        }
    };

}
