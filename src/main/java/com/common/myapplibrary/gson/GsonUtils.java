package com.common.myapplibrary.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * The object as JSON; null gives "null".
     */
    public static String gsonToString(Object object) {
        return gson.toJson(object);
    }

    /**
     * The JSON read as the given type; null for empty or malformed JSON.
     */
    public static <T> T gsonJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
