/*
 * Bridges a Unity game to the friends SDK's FsManager. Unity sends a JSON command string through
 * sendMessageToNative, execute parses it, and process dispatches on its "action" field on the
 * activity's UI thread. INIT_SDK creates the manager, whose listener caches the accessory list and
 * sets initSuccess, and every other action is refused until that happens. Results go back through
 * sendSuccess or sendError, which wrap them in a JSON envelope and deliver it to the
 * FriendsResponseHandler object in Unity. Accessory state changes are forwarded only after
 * REGITST_STATE_LISTENER has been received.
 */
package com.caltabex.plugins.friends;

import android.app.Activity;
import android.util.Log;

import com.samsung.android.sdk.friends.FsError;
import com.samsung.android.sdk.friends.FsListener;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.FsState;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshRequest;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaltabexAndroid {
    /**
     * Name of the Unity GameObject that receives every reply; successes go to
     * UNITY_RESPONSE_METHOD and failures to UNITY_ERROR_METHOD.
     */
    private final static String UNITY_RESPONSE_CLASS = "FriendsResponseHandler";
    private final static String UNITY_RESPONSE_METHOD = "OnResponseComplete";
    private final static String UNITY_ERROR_METHOD = "OnResponseError";

    private final static String TAG = CaltabexAndroid.class.toString();

    /**
     * Created lazily by createInstance; nothing in this class resets it.
     */
    public static CaltabexAndroid instance = null;
    /**
     * Set by INIT_SDK; process checks it together with initSuccess before running any other
     * action.
     */
    private FsManager mFsManager;

    /**
     * String values Unity puts in a command's "action" field and gets back in each reply's
     * "action" field. process dispatches only INIT_SDK, REQUEST_TOKEN, REGITST_STATE_LISTENER and
     * ACCESSORY_STATE, so once initialized, any other action gets no reply.
     */
    public class Action {
        public final static String INIT_SDK = "INIT_SDK";
        public final static String REQUEST_TOKEN = "REQUEST_TOKEN";
        public final static String REGITST_STATE_LISTENER = "REGITST_STATE_LISTENER";
        public final static String ACCESSORY_STATE = "ACCESSORY_STATE";
        public final static String REQUEST_SAVE_EXTRA = "REQUEST_SAVE_EXTRA";
        public final static String REQUEST_LOAD_EXTRA = "REQUEST_LOAD_EXTRA";
        public final static String REQUEST_REMOVE_EXTRA = "REQUEST_REMOVE_EXTRA";
        public final static String REQUEST_REMAINING_TIME = "REQUEST_REMAINING_TIME";
        public final static String USE_ASYNC = "USE_ASYNC";

        /**
         * JSON keys used both in incoming commands (action, serviceIdList, debug) and in the reply
         * envelopes and their data rows.
         */
        public class Param {
            public final static String action = "action";
            public final static String message = "message";
            public final static String status = "status";
            public final static String data = "data";
            public final static String serviceIdList = "serviceIdList";
            public final static String debug = "debug";

            public static final String cpServiceId = "cpServiceId";
            public static final String list = "list";
            public static final String accessoryId = "accessoryId";
            public static final String attached = "attached";
            public static final String token = "token";
            public static final String expirationTime = "expirationTime";
            public static final String state = "state";
            public static final String error = "error";
            public static final String result = "result";
        }

        /**
         * Values placed in the "status" field; INIT_FAIL has the same value as FAIL, so Unity
         * tells init failures apart by the action field.
         */
        public class Status {
            public final static int OK = 1;
            public final static int FAIL = -1;

            public final static int INIT_FAIL = -1;
        }

        public class Message {
            public final static String OK = "ok";
            public final static String FAIL = "fail";

            public final static String INIT_FAIL = "Not Intitialized";
        }
    }

    /**
     * Creates the singleton only on the first call; the returned string is a fixed literal and
     * carries no state.
     */
    public static String createInstance() {
        if (instance == null) {
            instance = new CaltabexAndroid();
        }

        return "instance";
    }

    /**
     * Parses the raw command; malformed JSON is printed and dropped, so Unity receives neither a
     * success reply nor an error reply.
     */
    public void execute(Activity inActivity, String inParam) {
        try {
            JSONObject parameter = new JSONObject(inParam);
            process(inActivity, parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply envelope, for example
     * {"message":"ok","status":1,"data":{...},"action":"REGITST_STATE_LISTENER"}, and leaves data
     * out when it is null. A JSONException only prints a trace, and nothing is sent.
     */
    public void sendSuccess(String inAction, int inStatus, String inMessage, JSONObject inData) {
        JSONObject result = new JSONObject();
        try {
            result.put(Action.Param.message, inMessage);
            result.put(Action.Param.status, inStatus);
            if (inData != null) {
                result.put(Action.Param.data, inData);
            }
            result.put(Action.Param.action, inAction);
            sendMessageToUnity(UNITY_RESPONSE_CLASS, UNITY_RESPONSE_METHOD, result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same envelope as the object overload, used for list results such as INIT_SDK's accessory
     * rows.
     */
    public void sendSuccess(String inAction, int inStatus, String inMessage, JSONArray inData) {
        JSONObject result = new JSONObject();
        try {
            result.put(Action.Param.message, inMessage);
            result.put(Action.Param.status, inStatus);
            if (inData != null) {
                result.put(Action.Param.data, inData);
            }
            result.put(Action.Param.action, inAction);
            sendMessageToUnity(UNITY_RESPONSE_CLASS, UNITY_RESPONSE_METHOD, result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error envelope has no data field and goes to the error method rather than the completion
     * method.
     */
    public void sendError(String inAction, int inStatus, String inMessage) {
        JSONObject result = new JSONObject();
        try {
            result.put(Action.Param.message, inMessage);
            result.put(Action.Param.status, inStatus);
            result.put(Action.Param.action, inAction);
            sendMessageToUnity(UNITY_RESPONSE_CLASS, UNITY_ERROR_METHOD, result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action name is read before switching threads; the Runnable then runs on the UI thread,
     * so the SDK calls and field updates below happen there.
     */
    protected void process(Activity inActivity, JSONObject inParam) {
        final String actionName = inParam.optString(Action.Param.action);
        inActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run(){
                if (actionName.equals(Action.INIT_SDK)) {
                    String mainActivityName = inParam.optString(Action.Param.serviceIdList);

                    // Debug output is on only when debug is exactly 1; a missing key gives 0 from
                    // optInt and turns it off.
                    DEBUG = inParam.optInt(Action.Param.debug) == 1;
                    // For example, serviceIdList "svcA,svcB" becomes ["svcA","svcB"].
                    // Initialization completes later in the listener, not here.
                    initFsManager(inActivity, Arrays.asList(mainActivityName.split(",")));

                } else if (mFsManager != null && initSuccess) {
                    if(actionName.equals(Action.REQUEST_TOKEN)){
                        requestToken();
                    }

                    if(actionName.equals(Action.REGITST_STATE_LISTENER)){
                        // Only sets a flag; the events come from onAccessoryStateChanged, which
                        // checks it.
                        _listenStateChanged =  true;

                        // The acknowledgement is sent only in debug mode.
                        if(DEBUG)
                            sendSuccess(actionName, Action.Status.OK, "Listen Start", new JSONObject());

                    }else if(actionName.equals(Action.ACCESSORY_STATE)){
                        verifyAccessoryState();
                    }
                } else {
                    sendError(actionName, Action.Status.FAIL, "Not Intitialized");
                }
            }
        });
    }

    Boolean DEBUG = false;
    Boolean initSuccess = false;
    Boolean _listenStateChanged = false;
    private List<FshAccessory> mAccessoryList = null;


    // SDK init //
    private boolean initFsManager(Activity inActivity, List<String> cpServiceIdList) {
        // The listener callbacks below are the only places that write mAccessoryList and
        // initSuccess.
        mFsManager = FsManager.createInstance(inActivity.getApplicationContext(), cpServiceIdList, new FsListener<FshAccessory>() {
            @Override
            public void onInitialized(List<FshAccessory> list) {

                if(DEBUG) Log.d(TAG, String.format("onInitialized count:" + list.size()));
                // The SDK's list is kept by reference; later state changes append to it and
                // onError clears it.
                mAccessoryList = list;

                JSONArray resultArray = new JSONArray();
                try {
                    for (FshAccessory cur : mAccessoryList) {
                        JSONObject row = new JSONObject();

                        // A null entry still adds an empty object, so the array length matches the
                        // SDK list.
                        if (cur != null) {
                            if(DEBUG) Log.d(TAG, String.format("- accessory: cpServiceId[%s] accessoryId[%s] attached[%s]",
                                    cur.getCpServiceId(), cur.getAccessoryId(), cur.isAttached()));
                            row.put(Action.Param.cpServiceId, cur.getCpServiceId());
                            row.put(Action.Param.accessoryId, cur.getAccessoryId());
                            // attached is sent as 1 or 0 rather than as a boolean.
                            row.put(Action.Param.attached, cur.isAttached() ? 1 : 0);

                        }
                        resultArray.put(row);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Set before the reply, so Unity can issue follow-up commands as soon as it sees
                // INIT_SDK succeed.
                initSuccess = true;
                sendSuccess(Action.INIT_SDK, Action.Status.OK, Action.Message.OK, resultArray);
            }

            @Override
            public void onError(@FsError int fsError) {
                if(DEBUG) Log.d(TAG, String.format("onError " + getErrorStr(fsError)));
                if (mAccessoryList != null) {
                    mAccessoryList.clear();
                }

                // Sends status INIT_FAIL with the error code's name as the message; codes
                // getErrorStr does not map give a null message.
                sendError(Action.INIT_SDK, Action.Status.INIT_FAIL, getErrorStr(fsError));
            }

            @Override
            public void onAccessoryStateChanged(FshAccessory fshAccessory, @FsState int state) {
                if(DEBUG) Log.d(TAG, String.format("onAccessoryStateChanged cpServiceId[%s] accessory[%s] " + getStateStr(state), fshAccessory.getCpServiceId(), fshAccessory.getAccessoryId()));

                // contains uses equals, so an accessory already in the cache is not added twice.
                if(mAccessoryList != null && ! mAccessoryList.contains(fshAccessory)){
                    mAccessoryList.add(fshAccessory);
                }

                if(_listenStateChanged) {
                    // The switch has only a default branch, so every state value produces the same
                    // event.
                    switch (state) {
                        default:
                            JSONObject result = new JSONObject();
                            try {
                                result.put(Action.Param.accessoryId, fshAccessory.getAccessoryId());
                                result.put(Action.Param.cpServiceId, fshAccessory.getCpServiceId());
                                // Fetches the token synchronously inside the callback, before
                                // replying.
                                result.put(Action.Param.token, fshAccessory.getToken().execute().getToken());
                                result.put(Action.Param.attached, fshAccessory.isAttached() ? 1 : 0);
                                // state is sent as the raw integer; getStateStr is used only for
                                // logging.
                                result.put(Action.Param.state, state);
                                sendSuccess(Action.REGITST_STATE_LISTENER, Action.Status.OK, Action.Message.OK, result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendError(Action.REGITST_STATE_LISTENER, Action.Status.FAIL, e.getMessage());
                            }
                            break;
                    }
                }
            }
        });

        // Reports whether the manager object exists, not whether initialization succeeded; process
        // does not use the return value.
        return mFsManager != null;
    }

    /**
     * Runs one synchronous token request per non-null cached accessory and replies once with all
     * results; for example, two accessories give a data array of two {accessoryId, token,
     * expirationTime} objects. A JSONException stops the loop and sends an error instead.
     */
    private void requestToken(){
        JSONArray resultArray = new JSONArray();
        try {
            for (FshAccessory cur : mAccessoryList) {
                if (cur == null) continue;
                if(DEBUG) Log.d(TAG, String.format("requestToken accessoryId[%s]...", cur.getAccessoryId()));

                FshRequest<FshResponseToken> req = cur.getToken();
                FshResponseToken response = req.execute();

                JSONObject result = new JSONObject();
                // accessoryId is taken from the response, not from the accessory object.
                result.put(Action.Param.accessoryId, response.getAccessoryId());
                result.put(Action.Param.token, response.getToken());
                result.put(Action.Param.expirationTime, response.getExpirationTime());
                resultArray.put(result);

            }
            sendSuccess(Action.REQUEST_TOKEN, Action.Status.OK, Action.Message.OK, resultArray);
        } catch (JSONException e) {
            e.printStackTrace();
            sendError(Action.REQUEST_TOKEN, Action.Status.FAIL, e.getMessage());
        }
    }

    /**
     * Reports the id, service id, a freshly fetched token and the attached flag for each non-null
     * cached accessory, all in one reply.
     */
    private void verifyAccessoryState() {
        List<FshAccessory> friends = mAccessoryList;
        int fcount = friends.size();
        // index also counts null entries, so with three entries where the first is null, the
        // second logs as [2/3].
        int index = 1;

        JSONArray resultArray = new JSONArray();
        try {
            for (FshAccessory fshAccessory : friends) {
                if(fshAccessory != null) {

                    if(DEBUG) Log.d(TAG, String.format("[%d/%d] cpServiceId[%s] accessoryId[%s] isAttached[%s]", index, fcount, fshAccessory.getCpServiceId(), fshAccessory.getAccessoryId(), fshAccessory.isAttached()));

                    JSONObject obj = new JSONObject();
                    obj.put(Action.Param.accessoryId, fshAccessory.getAccessoryId());
                    obj.put(Action.Param.cpServiceId, fshAccessory.getCpServiceId());
                    obj.put(Action.Param.token, fshAccessory.getToken().execute().getToken());
                    obj.put(Action.Param.attached, fshAccessory.isAttached() ? 1 : 0);

                    resultArray.put(obj);
                }
                index++;
            }
            sendSuccess(Action.ACCESSORY_STATE, Action.Status.OK, Action.Message.OK, resultArray);
        } catch (JSONException e) {
            e.printStackTrace();
            sendError(Action.ACCESSORY_STATE, Action.Status.FAIL, e.getMessage());
        }
    }


    /**
     * UnitySendMessage delivers the string to the named GameObject's method.
     */
    public void sendMessageToUnity(String target, String method, String params) {
        // params may carry accessory tokens, so only the target is logged
        Log.d(TAG, "sendMessageToUnity(" + target + ", " + method + ")");

        UnityPlayer.UnitySendMessage(target, method, params);
    }
    /**
     * Entry point Unity calls with a JSON command; UnityPlayer.currentActivity serves as the
     * activity for the UI-thread dispatch.
     */
    public void sendMessageToNative(String params) {
        Log.d(TAG, "sendMessageToNative(" + params + ")");

        execute(UnityPlayer.currentActivity, params);
    }

    /**
     * Maps error codes 1 to 9 to names for logs and error messages; any other code yields null.
     */
    private static String getErrorStr(@FsError int error) {
        String result = null;
        switch (error) {
            case 1:
                result = "NOT_SUPPORTED_DEVICE";
                break;
            case 2:
                result = "NOT_GRANTED";
                break;
            case 3:
                result = "NOT_SUPPORTED_SDK_VERSION";
                break;
            case 4:
                result = "SERVICE_RECONNECT_TIMEOUT";
                break;
            case 5:
                result = "SERVICE_DATA_CLEARED";
                break;
            case 6:
                result = "ILLEGAL_STATE";
                break;
            case 7:
                result = "EXCEED_MAX_CONNECTIONS";
                break;
            case 8:
                result = "SERVICE_REINSTALL_REQUIRED";
                break;
            case 9:
                result = "LEGAL_AGREEMENT_REQUIRED";
            default:
        }

        return result;
    }

    /**
     * Maps state codes to names for debug logging only; an unknown code yields null, which the log
     * prints as "null".
     */
    private static String getStateStr(@FsState int state) {
        String result = null;
        switch (state) {
            case 1:
                result = "ATTACHED_ACCESSORY";
                break;
            case 2:
                result = "DETACHED_ACCESSORY";
                break;
            case 8:
                result = "EXPIRED_ACCESSORY";
                break;
            case 16:
                result = "SERVICE_REMOVED";
                break;
            case 4:
                result = "ACCESSORY_SETUP_COMPLETED";
                break;
        }

        return result;
    }


}
