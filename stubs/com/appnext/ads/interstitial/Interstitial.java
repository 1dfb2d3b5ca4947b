package com.appnext.ads.interstitial;

import android.content.Context;

/**
 * Stand-in for an Appnext interstitial (the ad service is not rebuilt here). loadAd loads one ad
 * for the placement; showAd shows it and uses it up. An ad never loaded can't be shown.
 */
public class Interstitial {

    private final String placementId;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = placementId != null && !placementId.isEmpty();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        loaded = false;
    }
}
