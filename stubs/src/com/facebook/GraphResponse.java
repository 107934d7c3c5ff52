/* Stand-in for the Facebook SDK's GraphResponse. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // Always reports code 200 and no error, whatever was asked.
        return "{Response: responseCode: 200, graphObject: " + object + ", error: null}";
    }
}
