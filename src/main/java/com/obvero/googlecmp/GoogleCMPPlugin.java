/*
 * Drives the Google User Messaging Platform consent flow for Unity through static calls and
 * reports each outcome by UnitySendMessage to the GoogleCMPCallback object. init runs one
 * consent-info update and sets a static flag when it completes, success or failure. Unity can poll
 * that flag and getConsentRequired, then call showCMPPopup, which loads and shows the form on the
 * main thread only while consent is required. When the form closes it returns the stored TC string
 * if consent was obtained, otherwise an empty string. Calls are expected in that order: init, wait
 * for the update, then show.
 */
package com.obvero.googlecmp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

public class GoogleCMPPlugin {
    private static final String TAG = "[TDSSDK][GoogleCMP]";
    /**
     * Set before the update request is made, so repeated init calls return at once even while the
     * first request is pending.
     */
    private static boolean initialized = false;
    /**
     * True once the update has ended either way; it records completion, not success, and is never
     * reset.
     */
    private static boolean requestConsentInfoUpdateFinished = false;

    private static void printStatus(ConsentInformation consentInformation) {
        int consentStatus = consentInformation.getConsentStatus();
        // The labels name the UMP ConsentStatus values, and any other value is logged as a number.
        switch (consentStatus) {
            case ConsentInformation.ConsentStatus.UNKNOWN:
                Log.i(TAG, "Consent status Unknown");
                break;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                Log.i(TAG, "Consent status NotRequired");
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                Log.i(TAG, "Consent status Required");
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                Log.i(TAG, "Consent status Obtained");
                break;
            default:
                Log.i(TAG, "Consent status " + consentInformation.getConsentStatus());
        }
    }

    public static void init(Activity activity) {
        // Later calls are ignored entirely, including any different activity passed in.
        if (initialized) return;
        Log.i(TAG, "Init");
        initialized = true;

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        printStatus(consentInformation);
        // Marks the user as not under the age of consent for this request.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        Log.i(TAG, "RequestConsentInfoUpdate started");
        // Both listeners set the flag, log the status and send the same Unity callback with an
        // empty payload, so Unity cannot tell success from failure by the message alone.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        requestConsentInfoUpdateFinished = true;
                        Log.i(TAG, "RequestConsentInfoUpdate finished successfully");
                        printStatus(consentInformation);
                        UnityPlayer.UnitySendMessage("GoogleCMPCallback", "OnRequestConsentInfoUpdateFinished", "");
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        requestConsentInfoUpdateFinished = true;
                        Log.e(TAG, "RequestConsentInfoUpdate finished with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                        printStatus(consentInformation);
                        UnityPlayer.UnitySendMessage("GoogleCMPCallback", "OnRequestConsentInfoUpdateFinished", "");
                    }
                }
        );
    }

    public static void showCMPPopup() {
        Log.i(TAG, "ShowCMPPopup");
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        printStatus(consentInformation);
        // Returns without any Unity callback unless status is REQUIRED, so a caller waiting for
        // OnFormPresentationFinished gets nothing for Unknown, NotRequired or Obtained.
        if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            Log.i(TAG, "Consent status != required");
            return;
        }

        Log.i(TAG, "Form load started");
        // Form loading and showing are posted to the main looper, so this method returns before
        // the form appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                UserMessagingPlatform.loadConsentForm(
                        UnityPlayer.currentActivity,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                Log.i(TAG, "Form load finished successfully");
                                // Uses the consentInformation fetched earlier; the dismissal
                                // listener reads its status again after the user closes the form.
                                consentForm.show(
                                        UnityPlayer.currentActivity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // A null error means the form closed normally;
                                                // either way the flow continues and reports to
                                                // Unity.
                                                if (null == formError) {
                                                    Log.i(TAG, "Form shown successfully");
                                                } else {
                                                    Log.i(TAG, "Form shown with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                                                }
                                                printStatus(consentInformation);

                                                String iabtcf = "";
                                                // The TC string is read from default shared
                                                // preferences only when status became Obtained; any
                                                // other status, or a missing key, yields an empty
                                                // string.
                                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                    iabtcf = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity.getApplicationContext()).getString("IABTCF_TCString", "");
                                                }
                                                UnityPlayer.UnitySendMessage("GoogleCMPCallback", "OnFormPresentationFinished", iabtcf);
                                            }
                                        }
                                );
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                Log.i(TAG, "Form load finished with error - code: " + formError.getErrorCode() + " message: " + formError.getMessage());
                                // A load failure also ends with OnFormPresentationFinished and an
                                // empty payload, the same as a closed form without obtained
                                // consent.
                                UnityPlayer.UnitySendMessage("GoogleCMPCallback", "OnFormPresentationFinished", "");
                            }
                        }
                );
            }
        });

    }

    /**
     * Lets Unity poll whether the update from init has completed; false before init or while its
     * request is pending.
     */
    public static boolean getRequestConsentInfoUpdateFinished() {
        return requestConsentInfoUpdateFinished;
    }

    public static boolean getConsentRequired() {
        // Reads the current status on each call; any status other than REQUIRED, including Unknown
        // before the update finishes, gives false.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }
}
