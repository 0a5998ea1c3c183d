/*
 * Bridges Firebase Cloud Messaging and Unity: it fetches registration tokens, routes incoming data
 * messages, and reads the launch intent after a notification tap. A process-wide singleton holds
 * the focus flag and the Context last handed in by the messaging service. That Context must be set
 * by onMessageReceived before the notification helpers run. A message with a title goes to Unity
 * as JSON when the activity exists and has focus; otherwise a local notification is posted. Its
 * tap intent reopens the launch activity carrying the message extras plus notification_id and
 * channel_id, which getLastNotificationIntent later reads back into the same JSON shape.
 */
package com.obvero.pushnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Random;

public class NotificationManager {
    /**
     * The same id serves as the notify id and as the PendingIntent request code, so if two draws
     * repeat, the later notification replaces the earlier one and FLAG_UPDATE_CURRENT rewrites the
     * earlier tap intent's extras.
     */
    private int getRandomNotificationId() {
        return random.nextInt(10000) + 10001; // Random number between 10001 and 20000
    }
    /**
     * These keys are read from launch-intent extras by getLastNotificationIntent, and the
     * server-style key is consulted only when the first message id key is absent.
     */
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
    private static final String EXTRA_FROM = "from";

    /**
     * A single channel is used for every locally posted notification; it is created lazily on
     * first post and also written into the tap intent as channel_id.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final String NOTIFICATION_CHANNEL_NAME = "Miscellaneous";
    /**
     * Every UnitySendMessage call from this class targets this GameObject name, so the name must
     * match the object on the Unity side or all callbacks are lost.
     */
    private static final String UNITY_GO_NAME = "NotificationManagerCallbacksBehaviour";

    /**
     * Created lazily with no locking; the messaging service reaches this same object through
     * getInstance.
     */
    private static NotificationManager instance;

