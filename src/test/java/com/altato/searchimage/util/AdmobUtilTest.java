/*
 * Checks AdmobUtil.ShowFullscreenAD, which takes an ad unit string rather than a ready-made
 * manager, through the same cases as the Adlib tests. An unforced, auto-shown ad records the
 * half-day key and toasts, a forced one does neither, and some loads never open. Events come from
 * the listener in order once the main looper is idled.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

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
public class AdmobUtilTest {
    private Activity activity;
    private SharedPreferences pref;
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded() { events.add("loaded"); }

        @Override
        public void onAdOpened() { events.add("opened"); }

        @Override
        public void onAdFailedToLoad(int errorCode) { events.add("failed"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pref = Util.getMultiProcessSharedPreferences(activity, "pref");
    }

    @Test
    public void showsOncePerHalfDayAndRecordsIt() {
        assertNotNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", false, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        // Auto-show opens the ad as soon as it has loaded, hence loaded then opened.
        assertEquals(Arrays.asList("loaded", "opened"), events);
        assertEquals(DateFormatUtil.format("yyyyMMdd a", new Date()), pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", null));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());

        // A repeat call in the same half-day returns null.
        assertNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", false, true, listener));
    }

    @Test
    public void forcedShowRecordsAndToastsNothing() {
        assertNotNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", true, true, listener));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "opened"), events);
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
        assertEquals(0, ShadowToast.shownToastCount());

        // Writing the current half-day's record by hand shows that a forced call ignores it and
        // still returns an ad.
        pref.edit().putString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", DateFormatUtil.format("yyyyMMdd a", new Date())).commit();
        assertNotNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", true, true, listener));
    }

    @Test
    public void withoutAutoShowOrAdUnitNothingOpens() {
        // Without auto-show the ad loads but is never opened, which is where the single loaded
        // event comes from.
        assertNotNull(AdmobUtil.ShowFullscreenAD(activity, "unit", "Thanks", false, false, listener));
        // A null ad unit is reported through onAdFailedToLoad; its return value is not checked.
        AdmobUtil.ShowFullscreenAD(activity, null, "Thanks", false, true, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "failed"), events);
        // Neither a load alone nor a failure writes the record.
        assertFalse(pref.contains("FULLSCREEN_AD_EXPOSED_YYYYMMDD"));
    }
}
