/*
 * Stand-in for Google's User Messaging Platform, whose consent form comes from Google's servers
 * and is not rebuilt here: the entry point. The form loads only while consent is required.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (CONSENT_INFORMATION.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(CONSENT_INFORMATION));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(1, "No consent form is required"));
            }
        });
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
