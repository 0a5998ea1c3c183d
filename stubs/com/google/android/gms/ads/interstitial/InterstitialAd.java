/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: an interstitial ad.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, AdRequest adRequest) {
        super(adUnitId, adRequest);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        load(adUnitId, callback, () -> new InterstitialAd(adUnitId, adRequest));
    }

    public void show(Activity activity) {
        show(activity, null);
    }
}
