/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: what the interstitial and the rewarded ad share. A load answers later on
 * the main thread. show opens a plain dialog as the ad: its Open ad button is the ad itself and its
 * Close button closes it. An ad shows once.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;
import java.util.function.Supplier;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    private final long valueMicros;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private boolean shown;

    protected FullScreenAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        // "rusd" is the floor in hundredths of a CPM in USD, so one impression pays rusd x 10 micros.
        Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        String rusd = extras == null ? null : extras.getString("rusd");
        valueMicros = rusd == null ? 0 : Long.parseLong(rusd) * 10;
    }

    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> callback, Supplier<AdT> newAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is blank"));
            } else {
                callback.onAdLoaded(newAd.get());
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Runs onClose, when not null, as the player presses Close, before the dismissal is reported.
     */
    protected void show(Activity activity, Runnable onClose) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(2, "The ad has already been shown"));
            return;
        }
        shown = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(adUnitId)
                .setCancelable(false)
                .setPositiveButton("Open ad", null)
                .setNegativeButton("Close", (d, which) -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                })
                .setOnDismissListener(d -> callback.onAdDismissedFullScreenContent())
                .show();
        // Replaced after show so that a tap on the ad leaves it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> callback.onAdClicked());
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISION_ESTIMATED, "USD", valueMicros));
        }
    }
}
