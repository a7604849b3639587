/*
 * Runs GoogleUtil's search-by-image against a local SearchByImageServer, whose upload address
 * replaces the static one before each test. The listener overload is driven through search(),
 * which waits on a latch released by onFinish and returns the callbacks in order. The File
 * overload is followed by watching which activity it starts. The expected search address comes
 * from server.searchURL for the same bytes.
 */
package com.altato.searchimage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altato.searchimage.activity.WebViewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import searchbyimage.SearchByImageServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleUtilTest {
    private SearchByImageServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SearchByImageServer.start();
        // Set before each test because the field is static and each test has its own server.
        GoogleUtil.searchByImageUploadURL = server.uploadURL();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that no server outlives it.
        server.stop();
    }

    /** Runs the listener overload and returns what the listener heard, in order. */
    private List<Object> search(byte[] image) throws Exception {
        // Synchronized because callbacks can arrive off the test thread while the upload runs.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch finished = new CountDownLatch(1);
        GoogleUtil.searchByImage(activity, true, new ByteArrayInputStream(image), image.length, "image.png",
                new GoogleUtil.OnSearchByImageListener() {
                    public void onReady(InputStream inputStream, HttpEntityEnclosingRequestBase httpRequest) { events.add("ready"); }
                    public void onImageUploadProgress(long transferred) { events.add(transferred); }
                    public void onSearchByImage(String redirectURL) { events.add(redirectURL); }
                    public void onCancel() { events.add("cancel"); }
                    public void onError(Exception e) { events.add("error"); }
                    public void onFinish() { events.add("finish"); finished.countDown(); }
                });
        // onFinish is the last callback, so the latch waits for it for up to ten seconds; the idle
        // then runs anything still posted to the main looper.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void uploadReportsProgressThenTheSearchAddress() throws Exception {
        byte[] image = "an image's bytes".getBytes("UTF-8");
        List<Object> events = search(image);

        // Expected order: ready, one or more running byte counts, the search address, then finish.
        assertEquals("ready", events.get(0));
        assertEquals("finish", events.get(events.size() - 1));
        assertEquals(server.searchURL(image), events.get(events.size() - 2));
        List<Object> progress = events.subList(1, events.size() - 2);
        assertFalse(progress.isEmpty());
        // Each report is the running total, so it must rise from one report to the next.
        for (int i = 1; i < progress.size(); i++)
            assertTrue((Long) progress.get(i) > (Long) progress.get(i - 1));
        // the whole multipart body: the image and the part's headers around it
        assertTrue((Long) progress.get(progress.size() - 1) > image.length);
    }

    @Test
    public void anEmptyImageIsAnError() throws Exception {
        // An empty image gives an error yet still ends with finish, and no event looks like an
        // http address.
        List<Object> events = search(new byte[0]);

        assertEquals("ready", events.get(0));
        assertTrue(events.contains("error"));
        assertEquals("finish", events.get(events.size() - 1));
        for (Object event : events)
            assertFalse(String.valueOf(event).startsWith("http"));
    }

    private Intent nextStartedActivity() throws InterruptedException {
        ShadowApplication application = shadowOf(activity.getApplication());
        // Polls for up to 500 rounds of 20 ms, idling the main looper first so that posted results
        // can start the activity.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = application.getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void theFileOverloadOpensTheResult() throws Exception {
        File file = File.createTempFile("search", ".png");
        file.deleteOnExit();
        byte[] image = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), image);

        GoogleUtil.searchByImage(activity, file);
        Intent view = nextStartedActivity();
        // While Robolectric does not check for a matching activity, the plain ACTION_VIEW intent
        // counts as started and carries the search address as its data.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(server.searchURL(image)), view.getData());

        // with no app to view it, the result screen shows it
        shadowOf(activity.getApplication()).checkActivities(true);
        GoogleUtil.searchByImage(activity, file);
        Intent result = nextStartedActivity();
        // With checking on and no viewer, the fallback is WebViewActivity, with the address in its
        // URL extra.
        assertEquals(WebViewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(server.searchURL(image), result.getStringExtra("URL"));

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, result).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(server.searchURL(image), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        // A file that does not exist starts nothing.
        GoogleUtil.searchByImage(activity, new File(file.getPath() + ".missing"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
