package com.project.electrician.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonHelper {
    // null when the text is not JSON of that shape.
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
