/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the outcome of loading one ad.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
