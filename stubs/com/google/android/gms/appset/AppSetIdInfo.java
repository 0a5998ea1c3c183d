/*
 * Stand-in for the Google Play services app set ID client. Play services is an app on the device
 * and is not rebuilt here: the app set ID.
 */
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;

    AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