    /**
     * Defaults to false, so until onApplicationFocus(true) is called, every titled message is
     * posted as a system notification rather than forwarded to Unity.
     */
    private boolean isFocused;

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }

        return instance;
    }

    /**
     * Set on each onMessageReceived call; sendNotification and getLaunchActivityClassName read it,
     * so it must be set before getLaunchActivityClassName is called directly.
     */
    private Context currentContext;
    private Random random = new Random();
    /**
     * Caches the resolved launch activity; a failed lookup leaves it null, so the next call
     * retries.
     */
    private String launchActivityClassName = null;

    public void onApplicationFocus(boolean hasFocus) {
        isFocused = hasFocus;
    }

    public void requestToken() {

        // Play services are checked first so that devices without them skip Firebase entirely; in
        // that case Unity receives neither a success nor a failure callback.
        int googleServicesAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());

        if (googleServicesAvailability != ConnectionResult.SUCCESS) {
            Log.e("tdssdk", "[TDSSDK][PushNotifications] Google services unavailable, skipping request token operation");
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("tdssdk", "[TDSSDK][PushNotifications] Fetching FCM registration token failed", task.getException());
                            // Unity learns of a failure through an empty payload, while success
                            // goes through onTokenReceived with the token.
                            UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnTokenFailedToReceive", "");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        onTokenReceived(token);
                    }
                });
    }

    /**
     * Shared path for both the explicit token fetch and refreshed tokens delivered by the
     * messaging service.
     */
    public void onTokenReceived(String token) {
        // Send new FCM registration token to Unity
        UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnTokenReceived", token);
    }

    /**
     * Reads the extras of the intent that started the current activity; a tap on a notification
     * from sendNotification lands here because createPendingIntent copied the message extras into
     * that intent.
     */
    public String getLastNotificationIntent() {
        Intent intent = UnityPlayer.currentActivity.getIntent();

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return null;
        }

        String extraMessageId = extras.getString(EXTRA_MESSAGE_ID_KEY);
        String extraFrom = extras.getString(EXTRA_FROM);

        if (extraMessageId == null) {
            extraMessageId = extras.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
        }

        // getInt yields 0 when the key is missing, and a missing channel_id formats as the text
        // null, so such an intent produces "notification_id":0,"channel_id":"null".
        int notificationId = extras.getInt("notification_id");
        String channelId = extras.getString("channel_id");

        if (extraMessageId != null && extraFrom != null) {

            // The custom value is inserted unquoted, so it must itself be JSON text; for example,
            // id 10532 with custom {"a":1} gives
            // {"notification_id":10532,"channel_id":"fcm_fallback_notification_channel","data":{"a":1}}.
            String customData = "{}";
            if (extras.containsKey("custom")) {
                customData = extras.getString("custom");
            }

            // Convert extracted data to a single JSON object
            return String.format("{\"notification_id\":%s,\"channel_id\":\"%s\",\"data\":%s}", notificationId, channelId, customData);
        } else {
            // Because extraMessageId is not unique key which identifies a message we need to check two fields to check if it is push notification or not.
            return null;
        }
    }

    /**
     * Only data messages carrying a title are handled; anything else is dropped with no Unity
     * callback and no notification.
     */
    public void onMessageReceived(RemoteMessage remoteMessage, Context context) {

        Map<String, String> data = remoteMessage.getData();
        if (!data.containsKey("title")) {
            return;
        }

        // Stored before branching so that the notification helpers can use the service context
        // even when no activity exists.
        currentContext = context;

        if (UnityPlayer.currentActivity != null && isFocused) {
            // App is in the foreground: forward the payload to Unity instead of showing a notification
            String customData = "{}";
            if (data.containsKey("custom")) {
                customData = data.get("custom").toString();
            }

            // Foreground messages have no posted notification, so Unity gets id -1 and an empty
            // channel, for example {"notification_id":-1,"channel_id":"","data":{}} when custom is
            // absent.
            int notificationId = -1;
            String channelId = "";

            String jsonResponseString = String.format("{\"notification_id\":%s,\"channel_id\":\"%s\",\"data\":%s}", notificationId, channelId, customData);

            UnityPlayer.UnitySendMessage(UNITY_GO_NAME, "OnMessageReceived", jsonResponseString);
        } else {
            sendNotification(remoteMessage);
        }
    }

    /**
     * Create and show a fallback notification.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        // Without the runtime permission the message is silently dropped: nothing is logged or
        // forwarded to Unity.
        if (ActivityCompat.checkSelfPermission(currentContext, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(currentContext);

        // The channel is created only when absent so that an existing channel's user settings are
        // kept, and its id must match the one used by the builder and the tap intent.
        if (notificationManager.getNotificationChannelCompat(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannelCompat channel = new NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName(NOTIFICATION_CHANNEL_NAME)
                    .build();
            notificationManager.createNotificationChannel(channel);
        }

        int randomNotificationId = getRandomNotificationId();
        Map<String, String> data = remoteMessage.getData();
        // The title is known to exist from onMessageReceived's check, while the body comes from
        // the alert key and may be null.
        String title = data.get("title");
        String content = data.get("alert");
        int priority = NotificationCompat.PRIORITY_DEFAULT;
        int smallIconResourceId = getSmallIcon();
        Bitmap largeIcon = getLargeIcon(data);
        PendingIntent pendingIntent = createPendingIntent(remoteMessage, randomNotificationId);

        // If the launch activity cannot be resolved, no notification is posted, since a tap would
        // have no target.
        if (pendingIntent == null) {
            return;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(currentContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(priority)
                .setAutoCancel(true)
                .setSmallIcon(smallIconResourceId)
                .setContentIntent(pendingIntent);

        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationManager.notify(randomNotificationId, notificationBuilder.build());
    }

    private PendingIntent createPendingIntent(RemoteMessage remoteMessage, int randomNotificationId) {

        String launchActivityClassName = getLaunchActivityClassName();
        if (launchActivityClassName == null) {
            Log.e("tdssdk", "[TDSSDK][PushNotifications] Failed to get launchActivity class name");
            return null;
        }

        Intent intent = new Intent().setClassName(currentContext.getPackageName(), launchActivityClassName);
        intent.putExtras(remoteMessage.toIntent());
        intent.putExtra("notification_id", randomNotificationId);
        intent.putExtra("channel_id", NOTIFICATION_CHANNEL_ID);

        // CLEAR_TOP together with SINGLE_TOP brings an existing launch activity to the top instead
        // of stacking another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Android 12 and later require an explicit mutability flag, and FLAG_UPDATE_CURRENT
        // refreshes the extras when a PendingIntent with the same request code already exists.
        int notificationFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(currentContext.getApplicationContext(), randomNotificationId, intent, notificationFlags);
    }

    /**
     * Get launch activity class name from the package's launch intent; the result is cached after the first lookup.
     *
     * @return launch activity class name string or null if it hasn't been found
     */
    public String getLaunchActivityClassName() {
        if (launchActivityClassName != null) {
            return launchActivityClassName;
        }

        // The lookup resolves through the package's launcher intent, so it succeeds only when the
        // manifest declares a launcher activity.
        PackageManager packageManager = currentContext.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(currentContext.getPackageName());

        if (launchIntent != null) {
            ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                launchActivityClassName = resolveInfo.activityInfo.name;
            }
        }
        return launchActivityClassName;
    }

    // Uses the ic_stat_default_small drawable when present
    private int getSmallIcon() {
        int iconResourceId = getResourceIcon("ic_stat_default_small");
        if (iconResourceId != 0) {
            return iconResourceId;
        }

        // fallback to app icon
        return currentContext.getApplicationInfo().icon;
    }

    /**
     * Returns null, meaning no large icon is set, when the message has no licon key; the default
     * large icon is tried only when licon was given but did not resolve.
     */
    private Bitmap getLargeIcon(Map<String, String> data) {
        if (!data.containsKey("licon")) {
            return null;
        }

        Bitmap largeIcon = getBitmapFromResourceName(data.get("licon"));
        if (largeIcon != null) {
            return largeIcon;
        }

        // fall back to the default large icon
        return getBitmapFromResourceName("ic_stat_default_large");
    }

    /**
     * Any failure in lookup or decoding yields null, which callers treat as no icon.
     */
    private Bitmap getBitmapFromResourceName(String resourceName) {
        try {
            int iconResourceId = getResourceIcon(resourceName);
            if (iconResourceId != 0) {
                return BitmapFactory.decodeResource(currentContext.getResources(), iconResourceId);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Returns 0 as the not-found value, matching getIdentifier. It tries name-based resource
     * resolution first, then reflection on the imported R.drawable fields.
     */
    private int getResourceIcon(String icon) {
        if (icon == null) {
            return 0;
        }

        // Trimming lets payload values with stray whitespace still match a resource name.
        icon = icon.trim();
        if (!isValidResourceName(icon)) {
            return 0;
        }

        int iconResourceId = getDrawableId(icon);
        if (iconResourceId != 0) {
            return iconResourceId;
        }

        try {
            return R.drawable.class.getField(icon).getInt(null);
        } catch (Throwable ignored) {
        }
        return 0;
    }

    private int getDrawableId(String iconResourceName) {
        return currentContext.getResources().getIdentifier(iconResourceName, "drawable", currentContext.getPackageName());
    }

    private boolean isValidResourceName(String name) {
        return (name != null && !name.matches("^[0-9]"));
    }
}
