/*
 * Rotates full-screen ads among the StartApp, AppBrain and Appnext libraries through one shared
 * instance. A static counter picks the network by its remainder modulo max_adIndex. showAds tries
 * that slot and falls back to an Appnext interstitial; only after an ad is shown does it advance
 * the counter and call initads to preload for the next slot. Callers must call initads before the
 * first showAds, or StartApp and Appnext have nothing loaded.
 */
package com.dorraro.photosuit;

import android.app.Activity;
import android.os.Build;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.Random;

public class AdCollector {

	private static AdCollector _instance = new AdCollector();

	private StartAppAd startAppAd;
	private Interstitial interstitial;
	private FullScreenVideo fullScreenVideo;

	private static int _adIndex = 0;
	private static int max_adIndex = 2;

	// the Appnext ads are only used from API 17 on
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			max_adIndex = 4;
		}
	}

	public static AdCollector getInstance() {
		return _instance;
	}

	public static void maybeShowAds(final Activity activity) {
		if (_instance == null)
			return;
		Random random = new Random();
		// nextInt(4) gives 0 to 3, so matching 2 shows an ad on about one call in four.
		int show = random.nextInt(4);
		if (show == 2)
			_instance.showAds(activity);
	}

	public static void maybeShowAd(final Activity activity) {
		if (_instance == null)
			return;
		Random random = new Random();
		int show = random.nextInt(4);
		if (show == 2)
			_instance.showAds(activity);
	}

	/**
	 * Example with max_adIndex 4: index 0 tries StartApp, 1 tries AppBrain and 2 tries the Appnext
	 * video. Index 3 tries none of those, so from API 14 the Appnext interstitial is its only try.
	 * A failed show keeps the index, so the same slot is tried again next time.
	 */
	public void showAds(final Activity activity) {
		boolean ad = false;
		
		if (_adIndex % max_adIndex == 0) {
			ad = startapp();
		} else if (_adIndex % max_adIndex == 1) {
			ad = AppBrain.getAds().showInterstitial(activity);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (_adIndex % max_adIndex == 2 && !ad) {
				ad = fullscreenvideo();
			}
			if (!ad) {
				ad = interstitial();
			}
		}

		if (ad) {
			_adIndex++;
			initads(activity);
		}
	}

	/**
	 * Below API 17 a StartApp ad is loaded on every call, and the method returns before reaching
	 * Appnext. From API 16, one load in three (nextInt(3) == 1) asks StartApp for a video.
	 */
	public void initads(final Activity activity) {
		AppBrain.init(activity);

		if (_adIndex % max_adIndex == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startAppAd = new StartAppAd(activity);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& new Random().nextInt(3) == 1) {
				startAppAd.loadAd(StartAppAd.AdMode.VIDEO);
			} else {
				startAppAd.loadAd();
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}

		if (_adIndex % max_adIndex == 1) {
			interstitial = new Interstitial(activity,
					activity.getString(R.string.appnext_placementid));
			interstitial.loadAd();
		} else if (_adIndex % max_adIndex == 2) {
			fullScreenVideo = new FullScreenVideo(activity,
					activity.getString(R.string.appnext_placementid));
			fullScreenVideo.loadAd();
		}
	}

	private boolean fullscreenvideo() {
		if (fullScreenVideo != null && fullScreenVideo.isAdLoaded()) {
			fullScreenVideo.showAd();
			fullScreenVideo.loadAd();
			return true;
		}
		return false;
	}

	private boolean interstitial() {
		if (interstitial != null && interstitial.isAdLoaded()) {
			interstitial.showAd();
			return true;
		}
		
		return false;
	}

	private boolean startapp() {
		if (startAppAd != null && startAppAd.isReady()) {
			return startAppAd.showAd();
		}
		return false;
	}
}
