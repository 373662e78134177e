/*
 * Collects app and SDK events, fills them with account, character, referrer and first-run details,
 * serializes them to JSON with Gson and hands them to a StoveLogManager for sending. A single
 * instance holds the StoveLogSetting, the defaults read from the online configuration and a
 * first-run flag kept in SharedPreferences. The public sendAction overloads accept typed objects,
 * Gson objects, strings or action names. Each path builds an Event through BaseLogBuilder or
 * CustomLogBuilder and ends in the private sendEvent, which calls buildEventData, applies the
 * current setting to the manager and then sends. Nothing is sent unless useStoveLog is true and
 * Stove reports that it is initialized.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.model.builder.BaseLogBuilder;
import com.fenvozo.stovelog.model.builder.CustomLogBuilder;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.CharacterInfo;
import com.fenvozo.stovelog.model.data.CustomActionInfo;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StoveLog {

    /**
     * Lazily created singleton; it stores the application context taken from the first caller, so
     * it does not hold on to a passed activity.
     */
    private static StoveLog instance = null;
    private Context context;

    // For send log to server
    private StoveLogManager manager;
    /**
     * Mutable settings that the setters change in place; each send pushes them to the manager with
     * applySetting, so a change takes effect on the next send.
     */
    private StoveLogSetting setting;

    // For write log to local storage
    private static final String PREFERENCES_NAME = "StoveLog";
    /**
     * Preference key for the persisted first-run flag; it reads as true until initialize stores
     * false.
     */
    private static final String KEY_IS_FIRST_EXECUTE = "key_is_first_execute";

    /**
     * Cached first-run flag loaded in the constructor; buildEventData rereads the preference while
     * it is still true, and initialize clears both the preference and this field.
     */
    private boolean isFirst = true;
    private Gson gson;

    /**
     * Action names treated as standard actions; the five-argument sendAction builds a custom
     * action for any name not in this set.
     */
    private Set<String> fixedActionType;

    /**
     * Set from RUN_STOVE_LOG in initialize; when false, every send path returns without sending.
     */
    private boolean useStoveLog = true;
    private String defaultSourceType = "sdk";
    /**
     * Tag that buildEventData puts on events that have none; set from LOG_EVENT_TAG.
     */
    private String defaultEventTag;
    /**
     * Send option from LOG_SEND_OPTION; Integer.MAX_VALUE means nothing was configured or the text
     * failed to parse, and only 0 or -1 override caller options in sendEvent.
     */
    private int defaultSendOption = Integer.MAX_VALUE;

    /**
     * Creates the instance only on the first call; later calls ignore their context argument and
     * return the same object.
     */
    public static StoveLog getInstance(Context context) {
        if (instance == null) {
            instance = new StoveLog(context.getApplicationContext());
        }
        return instance;
    }

    private StoveLog(Context context) {
        this.context = context;
        manager = new StoveLogManager(context);
        setting = new StoveLogSetting();
        // Builds a Gson that leaves characters such as < and & unescaped in the JSON it writes.
        gson = new GsonBuilder().disableHtmlEscaping().create();

        fixedActionType = getFixedActionType();

        isFirst = isFirstExecute(context);
    }

    public StoveLogSetting getSetting() {
        return setting;
    }

    /**
     * Each setter keeps the previous value when given null, or, for the timeout, a value of zero
     * or less; the new value reaches the manager only on the next send.
     */
    public void setHost(String host) {
        if (setting != null) {
            if (host != null) {
                setting.host = host;
            }
        }
    }

    public void setTimeout(long timeOut) {
        if (setting != null) {
            if (timeOut > 0) {
                setting.timeOut = timeOut;
            }
        }
    }

    public void setHeader(Map<String, String> header) {
        if (setting != null) {
            if (header != null) {
                setting.header = header;
            }
        }
    }

    public void setUseNetwork(StoveLogSetting.Network useNetwork) {
        if (setting != null) {
            if (useNetwork != null) {
                setting.useNetwork = useNetwork;
            }
        }
    }

    public void setLogSourceType(String logSourceType) {
        if (setting != null) {
            if (logSourceType != null) {
                setting.logSourceType = logSourceType;
            }
        }
    }

    /**
     * The caller's option is still replaced when the configured default is 0 or -1.
     */
    public void sendEvent(Event event, int sendOption) {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendEvent(Event, int) [" + event + ", " + sendOption + "]");
        sendEvent(false, event, sendOption);
    }

    /**
     * Sends with option 0 unless LOG_SEND_OPTION configured 0 or -1.
     */
    public void sendEvent(Event event) {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendEvent(Event) [" + event + "]");
        sendEvent(false, event, 0);
    }

    /**
     * Common end point of every send path. SDK events are forced to the source type sdk and keep
     * their option, while app events may have their option replaced. Example: with LOG_SEND_OPTION
     * "-1", an app call with option 0 is sent with -1; with a configured 5, the caller's option is
     * kept.
     */
    private void sendEvent(boolean fromSDK, Event event, int sendOption) {
        if (fromSDK) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendEvent(boolean, Event, int) [" + fromSDK + ", " + event + ", " + sendOption + "]");
            event.setLog_source_type("sdk");
        } else {
            // A configured default send option of 0 or -1 overrides the caller's option.
            if ((defaultSendOption == 0) ||
                    (defaultSendOption == -1)) {
                sendOption = defaultSendOption;
            }
        }

        // Dropped silently when logging is switched off or the core is not initialized;
        // buildEventData returns null only for a null event.
        if (useStoveLog && Stove.isInitialize()) {
            StoveLogData eventData = buildEventData(event);
            if (eventData != null) {
                eventData.sendOption = sendOption;
                manager.applySetting(setting);
                manager.sendEvent(eventData);
            }
        }

    }

    /**
     * Dispatches on the runtime type of action in the private four-argument overload; returns
     * false for null or unsupported types.
     */
    public boolean sendAction(Object action, CharacterInfo character, int sendOption) {
        return sendAction(action, character, sendOption, false);
    }

    public boolean sendAction(Object action, CharacterInfo character) {
        // Passes defaultSendOption, which stays Integer.MAX_VALUE until a LOG_SEND_OPTION value is
        // parsed.
        return sendAction(action, character, defaultSendOption, false);
    }

    /**
     * Converts both Gson objects to model classes. A conversion that throws JsonSyntaxException
     * leaves that value null: a null action makes the call return false, while a null character is
     * passed on.
     */
    public boolean sendAction(com.google.gson.JsonObject action, com.google.gson.JsonObject character, int sendOption) {
        CustomActionInfo action1 = null;
        try {
            action1 = gson.fromJson(action, CustomActionInfo.class);
        } catch (JsonSyntaxException e) {
        }

        CharacterInfo character1 = null;
        try {
            character1 = gson.fromJson(character, CharacterInfo.class);
        } catch (JsonSyntaxException e) {
        }

        return sendAction(action1, character1, sendOption, false);
    }

    /**
     * ActionInfo and CustomActionInfo go straight to their builders. A String or an org.json
     * JSONObject is turned into text and parsed as CustomActionInfo. Any other type, including a
     * Gson JsonObject passed as Object, returns false without sending.
     */
    private boolean sendAction(Object action, CharacterInfo character, int sendOption, boolean fromSDK) {
        boolean ret = false;
        if (action != null) {
            if (action instanceof ActionInfo) {
                ret = sendAction((ActionInfo) action, character, sendOption, fromSDK);
            } else if (action instanceof CustomActionInfo) {
                ret = sendAction((CustomActionInfo) action, character, sendOption, fromSDK);
            } else {
                String actionStr = null;
                if (action instanceof String) {
                    actionStr = (String) action;
                } else if (action instanceof JSONObject) {
                    actionStr = action.toString();
                }
                if (actionStr != null) {
                    ret = sendAction(actionStr, character, sendOption, fromSDK);
                }
            }
        }
        return ret;
    }

    /**
     * Empty text, or text that Gson rejects, returns false. Example: "{}" parses to an empty
     * CustomActionInfo and is sent.
     */
    private boolean sendAction(String actionString, CharacterInfo character, int sendOption, boolean fromSDK) {
        if (fromSDK) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendAction(String, CharacterInfo, int, boolean) [" + actionString + ", " + character + ", " + sendOption + ", " + fromSDK + "]");
        }

        boolean ret = false;
        if (useStoveLog && Stove.isInitialize() && actionString != null && actionString.length() != 0) {
            CustomActionInfo action = null;
            try {
                action = gson.fromJson(actionString, CustomActionInfo.class);
            } catch (JsonSyntaxException e) {
            }
            if (action != null) {
                ret = sendAction(action, character, sendOption, fromSDK);
            }
        }

        return ret;
    }

    /**
     * Returns true once the event is handed to sendEvent, which does not report whether the data
     * was built or sent.
     */
    private boolean sendAction(ActionInfo action, CharacterInfo character, int sendOption, boolean fromSDK) {
        if (fromSDK) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendAction(ActionInfo, CharacterInfo, int, boolean) [" + action + ", " + character + ", " + sendOption + ", " + fromSDK + "]");
        }

        boolean ret = false;
        if (useStoveLog && Stove.isInitialize() && action != null) {
            Event event = new BaseLogBuilder()
                    .setCharacter(character)
                    .setAction(action)
                    .build();

            sendEvent(fromSDK, event, sendOption);
            ret = true;
        }

        return ret;
    }

    /**
     * Builds a custom event from the action and character; the true result has the same meaning as
     * in the ActionInfo overload.
     */
    private boolean sendAction(CustomActionInfo action, CharacterInfo character, int sendOption, boolean fromSDK) {
        if (fromSDK) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendAction(CustomActionInfo, CharacterInfo, int, boolean) [" + action + ", " + character + ", " + sendOption + ", " + fromSDK + "]");
        }

        boolean ret = false;
        if (useStoveLog && Stove.isInitialize() && action != null) {
            Event event = new CustomLogBuilder()
                    .setCustomAction(action)
                    .setCharacter(character)
                    .build();

            sendEvent(fromSDK, event, sendOption);
            ret = true;
        }

        return ret;
    }

    /**
     * Builds an event from an action name and optional JSON parameter text. Names in
     * fixedActionType use BaseLogBuilder and store the parameters in action_info; other names use
     * CustomLogBuilder and custom_action_info. Example: levelup with '{"lv":3}' becomes a standard
     * action, while quest becomes a custom one. Parameter text that Gson rejects is dropped and
     * the event is sent without it.
     */
    public boolean sendAction(String actionType, String actionParam, String eventTag, int sendOption, boolean fromSDK) {
        if (fromSDK) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendAction(String type, String param, String eventTag, int sendOption, boolean fromSDK)");
        }

        boolean ret = false;
        if (useStoveLog && Stove.isInitialize()) {
            if (actionType != null) {
                JsonObject actionParamObj = null;
                Event event;
                if ((actionParam != null) && (actionParam.length() > 0)) {
                    try {
                        actionParamObj = gson.fromJson(actionParam, JsonObject.class);
                    } catch (JsonSyntaxException e) {
                    }
                }

                if (fixedActionType.contains(actionType)) {
                    event = new BaseLogBuilder()
                            .setEventTag(eventTag)
                            .setActionType(actionType)
                            .build();

                    // Reads back the built action info, adds the parameter object and stores it
                    // again, keeping the other fields the builder set.
                    if (actionParamObj != null) {
                        ActionInfo actionInfo = event.getAction_info();
                        actionInfo.setAction_param(actionParamObj);
                        event.setAction_info(actionInfo);
                    }
                } else {
                    event = new CustomLogBuilder()
                            .setEventTag(eventTag)
                            .setCustomActionType(actionType)
                            .build();

                    if (actionParamObj != null) {
                        CustomActionInfo actionInfo = event.getCustom_action_info();
                        actionInfo.setAction_param(actionParamObj);
                        event.setCustom_action_info(actionInfo);
                    }
                }
                sendEvent(fromSDK, event, sendOption);

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Always builds a custom action, even for names in fixedActionType, adding two categories and
     * the tag. A null or whitespace-only name returns false. Null parameter text becomes an empty
     * JSON object; parse errors are not caught here, so malformed text throws JsonSyntaxException
     * to the caller.
     */
    public boolean sendAction(String actionType, String category1, String category2, String actionParam, String eventTag, int sendOption, boolean sdk) {
        if (sdk) {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call sendAction(String type, String category1, String category2, String param, String eventTag, int sendOption, boolean sdk)");
        }

        boolean ret = false;
        if (useStoveLog && Stove.isInitialize()) {
            if (actionType != null && actionType.trim().length() != 0) {
                Event eventInfo = new CustomLogBuilder()
                        .setCustomActionType(actionType)
                        .setCategory1(category1)
                        .setCategory2(category2)
                        .setEventTag(eventTag)
                        .build();

                CharacterInfo character = getCharacterInfo();

                if (eventInfo != null) {
                    CustomActionInfo action = eventInfo.getCustom_action_info();
                    if (actionParam != null) {
                        action.setAction_param(gson.fromJson(actionParam.toString(), JsonObject.class));
                    } else {
                        action.setAction_param(new JsonObject());
                    }
                    eventInfo.setCustom_action_info(action);

                    sendEvent(sdk, eventInfo, sendOption);
                    ret = true;
                }
            }
        }

        return ret;
    }

    private CharacterInfo getCharacterInfo() {
        CharacterInfo character = new CharacterInfo();

        return character;
    }

    /**
     * Applies the online configuration before sending the initialize event, so that event already
     * uses the configured switch, source type, tag, send option and host. DELETE_ALL_STOVE_LOG set
     * to true purges stored events and both remainder stores. LOG_SEND_OPTION text that fails to
     * parse resets the option to Integer.MAX_VALUE, and an empty LOG_HOST is ignored.
     */
    private void initialize() {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call initialize()");

        Map<String, String> config = OnlineSetting.getInstance().getConfigInfo();
        if (config != null) {
            if (config.get("RUN_STOVE_LOG") != null) {
                // Any value other than true, in any letter case, turns logging off, including for
                // the initialize event below.
                useStoveLog = config.get("RUN_STOVE_LOG").equalsIgnoreCase("true") == true ? true : false;
            }

            if (config.get("DELETE_ALL_STOVE_LOG") != null) {
                if (config.get("DELETE_ALL_STOVE_LOG").equalsIgnoreCase("true")) {
                    StoveLogStorageManager storageManager = new StoveLogStorageManager(context);
                    storageManager.purgeEvent();
                    storageManager.purgeRemainder();
                    storageManager.purgeNextRemainder();
                }
            }

            if (config.get("LOG_SOURCE_TYPE") != null) {
                setting.logSourceType = config.get("LOG_SOURCE_TYPE");
            }

            if (config.get("LOG_SEND_OPTION") != null) {
                try {
                    defaultSendOption = Integer.parseInt(config.get("LOG_SEND_OPTION"));
                } catch (NumberFormatException e) {
                    defaultSendOption = Integer.MAX_VALUE;
                }
            }

            if (config.get("LOG_EVENT_TAG") != null) {
                defaultEventTag = config.get("LOG_EVENT_TAG");
            }

            if (config.get("LOG_HOST") != null && config.get("LOG_HOST").length() > 0) {
                setting.host = config.get("LOG_HOST");
            }
        }

        Event eventInfo = new BaseLogBuilder()
                .setActionType("initialize")
                .setActionParam("")
                .build();

        sendEvent(true, eventInfo, 0);

        // The flag is cleared only after the initialize event is built, so that event still
        // reports the first run and later events do not.
        if (isFirst) {
            setIsFirstExecute(context, false);
            isFirst = false;
        }
    }

    /**
     * Sends a login event with option -1. login_type is auto or manual, taken from the SDK's
     * auto-login status, and the parsed server response is added when the text is not empty.
     * Malformed text is not caught here.
     */
    private void login(String actionParamsRaw) {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call login(String) [" + actionParamsRaw + "]");

        JsonObject jsonObj = null;

        if ((actionParamsRaw != null) && (actionParamsRaw.length() > 0)) {
            if (gson == null)
                gson = new Gson();
            jsonObj = gson.fromJson(actionParamsRaw, JsonObject.class);
        }

        BaseLogBuilder eventBuilder = new BaseLogBuilder();
        eventBuilder.setActionType("login");

        String loginType = StoveSdk.getInstance().getAutoLoginStatus(context) ? "auto" : "manual";
        eventBuilder.putActionParam("login_type", loginType);

        if (jsonObj != null) {
            eventBuilder.putActionParam("server_response", jsonObj);
        }

        Event eventInfo = eventBuilder.build();

        sendEvent(true, eventInfo, -1);
    }

    /**
     * Works like login, but records the standard register action and adds no login_type.
     */
    private void join(String actionParamsRaw) {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call join(String) [" + actionParamsRaw + "]");

        JsonObject jsonObj = null;

        if ((actionParamsRaw != null) && (actionParamsRaw.length() > 0)) {
            if (gson == null)
                gson = new Gson();
            jsonObj = gson.fromJson(actionParamsRaw, JsonObject.class);
        }

        BaseLogBuilder eventBuilder = new BaseLogBuilder();
        eventBuilder.setActionType("register");
        if (jsonObj != null) {
            eventBuilder.putActionParam("server_response", jsonObj);
        }

        Event eventInfo = eventBuilder.build();

        sendEvent(true, eventInfo, -1);
    }

    /**
     * Standard logout event with an empty parameter, sent with option -1.
     */
    private void logout() {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call logout()");

        Event eventInfo = new BaseLogBuilder()
                .setActionType("logout")
                .setActionParam("")
                .build();

        sendEvent(true, eventInfo, -1);
    }

    /**
     * Standard heartbeat event, sent with option 0.
     */
    private void heartbeat() {
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call heartbeat()");

        Event eventInfo = new BaseLogBuilder()
                .setActionType("heartbeat")
                .setActionParam("")
                .build();

        sendEvent(true, eventInfo, 0);
    }

    /**
     * Sends activate only when the core is initialized and a user is logged in; otherwise it
     * returns without logging.
     */
    private void resume() {
        if (!Stove.isInitialize()) {
            return;
        }
        if (!Stove.isLogin()) {
            return;
        }
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call resume()");

        Event eventInfo = new BaseLogBuilder()
                .setActionType("activate")
                .setActionParam("")
                .build();

        sendEvent(true, eventInfo, 0);
    }

    /**
     * Mirror of resume that sends deactivate under the same two conditions.
     */
    private void pause() {
        if (!Stove.isInitialize()) {
            return;
        }
        if (!Stove.isLogin()) {
            return;
        }
        CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "Call pause()");

        Event eventInfo = new BaseLogBuilder()
                .setActionType("deactivate")
                .setActionParam("")
                .build();

        sendEvent(true, eventInfo, 0);
    }

    /**
     * Fills SDK-side fields on the event and serializes it with Gson into StoveLogData.logData;
     * returns null only for a null event. A non-empty source type, tag and install referrer
     * already on the event are kept. Member number, oauth type, parent member number, the
     * first-run flag, gds info and the character number, id and server id are always overwritten.
     */
    private StoveLogData buildEventData(Event event) {
        StoveLogData eventData = new StoveLogData();

        // Recreates a default setting if it is missing, and fills a null source type on an
        // existing setting with sdk.
        if (setting == null) {
            setting = new StoveLogSetting();
        } else {
            if (setting.logSourceType == null) {
                setting.logSourceType = "sdk";
            }
        }

        if (event != null) {
            if (event.getLog_source_type() == null ||
                    event.getLog_source_type().length() == 0) {
                event.setLog_source_type(setting.logSourceType);
            }

            if (event.getEvent_tag() == null ||
                    event.getEvent_tag().length() == 0) {
                // A blank default tag counts as unset, and the event then gets an empty tag rather
                // than null.
                if ((defaultEventTag != null) &&
                        (defaultEventTag.trim().length() > 0)) {
                    event.setEvent_tag(defaultEventTag);
                } else {
                    event.setEvent_tag("");
                }
            }

            AccountInfo accountInfoObj = Stove.getAccountInfo();
            String oauthType = "unknown";

            // Listed account type codes map to names; any other code is sent as its decimal text,
            // for example 4 becomes "4". With no account, unknown is sent.
            if (accountInfoObj != null) {
                // oauth type 설정.
                switch (accountInfoObj.getAccount_type()) {
                    case 0:
                        oauthType = "guest";
                        break;
                    case 1:
                        oauthType = "email";
                        break;
                    case 2:
                        oauthType = "facebook";
                        break;
                    case 3:
                        oauthType = "twitter";
                        break;
                    case 6:
                        oauthType = "naver";
                        break;
                    case 9:
                        oauthType = "google";
                        break;
                    case 10:
                        oauthType = "simple";
                        break;
                    default:
                        oauthType = "" + accountInfoObj.getAccount_type();
                        break;
                }
            }

            // memberno 설정.
            String memberNo = "";

            // Member number is empty text when there is no account, otherwise the number as text.
            if (accountInfoObj != null) {
                memberNo = "" + accountInfoObj.getMember_no();
            }

            event.setMember_no(memberNo);
            event.setOauth_type(oauthType);

            String parentMemberNo = "" + Stove.getParent_member_no();
            event.setParent_member_no(parentMemberNo);

            if ((event.getInstall_referrer()) == null ||
                    (event.getInstall_referrer().length() == 0)) {
                event.setInstall_referrer(StoveShare.getReferrerInfo(context));
            }

            // The preference is reread only while the cached flag is true, so once it is false no
            // further reads happen.
            if (isFirst) {
                isFirst = isFirstExecute(context);
            }

            // A first run is sent as "0" and any later run as "1".
            event.setIs_first_execute(isFirst ? "0" : "1");

            String gdsInfo = StoveShare.getGdsInfo(context);
            if (gdsInfo != null && gdsInfo.trim().length() > 0) {
                // Stored gds info text is parsed on every event; missing or blank info becomes an
                // empty JSON object.
                event.setGds_info(gson.fromJson(gdsInfo, JsonObject.class));
            } else {
                event.setGds_info(new JsonObject());
            }

            CharacterInfo characterInfo = event.getCharacter_info();
            // Character number and id come from the account's nickname fields and replace any
            // values the caller set; without an account they become -1 and empty.
            if (accountInfoObj != null) {
                characterInfo.setCharacter_no(accountInfoObj.getNicknameNo());
                characterInfo.setCharacter_id(accountInfoObj.getAccount_nickname());
            } else {
                characterInfo.setCharacter_no(-1);
                characterInfo.setCharacter_id("");
            }

            String server_id = Stove.getWorld_id();
            // A null world id is sent as an empty server id.
            characterInfo.setServer_id(server_id == null ? "" : server_id);


            event.setCharacter_info(characterInfo);

            // Serialized after every field is set, so later changes to the event do not reach the
            // stored data.
            eventData.logData = gson.toJson(event);

            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "[BuildData] " + eventData.logData);
        } else {
            eventData = null;
        }

        return eventData;
    }

    /**
     * apply writes in the background; the caller updates the in-memory isFirst field separately.
     */
    private void setIsFirstExecute(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_IS_FIRST_EXECUTE, isFirst).apply();
    }

    /**
     * Defaults to true when the key was never written, so a fresh install reports a first run.
     */
    private boolean isFirstExecute(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, context.MODE_PRIVATE);
        return sp.getBoolean(KEY_IS_FIRST_EXECUTE, true);
    }

    /**
     * Standard action names checked by the five-argument sendAction; membership is case-sensitive,
     * so Login is treated as a custom action.
     */
    private Set<String> getFixedActionType() {
        Set<String> result = new HashSet<>();
        result.add("initialize");
        result.add("login");
        result.add("logout");
        result.add("register");
        result.add("heartbeat");
        result.add("activate");
        result.add("deactivate");
        result.add("purchase");
        result.add("levelup");
        return result;
    }
}
