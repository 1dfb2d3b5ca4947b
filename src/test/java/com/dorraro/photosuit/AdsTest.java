/*
 * Robolectric tests of ad rotation in AdCollector and of a screen-state watcher from the ad
 * library. setUp installs a fresh collector as the static instance and resets the static rotation
 * index, because both are static and would otherwise carry over from earlier tests. slot() reads
 * that index back.
 */
package com.dorraro.photosuit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.dorraro.man.photo.suit.maker.*;
import com.iab.omid.library.startapp.b.a;
import com.iab.omid.library.startapp.b.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity screen;
    private AdCollector ads;

    @Before
    public void setUp() {
        TestSupport.app();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new AdCollector();
        ReflectionHelpers.setStaticField(AdCollector.class, "_instance", ads);
        ReflectionHelpers.setStaticField(AdCollector.class, "_adIndex", 0);
    }

    private static int slot() {
        return ReflectionHelpers.getStaticField(AdCollector.class, "_adIndex");
    }

    @Test
    public void rotationMovesOnOnlyAfterAnAdWasShown() {
        // Before initads nothing is loaded, so this call must leave the index at 0.
        ads.showAds(screen);
        assertEquals("nothing loaded, nothing shown", 0, slot());
        ads.initads(screen);
        // StartApp, AppBrain, Appnext video, Appnext interstitial, then StartApp again
        for (int shown = 1; shown <= 5; shown++) {
            ads.showAds(screen);
            assertEquals(shown, slot());
        }
    }

    @Test
    public void slotWithoutItsAdFallsBackToTheInterstitial() {
        // Loading with the index at 1 and then setting it back to 0 leaves slot 0 with no ad of
        // its own. The index still moves to 1, which is the outcome the test expects from the
        // fallback.
        ReflectionHelpers.setStaticField(AdCollector.class, "_adIndex", 1);
        ads.initads(screen); // loads the interstitial, but no StartApp ad
        ReflectionHelpers.setStaticField(AdCollector.class, "_adIndex", 0);
        ads.showAds(screen);
        assertEquals(1, slot());
    }

    @Test
    public void maybeShowAdsShowsOneTimeInFour() {
        ads.initads(screen);
        // The call is random. Over 400 calls a one-in-four rate expects 100 shows, and the bounds
        // 60 to 140 leave room for chance.
        for (int i = 0; i < 400; i++)
            AdCollector.maybeShowAds(screen);
        assertTrue(slot() + " of 400", slot() > 60 && slot() < 140);
    }

    @Test
    public void bannerOnTheMainMenuAsksForAnAdWithItsPlacement() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerView banner = main.findViewById(R.id.ad_banner);
        // The banner in the menu's layout must be banner-sized, carry the placement id from
        // resources, and have loaded an ad.
        assertEquals(BannerSize.BANNER, banner.getBannerSize());
        assertEquals(main.getString(R.string.appnext_placementid), banner.getPlacementId());
        assertTrue(banner.isAdLoaded());
    }

    @Test
    public void screenStateReachesTheListenerAndTheAdSessions() {
        Context app = TestSupport.app();
        List<Boolean> heard = new ArrayList<>();
        com.iab.omid.library.startapp.adsession.b session = new com.iab.omid.library.startapp.adsession.b();
        a.a().start(session);
        b state = b.a();
        state.a(app);
        state.a(heard::add);
        state.b();
        // The session started before the state object is set up must read as active.
        assertEquals(Boolean.TRUE, session.f().isActive());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is handled asynchronously, so the test idles until the state flag flips
        // before checking the session.
        TestSupport.idleUntil(() -> !state.d());
        assertEquals(Boolean.FALSE, session.f().isActive());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idleUntil(state::d);
        // The listener must hear exactly one change per broadcast, off then on.
        assertEquals(List.of(false, true), heard);
        assertEquals(Boolean.TRUE, session.f().isActive());

        state.c();
        state.c();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(state.d());
        // After the two later calls on the state object, a further screen-off broadcast changes
        // neither the flag nor the listener's record.
        assertEquals(2, heard.size());
        a.a().finish(session);
    }
}
