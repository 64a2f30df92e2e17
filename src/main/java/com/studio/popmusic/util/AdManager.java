/*
 * The single instance starts loading an interstitial as soon as it is first requested, and it
 * loads a new one each time the ad is closed, so the next show can happen at once.
 */
package com.studio.popmusic.util;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Callable;

/**
 * Loads the banners and keeps one interstitial loaded. The action set through setCallable runs
 * once, when the interstitial is closed.
 */
public class AdManager {
    private static AdManager instance;
    private final InterstitialAd interstitialAd = new InterstitialAd();
    private Callable callable;

    private AdManager() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The action is taken and cleared before it runs, so it runs at most once even if
                // it throws or shows the ad again.
                Callable action = callable;
                callable = null;
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                        // A failure is only logged; it does not stop the ad from reloading.
                        Log.e("AdManager", "action after the ad failed", e);
                    }
                }
            }
        });
        // The first load starts here, so an early getInstance call gives the ad time to be ready.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setCallable(Callable callable) {
        this.callable = callable;
    }
}
