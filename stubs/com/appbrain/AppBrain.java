package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK (the ad service is not rebuilt here). init loads one interstitial;
 * showing it uses it up until the next init.
 */
public class AppBrain {

    private static final Ads ads = new Ads();

    public static void init(Context context) {
        ads.loaded = true;
    }

    public static Ads getAds() {
        return ads;
    }

    public static class Ads {
        private boolean loaded;

        public boolean showInterstitial(Context context) {
            if (!loaded) {
                return false;
            }
            loaded = false;
            return true;
        }
    }
}
