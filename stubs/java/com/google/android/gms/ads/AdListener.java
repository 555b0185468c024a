/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service that no registry serves).
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here. The library's AdListener also has callbacks such as onAdLoaded and
 * onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
