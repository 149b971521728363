/*
 * Stand-in for Facebook's GraphResponse (stubs/, not the real SDK): carries the JSON answer of a
 * stand-in GraphRequest (null when the request had no valid token).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
