/*
 * One event for the Unity object ObveroGoogleAdProviderCallbacks. It is named when built; the ad
 * providers fill in the fields they know, and toJson writes the name and each field that is set,
 * leaving out the ones still null.
 */
package com.obvero.googleadprovider;

import org.json.JSONException;
import org.json.JSONObject;

class Message {
    private final String name;
    String adUnitId;
    String creativeId;
    String errorMessage;
    /**
     * Stays null, and so off the JSON, unless sendAction sets a revenue other than 0.
     */
    Float revenue;

    Message(String name) {
        this.name = name;
    }

    String toJson() throws JSONException {
        // JSONObject.put drops a key whose value is null.
        return new JSONObject()
                .put("name", name)
                .put("adUnitId", adUnitId)
                .put("creativeId", creativeId)
                .put("errorMessage", errorMessage)
                .put("revenue", revenue)
                .toString();
    }
}
