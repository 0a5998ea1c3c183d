/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: a rewarded ad; closing it with its Close button earns the reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private final RewardItem rewardItem = () -> 1;

    private RewardedAd(String adUnitId, AdRequest adRequest) {
        super(adUnitId, adRequest);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        load(adUnitId, callback, () -> new RewardedAd(adUnitId, adRequest));
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        show(activity, () -> onUserEarnedRewardListener.onUserEarnedReward(rewardItem));
    }
}
