/*
 * Checks AmazonAdsUtil's two entry points: the load-and-maybe-show call, which takes an app key,
 * and the overload that shows an ad the caller already holds. The record is the one the other
 * helpers use, and only an actual show writes it and toasts. The listener here hears only loaded
 * and failed, since dismissal is left to the default no-op.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdsUtilTest {
    private Activity activity;
    private SharedPreferences pref;
    private final List<String> events = new ArrayList<>();
    private final DefaultAdListener listener = new DefaultAdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) { events.add("loaded"); }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) { events.add("failed"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pref = Util.getMultiProcessSharedPreferences(activity, "pref");
    }

    @Test
    public void showsOncePerHalfDayAndBlocksAdmob() {
        // Unforced with auto-show, the call returns the InterstitialAd it made, and the ad is
        // shown once loaded.
        assertNotNull(AmazonAdsUtil.ShowFullscreenAD(activity, "key", "Thanks", false, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        // Only loaded appears, because the listener overrides just the load events.
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(DateFormatUtil.format("yyyyMMdd a", new Date()), pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", null));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());

        assertNull(AmazonAdsUtil.ShowFullscreenAD(activity, "key", "Thanks", false, true, listener));
        // The key is shared, so Amazon's record also blocks AdMob; that call passes a null
        // listener and returns null.
        assertNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", false, true, null));
    }

    @Test
    public void forcedShowRecordsAndToastsNothing() {
        assertNotNull(AmazonAdsUtil.ShowFullscreenAD(activity, "key", "Thanks", true, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded"), events);
        // Forcing shows the ad without recording or toasting, as with the other helpers.
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAutoShowTheCallerShowsTheLoadedAd() {
        // With auto-show off, the loaded ad comes back to the caller unshown, and nothing is
        // recorded yet.
        InterstitialAd ad = AmazonAdsUtil.ShowFullscreenAD(activity, "key", "Thanks", false, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));

        // This overload shows a held ad and returns true when it was shown; only then are the
        // record and the toast written.
        assertTrue(AmazonAdsUtil.ShowFullscreenAD(activity, ad, "Thanks", false));
        assertEquals(DateFormatUtil.format("yyyyMMdd a", new Date()), pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", null));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadReachesTheListener() {
        // A null app key leads to onAdFailedToLoad and no record.
        AmazonAdsUtil.ShowFullscreenAD(activity, null, "Thanks", false, true, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("failed"), events);
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
    }
}
