/*
 * Robolectric base for the app tests. Before each test it clears static singletons and the
 * Firebase app list by reflection, and after each test it stops any API server it started. It also
 * offers helpers to go offline, to start the main screen with a chosen app detail, and to pump the
 * main looper until a condition holds.
 */
package com.prinorel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.ViewModel.WebLiveData;
import com.prinorel.activity.MainActivity;
import com.prinorel.activity.WebFragment;
import com.prinorel.common.constant.WebBean;
import com.prinorel.official.vnjun88.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests share: app-wide singletons start empty in each test, the API stand-in, waiting for
 * answers that come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected Application app;
    protected ApiServer server;

    @Before
    public void resetSingletons() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a single test in the same process, so each type's private instance field
        // is set to null.
        for (Class<?> type : new Class<?>[]{WebLiveData.class, TokenLiveData.class, FirebaseRemoteConfig.class, FirebaseMessaging.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Emptying the FirebaseApp list lets tests assert how many apps the screen creates.
        Field apps = FirebaseApp.class.getDeclaredField("apps");
        apps.setAccessible(true);
        ((List<?>) apps.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Null when the test never called startServer.
        if (server != null) {
            server.stop();
        }
    }

    protected ApiServer startServer(File data) throws IOException {
        // Kept in the field so that stopServer can stop it after the test.
        server = ApiServer.start(app.getString(R.string.api_base_url), data);
        return server;
    }

    protected void setOffline() {
        // With no active network info, the device reports that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass idles the main looper, where ApiModel delivers answers, then sleeps 10 ms so
        // the io threads can progress; after 10,000 ms the assertion fails with "timed out".
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the main screen, notifications allowed, with the app detail the splash published (null: none). */
    protected ActivityController<MainActivity> startMain(String detailJson) {
        // Granted up front so that the main screen sets up push instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Gson turns the JSON into the WebBean the splash would have published; setValue runs on
        // the test's main thread.
        WebLiveData.getInstance().setValue(detailJson == null ? null : new Gson().fromJson(detailJson, WebBean.class));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static WebFragment webFragment(MainActivity main) {
        return (WebFragment) main.getSupportFragmentManager().findFragmentByTag("webViewFragment");
    }

    protected static android.webkit.WebView systemWebView(WebFragment fragment) {
        // The fragment's mWebView holds the system WebView as its first child.
        return (android.webkit.WebView) fragment.mWebView.getChildAt(0);
    }
}
