/*
 * Wraps one shared Gson instance and turns parse errors into null results.
 */
package com.mirovio.skeleton.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * fromJson gives null for null or malformed input.
 */
public class GsonUtil {
    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            // Gson itself returns null for a null string, and JsonSyntaxException is a
            // JsonParseException, so malformed text is caught too.
            return sGson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        // The cast selects the Type overload. Without it, the call would resolve back to this same
        // method and recurse.
        return fromJson(json, (Type) classOfT);
    }

    /**
     * A Type, unlike a Class, can describe generic targets such as a TypeToken's type for a List.
     */
    public static <T> T fromJson(JsonElement json, Type typeOfT) {
        try {
            return sGson.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object src) {
        return sGson.toJson(src);
    }

    /**
     * Null for a null object, not JsonNull.
     */
    public static JsonElement toJsonTree(Object src) {
        return src == null ? null : sGson.toJsonTree(src);
    }
}
