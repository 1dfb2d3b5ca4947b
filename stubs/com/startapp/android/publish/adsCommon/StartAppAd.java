package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for a StartApp interstitial (the ad service is not rebuilt here). An ad is ready once
 * loadAd was called, and showing it uses it up; one never loaded can't be shown.
 */
public class StartAppAd {

    public enum AdMode {
        AUTOMATIC, VIDEO
    }

    private AdMode mode;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loadAd(AdMode.AUTOMATIC);
    }

    public void loadAd(AdMode adMode) {
        mode = adMode;
    }

    public boolean isReady() {
        return mode != null;
    }

    public boolean showAd() {
        if (!isReady()) {
            return false;
        }
        mode = null;
        return true;
    }
}
