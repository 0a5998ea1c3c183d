/*
 * Stand-in for Google's User Messaging Platform, whose consent form comes from Google's servers
 * and is not rebuilt here: the form, a plain dialog with a button to consent and one to refuse.
 * Either choice makes the status OBTAINED and stores a TC string that records it; closing the
 * dialog with neither leaves the status as it was.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May this app and its partners use your data for personalised ads?")
                .setPositiveButton("Consent", (d, which) -> choose(activity, "stand-in-tcf:consented"))
                .setNegativeButton("Do not consent", (d, which) -> choose(activity, "stand-in-tcf:refused"))
                .setOnDismissListener(d -> onDismissed.onConsentFormDismissed(null))
                .show();
    }

    private void choose(Activity activity, String tcString) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putString(ConsentInformation.TC_STRING_KEY, tcString).apply();
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
