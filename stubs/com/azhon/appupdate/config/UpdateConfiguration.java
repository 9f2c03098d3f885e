/** Stand-in for azhon AppUpdate's UpdateConfiguration: the options DownloadManager reads from its public fields. */
package com.azhon.appupdate.config;

public class UpdateConfiguration {

    /**
     * All options start as false or 0 here, while the library starts enableLog, jumpInstallPage
     * and showBgdToast as true.
     */
    public boolean enableLog;
    public boolean jumpInstallPage;
    public int topBg;
    public int dialogButtonColor;
    public boolean showBgdToast;

    public UpdateConfiguration() {
    }

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public UpdateConfiguration setTopBg(int topBg) {
        this.topBg = topBg;
        return this;
    }

    public UpdateConfiguration setDialogButtonColor(int dialogButtonColor) {
        this.dialogButtonColor = dialogButtonColor;
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }
}
