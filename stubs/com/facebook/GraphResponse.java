// Stand-in for the Facebook SDK (a sign-in service, not served): the in-memory graph's answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: object: " + object + ", error: " + (error == null ? null : error.getMessage()) + "}";
    }
}
