/*
 * Wraps one shared Gson instance. It turns JSON text into objects or lists, and objects back into
 * JSON. The parse methods catch every exception, log it through LogUtils and return null, so
 * callers test for null rather than catch; parseObject, parseArray and fromJsonList only forward.
 */
package com.elbezo.shareparking.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * JSON to model and back. Empty or unparsable text gives null, never an exception.
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        // A null or empty string returns null without reaching Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.log("fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** Parses a JSON array; an ArrayList is returned. */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The text is first parsed to a tree so that a top-level object or primitive gives
            // null instead of being read as a list.
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonArray()) {
                return null;
            }
            JsonArray array = element.getAsJsonArray();
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement item : array) {
                // Converting each element with clazz gives real T instances. A JSON null element
                // becomes a null entry, and any element that fails to convert sends the whole call
                // to the catch and null.
                list.add(gson.fromJson(item, clazz));
            }
            return list;
        } catch (Exception e) {
            LogUtils.log("parseList failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static String toJson(Object object) {
        // Unlike the parsers, this does not catch; a null object gives the text "null".
        return gson.toJson(object);
    }
}
