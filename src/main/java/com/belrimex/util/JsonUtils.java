/*
 * Null-tolerant Gson helpers: parsing gives null on any exception, and the getters answer null, ""
 * or 0 for a missing or JSON null element, so calls can be chained without checks.
 */
package com.belrimex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonUtils {

    public static JsonElement getJsonElement(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject getJsonObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static String getJsonString(JsonElement element) {
        return element != null && !element.isJsonNull() ? element.getAsString() : "";
    }

    public static int getJsonInt(JsonElement element) {
        // getAsInt still throws for a non-numeric string, an object or an array.
        return element != null && !element.isJsonNull() ? element.getAsInt() : 0;
    }
}
