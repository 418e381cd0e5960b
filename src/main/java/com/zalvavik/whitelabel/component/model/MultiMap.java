/*
 * Holds one parsed reply in key insertion order. It is Serializable so that it can travel in a
 * Message's Bundle from the API's worker thread to a handler.
 */
package com.zalvavik.whitelabel.component.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map of a reply's values by key: strings, numbers, booleans, nested MultiMaps and lists of
 * MultiMaps. The typed getters convert between strings and numbers, and give 0, false or null for
 * a missing key.
 */
public class MultiMap extends LinkedHashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gives null for null or for any other type, so a Bundle value can be passed in without a
     * check.
     */
    public static MultiMap getMultiMapFromSerializable(Serializable serializable) {
        return serializable instanceof MultiMap ? (MultiMap) serializable : null;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        // Narrows the long with a plain cast, so a value outside int range wraps.
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            // Text is parsed as a double and truncated toward zero: "12.9" gives 12, " 7 " gives 7
            // after trimming, and text that is not a number gives 0.
            return value == null ? 0 : (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number counts as true when its int value is non-zero, so 0.5 gives false.
            return ((Number) value).intValue() != 0;
        }
        // Only "true" in any case or exactly "1" count as true; strings such as "yes" or "2" give
        // false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public MultiMap getMap(String key) {
        Object value = get(key);
        return value instanceof MultiMap ? (MultiMap) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<MultiMap> getList(String key) {
        Object value = get(key);
        return value instanceof List ? (List<MultiMap>) value : null;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
