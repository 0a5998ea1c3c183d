/*
 * Stand-in for Google's User Messaging Platform, whose consent form comes from Google's servers
 * and is not rebuilt here: the app's consent status, process-wide like UMP's. It is UNKNOWN until an
 * update, which answers later on the main thread: OBTAINED when a choice was stored on this device
 * before, else REQUIRED.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final String TC_STRING_KEY = "IABTCF_TCString";

    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean stored = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).contains(TC_STRING_KEY);
            consentStatus = stored ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
