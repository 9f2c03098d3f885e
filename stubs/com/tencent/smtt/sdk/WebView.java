/** Stand-in for Tencent X5's WebView (not served on Maven Central): a FrameLayout holding a system android.webkit.WebView that it hands its calls and its clients' callbacks to. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebView extends FrameLayout {

    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context) {
        super(context);
        // This stub always uses the system WebView. The real X5 view runs on the X5 core when that
        // core is loaded and falls back to the system view otherwise.
        webView = new android.webkit.WebView(context);
        addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    /** Installs a system client that hands each callback to client, with this X5 view as the view. */
    public void setWebViewClient(WebViewClient client) {
        WebView self = this;
        // Only these five callbacks reach client. Other WebViewClient callbacks that X5 delivers
        // are never called here.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(self, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(self, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                                                    android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(self, request.getUrl().toString());
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                WebResourceError x5Error = new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return error.getErrorCode();
                    }

                    @Override
                    public CharSequence getDescription() {
                        return error.getDescription();
                    }
                };
                client.onReceivedError(self, adapt(request), x5Error);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                             android.webkit.WebResourceRequest request) {
                WebResourceResponse response = client.shouldInterceptRequest(self, adapt(request));
                if (response == null) {
                    return null;
                }
                return new android.webkit.WebResourceResponse(
                        response.getMimeType(), response.getEncoding(), response.getData());
            }
        });
    }

    /** Installs a system chrome client that hands each callback to client, with this X5 view as the view. */
    public void setWebChromeClient(WebChromeClient client) {
        WebView self = this;
        // Only these three callbacks reach client. Others that X5 delivers, such as the title and
        // JavaScript dialog callbacks, are never called here.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(self, newProgress);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                                             android.webkit.ValueCallback<Uri[]> filePathCallback,
                                             android.webkit.WebChromeClient.FileChooserParams params) {
                ValueCallback<Uri[]> callback = value -> filePathCallback.onReceiveValue(value);
                // Only the mode is passed on, while X5's params, like the system's, also give
                // accept types and a chooser intent.
                WebChromeClient.FileChooserParams x5Params = new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return params.getMode();
                    }
                };
                return client.onShowFileChooser(self, callback, x5Params);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void clearFormData() {
        webView.clearFormData();
    }

    public void destroy() {
        webView.destroy();
    }

    /** Wraps a system request as an X5 request. */
    private static WebResourceRequest adapt(android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }
        };
    }
}
