/*
 * Stand-in for Unity's UnityPlayer, the host engine, which is not rebuilt here. It holds only what
 * the plug-ins use: the current activity, and UnitySendMessage, which logs each call under the tag
 * UnitySendMessage as "<gameObject>.<methodName> <message>" so that tests and the example can read
 * what would reach the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
