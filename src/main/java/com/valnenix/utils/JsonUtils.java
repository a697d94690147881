package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON into Maps and Lists; nested objects and arrays are turned too, JSON null stays
 * JSONObject.NULL (its toString() is "null").
 */
public class JsonUtils {

	public static Map parseJson(JSONObject obj) {
		Map map = new HashMap();
		Iterator keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, convert(obj.opt(key)));
		}
		return map;
	}

	public static List parseJsonArray(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.opt(i)));
		}
		return list;
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject) {
			return parseJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return parseJsonArray((JSONArray) value);
		}
		return value;
	}
}
