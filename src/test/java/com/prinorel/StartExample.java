/*
 * A runnable walk through a launch under Robolectric. It serves the API from ApiServer.DATA, can
 * drop the network, starts the splash and waits for it either to open a screen or to show its
 * error layout. If a screen opened, it starts that screen from the intent and prints the loaded
 * page and the first permission asked for.
 */
package com.prinorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.prinorel.activity.MainActivity;
import com.prinorel.activity.StartActivity;
import com.prinorel.activity.WebFragment;
import com.prinorel.official.vnjun88.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;

/**
 * The start: does the host's part (the API stand-in, the launcher, the next screen) and prints what
 * the app showed and did. Run by the README's start command; -Doffline=true starts it offline.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(app.getString(R.string.api_base_url), ApiServer.DATA);
        try {
            // Boolean.getBoolean reads the system property "offline"; only the text true, in any
            // letter case, turns it on.
            if (Boolean.getBoolean("offline")) {
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
            System.out.println("splash: loading indicator " + shown(splash.binding.loading)
                    + ", error layout " + shown(splash.binding.layoutError));
            ShadowActivity shadowSplash = shadowOf(splash);
            long end = System.currentTimeMillis() + 10_000;
            // Stops at the first of three things: a started activity, 10 seconds passing, or a
            // visible error layout. Each pass idles the main looper and sleeps 20 ms.
            while (shadowSplash.peekNextStartedActivity() == null && System.currentTimeMillis() < end
                    && splash.binding.layoutError.getVisibility() != View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("API received: " + server.requests);
            // Unlike peek, this takes the intent off the queue.
            Intent next = shadowSplash.getNextStartedActivity();
            if (next == null) {
                System.out.println("splash stays: error layout " + shown(splash.binding.layoutError));
                // The finally block still stops the server.
                return;
            }
            System.out.println("started: " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
            // The main screen is built from the splash's own intent, so that intent's extras reach
            // it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Idle once more so that work posted during setup runs before the WebView is read.
            shadowOf(Looper.getMainLooper()).idle();
            WebFragment web = (WebFragment) main.getSupportFragmentManager().findFragmentByTag("webViewFragment");
            android.webkit.WebView webView = (android.webkit.WebView) web.mWebView.getChildAt(0);
            System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
            // Nothing is granted in this run, so the main screen has asked for a permission.
            System.out.println("permission asked: " + shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            server.stop();
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
