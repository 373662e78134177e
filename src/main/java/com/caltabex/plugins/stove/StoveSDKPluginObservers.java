/*
 * Relays Stove SDK status notifications to Unity. initialize registers the shared observer with
 * the SDK and makes sure a live single-thread executor exists. The observer then queues each
 * result string on that executor, which sends it to the Unity object StoveSDKListenerObject, so
 * results reach Unity one at a time in arrival order.
 */
package com.caltabex.plugins.stove;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoveSDKPluginObservers {
	private static final String TAG = StoveSDKPluginObservers.class.getSimpleName();
    private static ExecutorService sdkExecutorService;

	/**
	 *
	 * Stove SDK에서 동작상태 알림을 받기 위한 옵저버 클래스
	 *
	 */
	public static StoveNotifier.StoveObserver observer = new StoveNotifier.StoveObserver() {
		@Override
		public void onReceive(final String result) {
			Runnable sendMessageRunnable = new Runnable() {
				@Override
				public void run() {
					StoveLogger.i(TAG, "[PalmpleObserver:onReceive] start >>>>>> result [" + result + "]");
					UnityPlayer.UnitySendMessage("StoveSDKListenerObject", "StoveSDKListenerObject", result);
					StoveLogger.i(TAG, "[PalmpleObserver:onReceive] end   >>>>>> result [" + result + "]");
				}
			};

			// A result that arrives before initialize has created the executor is dropped and
			// never sent.
			if (sdkExecutorService != null) {
				sdkExecutorService.execute(sendMessageRunnable);
				StoveLogger.i(TAG, "[PalmpleObserver:onReceive] queueing...");
			}
		}
	};

	public static void initialize()
	{
		StoveLogger.i(TAG, "[initialize] start >>>>>>");
		StoveSdk.getInstance().addStoveObserver(observer);
        // The executor is replaced only when it is missing or shut down, so repeated initialize
        // calls reuse the running thread.
        if (sdkExecutorService == null || sdkExecutorService.isShutdown()) {
            sdkExecutorService = Executors.newSingleThreadExecutor();
        }

		StoveLogger.i(TAG, "[initialize] end   >>>>>>");
	}	

	
	public static void destroy() {
	}

}
