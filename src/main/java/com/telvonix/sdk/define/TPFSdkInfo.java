package com.telvonix.sdk.define;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String-keyed bag of SDK parameters and results. Every value is kept as text: a number as its
 * digits and a nested JSON object or array as its JSON text.
 */
public class TPFSdkInfo {

    private final Map<String, String> values = new LinkedHashMap<>();

    public TPFSdkInfo() {
    }

    /**
     * Keeps every key of a JSON object. Text that is no JSON object gives an empty bag.
     */
    public TPFSdkInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(object.get(key)));
            }
        } catch (JSONException | NullPointerException e) {
            values.clear();
        }
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        return values.get(key);
    }

    /**
     * null when absent or not a whole number, so "600" and 600 both read 600.
     */
    public Integer getInt(String key) {
        Long value = getLong(key);
        return value == null || value != value.intValue() ? null : value.intValue();
    }

    public Long getLong(String key) {
        try {
            return Long.valueOf(values.get(key).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * true for "true" or "1", false otherwise and when absent.
     */
    public boolean getBoolean(String key) {
        String value = values.get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
