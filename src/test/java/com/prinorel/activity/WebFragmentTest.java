/*
 * Tests the web screen hosted by MainActivity, driving its WebViewClient, WebChromeClient and JS
 * bridge directly through Robolectric shadows. startWith builds the activity from an optional
 * detail JSON and caches the activity, fragment and WebView in fields for each test. loaded()
 * reads the last URL the shadow WebView was told to load, which is how every fallback is observed:
 * the detail's domain list with failover, remote-config updates, the saved address after a delay,
 * and recreation. Other tests cover outside links, the bridge, file upload, location prompts, back
 * handling and teardown.
 */
package com.prinorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.prinorel.AppHarness;
import com.prinorel.ViewModel.WebLiveData;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.utils.SpUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The web screen: site loading and its fallbacks, links, the JS bridge, upload, location, back and
 * leaving.
 */
public class WebFragmentTest extends AppHarness {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebFragment web;
    private WebView webView;

    /**
     * Each test calls this first, because the fields below stay null until it runs.
     */
    private void startWith(String detailJson) {
        controller = startMain(detailJson);
        main = controller.get();
        web = webFragment(main);
        webView = systemWebView(web);
    }

    /**
     * Returns null when nothing has been loaded yet, which several tests assert.
     */
    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Builds a GET request with no headers, no gesture and no redirect; only the URL and the
     * main-frame flag vary between calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * One host-lookup failure is shared by every onReceivedError call, since the tests vary only
     * the request.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void domainsFromTheDetailAreSavedLoadedAndFailedOver() {
        // The detail lists two domains; the raw comma-separated string is saved, only the first is
        // loaded, and the loading dialog shows.
        startWith("{\"domainName\":\"https://a.example,https://b.example\"}");
        assertEquals("https://a.example,https://b.example", SpUtil.getInstance().getStringValue("WEB_ADDRESS"));
        assertEquals("https://a.example", loaded());
        assertTrue(web.dialog.isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A failed sub-resource (not main frame) must not move on to the next domain.
        client.onReceivedError(webView, request("https://a.example/logo.png", false), ERROR);
        assertEquals("https://a.example", loaded());
        // A main-frame failure moves to the next domain in the list.
        client.onReceivedError(webView, request("https://a.example", true), ERROR);
        assertEquals("https://b.example", loaded());
        // A finish for the domain that already failed leaves the dialog up; only the finish for
        // the domain now loading closes it, even after one of its sub-resources failed.
        client.onPageFinished(webView, "https://a.example");
        assertTrue(web.dialog.isShowing());
        client.onReceivedError(webView, request("https://b.example/logo.png", false), ERROR);
        client.onPageFinished(webView, "https://b.example");
        assertFalse(web.dialog.isShowing());
    }

    @Test
    public void errorsAfterTheLastDomainLoadNothingMore() {
        startWith("{\"domainName\":\"https://a.example,https://b.example\"}");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both domains fail in turn; a further error must neither wrap round to the first domain
        // nor reload.
        client.onReceivedError(webView, request("https://a.example", true), ERROR);
        client.onReceivedError(webView, request("https://b.example", true), ERROR);
        client.onReceivedError(webView, request("https://b.example/logo.png", false), ERROR);
        assertEquals("https://b.example", loaded());
    }

    @Test
    public void anErrorBeforeAnyAddressLoadsNothing() {
        // With no detail and no saved address there is no list to fall back on, so an error loads
        // nothing.
        startWith(null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("https://a.example", true), ERROR);
        assertNull(loaded());
    }

    @Test
    public void afterRecreationTheWebViewAndItsObserversFollowTheNewActivity() {
        startWith(null);
        // Recreation keeps the same WebView object: the fragment's view is checked for a context
        // that unwraps to the new activity.
        controller.recreate();
        Context context = web.mWebView.getContext();
        // The WebView's context may be wrapped, so getBaseContext is followed until an Activity
        // appears.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(controller.get(), context);
        // The URL is read through the WebView captured before recreation, so a load here shows
        // both that the observer follows the new activity and that the old view object is still
        // the one in use.
        WebLiveData.getInstance().setValue(new Gson().fromJson("{\"domainName\":\"https://new.example\"}", WebBean.class));
        assertEquals("https://new.example", loaded());
    }

    @Test
    public void aRemoteConfigUpdateIsActivatedSavedAndLoaded() {
        // A saved address exists, yet the published remote-config value wins and is saved over it.
        SpUtil.getInstance().setStringValue("WEB_ADDRESS", "https://saved.example");
        startWith(null);
        FirebaseRemoteConfig.getInstance().publish(Collections.singletonMap("domainName_jun88", "https://rc.example"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://rc.example", loaded());
        assertEquals("https://rc.example", SpUtil.getInstance().getStringValue("WEB_ADDRESS"));

        // Three seconds later, past the saved-address delay, the remote-config address is still
        // the one loaded, so that fallback does not override it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("https://rc.example", loaded());

        // After the remote-config page fails, a later update is still activated and loaded.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("https://rc.example", true), ERROR);
        FirebaseRemoteConfig.getInstance().publish(Collections.singletonMap("domainName_jun88", "https://rc2.example"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://rc2.example", loaded());
    }

    @Test
    public void withoutAnUpdateTheSavedAddressIsLoadedAfterTwoSeconds() {
        SpUtil.getInstance().setStringValue("WEB_ADDRESS", "https://saved.example");
        startWith(null);
        // An update under another key is not an address, so only the timer applies: nothing at 1.9
        // s, the saved address after 1.9 + 0.2 = 2.1 s.
        FirebaseRemoteConfig.getInstance().publish(Collections.singletonMap("other_key", "https://other.example"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(loaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("https://saved.example", loaded());
    }

    @Test
    public void aRemoteConfigErrorLoadsTheSavedAddress() {
        SpUtil.getInstance().setStringValue("WEB_ADDRESS", "https://saved.example");
        startWith(null);
        // A fetch error loads the saved address at once, without waiting for the delay.
        FirebaseRemoteConfig.getInstance().publishError(new FirebaseRemoteConfigException("offline"));
        assertEquals("https://saved.example", loaded());
    }

    @Test
    public void outsideLinksOpenOutsideAndPagesStayInside() {
        startWith(null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each of these schemes and hosts must be handed to an ACTION_VIEW intent carrying the
        // exact URL, with the WebView told not to load it.
        String[] outside = {"https://t.me/channel", "https://www.facebook.com/page", "https://play.google.com/store",
                "https://www.youtube.com/watch", "tel:0123", "mailto:a@b.example", "sms:0123", "skype:someone",
                "https://m.me/someone", "https://cdn.example/app.apk", "https://lin.ee/x", "https://zalo.me/x", "https://wa.me/1"};
        for (String url : outside) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url, true)));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // These two stay inside the WebView: a page on the site, and one messenger path that is an
        // exception to the outside rule.
        for (String url : new String[]{"https://m.me/trangchu789", "https://site-a.example/game"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, request(url, true)));
            assertNull(url, shadowOf(main).getNextStartedActivity());
        }
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent; the link must still count as handled, so that exception does not
        // escape.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0123", true)));
    }

    @Test
    public void theAndroidBridgeOpensMainAndTheScanner() throws Exception {
        startWith(null);
        // The bridge is the object registered under the JS name "Android"; its methods are called
        // by reflection, as page script would call them.
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        for (String method : new String[]{"openWebkit", "openQRCodeScan"}) {
            java.lang.reflect.Method call = bridge.getClass().getMethod(method);
            // The bridge's class may not be public, and invoke would then refuse access even for a
            // public method.
            call.setAccessible(true);
            call.invoke(bridge);
        }
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page's file request in the given mode. */
    private static WebChromeClient.FileChooserParams fileRequest(int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pickedFilesGoBackToThePageAndACancelGivesNull() {
        startWith(null);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Single-element arrays let the lambda write results, since a lambda may only capture
        // effectively final locals.
        Uri[][] received = new Uri[1][];
        boolean[] answered = new boolean[1];
        ValueCallback<Uri[]> page = value -> {
            received[0] = value;
            answered[0] = true;
        };

        assertTrue(chrome.onShowFileChooser(webView, page, fileRequest(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started intent is a chooser; the content request sits inside it as EXTRA_INTENT.
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        // Two URIs in the ClipData must come back to the page as two URIs, in order.
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://files/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://files/2")));
        picked.setClipData(clip);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertEquals(2, received[0].length);
        assertEquals("content://files/2", received[0][1].toString());

        // The flag separates a callback called with null from one never called, since received
        // still holds the previous array until overwritten.
        answered[0] = false;
        chrome.onShowFileChooser(webView, page, fileRequest(WebChromeClient.FileChooserParams.MODE_OPEN));
        chooser = shadowOf(main).getNextStartedActivity();
        assertFalse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // A cancelled pick must still answer the page, with null, or the page's file input stays
        // waiting.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(received[0]);
    }

    @Test
    public void aLocationPromptIsAllowedWhenGrantedElseThePermissionIsAsked() {
        startWith(null);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        String[] allowed = new String[1];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = origin + ":" + allow + ":" + retain;

        // Without the permission the page's callback is not called, and fine location is requested
        // instead.
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback);
        assertNull(allowed[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback);
        // Once granted, the origin is allowed but not retained.
        assertEquals("https://a.example:true:false", allowed[0]);
    }

    @Test
    public void backGoesBackInHistoryElseAskedTwiceWithinThreeSecondsFinishes() {
        startWith(null);
        // With history available, back navigates the WebView instead of leaving.
        shadowOf(webView).setCanGoBack(true);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Bấm lần nữa để thoát", ShadowToast.getTextOfLatestToast());
        // Ageing the first press by 3.5 s puts it outside the 3 s window, so the next press counts
        // as a new first press (a second toast) and only the one after finishes.
        web.mClickBackTime -= 3500;
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingClearsTheCachesAndDestroysTheWebView() throws Exception {
        startWith(null);
        // One file in the cache directory and one in the files directory; both must be gone after
        // destroy.
        File cached = new File(main.getCacheDir(), "page.html");
        File stored = new File(main.getFilesDir(), "page.bin");
        Files.writeString(cached.toPath(), "page");
        Files.writeString(stored.toPath(), "page");

        controller.pause().stop().destroy();
        assertFalse(cached.exists());
        assertFalse(stored.exists());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
