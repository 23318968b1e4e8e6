package com.fennolor.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON text to and from string maps and lists. Every value is read as a string: a nested object
 * or array becomes its JSON text. Text that is not JSON gives an empty map or list.
 */
public class JSONUtil {
	private static final String TAG = JSONUtil.class.getSimpleName();

	public static Map<String, String> getStringMap(String json) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, object.isNull(key) ? null : object.get(key).toString());
			}
		} catch (Exception e) {
			LogUtil.LogE(TAG + " getStringMap error: " + json);
		}
		return result;
	}

	public static List<String> getStringList(String json) {
		List<String> result = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				result.add(array.get(i).toString());
			}
		} catch (Exception e) {
			LogUtil.LogE(TAG + " getStringList error: " + json);
		}
		return result;
	}

	public static String toJsonString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static String toJsonString(List<String> list) {
		return new JSONArray(list).toString();
	}
}
