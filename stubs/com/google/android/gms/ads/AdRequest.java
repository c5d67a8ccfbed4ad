/*
 * Stand-in for the Google Mobile Ads request and its builder (an ad service is not rebuilt here):
 * a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Google Mobile Ads records this id so that device is served test ads; here the id is
         * dropped.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
