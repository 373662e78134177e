package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * One account of a member info search, kept as the server gave it (key by key) and handed on to
 * the observer unchanged.
 */
public class AccountInfos extends LinkedHashMap<String, JsonElement> {
}
