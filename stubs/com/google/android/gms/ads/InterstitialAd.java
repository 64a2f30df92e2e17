/*
 * Stand-in for the ad service's full-screen ad (no ad service is rebuilt here): it is loaded as
 * soon as it is asked to load, and closes as soon as it is shown.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded = false;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
