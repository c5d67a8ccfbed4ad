/*
 * Stand-in for the Google Mobile Ads interstitial (an ad service is not rebuilt here): it loads
 * and shows nothing, never calls the network, and never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Google Mobile Ads fetches an ad here and reports through onAdLoaded or onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
