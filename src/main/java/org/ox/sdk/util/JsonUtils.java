package org.ox.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    // The JSON object in the value's text, or null when there is none
    public static JSONObject toJsonObject(Object value) {
        // Non-string values go through toString, so a JSONObject passes as its own text. Anything
        // that does not parse as an object gives null.
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
