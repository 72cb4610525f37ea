/*
 * Parses JSON from a stream reader into the given type using one shared Gson instance.
 */
package com.welnora.beautify.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * 网络返回的 json 解析
 */
public class Convert {

    private static final Gson gson = new Gson();

    /**
     * Taking a Type instead of a Class lets generic targets such as WebRtcResponse<Foo> keep their
     * type argument.
     */
    public static <T> T fromJson(JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}
