/*
 * Checks AdlibUtil.ShowFullscreenAD under Robolectric in three cases: an unforced, auto-shown ad
 * that records the half-day key and toasts the message; a forced one that does neither; and
 * requests that stay silent or fail. Each test gets a fresh activity and the "pref" file and
 * collects the listener's callbacks in order. It idles the main looper so that callbacks posted
 * there have run before the asserts.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.rentanix.adlib.AdlibManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdlibUtilTest {
    private Activity activity;
    private SharedPreferences pref;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final AdlibUtil.InterstitialAdListener listener = new AdlibUtil.InterstitialAdListener() {
        @Override
        public void onAdFailed() { events.add("failed"); }

        @Override
        public void onAdShowed() { events.add("showed"); }

        @Override
        public void onAdClosed() { events.add("closed"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pref = Util.getMultiProcessSharedPreferences(activity, "pref");
    }

    @Test
    public void showsOncePerHalfDayAndRecordsIt() {
        AdlibManager manager = new AdlibManager("key");
        // When it goes ahead, the call returns the very manager it was given.
        assertSame(manager, AdlibUtil.ShowFullscreenAD(activity, manager, "Thanks", false, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("showed", "closed"), events);
        // The record is the current date in the pattern yyyyMMdd a, so it changes at noon and at
        // midnight.
        assertEquals(DateFormatUtil.format("yyyyMMdd a", new Date()), pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", null));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());

        // A second unforced call in the same half-day finds that record and returns null.
        assertNull(AdlibUtil.ShowFullscreenAD(activity, manager, "Thanks", false, true, listener));
    }

    @Test
    public void forcedShowRecordsAndToastsNothing() {
        AdlibUtil.ShowFullscreenAD(activity, new AdlibManager("key"), "Thanks", true, true, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("showed", "closed"), events);
        // The fourth argument, true, forces the ad: it shows regardless of the record and writes
        // none.
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAutoShowTheAdIsOnlyRequested() {
        // With the fifth argument false the ad is only requested, so no callback arrives at all,
        // not even a failure.
        AdlibUtil.ShowFullscreenAD(activity, new AdlibManager("key"), "Thanks", false, false, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);

        // A manager with a null key fails whether or not it would auto-show, and a failure records
        // nothing.
        AdlibUtil.ShowFullscreenAD(activity, new AdlibManager(null), "Thanks", false, false, listener);
        AdlibUtil.ShowFullscreenAD(activity, new AdlibManager(null), "Thanks", false, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed", "failed"), events);
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
    }
}
