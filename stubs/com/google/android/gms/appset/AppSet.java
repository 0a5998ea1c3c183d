/*
 * Stand-in for the Google Play services app set ID client. Play services is an app on the device
 * and is not rebuilt here: hands out the client.
 */
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
