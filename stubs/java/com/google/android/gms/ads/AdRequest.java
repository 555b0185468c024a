/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service that no registry serves): a request
 * carries nothing that the stand-in InterstitialAd reads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the device id, unlike the library, which records it so that device gets test
         * ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
