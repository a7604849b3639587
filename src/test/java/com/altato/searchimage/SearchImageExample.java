/*
 * Drives one resumed activity through four demos in turn, printing each outcome instead of
 * asserting it: an image upload to a local server, three interstitial helpers called twice each, a
 * date round trip, and the parent-width follower. The activity field is set once in run() and used
 * by every demo. searchByImage repoints GoogleUtil's static upload address at a server started
 * here. The interstitial demo wipes the preferences between helpers, because all three read and
 * write one half-day key.
 */
package com.altato.searchimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altato.searchimage.activity.WebViewActivity;
import com.altato.searchimage.util.AdlibUtil;
import com.altato.searchimage.util.AdmobUtil;
import com.altato.searchimage.util.AmazonAdsUtil;
import com.altato.searchimage.util.DateFormatUtil;
import com.altato.searchimage.util.GoogleUtil;
import com.altato.searchimage.util.Util;
import com.altato.searchimage.util.ViewUtil;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdListener;
import com.rentanix.adlib.AdlibManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import searchbyimage.SearchByImageServer;

/**
 * Calls each helper once as the app's screens do, under Robolectric, and prints what came back.
 * Run by the README's example command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchImageExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and take a content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        searchByImage();
        interstitials();
        dates();
        followParentWidth();
    }

    private void searchByImage() throws Exception {
        SearchByImageServer server = SearchByImageServer.start();
        // The field is static, so from here on every upload in this run goes to the local server;
        // it is never set back.
        GoogleUtil.searchByImageUploadURL = server.uploadURL();

        File image = File.createTempFile("example", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 16 by 16 bitmap makes a small, valid PNG; the quality of 100 is ignored
            // because PNG is lossless.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("search by image: uploading " + image.length() + " bytes to " + server.uploadURL());

        // no app on this host views web pages, so the result screen opens
        shadowOf(activity.getApplication()).checkActivities(true);
        GoogleUtil.searchByImage(activity, image);
        Intent started = null;
        // Up to 500 rounds of 20 ms, about ten seconds: each round idles the main looper so
        // results posted from the upload thread run, then checks for a started activity.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        // Stopped before the early return, so the server is shut down whether or not anything
        // opened.
        server.stop();
        if (started == null) {
            System.out.println("search by image: nothing opened");
            return;
        }
        System.out.println("search by image: started " + started.getComponent().getShortClassName()
                + " with URL " + started.getStringExtra("URL"));
        // Building the screen from the started intent hands it the URL extra that its onCreate
        // loads.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // WebView made in onCreate.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("result screen: its WebView loaded " + shadowOf(webView).getLastLoadedUrl());
    }

    private void interstitials() {
        // Two calls per helper: as the helper tests show, an unforced first call shows the ad and
        // records the half-day key, and the second finds that key and returns null.
        for (int call = 1; call <= 2; call++) {
            Object ad = AdmobUtil.ShowFullscreenAD(activity, "example-unit", "Thanks for watching", false, true,
                    new AdListener() {
                        @Override
                        public void onAdOpened() {
                            System.out.println("AdMob: ad opened");
                        }
                    });
            System.out.println("AdMob call " + call + ": " + (ad == null ? "skipped, already shown this half-day" : "loading"));
            // Running the posted ad callbacks here means whatever the first call records is in
            // place before the second call checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without clearing, the Amazon calls would find AdMob's record and be skipped, since
        // AmazonAdsUtilTest shows the one key blocks across helpers.
        newHalfDay();

        for (int call = 1; call <= 2; call++) {
            Object ad = AmazonAdsUtil.ShowFullscreenAD(activity, "example-app-key", "Thanks for watching", false, true,
                    new DefaultAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad, AdProperties adProperties) {
                            System.out.println("Amazon: ad loaded");
                        }
                    });
            System.out.println("Amazon call " + call + ": " + (ad == null ? "skipped, already shown this half-day" : "loading"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        newHalfDay();

        for (int call = 1; call <= 2; call++) {
            // AdlibUtil takes a manager the caller builds and, when it goes ahead, returns that
            // same manager.
            Object manager = AdlibUtil.ShowFullscreenAD(activity, new AdlibManager("example-key"), "Thanks for watching",
                    false, true, new AdlibUtil.InterstitialAdListener() {
                        public void onAdFailed() { System.out.println("Adlib: failed"); }
                        public void onAdShowed() { System.out.println("Adlib: ad showed"); }
                        public void onAdClosed() { System.out.println("Adlib: ad closed"); }
                    });
            System.out.println("Adlib call " + call + ": " + (manager == null ? "skipped, already shown this half-day" : "requested"));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The helpers share one key; clearing it stands for the next half-day. */
    private void newHalfDay() {
        // The recorded value is the current date in the pattern yyyyMMdd a, the date followed by
        // AM or PM, so morning and afternoon count as separate half-days.
        System.out.println("key recorded: "
                + Util.getMultiProcessSharedPreferences(activity, "pref").getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", null)
                + "; cleared for the next helper");
        // clear() empties the whole "pref" file, not only the key, and commit() writes it before
        // returning, so the next helper sees it empty.
        Util.getMultiProcessSharedPreferences(activity, "pref").edit().clear().commit();
    }

    private void dates() throws Exception {
        Date now = new Date();
        // The pattern stops at seconds, so the parsed-back time is now truncated to a whole second
        // and can be up to 999 ms below now.getTime().
        String text = DateFormatUtil.format("yyyy-MM-dd HH:mm:ss", now);
        System.out.println("dates: now is " + text + ", parsed back to " + DateFormatUtil.parse("yyyy-MM-dd HH:mm:ss", text).getTime() + " ms");
        // getInstance hands back an opaque format object that DateFormatUtil's own overloads take;
        // zzz prints the zone's short name.
        Object utc = DateFormatUtil.getInstance("yyyy-MM-dd HH:mm:ss zzz", TimeZone.getTimeZone("UTC"));
        System.out.println("dates: in UTC " + DateFormatUtil.format(utc, now.getTime()));
    }

    private void followParentWidth() {
        FrameLayout parent = new FrameLayout(activity);
        parent.setPadding(12, 0, 12, 0);
        View view = new View(activity);
        view.setPadding(4, 0, 4, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 40);
        // The parent has paddings of 12 and the view paddings of 4. By the sums ViewUtilTest
        // checks, following reports [16,0][16,0]. After idling, the parent's left padding becomes
        // -20, minus this left margin, and its right padding becomes 220 less the parent's own
        // width.
        params.leftMargin = 20;
        parent.addView(view, params);
        activity.setContentView(parent);

        Rect difference = new Rect();
        new ViewUtil.FollowParentWidth(view).makeFullscreenWindow(activity.getWindow()).following(difference);
        shadowOf(Looper.getMainLooper()).idle();
        // The width printed is the display's width in pixels, which makeFullscreenWindow sets, as
        // ViewUtilTest checks.
        System.out.println("view width: window width " + activity.getWindow().getAttributes().width
                + ", paddings moved " + difference.toShortString()
                + ", parent padding now left " + parent.getPaddingLeft() + " right " + parent.getPaddingRight());
    }
}
