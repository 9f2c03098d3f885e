/*
 * Logs a string returned from web-view script evaluation under a label chosen by the type given at
 * construction.
 */
package app.web;

import android.util.Log;

import com.tencent.smtt.sdk.ValueCallback;

public final class JsValueLogger implements ValueCallback<String> {

    public final int type;

    public JsValueLogger(int type) {
        this.type = type;
    }

    @Override // com.tencent.smtt.sdk.ValueCallback
    public final void onReceiveValue(String value) {
        // Types 0, 1 and 2 select fixed labels, and any other value, including a negative one,
        // falls to the default label. The cookie case logs fixed text and never the received
        // value.
        switch (this.type) {
            case 0:
                Log.d("WebView_JS", "页面 HTML: " + value);
                return;
            case 1:
                Log.d("WebView_JS", "变量值: " + value);
                return;
            case 2:
                Log.d("WebView_JS", "Cookie: [redacted]");
                return;
            default:
                Log.d("WebView_JS", "用户名: " + value);
                return;
        }
    }
}
