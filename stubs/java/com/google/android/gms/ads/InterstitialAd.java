/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service that no registry serves): loadAd
 * makes an ad ready at once; show uses it up, logs "show" under the tag InterstitialAd and tells
 * the listener onAdClosed, as if the ad were dismissed straight away.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the id. The library keeps it, and its loadAd throws IllegalStateException when no id
     * was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i(TAG, "show");
            adListener.onAdClosed();
        }
    }
}
