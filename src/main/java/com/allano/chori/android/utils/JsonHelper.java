package com.allano.chori.android.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON 解析。
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    /** Parses a JSON array into a list of the given list type, e.g. new TypeToken<ArrayList<Task>>(){}.getType(). */
    public static <T> List<T> parserJson2List(String json, Type listType) {
        return GSON.fromJson(json, listType);
    }
}
