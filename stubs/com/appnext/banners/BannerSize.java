package com.appnext.banners;

/**
 * Stand-in for the Appnext banner sizes (the ad service is not rebuilt here).
 */
public enum BannerSize {
    BANNER
}
