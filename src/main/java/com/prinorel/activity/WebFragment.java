/*
 * Hosts one WebView, kept across recreation, that shows a site whose address list arrives either
 * as a LiveData bean or through Firebase Remote Config, with the last address cached in
 * preferences as a fallback. Each address string is split on commas into webUrl, and loadWebUrl
 * starts at index 0. The WebViewClient moves index forward when the current address fails to load.
 * webUrl, index and isError are shared between the loaders, the error handler and the delayed
 * fallback message. Selected links go to external apps, page file pickers go through a system
 * chooser and onActivityResult, and a JavaScript bridge named "Android" lets the page open native
 * screens.
 */
package com.prinorel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lxj.xpopup.XPopup;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.ViewModel.WebLiveData;
import com.prinorel.base.MvpFragment;
import com.prinorel.common.mvp.contract.IWeb$IView;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.common.mvp.presenter.IWebPresenter;
import com.prinorel.common.utils.AppCacheUtils;
import com.prinorel.common.utils.SpUtil;
import com.prinorel.dialog.BaseWindow;
import com.prinorel.official.vnjun88.R;
import com.prinorel.utils.HandlerUtils;
import com.prinorel.utils.NotificationUtils;
import com.prinorel.utils.PermissionUtil;
import com.prinorel.utils.VersionUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

/**
 * Acts both as the MVP view for its presenter and as the receiver of HandlerHolder messages, which
 * drive the fallback to the cached address.
 */
