/*
 * Stand-in for the Google Mobile Ads listener (an ad service is not rebuilt here): the callbacks
 * the app overrides; the stand-in ad never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
