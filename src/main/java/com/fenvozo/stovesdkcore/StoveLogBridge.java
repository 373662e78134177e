/*
 * Forwards logging settings and log events to a logging library that is reached only through
 * reflection, so the SDK still runs when that library is absent. One static library object is
 * loaded once through its static getInstance(Context). Every method then looks that object's
 * method up by name and parameter types, invokes it, and logs any exception instead of throwing.
 * Settings can be applied one at a time or all together from a JSON string through setLogSettings.
 * Event methods return nothing, while the sendAction wrappers return the library's Boolean result,
 * or false.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveLogBridge {
	private static final String TAG = StoveLogBridge.class.getSimpleName();
	/**
	 * Stays null when the library class cannot be loaded; every method below checks it first, so
	 * in that case setters do nothing and the sendAction wrappers return false.
	 */
	private static Object stoveLogInstance = null;
	private static StoveLogBridge instance = null;

	private static final String STOVE_LOG_SETTING_HOST = "host";
	private static final String STOVE_LOG_SETTING_USE_NETWORK = "useNetwork";
	private static final String STOVE_LOG_SETTING_SOURCE_TYPE = "logSourceType";
	public static final String LOG_KEY_EXTRA = "extra";

	public static final int STOVE_LOG_BRIDGE_SEND_OPTION_NO_RETRY = 0;
	public static final int STOVE_LOG_BRIDGE_SEND_OPTION_RETRY_INFINITELY = -1;

	/**
	 * getKey supplies the action name that sendFixedAction passes as the first string argument of
	 * the library's sendAction.
	 */
	public enum ActionType {
		ACTION_INITIALIZE("initialize"),
		ACTION_LOGIN("login"),
		ACTION_REGISTER("register"),
		ACTION_HEARTBEAT("heartbeat"),
		ACTION_ACTIVATE("activate"),
		ACTION_DEACTIVATE("deactivate"),
		ACTION_LOGOUT("logout"),
		ACTION_PURCHASE("purchase"),
		ACTION_LEVELUP("levelup"),
		;

		private String actionType = "";
		private ActionType(String actionType) {
			this.actionType = actionType;
		}

		public String getKey() {
			return actionType;
		}
	}

	/**
	 * Each key must exactly match the name of a static field on the library's nested Network type,
	 * because setUseNetwork reads that field by name. The ordinals also matter: setUseNetwork(int)
	 * maps 0 to WIFI_ONLY and 1 to BOTH, so reordering these constants changes what stored
	 * integers mean.
	 */
	public enum NetworkSetting {
		NETWORK_SETTING_WIFI("WIFI_ONLY"),
		NETWORK_SETTING_BOTH("BOTH"),
		;

		private String networkSetting = "";
		private NetworkSetting(String networkSetting) {
			this.networkSetting = networkSetting;
		}

		public String getKey() {
			return networkSetting;
		}
	}

	/**
	 * Passes the context to the library's static getInstance(Context), so the library object is
	 * bound to the first context that succeeds.
	 */
	private StoveLogBridge(Context context) {
		if (stoveLogInstance == null) {
			try {
				Class<?> stove = Class.forName("com.fenvozo.stovelog.StoveLog");
				Class<?>[] paramArgsType = {Context.class};
				Method m = stove.getMethod("getInstance", paramArgsType);
				Object[] paramsArgs = { context };
				stoveLogInstance = m.invoke(null, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "Error StoveLogBridge new instance", e);
			}
		}
	}

	/**
	 * Only the context from the first call is used; later calls return the cached bridge and
	 * ignore their argument.
	 */
	public static StoveLogBridge getInstance(Context context) {
		if (instance == null) {
			instance = new StoveLogBridge(context);
		}
		return instance;
	}

	public void setHost(String host) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = {String.class};
				Method m = stoveLogInstance.getClass().getMethod("setHost", paramArgsType1);
				Object[] paramsArgs = { host };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void setHeader(Map<String, String> headers) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { Map.class };
				Method m = stoveLogInstance.getClass().getMethod("setHeader", paramArgsType1);
				Object[] paramsArgs = { headers };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void setTimeout(long timeout) {
		if (stoveLogInstance != null) {
			try {
				// The lookup uses the primitive long.class, so it only matches a library method
				// that takes a primitive long; the boxed argument is unboxed by invoke.
				Class<?>[] paramArgsType1 = { long.class };
				Method m = stoveLogInstance.getClass().getMethod("setTimeout", paramArgsType1);
				Object[] paramsArgs = { timeout };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void setUseNetwork(NetworkSetting networkSetting) {
		if (stoveLogInstance != null) {
			try {
				Class<?> userNetwork = Class.forName("com.fenvozo.stovelog.model.StoveLogSetting$Network");
				// field.get(null) reads a static field, for example the one named WIFI_ONLY, and
				// its value becomes the argument to setUseNetwork.
				Field field = userNetwork.getDeclaredField(networkSetting.getKey());

				Class<?>[] paramArgsType1 = { userNetwork };
				Method m = stoveLogInstance.getClass().getMethod("setUseNetwork", paramArgsType1);
				Object[] paramsArgs = { field.get(null) };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void setUseNetwork(int useNetworkType) {
		// Picks the setting whose ordinal equals the number, for example 1 selects BOTH. Negative
		// numbers, and numbers with no matching ordinal such as 2, are ignored without any log.
		if (useNetworkType > -1) {
			NetworkSetting[] networkSettings = NetworkSetting.values();
			if (networkSettings != null) {
				for (NetworkSetting networkSetting : networkSettings) {
					if (networkSetting.ordinal() == useNetworkType) {
						setUseNetwork(networkSetting);
						return;
					}
				}
			}
		}
	}

	/**
	 * 로그에 넣어질 source 값.
	 * @param logSourceType
	 */
	public void setLogSourceType(String logSourceType) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { String.class };
				Method m = stoveLogInstance.getClass().getMethod("setLogSourceType", paramArgsType1);
				Object[] paramsArgs = { logSourceType };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	/**
	 * Applies only the keys that are present. For example, {"host":"h","useNetwork":1} sets the
	 * host and BOTH and leaves the source type unchanged. A missing or non-numeric useNetwork
	 * falls back to -1 and is skipped, and malformed JSON is only logged.
	 */
	public void setLogSettings(String jsonStr) {
		if (stoveLogInstance != null) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				String host = object.optString(STOVE_LOG_SETTING_HOST, null);
				String logSourceType = object.optString(STOVE_LOG_SETTING_SOURCE_TYPE, null);
				int useNetwork = object.optInt(STOVE_LOG_SETTING_USE_NETWORK, -1);

				if (host != null) {
					setHost(host);
				}

				if (logSourceType != null) {
					setLogSourceType(logSourceType);
				}

				if (useNetwork > -1) {
					setUseNetwork(useNetwork);
				}
			} catch(JSONException e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendInitialize() {
		if (stoveLogInstance != null) {
			try {
				// The send methods use getDeclaredMethod with setAccessible, which reaches
				// non-public methods declared directly on the runtime class, while the setters
				// above use getMethod and only reach public methods.
				Method m = stoveLogInstance.getClass().getDeclaredMethod("initialize");
				m.setAccessible(true);
				m.invoke(stoveLogInstance);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendLogin(String extraJsonData) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { String.class };
				Method m = stoveLogInstance.getClass().getDeclaredMethod("login", paramArgsType1);
				m.setAccessible(true);
				Object[] paramsArgs = { extraJsonData };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendLogout() {
		if (stoveLogInstance != null) {
			try {
				Method m = stoveLogInstance.getClass().getDeclaredMethod("logout");
				m.setAccessible(true);
				m.invoke(stoveLogInstance);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendHeartbeat() {
		if (stoveLogInstance != null) {
			try {
				Method m = stoveLogInstance.getClass().getDeclaredMethod("heartbeat");
				m.setAccessible(true);
				m.invoke(stoveLogInstance);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendResume() {
		if (stoveLogInstance != null) {
			try {
				Method m = stoveLogInstance.getClass().getDeclaredMethod("resume");
				m.setAccessible(true);
				m.invoke(stoveLogInstance);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	public void sendPause() {
		if (stoveLogInstance != null) {
			try {
				Method m = stoveLogInstance.getClass().getDeclaredMethod("pause");
				m.setAccessible(true);
				m.invoke(stoveLogInstance);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}
	
	public void sendJoin(String extraJsonData) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { String.class };
				Method m = stoveLogInstance.getClass().getDeclaredMethod("join", paramArgsType1);
				m.setAccessible(true);
				Object[] paramsArgs = { extraJsonData };
				m.invoke(stoveLogInstance, paramsArgs);
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}
	}

	/**
	 * Calls the five-parameter sendAction overload and always passes true as the last argument.
	 * The result is returned only when the library yields a Boolean; any other value, an exception
	 * or a missing library gives false.
	 */
	public boolean sendFixedAction(ActionType actionType, String sendingActionJsonData, String jsonTag, int retryDelayMs) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { String.class, String.class, String.class, int.class, boolean.class };
				Method m = stoveLogInstance.getClass().getDeclaredMethod("sendAction", paramArgsType1);
				m.setAccessible(true);
				Object[] paramsArgs = { actionType.getKey(), sendingActionJsonData, jsonTag, retryDelayMs, true };
				Object resultObject = m.invoke(stoveLogInstance, paramsArgs);
				if (resultObject != null && resultObject instanceof Boolean) {
					return (Boolean)resultObject;
				}
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}

		return false;
	}

	public boolean sendCustomActionJson(String jsonDataExtra, String categoryJsonDataExtra, int retryDelayMs) {
		if (stoveLogInstance != null) {
			try {
				// Both strings are parsed into Gson objects before the call; a parse error is
				// caught below and the method returns false.
				JsonObject jsonDataExtraObject = StoveGson.gson.fromJson(jsonDataExtra, JsonObject.class);
				JsonObject categoryJsonDataExtraObject = StoveGson.gson.fromJson(categoryJsonDataExtra, JsonObject.class);

				Class<?>[] paramArgsType1 = { JsonObject.class, JsonObject.class, int.class };
				Method m = stoveLogInstance.getClass().getDeclaredMethod("sendAction", paramArgsType1);
				m.setAccessible(true);
				Object[] paramsArgs = { jsonDataExtraObject, categoryJsonDataExtraObject, retryDelayMs };
				Object resultObject = m.invoke(stoveLogInstance, paramsArgs);
				if (resultObject != null && resultObject instanceof Boolean) {
					return (Boolean)resultObject;
				}
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}

		return false;
	}

	/**
	 * Selects the seven-parameter sendAction overload by its type list and passes the same
	 * trailing true as sendFixedAction. The result handling is the same, so false can mean either
	 * a rejection by the library or a failure to call it.
	 */
	public boolean sendCustomAction(String action, String accountCategory, String uCategory, String sendingActionJsonData, String jsonTag, int retryDelayMs) {
		if (stoveLogInstance != null) {
			try {
				Class<?>[] paramArgsType1 = { String.class, String.class, String.class, String.class, String.class, int.class, boolean.class };
				Method m = stoveLogInstance.getClass().getDeclaredMethod("sendAction", paramArgsType1);
				m.setAccessible(true);
				Object[] paramsArgs = { action, accountCategory, uCategory, sendingActionJsonData, jsonTag, retryDelayMs, true };
				Object resultObject = m.invoke(stoveLogInstance, paramsArgs);
				if (resultObject != null && resultObject instanceof Boolean) {
					return (Boolean)resultObject;
				}
			} catch(Exception e) {
				StoveLogger.e(TAG, "", e);
			}
		}

		return false;
	}
}
