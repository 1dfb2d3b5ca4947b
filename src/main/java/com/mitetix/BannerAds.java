/*
 * Hosts an Appnext banner inside a FrameLayout: every constructor inflates the ad layout and
 * configures the banner, and an ad is requested when the view is attached to a window.
 * Configuration and loading do nothing below API 17, and loading is also skipped in the layout
 * editor. An empty placement id leaves the banner unconfigured, though loadNextAd still requests
 * an ad.
 */
package com.mitetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.dorraro.photosuit.R;

public class BannerAds extends FrameLayout {

    @SuppressLint("NewApi")
    public BannerAds(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BannerAds(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerAds(final Context context) {
        super(context);
        init();
    }


    public void loadNextAd() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        if (isInEditMode()) {
            return;
        }

        View view = findViewById(R.id.ad_banner);
        if (view != null && view instanceof BannerView) {
            BannerView bannerView = (BannerView) view;
            bannerView.loadAd(new BannerAdRequest());
        }
    }

    private void init() {
        // Inflation runs before the API check so the layout exists on every version, while the
        // banner setup below is limited to API 17 and up.
        inflate(getContext(), R.layout.layout_ad, this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        final String placementId = getContext().getString(R.string.appnext_placementid);
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        View view = findViewById(R.id.ad_banner);
        if (view != null && view instanceof BannerView) {
            BannerView bannerView = (BannerView) view;
            bannerView.setBannerSize(BannerSize.BANNER);
            bannerView.setPlacementId(placementId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        loadNextAd();
    }
}
