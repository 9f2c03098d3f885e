/*
 * Receives page HTML from a script evaluated in the web view and logs it when it differs from the
 * last value seen. It then re-posts the holder's runnable on the handler, so the read repeats
 * every two seconds. The last HTML is kept in the fragment's pendingUrl field, which persists
 * between calls.
 */
package app.web;

import android.os.Handler;
import android.util.Log;

import com.tencent.smtt.sdk.ValueCallback;

import poll.WebViewHolder;

public final class HtmlPollCallback implements ValueCallback<String> {

    public final WebViewHolder holder;

    public final Handler handler;

    public HtmlPollCallback(WebViewHolder holder, Handler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    // Logs the page HTML when it changes and polls again after two seconds
    @Override // com.tencent.smtt.sdk.ValueCallback
    public final void onReceiveValue(String str) {
        WebViewHolder webViewHolder = this.holder;
        // The holder's target is cast to WebFragment, so the holder must be built around that
        // fragment.
        WebFragment webFragment = (WebFragment) webViewHolder.target;
        if (!str.equals(webFragment.pendingUrl)) {
            Log.d("WebView_HTML444", "页面 HTML 发生变化：" + str);
            webFragment.pendingUrl = str;
            if (str.contains("chúc mừng bạn đã đăng ký thành")) {
                Log.i("WebView_HTML555", str);
            }
        }
        // The runnable is rescheduled on every call, changed or not, so polling continues until
        // its messages are removed from the handler.
        this.handler.postDelayed(webViewHolder, 2000L);
    }
}
