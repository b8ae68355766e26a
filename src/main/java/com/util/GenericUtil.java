/*
 * Converts in both directions between React Native bridge values and plain Java or JSON. Incoming
 * ReadableMaps become HashMaps of Boolean, Double, String, nested maps and lists. validateParams
 * then checks such a map, together with the original ReadableMap, and returns a single code and
 * message. JSON responses go back to JavaScript through convertJsonToMap and convertJsonToArray,
 * which recurse into each other for nested objects and arrays.
 */
package com.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between the bridge's maps and JSON, and the checks the upload module runs on what
 * JavaScript sends.
 */
public class GenericUtil {

    /** validateParams returns this code as its only key when the settings can be uploaded. */
    private static final int VALID = 1;
    /**
     * Error codes for validateParams, which checks in this order and reports only the first
     * problem found.
     */
    private static final int MISSING_SETTINGS = 2;
    private static final int MISSING_TOKEN = 3;
    private static final int MISSING_IMAGES = 4;

    /**
     * Turns a map from the bridge into plain Java values: numbers stay doubles, nested maps become
     * maps and arrays become lists.
     */
    public Map<String, Object> recursivelyDeconstructReadableMap(ReadableMap readableMap) {
        // A null input gives an empty map instead of null, so callers can iterate the result
        // straight away.
        Map<String, Object> deconstructedMap = new HashMap<>();
        if (readableMap == null) {
            return deconstructedMap;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    deconstructedMap.put(key, null);
                    break;
                case Boolean:
                    deconstructedMap.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // The bridge has a single number type, so 3 comes out as 3.0; callers that
                    // need an int must convert it.
                    deconstructedMap.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    deconstructedMap.put(key, readableMap.getString(key));
                    break;
                case Map:
                    deconstructedMap.put(key, recursivelyDeconstructReadableMap(readableMap.getMap(key)));
                    break;
                case Array:
                    deconstructedMap.put(key, recursivelyDeconstructReadableArray(readableMap.getArray(key)));
                    break;
            }
        }
        return deconstructedMap;
    }

    /**
     * Mirrors recursivelyDeconstructReadableMap element by element and keeps the array's order;
     * each nested map or array recurses back into the matching method.
     */
    private List<Object> recursivelyDeconstructReadableArray(ReadableArray readableArray) {
        List<Object> deconstructedList = new ArrayList<>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    deconstructedList.add(null);
                    break;
                case Boolean:
                    deconstructedList.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    deconstructedList.add(readableArray.getDouble(i));
                    break;
                case String:
                    deconstructedList.add(readableArray.getString(i));
                    break;
                case Map:
                    deconstructedList.add(recursivelyDeconstructReadableMap(readableArray.getMap(i)));
                    break;
                case Array:
                    deconstructedList.add(recursivelyDeconstructReadableArray(readableArray.getArray(i)));
                    break;
            }
        }
        return deconstructedList;
    }

    /**
     * Checks the upload settings: a token and at least one image URL. The result holds one entry,
     * VALID with an empty message, or the code of the first problem with its message.
     */
    public Map<Number, String> validateParams(ReadableMap settings, Map<String, Object> settingRead) {
        // Exactly one put runs below, so the map always holds a single entry.
        Map<Number, String> result = new LinkedHashMap<>();
        // An empty converted map counts as missing settings even when the ReadableMap itself is
        // non-null.
        if (settings == null || settingRead == null || settingRead.isEmpty()) {
            result.put(MISSING_SETTINGS, "Missing upload settings");
        } else if (!(settingRead.get("token") instanceof String) || !isNotEmpty((String) settingRead.get("token"))) {
            result.put(MISSING_TOKEN, "Missing parameter token");
        } else if (!(settingRead.get("imageUrls") instanceof List) || ((List<?>) settingRead.get("imageUrls")).isEmpty()) {
            result.put(MISSING_IMAGES, "Missing parameter imageUrls");
        } else {
            result.put(VALID, "");
        }
        return result;
    }

    /**
     * Builds a bridge map from a JSONObject, recursing through convertJsonToArray for arrays and
     * back into this method for objects.
     */
    public WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Array counterpart of convertJsonToMap, with the same type order, so an Integer element is
     * pushed as an int and a Long element as a double.
     */
    public WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * Whitespace-only strings count as empty, so "  " returns false.
     */
    public boolean isNotEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * parseDouble trims surrounding whitespace and accepts exponents, NaN and Infinity, so " 12 ",
     * "1e3" and "NaN" all return true; null is caught and returns false.
     */
    public boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
