/*
 * Checks how the push plug-in handles tokens, incoming messages and launch intents. It reads what
 * the plug-in sent to NotificationManagerCallbacksBehaviour and what it posted to the system
 * notification manager. deliver wraps extras in a messaging intent and runs it through
 * ObveroFirebaseMessagingService, and posted lists the notifications that were posted. setUp
 * grants the notification permission and marks the app unfocused, so a message is posted unless a
 * test sets focus.
 */
package com.obvero.pushnotifications;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.unity3d.player.UnityMessages.installApp;
import static com.unity3d.player.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    /**
     * The Unity game object that all callbacks checked here are addressed to.
     */
    private static final String GO = "NotificationManagerCallbacksBehaviour";

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The plug-in is a process-wide singleton, so focus is reset here. Without this reset, a
        // test that set focus would change how later tests' messages are handled.
        NotificationManager.getInstance().onApplicationFocus(false);
    }

    private void deliver(String action, String... extras) {
        Intent intent = new Intent(action).putExtra("google.message_id", "0:1").putExtra("from", "1234");
        // Extras alternate key and value, so deliver(action, "title", "Hi") puts title = Hi. An
        // odd count throws when reading the value after the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Runs the message through the service's start command as the system would, and the idle
        // then lets the posted main-looper work finish.
        Robolectric.buildService(ObveroFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private android.app.NotificationManager systemNotificationManager() {
        return (android.app.NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf(systemNotificationManager()).getAllNotifications();
    }

    @Test
    public void requestTokenAndRefreshReachUnity() {
        installApp("com.google.android.gms");
        NotificationManager.getInstance().requestToken();
        ShadowLooper.idleMainLooper();
        // A refreshed token arrives as a new-token intent that carries the token under "token".
        deliver(FirebaseMessagingService.ACTION_NEW_TOKEN, "token", "refreshed");

        List<String> tokens = sent(GO, "OnTokenReceived");
        // Two tokens, oldest first: the one from requestToken, then the refreshed one.
        assertEquals(2, tokens.size());
        assertTrue(tokens.get(0).length() > 0);
        assertEquals("refreshed", tokens.get(1));
    }

    @Test
    public void focusedMessageGoesToUnity() {
        NotificationManager.getInstance().onApplicationFocus(true);
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "title", "Hi", "custom", "{\"a\":1}");

        // A focused message goes to Unity with notification_id -1, an empty channel and its data
        // parsed from "custom", and it posts nothing.
        assertEquals("[{\"notification_id\":-1,\"channel_id\":\"\",\"data\":{\"a\":1}}]", sent(GO, "OnMessageReceived").toString());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void unfocusedMessageIsPostedAndItsTapReadBack() throws Exception {
        // title and alert become the notification's title and text, and licon names the drawable
        // used as the large icon.
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "title", "Hi", "alert", "Come back", "custom", "{\"a\":1}", "licon", "ic_stat_default_small");

        Notification notification = posted().get(0);
        assertEquals("fcm_fallback_notification_channel", notification.getChannelId());
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_default_small, notification.getSmallIcon().getResId());
        // The large icon comes from the drawable named by licon, which here is 24 pixels wide.
        assertEquals(24, largeIconWidth(notification));
        // An unfocused message is only posted; it is not sent to Unity.
        assertTrue(sent(GO, "OnMessageReceived").isEmpty());

        // The tap is acted out by launching the activity with the intent saved in the
        // notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        int id = tap.getIntExtra("notification_id", 0);
        // The intent's notification_id is the id the notification was posted under, and it appears
        // again in the read-back JSON alongside the channel and the data.
        assertEquals(notification, shadowOf(systemNotificationManager()).getNotification(id));
        assertEquals("{\"notification_id\":" + id + ",\"channel_id\":\"fcm_fallback_notification_channel\",\"data\":{\"a\":1}}",
                NotificationManager.getInstance().getLastNotificationIntent());
    }

    @Test
    public void messagesThatPostNothing() {
        // A message without a title posts nothing.
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "alert", "No title");
        // With the permission denied, even a message with a title posts nothing.
        shadowOf(application).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "title", "No permission");

        assertTrue(posted().isEmpty());
        assertTrue(sent(GO, "OnMessageReceived").isEmpty());
    }

    @Test
    public void noTokenWithoutPlayServices() {
        // Play services are not installed in this test, so no token is sent.
        NotificationManager.getInstance().requestToken();
        ShadowLooper.idleMainLooper();

        assertTrue(sent(GO, "OnTokenReceived").isEmpty());
    }

    @Test
    public void liconThatNamesNoDrawableFallsBackToDefaultLargeIcon() {
        // A licon that names no drawable falls back to the default large icon, which is the same
        // width as ic_stat_default_large and wider than 24.
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "title", "Hi", "licon", "no_such_icon");
        deliver(FirebaseMessagingService.ACTION_MESSAGING_EVENT, "title", "Hi", "licon", "ic_stat_default_large");

        assertEquals(2, posted().size());
        assertEquals(largeIconWidth(posted().get(1)), largeIconWidth(posted().get(0)));
        assertTrue(largeIconWidth(posted().get(0)) > 24);
    }

    @Test
    public void launchIntentsReadBack() {
        NotificationManager notificationManager = NotificationManager.getInstance();
        // A launch intent that holds only notification_id is not read as a notification, so
        // nothing is reported.
        Robolectric.buildActivity(UnityPlayerActivity.class, new Intent().putExtra("notification_id", 7)).setup();
        assertNull(notificationManager.getLastNotificationIntent());

        // A server-style message id, with the sender under "from".
        Intent serverStyle = new Intent().putExtra("message_id", "m1").putExtra("from", "1234")
                .putExtra("notification_id", 7).putExtra("channel_id", "fcm_fallback_notification_channel");
        // With message_id and from present the intent is read back, with empty data because there
        // is no custom extra.
        Robolectric.buildActivity(UnityPlayerActivity.class, serverStyle).setup();
        assertEquals("{\"notification_id\":7,\"channel_id\":\"fcm_fallback_notification_channel\",\"data\":{}}",
                notificationManager.getLastNotificationIntent());
    }

    /**
     * Icons are compared by the width of the large icon's bitmap.
     */
    private static int largeIconWidth(Notification notification) {
        return notification.getLargeIcon().getBitmap().getWidth();
    }
}
