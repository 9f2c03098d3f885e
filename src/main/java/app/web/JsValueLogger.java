package app.web;

import android.util.Log;

import app.gif.ValueReceiver;

public final class JsValueLogger implements ValueReceiver {

    public final int type;

    public JsValueLogger(int type) {
        this.type = type;
    }

    @Override // app.gif.ValueReceiver
    public final void onReceiveValue(Object value) {
        switch (this.type) {
            case 0:
                String str = (String) value;
                Log.d("WebView_JS", "页面 HTML: " + str);
                return;
            case 1:
                String str2 = (String) value;
                Log.d("WebView_JS", "变量值: " + str2);
                return;
            case 2:
                String str3 = (String) value;
                Log.d("WebView_JS", "Cookie: [redacted]");
                return;
            default:
                String str4 = (String) value;
                Log.d("WebView_JS", "用户名: " + str4);
                return;
        }
    }
}
