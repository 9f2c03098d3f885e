package com.prinorel.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.prinorel.official.vnjun88.R;

public class VersionUtil {

    public static void appDownload(Activity activity, String leastVersionCode, String filePath) {
        if (leastVersionCode == null) return;
        if (isLatest(leastVersionCode)) {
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
                    .setApkVersionName(leastVersionCode)
                    .setApkDescription("")
                    .download();

        }
    }

    /**
     * 版本号比较
     *
     * @return 版本号为空或高于当前版本时，返回true
     */
    public static boolean isLatest(String leastVersionCode) {
        if (TextUtils.isEmpty(leastVersionCode)) {
            return true;
        }
        int leastCode = getVersionNumber("1.1.1");
        int localCode = getVersionNumber(leastVersionCode);
        if (localCode > leastCode) {
            return true;
        } else {
            return false;
        }
    }

    public static int getVersionNumber(String data) {
        int ver = 0;
        try {
            ver = Integer.valueOf(data.replace(".", ""));
        } catch (Exception e) {
        }
        return ver;
    }
}
