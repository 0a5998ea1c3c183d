/*
 * Loads and shows one interstitial ad through the Google Mobile Ads SDK and reports each step to
 * Unity as a JSON message. requestInterstitial builds a request carrying the CPM floor and loads
 * it on the UI thread. On success it stores the ad, seeds an estimated revenue and attaches paid
 * and full-screen listeners; showInterstitial then displays the stored ad. Every listener goes
 * through sendAction, which stamps the held ad's unit id, response id and current revenue onto the
 * message. A load must succeed before a show, since show uses whatever ad the last load stored.
 */
package com.obvero.googleadprovider;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class GoogleInterstitialAdProvider {
    private static final String TAG = "Unity";
    /**
     * Last successfully loaded ad; replaced on each load and never cleared here, so sendAction
     * keeps tagging messages with it after dismissal or a later failed load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Revenue per impression in currency units: 0 after a request, the floor estimate after a
     * load, then the paid-event value; sendAction leaves it off the message while it is 0.
     */
    private float revenue;

    /**
     * Returns the one shared provider, created by class initialization of InstanceHolder the first
     * time this runs.
     */
    public static GoogleInterstitialAdProvider getInstance() {
        return GoogleInterstitialAdProvider.InstanceHolder.instance;
    }

    public void requestInterstitial(final String adUnitId, final float cpmFloor) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] RequestInterstitial \"" + adUnitId + "\" " + cpmFloor);
        // Cleared on the calling thread before the UI-thread work starts, so messages sent before
        // the next load finishes carry no revenue.
        revenue = 0;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // The floor is sent as whole hundredths, truncated: a floor of 2.5 becomes "250" and
            // 0.019 becomes "1".
            bundle.putString("rusd", Integer.toString((int) (cpmFloor * 100)));
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .build();
            // Callbacks arrive later; onAdLoaded sets the field, revenue and listeners before
            // sending the loaded event, so that message already names the new ad and carries the
            // estimate.
            InterstitialAd.load(UnityPlayer.currentActivity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(final InterstitialAd interstitialAd) {
                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Interstitial loaded");
                    GoogleInterstitialAdProvider.this.interstitialAd = interstitialAd;
                    // Per-impression estimate from the CPM floor until a paid event reports the real value
                    GoogleInterstitialAdProvider.this.revenue = roundToSixDigits(cpmFloor) * 0.001f;
                    interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros() + " currencyCode " + adValue.getCurrencyCode() + " precision " + adValue.getPrecisionType());
                            // Micros to units: 1500 micros becomes 0.0015, and this value replaces
                            // the floor estimate for every later message from this ad.
                            GoogleInterstitialAdProvider.this.revenue = adValue.getValueMicros() / 1000000f;
                            GoogleInterstitialAdProvider.this.sendAction(new Message("OnInterstitialAdRevenuePaidEvent"));
                        }
                    });
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad click");
                            GoogleInterstitialAdProvider.this.sendAction(new Message("OnInterstitialAdClickedEvent"));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad closed");
                            GoogleInterstitialAdProvider.this.sendAction(new Message("OnInterstitialAdHiddenEvent"));
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Ad failed to display");
                            GoogleInterstitialAdProvider.this.sendAction(new Message("OnInterstitialAdDisplayFailedEvent"));
                        }
                    });
                    GoogleInterstitialAdProvider.this.sendAction(new Message("OnInterstitialLoadedEvent"));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Interstitial failed to load");
                    Log.w(TAG, loadAdError.toString());

                    // The requested unit id is set here because no new ad exists; sendAction keeps
                    // it and adds no ids from an earlier ad that is still held.
                    Message message = new Message("OnInterstitialLoadFailedEvent");
                    message.adUnitId = adUnitId;
                    message.errorMessage = loadAdError.getMessage();
                    GoogleInterstitialAdProvider.this.sendAction(message);
                }
            });
        });
    }

    public void showInterstitial(final String placementId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowInterstitial \"" + placementId + "\"");
        // Shows the ad stored by the last successful load; placementId is only logged.
        UnityPlayer.currentActivity.runOnUiThread(() -> interstitialAd.show(UnityPlayer.currentActivity));
    }

    private void sendAction(Message message) {
        // Skipped until an ad has loaded, or when the caller set the unit id, leaving the message
        // with only what the caller set.
        if (interstitialAd != null && message.adUnitId == null) {
            message.adUnitId = interstitialAd.getAdUnitId();
            message.creativeId = interstitialAd.getResponseInfo().getResponseId();
        }
        if (revenue != 0) {
            message.revenue = revenue;
        }
        // If JSON building throws, the error is logged and the message is dropped, so Unity gets
        // no event for it.
        try {
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", message.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    private float roundToSixDigits(float f) {
        // Truncates toward zero at six decimals: 1.2345678 gives 1234567 before dividing, so
        // 1.234567. Inputs above about 2147.48 saturate at Integer.MAX_VALUE in the cast.
        return ((int) (f * 1000000)) / 1000000f;
    }

    private static final class InstanceHolder {
        static final GoogleInterstitialAdProvider instance = new GoogleInterstitialAdProvider();
    }
}
