/*
 * Converts between JSON text and MultiMap trees. Parsing walks each object's names and keeps a key
 * only if the projection allows it. It recurses into nested objects and arrays and turns JSON null
 * into Java null. Writing walks any Map and List back into JSONObject and JSONArray. The
 * projection applies by name at every depth, so a nested key survives only if its own name is
 * listed too.
 */
package com.zalvavik.whitelabel.translation;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns JSON into MultiMaps and back. Objects become MultiMaps, arrays lists.
 */
public class JSONTranslator {

    /** The keys kept at any depth, or null for all. */
    private final Set<String> requiredKeys;

    /**
     * @param requiredKeys the keys to keep (a projection; the reply's code and error are always
     *                     kept), or null or none for all keys
     */
    public JSONTranslator(String[] requiredKeys) {
        // Null means no projection, so toMultiMap keeps every key.
        if (requiredKeys == null || requiredKeys.length == 0) {
            this.requiredKeys = null;
        } else {
            this.requiredKeys = new HashSet<>(Arrays.asList(requiredKeys));
            // Added so these two reply fields are kept even when the caller's projection leaves
            // them out.
            this.requiredKeys.add(C.api.keyName.code);
            this.requiredKeys.add(C.api.keyName.error);
        }
    }

    public MultiMap parseJSONString(String json) throws JSONException {
        // The top level must be a JSON object; an array or malformed text throws JSONException.
        return toMultiMap(new JSONObject(json));
    }

    private MultiMap toMultiMap(JSONObject object) throws JSONException {
        MultiMap map = new MultiMap();
        JSONArray names = object.names();
        // names() is null for an empty object, and this check turns that into an empty map.
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.getString(i);
            // Example: with projection {name}, {"name":"a","user":{"name":"b"}} keeps only name,
            // because user isn't listed and so its whole nested object is dropped.
            if (requiredKeys == null || requiredKeys.contains(key)) {
                map.put(key, toValue(object.get(key)));
            }
        }
        return map;
    }

    private Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMultiMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Array elements aren't filtered by key, but objects inside them still are.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Static, so writing ignores any projection.
     */
    public static String writeJSON(MultiMap map) throws JSONException {
        return toJSON(map).toString();
    }

    private static Object toJSON(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Non-string keys become their String.valueOf text.
                object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJSON(item));
            }
            return array;
        }
        // null maps to JSONObject.NULL, so the key is written with a JSON null rather than being
        // removed by put.
        return value == null ? JSONObject.NULL : value;
    }
}
