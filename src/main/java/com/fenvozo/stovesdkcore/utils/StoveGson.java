package com.fenvozo.stovesdkcore.utils;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class StoveGson {

	public static Gson gson = new Gson();

	/**
	 * The map as a JSON object (null stays null), so it nests in a reply built with org.json.
	 */
	public static JSONObject hashMapToJSON(HashMap<String, String> map) {
		if (map == null) {
			return null;
		}
		return new JSONObject(map);
	}

	public static String hashMapToString(HashMap<String, String> map) {
		return gson.toJson(map);
	}
}
