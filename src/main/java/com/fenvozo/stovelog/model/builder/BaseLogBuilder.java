/*
 * Fluent builder that collects event, action and character fields through chained setters and
 * assembles them into an Event in build(); the subclasses call super.build() and then adjust the
 * result. Action parameters accumulate in one Gson JsonObject, which any setActionParam or
 * putActionParam call creates on first use. setActionParam overloads replace that object whenever
 * the input is valid and non-null, while putActionParam adds single keys. Gson is built with HTML
 * escaping off, so characters such as < and & stay literal when parameters are converted.
 */
package com.fenvozo.stovelog.model.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.CharacterInfo;
import com.fenvozo.stovelog.model.data.Event;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * build() turns every unset string into "" rather than null. Only the action param can stay null,
 * if no param setter was called; a character given to setCharacter is used as given.
 */
public class BaseLogBuilder {
    // Event
    private String eventTag = null;
    private String referrer = null;

    // ActionInfo
    private String actionType = null;
    /**
     * Stays null until a param setter or putter runs; build() passes it through as is, so an Event
     * built without one carries a null action param.
     */
    private JsonObject param = null;

    /**
     * When set, build() uses this object as the character info and ignores every individual
     * character field below.
     */
    private CharacterInfo character = null;
    private ActionInfo action = null;

    // CharacterInfo
    private long characterNo = -1L;
    private String characterId = null;
    private int characterLevel = 0;
    private String serverId = null;
    private String partyName = null;
    private String characterName = null;
    private String characterClass = null;
    private String worldID = null;

    /**
     * Shared with subclasses, which use it for their own JSON conversions.
     */
    protected Gson gson;

    public BaseLogBuilder() {
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public BaseLogBuilder setEventTag(String eventTag) {
        this.eventTag = eventTag;
        return this;
    }

    public BaseLogBuilder setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public BaseLogBuilder setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }

    public BaseLogBuilder setAction(ActionInfo info){
        this.action = info;
        return this;
    }

    public BaseLogBuilder setCharacter(CharacterInfo info){
        this.character = info;
        return this;
    }

    /**
     * The base builder keeps neither the custom action type nor the simple value. Both methods
     * return this unchanged so the chain still compiles, and CustomLogBuilder overrides them to
     * store the values.
     */
    public BaseLogBuilder setCustomActionType(String customActionType){
        return this;
    }

    public BaseLogBuilder setActionSimpleValue(float actionSimpleValue){
        return this;
    }

    /**
     * Parses param with org.json first. On invalid text the stack trace is printed and the current
     * param is kept, or an empty object if none existed. Valid text replaces all earlier entries:
     * putActionParam("b", 1) followed by setActionParam("{\"a\":2}") leaves only a.
     */
    public BaseLogBuilder setActionParam(String param) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if (param != null && param.trim().length() > 0) {
            JSONObject json = null;
            try {
                json = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                this.param = gson.fromJson(json.toString(), JsonObject.class);
            }
        }
        return this;
    }

    /**
     * Round-trips the map through Gson JSON, so the resulting object replaces earlier entries and
     * each value is stored as Gson serializes it.
     */
    public BaseLogBuilder setActionParam(Map<String, Object> param) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if (param != null) {
            String json = gson.toJson(param);
            this.param = gson.fromJson(json, JsonObject.class);
        }
        return this;
    }

    public BaseLogBuilder setActionParam(JSONObject param) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if (param != null) {
            this.param = gson.fromJson(param.toString(), JsonObject.class);
        }
        return this;
    }

    public BaseLogBuilder putActionParam(String key, String value) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        // A null or blank key becomes "action_param_" plus the current milliseconds. Two blank-key
        // puts in the same millisecond therefore write to one key, and the later value wins.
        if(key == null || key.trim().length() == 0){
            key = "action_param_" + System.currentTimeMillis();
        }
        this.param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, int value) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if(key == null || key.trim().length() == 0){
            key = "action_param_" + System.currentTimeMillis();
        }
        this.param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, boolean value) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if(key == null || key.trim().length() == 0){
            key = "action_param_" + System.currentTimeMillis();
        }
        this.param.addProperty(key, value);
        return this;
    }

    public BaseLogBuilder putActionParam(String key, JsonObject value) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if(key == null || key.trim().length() == 0){
            key = "action_param_" + System.currentTimeMillis();
        }
        // A null object is not added at all, unlike the JSONArray overload, which stores a JSON
        // null under the key.
        if(value != null) {
            this.param.add(key, value);
        }
        return this;
    }

    public BaseLogBuilder putActionParam(String key, JSONArray value) {
        if (this.param == null) {
            this.param = new JsonObject();
        }
        if(key == null || key.trim().length() == 0){
            key = "action_param_" + System.currentTimeMillis();
        }
        this.param.add(key, value == null ? null : gson.fromJson(value.toString(), JsonArray.class));
        return this;
    }

    public BaseLogBuilder setCharacterNo(long no){
        this.characterNo = no;
        return this;
    }

    public BaseLogBuilder setCharacterID(String id){
        this.characterId = id;
        return this;
    }

    public BaseLogBuilder setCharacterLevel(int lv){
        this.characterLevel = lv;
        return this;
    }

    public BaseLogBuilder setServerID(String serverID){
        this.serverId = serverID;
        return this;
    }

    public BaseLogBuilder setPartyName(String partyName){
        this.partyName = partyName;
        return this;
    }

    public BaseLogBuilder setCharacterName(String characterName){
        this.characterName = characterName;
        return this;
    }

    public BaseLogBuilder setCharacterClass(String characterClass){
        this.characterClass = characterClass;
        return this;
    }

    public BaseLogBuilder setWorldID(String worldID){
        this.worldID = worldID;
        return this;
    }

    public Event build() {
        Event collectedLog = new Event();

        collectedLog.setEvent_tag(eventTag == null ? "" : eventTag);
        collectedLog.setInstall_referrer(referrer == null ? "" : referrer);

        ActionInfo actionInfo = new ActionInfo();
        actionInfo.setAction_type(actionType == null ? "" : actionType);
        actionInfo.setAction_param(param);

        CharacterInfo characterInfo = new CharacterInfo();
        characterInfo.setCharacter_no(characterNo);
        characterInfo.setCharacter_id(characterId == null ? "" : characterId);
        // Level is sent as text; for example, 0 when unset becomes "0".
        characterInfo.setLevel(characterLevel + "");
        characterInfo.setServer_id(serverId == null ? "" : serverId);
        characterInfo.setCharacter_name(characterName == null ? "" : characterName);
        characterInfo.setCharacter_class(characterClass == null ? "" : characterClass);
        characterInfo.setParty_name(partyName == null ? "" : partyName);
        characterInfo.setWorld_id(worldID == null ? "" : worldID);

        collectedLog.setAction_info(actionInfo);
        collectedLog.setCharacter_info(character != null ? character : characterInfo);

        return collectedLog;
    }
}
