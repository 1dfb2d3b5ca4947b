package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;

/**
 * Stand-in for an Appnext full-screen video ad (the ad service is not rebuilt here). It loads and
 * shows like the interstitial stand-in: loaded once for the placement, used up when shown.
 */
public class FullScreenVideo extends Interstitial {

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId);
    }
}
