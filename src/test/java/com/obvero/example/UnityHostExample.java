/*
 * Drives each plug-in once, in the order a game would use them, through one test that prints
 * results instead of asserting them: push notifications, the two ad formats, consent, review and
 * app set ID. step prints a heading. deliverPush hands one message to the messaging service. press
 * lets queued main-looper work run, clicks a button on the newest dialog, then runs what the click
 * queued. The plug-ins answer through the main looper, so each asynchronous call is idled before
 * its result is read.
 */
package com.obvero.example;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.obvero.googleadprovider.GoogleInterstitialAdProvider;
import com.obvero.googleadprovider.GoogleRewardedVideoAdProvider;
import com.obvero.googlecmp.GoogleCMPPlugin;
import com.obvero.inappreview.InAppReview;
import com.obvero.pushnotifications.ObveroFirebaseMessagingService;
import com.obvero.setappidplugin.SetAppIdPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static com.unity3d.player.UnityMessages.installApp;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part, and no more: starts the game's activity on a device with Google Play services
 * and the Play Store, calls each plug-in as a game would, presses the dialogs' buttons where a
 * player would, and prints every UnitySendMessage call and the plug-ins' log lines.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() {
        // Routes every log line to standard output. The UnitySendMessage calls are recorded as log
        // lines under UnityPlayer.TAG, so they get printed this way too.
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        // The unit tests show that the token request, the set ID fetch and the review flow fail
        // without these two packages, so both are installed before any plug-in call.
        installApp("com.google.android.gms");
        installApp("com.android.vending");
        // Without this permission a push that arrives while unfocused posts nothing.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        step("Push notifications: token, a push with focus, a push without it and the tap on it");
        // Written fully qualified because android.app.NotificationManager is imported under the
        // same simple name.
        com.obvero.pushnotifications.NotificationManager push = com.obvero.pushnotifications.NotificationManager.getInstance();
        push.requestToken();
        // The token is delivered on the main looper, so it is idled before the pushes are
        // delivered.
        ShadowLooper.idleMainLooper();
        push.onApplicationFocus(true);
        deliverPush("Daily reward", "{\"reward\":\"gems\"}");
        // Once focus is lost, the next push is posted as a system notification instead of being
        // sent to Unity.
        push.onApplicationFocus(false);
        deliverPush("Come back!", "{\"level\":3}");
        NotificationManager notifications = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        // Index 0 is the "Come back!" push, because the first push arrived while focused and
        // posted nothing.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("Posted: " + notification.extras.getString(Notification.EXTRA_TITLE));
        // Relaunching the activity with the intent saved in the notification's PendingIntent acts
        // as the player's tap, and getLastNotificationIntent then reports that tap.
        Robolectric.buildActivity(UnityPlayerActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        System.out.println("getLastNotificationIntent: " + push.getLastNotificationIntent());

        step("Interstitial ad: load, show, tap, close");
        GoogleInterstitialAdProvider.getInstance().requestInterstitial("interstitial-unit", 2.5f);
        // The ad loads through a post to the main looper, so this idle has to come before
        // showInterstitial.
        ShadowLooper.idleMainLooper();
        GoogleInterstitialAdProvider.getInstance().showInterstitial("level_end");
        // The positive button is the ad itself: pressing it reports a click and leaves the ad
        // open, and the negative button then closes it.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_NEGATIVE);

        step("Rewarded ad: load, show, tap, close");
        GoogleRewardedVideoAdProvider.getInstance().requestRewardedVideo("rewarded-unit", 4f);
        ShadowLooper.idleMainLooper();
        GoogleRewardedVideoAdProvider.getInstance().showRewardedVideo("extra_life");
        // For the rewarded ad, pressing Close also grants the reward, before the ad's dismissal is
        // reported.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_NEGATIVE);

        step("Consent: update, then the form, answered with consent");
        GoogleCMPPlugin.init(UnityPlayer.currentActivity);
        // The consent info update finishes on the main looper, so the consent flags are only set
        // after this idle.
        ShadowLooper.idleMainLooper();
        // Prints true here before the form, and false after consent is given, matching what
        // GoogleCMPPluginTest checks.
        System.out.println("getConsentRequired: " + GoogleCMPPlugin.getConsentRequired());
        GoogleCMPPlugin.showCMPPopup();
        press(AlertDialog.BUTTON_POSITIVE);
        System.out.println("getConsentRequired: " + GoogleCMPPlugin.getConsentRequired());

        step("In-app review");
        new InAppReview().RequestReview();
        // Presses the review dialog's positive button, which launches the review flow.
        press(AlertDialog.BUTTON_POSITIVE);

        step("App set ID");
        SetAppIdPlugin.getSetAppId();
        // The set ID arrives on the main looper, and after that it is also kept as the cached
        // value printed below.
        ShadowLooper.idleMainLooper();
        System.out.println("getCachedSetAppId: " + SetAppIdPlugin.getCachedSetAppId());
    }

    private static void step(String name) {
        System.out.println();
        System.out.println("== " + name);
    }

    private static void deliverPush(String title, String custom) {
        // The message id is built from the title's hash, so the two pushes carry different ids.
        // The "title", "alert" and "custom" extras become the notification's title, its text and
        // its data.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("google.message_id", "0:" + title.hashCode()).putExtra("from", "1234")
                .putExtra("title", title).putExtra("alert", "Tap to play").putExtra("custom", custom);
        // Creates the messaging service and starts it with the intent, as the system would on a
        // delivered message.
        Robolectric.buildService(ObveroFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Lets what is queued show, then presses a button of the dialog on screen. */
    private static void press(int button) {
        // This first idle lets a queued show put its dialog up. The idle after the click runs
        // whatever the click queued.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
