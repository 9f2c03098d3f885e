/*
 * Observes two LiveData streams of WebFragment, with the stream chosen by the constructor's type.
 * Type 0 receives a push token string and registers it with the server through the fragment's
 * TokenPresenter. Any other type receives a WebBean. A non-null bean saves and loads its
 * comma-separated domain list, may send a stored token before initialization, and then, once its
 * push time has passed and its version is newer than the built-in one, fills the shared
 * UpdateConfig and shows the update dialog. A null bean starts Firebase Remote Config and a
 * delayed-message handler instead.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.transition.l0_2;

import app.bridge.TypedHolder;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.official.vnjun88.R;
import com.prinorel.utils.VersionUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import config.FileProviderConfig;
import contracts.ApiModelHolder;
import contracts.AppDetailView;
import dialog.UpdateDialog;
import handler.DelayedMessageHandler;
import logging.AppUpdateLogger;
import presenters.TokenPresenter;
import presenters.TokenSubscriber;
import update.UpdateConfig;
import util.UrlUtils;

public final class WebBeanObserver implements Observer {

    /**
     * The type is fixed per instance, so each observer handles only one of the two value shapes; a
     * value of the wrong shape fails its cast.
     */
    public final int type;

    public final WebFragment fragment;

    public WebBeanObserver(WebFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                String str = (String) obj;
                WebFragment webFragment = this.fragment;
                // Both branches create the presenter lazily, so whichever runs first creates it
                // and later calls reuse the same instance.
                if (webFragment.presenter == null) {
                    webFragment.presenter = webFragment.createPresenter();
                }
                TokenPresenter tokenPresenter = (TokenPresenter) webFragment.presenter;
                Log.i("addTokens", str);
                // The subscription is added to the presenter's disposables so it ends along with
                // the presenter. The package name sent with the token is a fixed literal, not read
                // from the context.
                tokenPresenter.addDisposable((TokenSubscriber) ((ApiModel) (ApiModelHolder) tokenPresenter.model).addToken(str, "com.prinorel.official.vnjun88").subscribeWith(new TokenSubscriber(tokenPresenter, (AppDetailView) tokenPresenter.view)));
                return;
            default:
                WebBean webBean = (WebBean) obj;
                final WebFragment webFragment2 = this.fragment;
                if (webBean != null) {
                    String domainName = webBean.getDomainName();
                    // The addresses are saved before anything else, so
                    // RemoteConfigUpdateListener.onError can fall back to them later; apply writes
                    // to disk asynchronously.
                    SharedPreferences.Editor editor = ((SharedPreferences) TypedHolder.getInstance().value).edit();
                    editor.putString("WEB_ADDRESS", domainName);
                    editor.apply();
                    // The stored token is sent only while initialized is false. This method never
                    // sets that flag, so each bean arriving before it is set sends the token
                    // again.
                    if (!webFragment2.initialized) {
                        String string = ((SharedPreferences) TypedHolder.getInstance().value).getString("GOOGLE_MSG_TOKEN", "");
                        // An empty stored token, including the "" default when none was saved,
                        // skips registration.
                        if (!string.isEmpty()) {
                            if (webFragment2.presenter == null) {
                                webFragment2.presenter = webFragment2.createPresenter();
                            }
                            TokenPresenter tokenPresenter2 = (TokenPresenter) webFragment2.presenter;
                            Log.i("addTokens", string);
                            tokenPresenter2.addDisposable((TokenSubscriber) ((ApiModel) (ApiModelHolder) tokenPresenter2.model).addToken(string, "com.prinorel.official.vnjun88").subscribeWith(new TokenSubscriber(tokenPresenter2, (AppDetailView) tokenPresenter2.view)));
                        }
                    }
                    // A null domain name has already been written to preferences above; here it
                    // only skips splitting and loading.
                    if (webBean.getDomainName() != null) {
                        webFragment2.urls = webBean.getDomainName().split(",");
                        webFragment2.loadWebUrl(webBean.getDomainName());
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // pushTime is compared with currentTimeMillis as epoch milliseconds. For
                    // example, with now at 5000, a pushTime of 4000 goes on to the version check,
                    // while 6000 or null ends the method without an update.
                    if (webBean.getPushTime() != null && currentTimeMillis > webBean.getPushTime()) {
                        FragmentActivity activity = webFragment2.getActivity();
                        String version = webBean.getVersion();
                        String url = webBean.getUrl();
                        // A null version ends the method with no dialog. An empty version skips
                        // the comparison and goes straight to the dialog.
                        if (version != null) {
                            Log.i("appDownloads", "进入这里:" + version);
                            if (!TextUtils.isEmpty(version)) {
                                // Versions are compared part by part, as VersionUtil numbers them
                                int currentVersion = 0;
                                try {
                                    currentVersion = VersionUtil.getVersionNumber("1.1.2");
                                } catch (Exception ignored) {
                                }
                                int latestVersion = 0;
                                try {
                                    latestVersion = VersionUtil.getVersionNumber(version);
                                } catch (Exception ignored) {
                                }
                                // Each number stays 0 if its parse throws. With the remote value
                                // at 0, or with equal versions, this returns and no dialog
                                // appears; only a strictly larger remote number continues.
                                if (currentVersion >= latestVersion) {
                                    return;
                                }
                            }
                            // Fields d and c are read back below as the dialog's top image and the
                            // button background.
                            l0_2 appUpdateConfig = new l0_2();
                            // This is a static flag, so it stays set for later calls as well.
                            AppUpdateLogger.enabled = true;
                            appUpdateConfig.a = true;
                            appUpdateConfig.d = R.drawable.update_top_bg;
                            appUpdateConfig.c = R.color.color_but;
                            appUpdateConfig.b = true;
                            // The activity is held through a soft reference, and every get() below
                            // reads the context through it.
                            UpdateConfig.contextRef = new SoftReference<>(activity);
                            // Lazily create the shared download configuration
                            if (UpdateConfig.instance == null) {
                                // The second null check inside the lock stops two threads that
                                // both saw null from each creating an instance.
                                synchronized (UpdateConfig.class) {
                                    if (UpdateConfig.instance == null) {
                                        UpdateConfig newConfig = new UpdateConfig();
                                        newConfig.apkUrl = "";
                                        newConfig.apkName = "";
                                        // A smallIcon of -1 marks the icon as unset, which the
                                        // check below rejects.
                                        newConfig.smallIcon = -1;
                                        newConfig.downloading = false;
                                        UpdateConfig.instance = newConfig;
                                    }
                                }
                            }
                            UpdateConfig updateConfig = UpdateConfig.instance;
                            // Every update overwrites the fields of the one shared instance, so
                            // the most recent bean's values win.
                            updateConfig.apkName = "app_update.apk";
                            // The bean's url is joined onto a fixed download base to form the APK
                            // address.
                            updateConfig.apkUrl = UrlUtils.joinUrl("https://downloads.example/images", url);
                            updateConfig.configuration = appUpdateConfig;
                            updateConfig.smallIcon = R.drawable.logo;
                            // Checks run in a fixed order: apkUrl, apkName, the .apk suffix, then
                            // smallIcon. Each failure logs an error and returns before any dialog
                            // is built.
                            if (TextUtils.isEmpty(updateConfig.apkUrl)) {
                                AppUpdateLogger.error("AppUpdate.DownloadManager", "apkUrl can not be empty!");
                                return;
                            }
                            if (TextUtils.isEmpty(updateConfig.apkName)) {
                                AppUpdateLogger.error("AppUpdate.DownloadManager", "apkName can not be empty!");
                                return;
                            }
                            if (!updateConfig.apkName.endsWith(".apk")) {
                                AppUpdateLogger.error("AppUpdate.DownloadManager", "apkName must endsWith .apk!");
                                return;
                            }
                            updateConfig.downloadPath = ((Context) UpdateConfig.contextRef.get()).getExternalCacheDir().getPath();
                            if (updateConfig.smallIcon == -1) {
                                AppUpdateLogger.error("AppUpdate.DownloadManager", "smallIcon can not be empty!");
                                return;
                            }
                            // For a package name p, the file-provider authority becomes
                            // "p.fileProvider", stored in a static field for later use.
                            FileProviderConfig.authority = ((Context) UpdateConfig.contextRef.get()).getPackageName() + ".fileProvider";
                            if (updateConfig.configuration == null) {
                                updateConfig.configuration = new l0_2();
                            }
                            Context context = (Context) UpdateConfig.contextRef.get();
                            UpdateDialog updateDialog = new UpdateDialog(context, R.style.UpdateDialog);
                            updateDialog.forceUpdate = false;
                            updateDialog.hostContext = context;
                            // The dialog is added to the configuration's list f, which is cast to
                            // ArrayList, so that list must exist and be an ArrayList.
                            l0_2 appUpdateConfig2 = UpdateConfig.instance.configuration;
                            ((ArrayList) appUpdateConfig2.f).add(updateDialog);
                            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
                            updateDialog.setContentView(inflate);
                            Window window = updateDialog.getWindow();
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            // The dialog takes 80% of the screen width; for example, a
                            // 1080-pixel-wide display gives 864 pixels, truncated to an int.
                            attributes.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
                            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            attributes.gravity = Gravity.CENTER;
                            window.setAttributes(attributes);
                            updateDialog.progressBar = inflate.findViewById(R.id.np_bar);
                            Button button = inflate.findViewById(R.id.btn_update);
                            updateDialog.updateButton = button;
                            // The dialog handles its own button's clicks, and the button's tag is
                            // set to 0 before the dialog is shown.
                            button.setOnClickListener(updateDialog);
                            updateDialog.updateButton.setTag(0);
                            ((ImageView) inflate.findViewById(R.id.imgTopBg)).setImageResource(appUpdateConfig2.d);
                            updateDialog.updateButton.setBackgroundResource(appUpdateConfig2.c);
                            updateDialog.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // This path is reached only with a null bean. Setup runs once, because later null
                // beans find remoteConfig already set and return.
                if (webFragment2.remoteConfig == null) {
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    webFragment2.remoteConfig = remoteConfig;
                    // The fetch interval of 1200 seconds means fetches are throttled to at most
                    // one every 20 minutes.
                    FirebaseRemoteConfigSettings build = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1200L).build();
                    remoteConfig.setConfigSettingsAsync(build);
                    // The jsBridge field holds a DelayedMessageHandler, created once and reused
                    // afterwards.
                    if (webFragment2.jsBridge == null) {
                        webFragment2.jsBridge = new DelayedMessageHandler(webFragment2);
                    }
                    // urlIndex is reset to 0 before message 1 is queued to arrive two seconds
                    // later.
                    webFragment2.urlIndex = 0;
                    webFragment2.jsBridge.sendEmptyMessageDelayed(1, 2000L);
                    // From here on, RemoteConfigUpdateListener either activates updated values or
                    // reloads the saved addresses when the update stream fails.
                    webFragment2.remoteConfig.addOnConfigUpdateListener(new RemoteConfigUpdateListener(webFragment2));
                    return;
                }
                return;
        }
    }
}
