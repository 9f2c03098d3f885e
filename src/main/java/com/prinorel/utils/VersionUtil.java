/*
 * Decides whether a newer app version exists and, if so, starts an APK download and install flow
 * through the appupdate library's DownloadManager. Versions are compared as integers built from
 * their first three dot-separated parts.
 */
package com.prinorel.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.prinorel.common.myapplication.MyApp;
import com.prinorel.official.vnjun88.R;

public class VersionUtil {

    public static void appDownload(Activity activity, String latestVersion, String filePath) {
        // A null version skips the update. An empty string gets through, and isLatest counts it as
        // newer, so the download starts.
        if (latestVersion == null) return;
        if (isLatest(latestVersion)) {
            UpdateConfiguration configuration = new UpdateConfiguration()
                    .setEnableLog(true)
                    .setJumpInstallPage(true)
                    .setTopBg(R.drawable.update_top_bg)
                    .setDialogButtonColor(R.color.color_but)
                    .setShowBgdToast(true);

            DownloadManager manager = DownloadManager.getInstance(activity);
            manager.setApkName("prinorel_Jun88.apk")
                    .setApkUrl("https://downloads.example/images" + filePath)
                    .setConfiguration(configuration)
                    .setSmallIcon(R.drawable.logo)
                    .setApkVersionName(latestVersion)
                    .setApkDescription("")
                    .download();

        }
    }

    /**
     * 版本号比较
     *
     * @return 版本号为空或高于当前版本时，返回true
     */
    public static boolean isLatest(String latestVersion) {
        if (TextUtils.isEmpty(latestVersion)) {
            return true;
        }
        String installedVersion = "1.1.1";
        try {
            // If the package lookup throws, the error is ignored and the comparison uses 1.1.1 as
            // the installed version.
            installedVersion = MyApp.instance.getPackageManager().getPackageInfo(MyApp.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        int installedCode = getVersionNumber(installedVersion);
        int latestCode = getVersionNumber(latestVersion);
        if (latestCode > installedCode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: 2.3 splits into 2 and 3, and the missing third part counts as 0, giving 2003000. A
     * non-numeric part, as in 2.x, or a null string makes the whole result 0.
     */
    public static int getVersionNumber(String data) {
        int ver = 0;
        try {
            // Each of the first three parts gets three digits, so 1.10.0 comes after 1.9.9
            String[] parts = data.split("\\.");
            for (int i = 0; i < 3; i++) {
                ver = ver * 1000 + (i < parts.length ? Integer.valueOf(parts[i]) : 0);
            }
        } catch (Exception e) {
            ver = 0;
        }
        return ver;
    }
}
