/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the reward that a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
