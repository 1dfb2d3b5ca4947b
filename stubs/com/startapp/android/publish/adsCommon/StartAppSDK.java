package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's entry point (the ad service is not rebuilt here): it only
 * records the app id that the app sets it up with.
 */
public class StartAppSDK {

    private static String appId;

    public static void init(Context context, String id, boolean returnAds) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }
}
