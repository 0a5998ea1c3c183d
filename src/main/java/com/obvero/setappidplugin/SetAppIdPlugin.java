/*
 * Fetches the Play services app set ID asynchronously and delivers it to a Unity GameObject, also
 * caching it in static state for later synchronous reads. Results arrive only through the
 * OnCompleted callback, and getCachedSetAppId returns null until a fetch has succeeded.
 */
package com.obvero.setappidplugin;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.unity3d.player.UnityPlayer;

public class SetAppIdPlugin {

    private static String cachedResult;

    private static String gameObjectName = "SetAppIdPluginAndroidCallback";

    public static String getCachedSetAppId() {
        return cachedResult;
    }

    public static void getSetAppId() {
        getSetAppIdWithContext(UnityPlayer.currentActivity);
    }

    public static void getSetAppIdWithContext(Context context) {
        OnCompleteListener<AppSetIdInfo> onCompleteListener = task -> {
            if (task.isSuccessful()) {
                AppSetIdInfo appSetIdInfo = task.getResult();

                String appSetId = appSetIdInfo.getId();

                cachedResult = appSetId;

                UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", appSetId);
            } else {
                // A failure sends an empty string and leaves any previously cached ID in place.
                UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", "");
            }
        };

        AppSet.getClient(context).getAppSetIdInfo().addOnCompleteListener(onCompleteListener);
    }
}
