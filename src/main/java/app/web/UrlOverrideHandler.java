/*
 * Decides, for each URL the web view is about to load, whether to keep it in the view or hand it
 * to another app through an ACTION_VIEW intent. Returning false lets the web view load the URL;
 * returning true means it was handled here.
 */
package app.web;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.gif.BaseWebClient;

public final class UrlOverrideHandler extends BaseWebClient {

    public final WebFragment fragment;

    public UrlOverrideHandler(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override // app.gif.BaseWebClient
    public final boolean shouldOverrideUrl(String str) {
        Log.i("loadWebUrls", ":" + str);
        final WebFragment webFragment = this.fragment;
        // This check runs before the list below, so this page stays in the web view even though it
        // also contains the m.me entry.
        if (str.contains("https://m.me/examplepage")) {
            return false;
        }
        // Links to external apps, social pages and downloads leave the WebView
        if (!str.contains("https://t.me") && !str.contains("https://www.facebook") && !str.contains("https://channel.example") && !str.contains("https://play.google") && !str.contains("https://www.youtube") && !str.contains("tel:")
                && !str.contains("mailto:") && !str.contains("sms:") && !str.contains("facebook.com") && !str.contains("m.facebook.com") && !str.contains("skype") && !str.contains("m.me") && !str.contains("browser") && !str.contains(".apk") && !str.contains("lin.ee") && !str.contains("zalo.me")
                && !str.contains("wa.me")) {
            // Matching is by plain substring anywhere in the URL. For example, a path or query
            // containing "browser" or ".apk" also sends the link out, while a URL containing none
            // of the entries loads in place.
            return false;
        }
        // Uri.parse also accepts tel:, mailto: and sms: strings, so the system chooses the dialer,
        // mail or messaging app for those.
        webFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
        return true;
    }


}
