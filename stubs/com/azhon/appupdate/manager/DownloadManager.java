/** Stand-in for azhon AppUpdate's DownloadManager: fetches the apk with OkHttp into the cache folder and opens the installer for it. */
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    private static final String TAG = "AppUpdate";

    private static DownloadManager instance;

    private Context context;
    private String apkName;
    private String apkUrl;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    /**
     * These three are kept but never read in this stub, while the library shows them in its
     * notification and update dialog.
     */
    private int smallIcon;
    private String apkVersionName;
    private String apkDescription;

    private DownloadManager() {
    }

    /** The one instance; keeps the application context of the latest caller. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    /** Downloads apkUrl into cacheDir/apkName on a daemon thread, then opens the installer if configured. */
    public void download() {
        // Unlike the library, which logs an error and skips the download, nothing here checks that
        // context and apkName are set. Either one being null throws on the caller's thread.
        Context app = context;
        String url = apkUrl;
        UpdateConfiguration config = configuration != null ? configuration : new UpdateConfiguration();
        File file = new File(app.getCacheDir(), apkName);
        if (config.enableLog) {
            Log.i(TAG, "download " + url + " -> " + file);
        }
        // This is a bare daemon thread with no dialog, notification, progress or listener, unlike
        // the library's download service. A failure is only logged, and only when enableLog is
        // set.
        Thread thread = new Thread(() -> {
            try {
                fetch(url, file);
            } catch (IOException | RuntimeException e) {
                if (config.enableLog) {
                    Log.e(TAG, "download failed: " + url, e);
                }
                return;
            }
            if (config.jumpInstallPage) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                app.startActivity(intent);
            }
        }, "AppUpdate-download");
        thread.setDaemon(true);
        thread.start();
    }

    /** Writes the body of a GET to url into file; fails on a non-2xx answer. */
    private static void fetch(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
