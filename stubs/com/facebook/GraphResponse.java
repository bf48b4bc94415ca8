/*
 * Stand-in for the Facebook SDK's GraphResponse: the stand-in graph's answer, a JSON object or an
 * error message.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    /** The answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json != null ? "{GraphResponse: " + json + "}" : "{GraphResponse error: " + error + "}";
    }
}
