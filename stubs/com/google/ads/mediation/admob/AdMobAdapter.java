/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: the adapter class under which a request carries AdMob's network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
