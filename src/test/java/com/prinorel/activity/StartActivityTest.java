/*
 * Runs the splash activity under Robolectric against the local API server from the harness and
 * checks each path out of it. An offline start shows the error layout, and a retry there only
 * toasts. An online start requests the app detail and hands over to MainActivity with a slide
 * transition. A failed or unreachable detail still hands over but leaves WebLiveData empty. The
 * helper reads the activity the splash starts once it appears.
 */
package com.prinorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.prinorel.AppHarness;
import com.prinorel.ViewModel.WebLiveData;
import com.prinorel.official.vnjun88.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

/**
 * The splash screen: network check, app detail, retry.
 */
public class StartActivityTest extends AppHarness {

    /** Waits for the splash to hand on to the next screen and returns that intent. */
    private static Intent nextScreen(StartActivity splash) throws InterruptedException {
        // Peeking leaves the intent queued while the condition is polled; the final get takes it
        // off the queue, so a second call for the same activity would return null.
        ShadowActivity shadow = shadowOf(splash);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void offlineShowsTheErrorAndRetryOnlyToasts() throws Exception {
        // The server is started even though the device goes offline, so any request the splash
        // made would be recorded; the empty list below proves it made none.
        startServer(ApiServer.DATA);
        setOffline();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, splash.binding.loading.getVisibility());
        assertEquals(View.VISIBLE, splash.binding.layoutError.getVisibility());

        // Retry while the device is still offline.
        splash.binding.tvRetry.performClick();
        assertEquals("Lỗi mạng", ShadowToast.getTextOfLatestToast());
        // No request reached the server and nothing was started, so the retry checks connectivity
        // before calling the API.
        assertTrue(server.requests.isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onlineAsksForTheDetailThenOpensMainWithIt() throws Exception {
        startServer(ApiServer.DATA);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = nextScreen(splash);
        // The server records the query URL-decoded, so alias and country can be matched as plain
        // text.
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("GET /app/detail?")
                && request.contains("alias=com.prinorel.official.vnjun88") && request.contains("country=VN"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The enter and exit animations are checked on the splash itself because it is the
        // activity that requested the transition.
        assertEquals(R.anim.slide_in_right, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
        // The detail's domain field reaches WebLiveData unchanged, still as one comma-separated
        // string.
        assertEquals("https://site-a.example,https://site-b.example", WebLiveData.getInstance().getValue().getDomainName());
    }

    @Test
    public void aFailedDetailStillOpensMainWithoutIt() throws Exception {
        // A data file holding only an empty object knows no alias, so the detail request gets the
        // server's 404 answer shape.
        File noApps = File.createTempFile("apps", ".json");
        Files.writeString(noApps.toPath(), "{}");
        startServer(noApps);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(WebLiveData.getInstance().getValue());

        // With the server stopped the request cannot connect at all, and the splash must still
        // open MainActivity.
        server.stop();
        server = null;
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
        assertNull(WebLiveData.getInstance().getValue());
    }

    @Test
    public void retryOnlineShowsLoadingAndAsksAgain() throws Exception {
        startServer(ApiServer.DATA);
        // The active network is captured before going offline and restored only after setup, so
        // the first start sees no connection but the retry does.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        setOffline();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(manager).setActiveNetworkInfo(network);

        splash.binding.tvRetry.performClick();
        assertEquals(View.VISIBLE, splash.binding.loading.getVisibility());
        assertEquals(View.GONE, splash.binding.layoutError.getVisibility());
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // Exactly one request: the offline start sent none and the retry sent one.
        assertEquals(1, server.requests.size());
        assertEquals("https://site-a.example,https://site-b.example", WebLiveData.getInstance().getValue().getDomainName());
    }
}
