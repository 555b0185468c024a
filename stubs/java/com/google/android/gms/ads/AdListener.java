package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (an ad service that no registry serves).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
