/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: told when the player earns a rewarded ad's reward.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
