/*
 * Loads and shows one rewarded video through the Google Mobile Ads SDK and forwards its events,
 * including the granted reward, to Unity as JSON messages. requestRewardedVideo sends the CPM
 * floor with the request and loads on the UI thread. A successful load stores the ad, sets an
 * estimated revenue and registers paid and full-screen listeners; showRewardedVideo displays it
 * with a reward listener. All events pass through sendAction, which adds the held ad's unit id,
 * response id and revenue, so a load must succeed before a show.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

public class GoogleRewardedVideoAdProvider {
    private static final String TAG = "Unity";
    /**
     * Ad from the most recent successful load; it stays set after the ad closes or a later load
     * fails, and every outgoing message is tagged from it.
     */
    private RewardedAd rewardedVideoAd;
    /**
     * Revenue per impression: 0 right after a request, the floor-based estimate after load, then
     * the reported paid value; sendAction omits it while it is 0.
     */
    private float revenue;

    /**
     * Returns the single provider instance, built once when InstanceHolder is first initialized by
     * this call.
     */
    public static GoogleRewardedVideoAdProvider getInstance() {
        return GoogleRewardedVideoAdProvider.InstanceHolder.instance;
    }

    public void requestRewardedVideo(final String adUnitId, final float cpmFloor) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] RequestRewardedVideo \"" + adUnitId + "\" " + cpmFloor);
        // Reset before the UI-thread load is queued, so events in between carry no revenue field.
        revenue = 0;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Bundle bundle = new Bundle();
            // Floor converted to whole hundredths with truncation: 1.25 becomes "125", 0.009
            // becomes "0".
            bundle.putString("rusd", Integer.toString((int) (cpmFloor * 100)));
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .build();
            // The ad is stored and its listeners attached before the loaded event is sent, so that
            // event carries the new ad's ids and the floor estimate.
            RewardedAd.load(UnityPlayer.currentActivity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd rewardedVideoAd) {
                    Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video loaded");
                    GoogleRewardedVideoAdProvider.this.rewardedVideoAd = rewardedVideoAd;
                    // Per-impression estimate from the CPM floor until a paid event reports the real value
                    GoogleRewardedVideoAdProvider.this.revenue = roundToSixDigits(cpmFloor) * 0.001f;
                    rewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Paid " + adValue.getValueMicros() + " currencyCode " + adValue.getCurrencyCode() + " precision " + adValue.getPrecisionType());
                            // Converts micros to units, e.g. 2500 micros gives 0.0025, overriding
                            // the floor estimate for all later events of this ad.
                            GoogleRewardedVideoAdProvider.this.revenue = adValue.getValueMicros() / 1000000f;
                            GoogleRewardedVideoAdProvider.this.sendAction(new Message("OnRewardedAdRevenuePaidEvent"));
                        }
                    });
                    rewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video click");
                            GoogleRewardedVideoAdProvider.this.sendAction(new Message("OnRewardedAdClickedEvent"));
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video closed");
                            GoogleRewardedVideoAdProvider.this.sendAction(new Message("OnRewardedAdHiddenEvent"));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video failed to display");
                            GoogleRewardedVideoAdProvider.this.sendAction(new Message("OnRewardedAdDisplayFailedEvent"));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdImpression() {
                        }
                    });
                    GoogleRewardedVideoAdProvider.this.sendAction(new Message("OnRewardedAdLoadedEvent"));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.w(TAG, "[TDSSDK][Ads][GoogleAdProvider] Rewarded video failed to load");
                    Log.w(TAG, loadAdError.toString());

                    // Carries the requested unit id and the SDK's error text; sendAction adds no
                    // ids from an earlier ad that is still held.
                    Message message = new Message("OnRewardedAdLoadFailedEvent");
                    message.adUnitId = adUnitId;
                    message.errorMessage = loadAdError.getMessage();
                    GoogleRewardedVideoAdProvider.this.sendAction(message);
                }
            });
        });
    }

    public void showRewardedVideo(final String placementId) {
        Log.i(TAG, "[TDSSDK][Ads][GoogleAdProvider] ShowRewardedVideo \"" + placementId + "\"");
        // Shows the stored ad with its own reward listener, separate from the full-screen
        // callbacks attached at load; placementId is only logged.
        UnityPlayer.currentActivity.runOnUiThread(() -> rewardedVideoAd.show(UnityPlayer.currentActivity,
                rewardItem -> {
                    Log.i(TAG, "Rewarded video reward received " + rewardItem.getAmount());
                    // Only the event name goes to Unity; the reward amount is logged above and the
                    // reward type is not read.
                    sendAction(new Message("OnRewardedAdReceivedRewardEvent"));
                }));
    }

    private void sendAction(Message message) {
        // No ad ids are added until a load has succeeded, nor when the caller set the unit id.
        if (rewardedVideoAd != null && message.adUnitId == null) {
            message.adUnitId = rewardedVideoAd.getAdUnitId();
            message.creativeId = rewardedVideoAd.getResponseInfo().getResponseId();
        }
        if (revenue != 0) {
            message.revenue = revenue;
        }
        // A failure while building or sending the JSON is logged and that event is lost.
        try {
            UnityPlayer.UnitySendMessage("ObveroGoogleAdProviderCallbacks", "MessageFromNative", message.toJson());
        } catch (Exception e) {
            Log.e(TAG, "[TDSSDK][Ads][GoogleAdProvider] Error convert to JSON", e);
        }
    }

    private float roundToSixDigits(float f) {
        // Keeps six decimals by truncating the scaled value to int: 0.0000019 becomes 1 and then
        // 0.000001; above about 2147.48 the cast saturates.
        return ((int) (f * 1000000)) / 1000000f;
    }

    private static final class InstanceHolder {
        static final GoogleRewardedVideoAdProvider instance = new GoogleRewardedVideoAdProvider();
    }
}
