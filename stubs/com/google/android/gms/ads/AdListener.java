package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener of ad events.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
