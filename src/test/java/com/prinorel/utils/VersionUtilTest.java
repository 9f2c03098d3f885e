/*
 * Checks when the update announced in the app detail gets downloaded, observed through the INFO
 * entries logged under the AppUpdate tag. A recent push time with a newer version downloads into
 * the cache directory; a future push time, an equal or older version, or a version matching the
 * installed one does not.
 */
package com.prinorel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.prinorel.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The update the app detail announces.
 */
public class VersionUtilTest extends AppHarness {

    /** The downloads started (not the failures a download thread of an earlier test may still log). */
    private List<ShadowLog.LogItem> downloadsFor(long pushTime, String version) {
        // Clearing first and keeping only INFO entries ignores error lines that a download thread
        // from an earlier test may still write.
        ShadowLog.clear();
        startMain("{\"domainName\":\"https://a.example\",\"pushTime\":" + pushTime
                + ",\"version\":\"" + version + "\",\"url\":\"/prinorel_Jun88.apk\"}");
        return ShadowLog.getLogsForTag("AppUpdate").stream().filter(item -> item.type == Log.INFO).collect(Collectors.toList());
    }

    @Test
    public void aPushedNewerVersionIsDownloaded() {
        // A push one minute in the past with version 1.2.0 is the case that downloads, saved under
        // the URL's last segment in the cache directory.
        List<ShadowLog.LogItem> downloads = downloadsFor(System.currentTimeMillis() - 60_000, "1.2.0");
        assertEquals("download https://downloads.example/images/prinorel_Jun88.apk -> "
                + new File(app.getCacheDir(), "prinorel_Jun88.apk"), downloads.get(0).msg);
    }

    @Test
    public void aFuturePushTimeOrAnOlderVersionIsNot() {
        // The first case pushes one hour in the future; the other two versions are not newer than
        // the installed one.
        assertTrue(downloadsFor(System.currentTimeMillis() + 3_600_000, "1.2.0").isEmpty());
        assertTrue(downloadsFor(System.currentTimeMillis() - 60_000, "1.1.1").isEmpty());
        assertTrue(downloadsFor(System.currentTimeMillis() - 60_000, "1.0.10").isEmpty());
    }

    @Test
    public void theInstalledVersionIsNotDownloadedAgain() {
        // Setting the installed versionName to the announced version means no download, even with
        // a past push time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        assertTrue(downloadsFor(System.currentTimeMillis() - 60_000, "1.2.0").isEmpty());
    }
}
