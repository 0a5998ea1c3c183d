/*
 * Stand-in for FCM's RemoteMessage: a message as the FCM client hands it over, built from the
 * extras of the intent that delivered it.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The message's own string entries, without the keys that FCM adds itself.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            boolean fcmKey = key.equals("from") || key.equals("collapse_key") || key.equals("message_type")
                    || key.startsWith("google.") || key.startsWith("gcm.");
            if (!fcmKey && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