public class WebFragment extends MvpFragment<IWeb$IView, IWebPresenter>
        implements IWeb$IView, HandlerUtils.OnReceiveMessageListener {
    public WebView mWebView;
    /**
     * Candidate addresses from one comma-separated string; index points at the one being tried.
     */
    public String[] webUrl;
    /**
     * Pending page callback for a file chooser; set in onShowFileChooser and answered and cleared
     * in onActivityResult.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    public int index;
    /**
     * Set by showAddToken, so the stored messaging token is not sent again when a later web bean
     * arrives.
     */
    public boolean isAddToken;
    /**
     * Time of the last back press that showed the exit toast, for the double-press exit check.
     */
    public long mClickBackTime = 0;
    /**
     * True once a main-frame load error has been seen; it keeps the loading indicator up until the
     * next page finish clears it.
     */
    public boolean isError = false;
    public HandlerUtils.HandlerHolder handlerHolder;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void release() {

    }

    @Override
    public IWebPresenter createPresenter() {
        return new IWebPresenter(this, new ApiModel(getContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mWebView alive across configuration changes, which is why
        // onCreateView reuses it instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first creation; later calls only point the MutableContextWrapper
        // at the new activity, so the retained WebView does not keep the old activity as its
        // context.
        if (mWebView == null) {
            mWebView = new WebView(new MutableContextWrapper(getActivity()));
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            initWebViewClient();
            initWebChromeClient();
            initJavaScriptInterface();
            // Every token pushed to this LiveData is sent to the presenter, paired with the
            // application id string.
            TokenLiveData.getInstance().observe(this, s -> {
                Log.i("WebFragments", "token received: " + (s != null && !s.isEmpty()));
                getPresenter().addToken(s, "com.prinorel.official.vnjun88");
            });
            showLoading(true);
            NotificationUtils.createChannel(getActivity());
            // A non-null bean carries the address list directly; a null bean switches to Remote
            // Config, which is set up only once because mFirebaseRemoteConfig is then no longer
            // null.
            WebLiveData.getInstance().observe(this, bean -> {
                if (bean != null) {
                    // Caches the address so the delayed fallback and the Remote Config error path
                    // can reuse it later.
                    SpUtil.getInstance().setStringValue("WEB_ADDRESS",bean.getDomainName());
                    if (!isAddToken) {
                        String token = SpUtil.getInstance().getStringValue("GOOGLE_MSG_TOKEN", "");
                        if (!token.isEmpty()) {
                            getPresenter().addToken(token, "com.prinorel.official.vnjun88");
                        }
                    }
                    if (bean.getDomainName() != null) {
                        webUrl = bean.getDomainName().split(",");
                        loadWebUrl(bean.getDomainName());
                    }
                    long currentTime = System.currentTimeMillis();
                    // The download prompt appears only once the bean's push time has passed; a
                    // null push time skips it.
                    if ((bean.getPushTime() != null) && currentTime > (bean.getPushTime())) {
                        VersionUtil.appDownload(getActivity(), bean.getVersion(), bean.getUrl());
                    }
                } else {
                    if (mFirebaseRemoteConfig == null) {
                        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(TimeUnit.SECONDS.toSeconds(20 * 60)).build();
                        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                        if (handlerHolder == null) {
                            handlerHolder = new HandlerUtils.HandlerHolder(this);
                        }
                        // Message 1 is removed in the update listener, so the cached address is
                        // loaded only if no config update has arrived within 2000 ms.
                        index = 0;
                        // Fall back to the cached address if remote config does not answer in time
                        handlerHolder.sendEmptyMessageDelayed(1,2000);
                        // The key is built from a fixed prefix and a lowercased suffix; updates to
                        // other keys are ignored.
                        String key = "domainName_" + "prinorel_Jun88".replaceAll("prinorel_", "").toLowerCase();
                        mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                            @Override
                            public void onUpdate(ConfigUpdate configUpdate) {
                                if (configUpdate.getUpdatedKeys().contains(key)) {
                                    // The value can only be read after activate completes, so the
                                    // address is loaded inside the completion listener.
                                    mFirebaseRemoteConfig.activate().addOnCompleteListener(task -> {
                                        String domainName = mFirebaseRemoteConfig.getString(key);
                                        SpUtil.getInstance().setStringValue("WEB_ADDRESS",domainName);
                                        webUrl = domainName.split(",");
                                        loadWebUrl(domainName);
                                        handlerHolder.removeMessages(1);
                                    });
                                }
                            }

                            @Override
                            public void onError(FirebaseRemoteConfigException error) {
                                // The local name hides the field, so the field is set through
                                // WebFragment.this; an empty or missing cache leaves the page as
                                // it is.
                                String webUrl = SpUtil.getInstance().getStringValue("WEB_ADDRESS");
                                if(webUrl!=null&&!webUrl.equals("")){
                                    WebFragment.this.webUrl = webUrl.split(",");
                                    loadWebUrl(webUrl);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            ((MutableContextWrapper) mWebView.getContext()).setBaseContext(getActivity());
        }
        // When the WebView has no history, the first back press shows a toast and a second one
        // within 3000 ms closes the activity; for example, presses at 10000 and 11500 ms exit,
        // while presses at 10000 and 14000 ms only show the toast twice.
        requireActivity().getOnBackPressedDispatcher().addCallback(getActivity(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    //判断时间
                    long mNowTime = System.currentTimeMillis();
                    if ((mNowTime - mClickBackTime) < 3 * 1000) {
                        requireActivity().finish();
                    } else {
                        Toast.makeText(getContext(), "Bấm lần nữa để thoát", Toast.LENGTH_SHORT).show();
                        mClickBackTime = mNowTime;
                    }
                }
            }
        });
        return mWebView;
    }

    public final void initWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // An error during this load keeps the loader visible, and the flag is then reset,
                // so each new load starts with no error recorded.
                if (!isError) {
                    showLoading(false);
                }
                isError = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // This address is checked first, so it stays in the WebView even though it would
                // also match the "m.me" test below.
                if (s.contains("https://m.me/trangchu789")) {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                // These links go to an external app without a try block, so startActivity runs
                // unguarded here, unlike the next group.
                if (s.contains("https://t.me") || s.contains("https://www.facebook") ||
                        s.contains("https://teledaily789bet") || s.contains("https://play.google")
                        || s.contains("https://www.youtube")
                ) {
                    Uri uri = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                // Substring tests match anywhere in the URL, so a page address that merely
                // contains "browser" or ".apk" is also handed to another app.
                if (s.contains("tel:") || s.contains("mailto:") ||
                        s.contains("sms:") || s.contains("facebook.com") || s.contains("m.facebook.com")
                        || s.contains("skype") || s.contains("m.me") ||
                        s.contains("browser") || s.contains(".apk") || s.contains("lin.ee")
                        || s.contains("zalo.me") || s.contains("wa.me")) {
                    Uri uri = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device handles this link; the page stays where it is
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
                super.onReceivedError(view, request, webResourceError);
                // Only main-frame failures set the flag; errors for subresources such as images
                // leave it unchanged, and once it is set it stays set until onPageFinished.
                isError = isError || request.isForMainFrame();
                Log.i("onReceivedErrors", (webUrl != null) + "----" + request.isForMainFrame());
                Log.i("onReceivedErrors222", request.getUrl().toString() + "----" + (webUrl != null && index < webUrl.length ? webUrl[index].replaceAll("\n", "") : ""));
                // Switch to the next configured domain when the current one fails to load
                if ((webUrl != null) && (index < webUrl.length) && (request.isForMainFrame()) && (request.getUrl().toString().contains(webUrl[index].replaceAll("\n", "")))) {
                    index++;
                    if (webUrl.length > index) {
                        Log.i("onReceivedErrors333", webUrl[index].replaceAll("\n", ""));
                        view.loadUrl(webUrl[index].replaceAll("\n", ""));
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // Requests tagged "debugdebug" are answered with a local image
                if (webResourceRequest.getUrl().toString().contains("debugdebug")) {
                    // If the file cannot be opened, fis stays null and the response carries no
                    // body.
                    FileInputStream fis = null;
                    try {
                        File file = new File("/sdcard/1.png");
                        fis = new FileInputStream(file);
                    } catch (Exception e) {
                        // It's ok, just use default null value
                    }
                    return new WebResourceResponse("image/*",
                            "utf-8", fis);
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        });
    }

    public final void initWebChromeClient() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Stores the page callback so onActivityResult can answer it; returning true tells
                // the WebView the chooser is handled here.
                mFilePathCallback = filePathCallback;
                openFileChooseProcess(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // With no location permission the callback is never invoked, so the page's request
                // gets no answer.
                if (PermissionUtil.verifyLocationPermissions(activity)) {
                    callback.invoke(origin, true, false);
                }
            }
        });
        Log.i("onShowFileChoosers", "token stored: " + (SpUtil.getInstance().getStringValue("GOOGLE_MSG_TOKEN") != null));
    }

    public final void openFileChooseProcess(boolean isMultiple) {
        // Any MIME type may be picked; request code 100 ties the result to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*");
        if (isMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(Intent.createChooser(intent, "FileChooser"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page gets the picked file(s), or null when the chooser was cancelled
        if (requestCode == 100 && mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                // Multiple picks arrive in ClipData, a single pick in getData; for example, two
                // files picked give a two-element array. Cancelling gives null.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                }
            }
            mFilePathCallback.onReceiveValue(results);
            // Clearing the callback ensures each page request is answered once.
            mFilePathCallback = null;
        }
    }

    public final void initJavaScriptInterface() {
        // Methods marked @JavascriptInterface can be called from page script as
        // Android.openWebkit() and so on.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openWebkit() {
                startActivity(new Intent(getContext(), MainActivity.class));
            }

            @JavascriptInterface
            public void openQRCodeScan() {
                // Starts the barcode scanner through its integrator; the scan result comes back
                // through activity results.
                IntentIntegrator scanIntegrator = new IntentIntegrator(
                        getActivity());
                scanIntegrator.initiateScan();
            }

            @JavascriptInterface
            public void openDebugX5() {
            }
        }, "Android");
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed only after the app's caches, databases and files have been
            // cleared and its history and form data wiped.
            AppCacheUtils.clearAllCache(getActivity());
            AppCacheUtils.cleanInternalCache(getActivity());
            AppCacheUtils.cleanDatabases(getActivity());
            AppCacheUtils.cleanExternalCache(getActivity());
            AppCacheUtils.cleanFiles(getActivity());
            AppCacheUtils.clearIntExtCache(getActivity());
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the activity, so this is null whenever the fragment is detached.
        return getActivity();
    }

    @Override
    public void showLoading(boolean isShow) {
        loadingProgress(isShow);
    }

    @Override
    public void showError(String msg, String errorCode) {
        if (msg != null && errorCode != null) {
            // The dialog appears only for this exact message with error code "0000"; its button
            // opens the system notification settings for this app.
            if (msg.equals(getString(R.string.no_permission)) && errorCode.equals("0000")) {
                new XPopup.Builder(getContext())
                        .maxWidth((int) getContext().getResources().getDimension(R.dimen.x1080))
                        .asCustom(new BaseWindow(getActivity(), view -> {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                            startActivity(intent);
                        })).show();
            }
        }
    }

    @Override
    public void checkPermissionsSuccessful(String... s) {
        // Only the first granted permission is checked; Firebase messaging and analytics start
        // only when that permission is the notification one.
        if (s[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
            FirebaseApp.initializeApp(getContext());
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseAnalytics.getInstance(getContext());
        }
    }

    @Override
    public void showAddToken() {
        // Called by the presenter once a token upload succeeds.
        isAddToken = true;
    }

    /**
     * webUrl must already be set from the same string; the first entry is loaded and the raw
     * string is used only when the split gave no entries, for example the input ",".
     */
    public final void loadWebUrl(String url) {
        index = 0;
        if (webUrl.length > 0) {
            mWebView.loadUrl(webUrl[index]);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void handlerMessage(Message message) {
        // Message 1 is the 2000 ms fallback set up when Remote Config is first used; it reloads
        // the cached address if there is one.
        if(message.what==1){
            String s = SpUtil.getInstance().getStringValue("WEB_ADDRESS");
            if(s!=null&&!s.isEmpty()){
                webUrl = s.split(",");
                loadWebUrl(s);
            }
        }
    }
}
