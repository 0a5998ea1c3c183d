/*
 * Checks that the set ID plug-in sends the app set ID to SetAppIdPluginAndroidCallback.OnCompleted
 * and keeps it as a cached value. setUp installs Play services before each test, and results lists
 * the sent values oldest first. Each fetch answers on the main looper, so it is idled before the
 * next call.
 */
package com.obvero.setappidplugin;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.unity3d.player.UnityMessages.installApp;
import static com.unity3d.player.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetAppIdPluginTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        installApp("com.google.android.gms");
    }

    private static List<String> results() {
        return sent("SetAppIdPluginAndroidCallback", "OnCompleted");
    }

    @Test
    public void appSetIdIsSentCachedAndKept() {
        SetAppIdPlugin.getSetAppId();
        ShadowLooper.idleMainLooper();
        // Fetching again through the context variant sends the same ID as the first fetch.
        SetAppIdPlugin.getSetAppIdWithContext(UnityPlayer.currentActivity.getApplicationContext());
        ShadowLooper.idleMainLooper();

        String id = results().get(0);
        assertFalse(id.isEmpty());
        assertEquals(id, results().get(1));
        // The cached value matches what was sent.
        assertEquals(id, SetAppIdPlugin.getCachedSetAppId());
    }

    @Test
    public void failedFetchSendsEmptyAndKeepsTheCachedId() {
        SetAppIdPlugin.getSetAppId();
        ShadowLooper.idleMainLooper();
        String id = results().get(0);
        // Removing Play services makes the next fetch fail.
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).removePackage("com.google.android.gms");
        SetAppIdPlugin.getSetAppId();
        ShadowLooper.idleMainLooper();

        // A failed fetch sends an empty string but leaves the cached ID from the earlier success
        // in place.
        assertEquals("", results().get(1));
        assertEquals(id, SetAppIdPlugin.getCachedSetAppId());
    }
}
