package com.fenvozo.stovesdk.stovejsbridge;

/**
 * Receiver of the actions a page sends through {@link StoveJSBridge} ("_StoveJSBridge").
 */
public interface StoveJSBridgeInterface {

	/** Runs an action; an answer goes back through StoveJSBridge.callback. */
	void invoke(String action, String params) throws Throwable;

	/** Runs an action and returns its value; StoveJSBridge hands it to the page as JSON. */
	Object invokeSync(String action, String params) throws Throwable;
}
