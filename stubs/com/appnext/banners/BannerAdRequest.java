package com.appnext.banners;

/**
 * Stand-in for an Appnext banner request (the ad service is not rebuilt here).
 */
public class BannerAdRequest {
}
