package com.unity3d.player;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the plug-ins sent to Unity, read back from the stand-in's log, and the device's apps. */
public final class UnityMessages {
    private UnityMessages() {
    }

    /** The messages sent to gameObject's methodName, oldest first. */
    public static List<String> sent(String gameObject, String methodName) {
        String prefix = gameObject + "." + methodName + " ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    public static void installApp(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
    }
}
