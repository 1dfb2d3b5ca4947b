package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Appnext banner view (the ad service is not rebuilt here). A request loads an
 * ad only once the banner has a size and a placement id.
 */
public class BannerView extends FrameLayout {

    private BannerSize bannerSize;
    private String placementId;
    private BannerAdRequest loadedRequest;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerSize(BannerSize size) {
        bannerSize = size;
    }

    public void setPlacementId(String id) {
        placementId = id;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd(BannerAdRequest request) {
        if (bannerSize != null && placementId != null) {
            loadedRequest = request;
        }
    }

    public boolean isAdLoaded() {
        return loadedRequest != null;
    }
}
