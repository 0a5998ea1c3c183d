/*
 * Stand-in for Unity's UnityPlayerActivity, the activity a Unity game launches. Like Unity's, it
 * makes itself UnityPlayer.currentActivity when created; it draws nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
