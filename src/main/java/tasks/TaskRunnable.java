/*
 * Holds one integer type and one target object, and run() switches on the type to perform one of
 * many unrelated actions on that target. The actions include view and popup updates, running a
 * worker with error recording, deleting a file, a self-reposting scroll loop, running another
 * Runnable at background priority, an endless queue consumer, camera restart and one-shot preview
 * requests, and a TBS core download check. The download check reads and writes static state in
 * WebUtils (appContext, cpuAbi, initialized, handler) and posts messages to WebUtils.handler. The
 * public methods refreshBar, updateBar, release and resume cast the target to f_2, so they only
 * fit instances built by the single-argument constructor. After release() clears the target, those
 * methods do nothing.
 */
package tasks;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.j1;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.l_2;

import com.gyf.immersionbar.OSUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;

import app.gif.SafeWebView;
import app.gif.WebFeatureManager;
import app.gif.WebUtils;
import app.gif.WebInitializer;
import app.gif.TbsReportType;
import app.gif.TbsReportRecord;
import app.gif.TbsReportManager;
import app.gif.MainBinding;
import app.gif.TbsPreferenceManager;
import app.gif.WebEnvironment;
import app.gif.TbsWebViewHolder;
import app.gif.WebBridge;

import compat.ViewPostHelper;

import util.UrlUtils;
import appinfo.AppUpdateLogger;
import result.StartBinding;
import worker.TbsTaskWorker;
import drawable.DrawableTintHolder;
import logging.LoadingDialog;
import logging.TbsErrorLog;
import notifier.TbsDownloadNotifier;
import files.FileDeleteTask;
import scroll.ScrollerHolder;
import scroll.ScrollerState;
import scroll.ScrollerAnimator;
import queue.QueueWorker;
import queue.QueueItem;
import camerasettings.CameraSettingsHelper;
import holder.WebViewHolder;
import taskdata.TaskHolder;
import params.TaskParams;
import camera.CameraController;
import camera.CameraHolder;
import camera.CameraManager;
import camera.PreviewCallback;
import camera.CameraPreviewHelper;
import camera.PreviewFrame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Runnable shared by several unrelated callbacks; the type selects what run() does with the target.
public final class TaskRunnable implements Runnable {
    /**
     * Fixed at construction. Values 0 to 21 have their own cases in run(), and any other value
     * falls through to the default camera-preview branch.
     */
    public final int type;

    /**
     * Not final because release() sets it to null. Each branch of run() casts it to a different
     * class, so it must match the type.
     */
    public Object target;

    /**
     * The caller must pair the type with a target of the class that the matching branch casts to,
     * or run() fails with ClassCastException.
     */
    public TaskRunnable(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }

    /**
     * Always uses type 8 and wraps the host in a new f_2. The target == null checks always pass
     * here because the field starts out null. An object that is none of the three handled kinds
     * leaves target null, so run() and the bar methods then do nothing.
     */
    public TaskRunnable(Object obj) {
        this.type = 8;
        if (obj instanceof Activity) {
            if (this.target == null) {
                this.target = new com.gyf.immersionbar.f_2((Activity) obj);
            }
        } else if (obj instanceof Fragment) {
            if (this.target == null) {
                // Tested before the general Fragment case so that p_2 hosts reach their own f_2
                // constructor overload.
                if (obj instanceof androidx.fragment.app.p_2) {
                    this.target = new com.gyf.immersionbar.f_2((androidx.fragment.app.p_2) obj);
                } else {
                    this.target = new com.gyf.immersionbar.f_2((Fragment) obj);
                }
            }
        } else if (obj instanceof android.app.Fragment && this.target == null) {
            // DialogFragment is tested before the plain platform Fragment for the same reason: the
            // more specific overload must be chosen first.
            if (obj instanceof DialogFragment) {
                this.target = new com.gyf.immersionbar.f_2((DialogFragment) obj);
            } else {
                this.target = new com.gyf.immersionbar.f_2((android.app.Fragment) obj);
            }
        }
    }

    /**
     * Always uses type 15. The params argument is not stored; only the holder is kept.
     */
    public TaskRunnable(TaskHolder holder, TaskParams params) {
        this.type = 15;
        this.target = holder;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                BasePopupView popup = (PositionPopupView) this.target;
                popup.b.getClass();
                popup.getClass();
                popup.b.getClass();
                throw null;
            case 1:
                try {
                    // Only an IllegalStateException whose message exactly matches the
                    // saved-instance-state text is swallowed, which drops the action silently once
                    // state is saved. Any other IllegalStateException is rethrown.
                    androidx.activity.g_2.g((androidx.activity.g_2) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 2:
                j1 dropDownList = (j1) this.target;
                dropDownList.p = null;
                dropDownList.drawableStateChanged();
                return;
            case 3:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 4:
                ((androidx.customview.widget.h_2) this.target).n(0);
                return;
            case 5:
                // The scroll state is reset to 0 before populate() runs, so population happens
                // with that state already set.
                l_2 pager = (l_2) this.target;
                pager.setScrollState(0);
                pager.populate();
                return;
            case 6:
                ((PartShadowPopupView) this.target).n();
                throw null;
            case 7:
                ((com.bumptech.glide.l_2) this.target).d.j((com.bumptech.glide.l_2) this.target);
                return;
            case 8:
                applyBarConfig();
                return;
            case 9:
                // The holder advances first, and invalidateSelf() then redraws it in its new
                // state.
                DrawableTintHolder tintHolder = (DrawableTintHolder) this.target;
                tintHolder.advance(true);
                tintHolder.invalidateSelf();
                return;
            // Types 10, 11 and 12 all run the same worker routine.
            case 10:
                runWorker();
                return;
            case 11:
                runWorker();
                return;
            case 12:
                runWorker();
                return;
            case 13:
                checkTbsDownload();
                return;
            case 14:
                handleVisibilityChange();
                return;
            case 15:
                ((TaskHolder) this.target).listener.getClass();
                return;
            case 16:
                deleteFile();
                return;
            case 17:
                // One frame of an auto-scroll loop. Each pass that keeps scrolling reposts this
                // same Runnable, and the loop ends only when animating is cleared.
                ScrollerHolder scrollerHolder = (ScrollerHolder) this.target;
                if (scrollerHolder.animating) {
                    boolean needsReset = scrollerHolder.needsReset;
                    ScrollerState scrollerState = scrollerHolder.scroller;
                    // A reset restarts timing from now. stopTime of -1 fails the stopTime > 0 test
                    // below, so no stop is pending after a reset.
                    if (needsReset) {
                        scrollerHolder.needsReset = false;
                        scrollerState.getClass();
                        long startTime = scrollerState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollerState.stopTime = -1L;
                        scrollerState.lastTime = startTime;
                        scrollerState.stopValue = 0.5f;
                    }
                    // Scrolling stops once a stop time has been set and its ramp-down duration has
                    // also passed, or once the view can no longer scroll. Nothing is reposted in
                    // that case.
                    if (scrollerState.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollerState.stopTime + scrollerState.rampDownDuration || !scrollerHolder.canScroll()) {
                        scrollerHolder.animating = false;
                    } else {
                        boolean needsCancel = scrollerHolder.needsCancel;
                        View view = scrollerHolder.view;
                        if (needsCancel) {
                            scrollerHolder.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // The view drops any touch gesture in progress before scrolling
                            // starts, and the event is recycled right after use.
                            MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(obtain);
                            obtain.recycle();
                        }
                        // lastTime is only ever 0 if timing was never started, because the reset
                        // branch sets it to the current animation time.
                        if (scrollerState.lastTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = scrollerState.getValueAt(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - scrollerState.lastTime;
                        scrollerState.lastTime = currentAnimationTimeMillis;
                        // The factor 4v - 4v² peaks at 1 when v = 0.5 and is 0 at v = 0 and v = 1.
                        // For example, with 16 ms elapsed, v = 0.5 and velocity 0.5, delta =
                        // (int)(16 × 1 × 0.5) = 8. The cast truncates toward zero, so small
                        // products scroll nothing.
                        int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scrollerState.velocity);
                        ScrollerAnimator.scrollBy(scrollerHolder.scrollTarget, delta);
                        // Reposting on the next animation frame is what keeps the loop running.
                        ViewPostHelper.postOnAnimation(view, this);
                    }
                }
                return;
            case 18:
                // The lowered priority stays on the calling thread after the wrapped runnable
                // finishes.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) this.target).run();
                return;
            case 19:
                // This branch never returns normally: the loop has no exit. An interrupt restores
                // the thread's interrupt flag and the loop goes on. Any other exception from
                // remove() or handle() propagates and ends the loop.
                QueueWorker queueWorker = (QueueWorker) this.target;
                while (true) {
                    try {
                        queueWorker.handle((QueueItem) queueWorker.queue.remove());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 20:
                CameraSettingsHelper.update((CameraSettingsHelper) ((WebBridge) this.target).payload);
                return;
            case 21:
                // busy is cleared before restart() is called, so the controller is not left marked
                // busy when it restarts.
                CameraController cameraController = ((CameraHolder) this.target).controller;
                cameraController.busy = false;
                cameraController.restart();
                return;
            default:
                // Reached for every type not listed above, including negative values.
                WebViewHolder webViewHolder = (WebViewHolder) this.target;
                CameraManager cameraManager = (CameraManager) webViewHolder.owner;
                PreviewFrame previewFrame = (PreviewFrame) webViewHolder.data;
                CameraPreviewHelper cameraPreviewHelper = cameraManager.previewHelper;
                Camera camera = cameraPreviewHelper.camera;
                // A preview frame is requested only when a camera exists and preview is running;
                // otherwise the request is dropped. The frame is stored on the callback before it
                // is registered, so the callback already holds it when the single preview frame
                // arrives.
                if (camera != null && cameraPreviewHelper.previewing) {
                    PreviewCallback previewCallback = cameraPreviewHelper.callback;
                    previewCallback.frame = previewFrame;
                    camera.setOneShotPreviewCallback(previewCallback);
                }
                return;
        }
    }

    /**
     * Shared by types 10 to 12.
     */
    private void runWorker() {
        TbsTaskWorker worker = (TbsTaskWorker) this.target;
        // The null check on callbacks runs before execute(), so a worker with null callbacks fails
        // before doing any work.
        worker.callbacks.getClass();
        try {
            worker.execute();
        } catch (Throwable th) {
            // Any Throwable from execute() is wrapped with the worker's source and recorded. The
            // method then returns without calling complete(), so complete() runs only after a
            // successful execute().
            StartBinding result = StartBinding.of(worker.source, null, th);
            worker.callbacks.getClass();
            TbsErrorLog.record((Throwable) result.value);
            return;
        }
        worker.complete();
    }

    private void deleteFile() {
        FileDeleteTask fileDeleteTask = (FileDeleteTask) this.target;
        // The result of delete() is ignored. proceed() is called whether the file was missing,
        // deleted or left in place.
        if (new File(fileDeleteTask.directory, fileDeleteTask.fileName).exists()) {
            new File(fileDeleteTask.directory, fileDeleteTask.fileName).delete();
        }
        fileDeleteTask.proceed();
    }

    private void handleVisibilityChange() {
        // A quick check without the lock skips the common case. The same test is repeated under
        // the view's lock because another thread may have started processing in between.
        if (!((SafeWebView) this.target).processing && ((SafeWebView) this.target).pendingState != 0) {
            SafeWebView safeWebView = (SafeWebView) this.target;
            synchronized (safeWebView) {
                if (((SafeWebView) this.target).processing || ((SafeWebView) this.target).pendingState == 0) {
                    return;
                }
                ((SafeWebView) this.target).processing = true;
                if (((SafeWebView) this.target).active) {
                    throw null;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    LoadingDialog.warn("onVisibilityChanged", "exception: " + e);
                    SafeWebView view = (SafeWebView) this.target;
                    // The context, pending state and active flag are read before SafeWebView.reset
                    // runs, so the report uses the values from before the reset.
                    Context context = view.context;
                    int pendingState = view.pendingState;
                    SafeWebView resetView = (SafeWebView) this.target;
                    boolean active = resetView.active;
                    SafeWebView.reset(resetView);
                    TbsDownloadNotifier.report(context, pendingState, active);
                    ((SafeWebView) this.target).pendingState = 0;
                    ((SafeWebView) this.target).processing = false;
                }
            }
        }
    }

    private void applyBarConfig() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.target;
        // Does nothing when target is null, which happens after release() or when the constructor
        // got an unsupported host.
        if (bar != null) {
            Activity activity = bar.b;
            if (activity != null) {
                new com.gyf.immersionbar.a_2(activity);
                throw null;
            }
        }
    }

    // Decides whether the TBS core needs a config query or a download and posts the matching messages.
    private void checkTbsDownload() {
        // The application context is stored in WebUtils.appContext and used by every later static
        // call in this method.
        Context context = ((TbsWebViewHolder) this.target).view.getContext();
        WebUtils.initialized = true;
        TbsPreferenceManager preferences = TbsPreferenceManager.getInstance(WebUtils.appContext = context.getApplicationContext());
        // The status is set at the start, and each exit overwrites it: -128 for a failed rename,
        // -104 for an unsupported ABI, -105 for a failed downloader init, and at the end -114 when
        // a query is sent or -122 when it is not.
        preferences.setStatus(-100);
        LoadingDialog.init(context);
        LoadingDialog.info("TbsDownload", "needDownload,process=" + WebEnvironment.getProcessName() + "stack=" + Log.getStackTraceString(new Throwable()));
        // The flag passed to prepare() is true only when WebFeatureManager.coreMode is 0.
        WebInitializer.getInstance().prepare(context, WebFeatureManager.coreMode == 0);
        WebInitializer.getInstance().getClass();
        int renameResult = WebInitializer.renameCoreFiles(context);
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload],renameRet=" + renameResult);
        // Any nonzero rename result is reported with event 129. The message is "code=2" followed
        // by the result, so -3 gives "code=2-3". Only negative results stop the check below;
        // positive ones continue.
        if (renameResult != 0) {
            TbsReportManager.getInstance(context).getClass();
            TbsReportRecord renameRecord = TbsReportManager.newRecord();
            renameRecord.eventCode = 129;
            renameRecord.setMessage("code=2" + renameResult);
            TbsReportManager.getInstance(context).report(TbsReportType.TYPE_DOWNLOAD, renameRecord);
        }
        if (renameResult < 0) {
            LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload],needReNameFile=" + renameResult);
            preferences.setStatus(-128);
            return;
        }
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload] oversea=false,isDownloadForeground=false");
        TbsPreferenceManager abiPreferences = TbsPreferenceManager.getInstance(WebUtils.appContext);
        // The stored ABI string is also cached in WebUtils.cpuAbi. A missing or empty value skips
        // the ABI test entirely.
        if (!TextUtils.isEmpty(WebUtils.cpuAbi = ((SharedPreferences) abiPreferences.prefs).getString("device_cpuabi", null))) {
            String cpuAbi = WebUtils.cpuAbi;
            Matcher matcher = null;
            try {
                // find() matches anywhere in the string, so "x86_64" matches and "arm64-v8a" does
                // not. If the pattern fails to compile, the matcher stays null and counts as no
                // match.
                matcher = Pattern.compile("i686|mips|x86_64|x86").matcher(cpuAbi);
            } catch (Exception e) {
                // treated as no match
            }
            if (matcher != null && matcher.find()) {
                LoadingDialog.error("TbsDownload", "can not support x86 devices!!");
                abiPreferences.setStatus(-104);
                LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload]#2 Not shouldDoNeedDownload, return false");
                return;
            }
        }
        // initDownloader() sets the WebUtils.initFailed flag that is tested next.
        WebUtils.initDownloader();
        if (WebUtils.initFailed) {
            preferences.setStatus(-105);
            LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload]#3 TbsApkDownloader init Exception, return false");
            return;
        }
        TbsPreferenceManager requestPreferences = TbsPreferenceManager.getInstance(WebUtils.appContext);
        // The stored version name, code and metadata are compared with the current ones in the
        // last request rule below.
        String oldVersionName = ((SharedPreferences) requestPreferences.prefs).getString("app_versionname", null);
        int oldVersionCode = ((SharedPreferences) requestPreferences.prefs).getInt("app_versioncode", 0);
        String oldMetadata = ((SharedPreferences) requestPreferences.prefs).getString("app_metadata", null);
        String versionName = AppUpdateLogger.getVersionName(WebUtils.appContext);
        int versionCode = AppUpdateLogger.getVersionCode(WebUtils.appContext);
        String metadata = AppUpdateLogger.getMetadata(WebUtils.appContext);
        LoadingDialog.info("TbsDownload", UrlUtils.join("[TbsDownloader.needSendQueryRequest] appVersionName=", versionName, " oldAppVersionName=", oldVersionName, " appVersionCode=").append(versionCode).append(" oldAppVersionCode=").append(oldVersionCode).append(" appMetadata=").append(metadata).append(" oldAppVersionMetadata=").append(oldMetadata).toString());
        long currentTimeMillis = System.currentTimeMillis();
        // A missing last_check reads as 0, which makes sinceLastCheck equal to the current time.
        // That exceeds any realistic interval, so a first check always sends a request.
        long lastCheck = ((SharedPreferences) requestPreferences.prefs).getLong("last_check", 0L);
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needSendQueryRequest] timeLastCheck=" + lastCheck + " timeNow=" + currentTimeMillis);
        long lastRequestSuccess = ((SharedPreferences) requestPreferences.prefs).getLong("last_request_success", 0L);
        long failCount = ((SharedPreferences) requestPreferences.prefs).getLong("count_request_fail_in_24hours", 0L);
        // The interval is in seconds and is converted to milliseconds below. For example, 86400 s
        // becomes 86,400,000 ms.
        long retryInterval = requestPreferences.getRetryInterval();
        LoadingDialog.info("TbsDownload", "retryInterval = " + retryInterval + " s");
        MainBinding.load();
        MainBinding config = MainBinding.getInstance(WebUtils.appContext);
        int emergentCoreVersion;
        synchronized (config) {
            try {
                // Read under the config's lock. A missing, empty or unparsable value such as "abc"
                // becomes 0.
                String value = (String) ((HashMap) config.values).get("emergent_core_version");
                if (!TextUtils.isEmpty(value)) {
                    emergentCoreVersion = Integer.parseInt(value);
                } else {
                    emergentCoreVersion = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                emergentCoreVersion = 0;
            }
        }
        int responseCoreVersion = ((SharedPreferences) TbsPreferenceManager.getInstance(WebUtils.appContext).prefs).getInt("tbs_download_version", 0);
        long sinceLastCheck = currentTimeMillis - lastCheck;
        long retryMillis = retryInterval * 1000L;
        boolean needSendRequest;
        String reportMessage = null;
        // The rules are tried in order and the first one that matches decides: interval elapsed,
        // newer emergent core, special app overdue after a success, special app in mode 0, changed
        // app version, else no request.
        if (sinceLastCheck > retryMillis) {
            LoadingDialog.info("TbsDownload", "needSendRequest  true  #1");
            needSendRequest = true;
        } else {
            WebInitializer initializer = WebInitializer.getInstance();
            Context installContext = WebUtils.appContext;
            initializer.getClass();
            // The emergent version must be newer than both the installed core and the last
            // downloaded version. For example, emergent 46000, installed 45000 and downloaded
            // 45500 sends a request; with downloaded 46000 it does not.
            if (emergentCoreVersion > WebInitializer.getTbsCoreInstalledVerInNolock(installContext) && emergentCoreVersion > responseCoreVersion) {
                StringBuilder builder = UrlUtils.joinNumber(emergentCoreVersion, "emergentCoreVersion is ", " getTbsCoreInstalledVerInNolock is ");
                WebInitializer.getInstance().getClass();
                LoadingDialog.info("TbsDownload", builder.append(WebInitializer.getTbsCoreInstalledVerInNolock(WebUtils.appContext)).append(" responseCoreVersion is ").append(responseCoreVersion).toString());
                needSendRequest = true;
            } else if (WebUtils.isSpecialApp(WebUtils.appContext) && lastRequestSuccess > 0L && currentTimeMillis - lastRequestSuccess > retryMillis && failCount < 11L) {
                LoadingDialog.info("TbsDownload", "needSendRequest  true  #3");
                needSendRequest = true;
            } else if (WebUtils.isSpecialApp(WebUtils.appContext) && WebEnvironment.getMode(WebUtils.appContext) == 0 && !WebUtils.sendRequestWithSameHostCoreVersion()) {
                LoadingDialog.info("TbsDownload", "needSendRequest  true  #4");
                WebInitializer.getInstance().getClass();
                // Clears the local installation flag in tbs.conf; failures are ignored.
                try {
                    // The file is loaded before the output stream is opened, because opening a
                    // FileOutputStream truncates the file. The other keys survive because they
                    // were loaded first. If loading fails, no output stream is opened and nothing
                    // is written.
                    File confFile = new File(WebInitializer.getCoreDir(WebUtils.appContext), "tbs.conf");
                    Properties properties = new Properties();
                    OutputStream output = null;
                    BufferedInputStream input = null;
                    try {
                        input = new BufferedInputStream(new FileInputStream(confFile));
                        properties.load(input);
                        output = new BufferedOutputStream(new FileOutputStream(confFile));
                        properties.setProperty("tbs_local_installation", "false");
                        properties.store(output, null);
                    } catch (Throwable e) {
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (Throwable e) {
                }
                needSendRequest = true;
            } else if (versionName != null && versionCode != 0 && metadata != null) {
                // Any difference triggers a request, including old values that were never stored,
                // because equals(null) is false and the stored code defaults to 0.
                if (!versionName.equals(oldVersionName) || versionCode != oldVersionCode || !metadata.equals(oldMetadata)) {
                    LoadingDialog.info("TbsDownload", "needSendRequest  true  #5");
                    needSendRequest = true;
                } else {
                    needSendRequest = false;
                }
            } else {
                if (WebUtils.isSpecialApp(WebUtils.appContext)) {
                    // The diagnostic message is built only for special apps and only in this final
                    // case. In the other no-request case reportMessage stays null.
                    reportMessage = "timeNow - timeLastCheck is " + sinceLastCheck
                            + " sendRequestWithSameHostCoreVersion() is " + WebUtils.sendRequestWithSameHostCoreVersion()
                            + " appVersionName is " + versionName + " appVersionCode is "
                            + versionCode + " appMetadata is " + metadata
                            + " oldAppVersionName is " + oldVersionName
                            + " oldAppVersionCode is " + oldVersionCode
                            + " oldAppVersionMetadata is " + oldMetadata;
                }
                needSendRequest = false;
            }
        }
        // Only special apps report the decision not to send, using result -119.
        if (!needSendRequest && WebUtils.isSpecialApp(WebUtils.appContext)) {
            TbsReportManager.getInstance(WebUtils.appContext).getClass();
            TbsReportRecord record = TbsReportManager.newRecord();
            record.setResult(-119);
            record.setMessage(reportMessage);
            TbsReportManager.getInstance(WebUtils.appContext).report(TbsReportType.TYPE_DOWNLOAD, record);
        }
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload],needSendRequest=" + needSendRequest);
        int status;
        if (needSendRequest) {
            LoadingDialog.info("TbsDownload", "[TbsDownloader.queryConfig]");
            // Pending messages of the same kind are removed first, so repeated checks do not queue
            // duplicate queries. The same is done for messages 102 and 103 below.
            WebUtils.handler.removeMessages(100);
            Message message = Message.obtain(WebUtils.handler, 100);
            message.arg1 = 0;
            message.arg2 = 1;
            message.sendToTarget();
            status = -114;
        } else {
            status = -122;
        }
        preferences.setStatus(status);
        WebUtils.handler.removeMessages(102);
        Message.obtain(WebUtils.handler, 102).sendToTarget();
        // When the key is absent, non-special apps default to needing a download. When the key is
        // present, or for special apps, the stored value is used with a default of false.
        boolean contains = ((SharedPreferences) preferences.prefs).contains("tbs_needdownload");
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload] hasNeedDownloadKey=" + contains);
        boolean needDownload;
        if (!contains && !WebUtils.isSpecialApp(context)) {
            needDownload = true;
        } else {
            needDownload = ((SharedPreferences) preferences.prefs).getBoolean("tbs_needdownload", false);
        }
        LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload]#4,needDownload=" + needDownload + ",hasNeedDownloadKey=" + contains);
        if (needDownload) {
            // The result of canStartDownload() only chooses the log text here; needDownload is not
            // changed afterward.
            LoadingDialog.info("TbsDownload", !WebUtils.canStartDownload() ? "[TbsDownloader.needDownload]#5,set needDownload = false" : "[TbsDownloader.needDownload] NEEDDOWNLOAD_WILL_STARTDOWNLOAD");
        } else {
            int localVersion = WebInitializer.getInstance().getLocalVersion(WebUtils.appContext);
            LoadingDialog.info("TbsDownload", "[TbsDownloader.needDownload]#7,tbsLocalVersion=" + localVersion + ",needSendRequest=" + needSendRequest);
            // Message 103 is cleared when a query was sent or no local core exists. It is reposted
            // only when there is no local core and no query. For example, localVersion 0 with
            // needSendRequest false posts 103 with the application context.
            if (needSendRequest || localVersion <= 0) {
                WebUtils.handler.removeMessages(103);
                if (localVersion <= 0 && !needSendRequest) {
                    Message.obtain(WebUtils.handler, 103, 0, 0, WebUtils.appContext).sendToTarget();
                }
            }
        }
        Handler handler = WebUtils.handler;
        if (handler != null) {
            // Message 110 is posted only when this end is reached; the early returns above skip
            // it.
            handler.obtainMessage(110).sendToTarget();
        }
    }

    public void refreshBar() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.target;
        // Does nothing once release() has cleared o or nulled the target.
        if (bar != null && bar.o) {
            bar.j.getClass();
        }
    }

    public void updateBar() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.target;
        if (bar != null) {
            // i() always runs first. The d() path is taken only on EMUI 3.x when o is set, g is
            // not, and j.l is set; every other case calls c(). refreshBar() then runs last.
            bar.i();
            if (!OSUtils.isEMUI3_x()) {
                bar.c();
            } else if (bar.o && !bar.g && bar.j.l) {
                bar.d();
            } else {
                bar.c();
            }
            refreshBar();
        }
    }

    public void release() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.target;
        if (bar != null) {
            if (bar.b != null) {
                bar.getClass();
                int barMode = com.gyf.immersionbar.d_2.d;
                // The f_2 instance is removed from the static list only when that list exists.
                ArrayList registered = com.gyf.immersionbar.c_2.a.a;
                if (registered != null) {
                    registered.remove(bar);
                }
                int observerMode = com.gyf.immersionbar.h_2.a;
                com.gyf.immersionbar.h_2 observer = com.gyf.immersionbar.g_2.a;
                bar.j.getClass();
                observer.getClass();
            }
            // When i is set, the parent instance in f is also touched, if one is present.
            if (bar.i) {
                com.gyf.immersionbar.f_2 parentBar = bar.f;
                if (parentBar != null) {
                    parentBar.j.getClass();
                }
            }
            // Clearing o and then the target makes later refreshBar, updateBar, resume and type-8
            // run calls do nothing.
            bar.o = false;
            this.target = null;
        }
    }

    public void resume() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.target;
        if (bar != null) {
            bar.i();
            // Unlike updateBar, this needs j to be non-null and uses j.m rather than j.l to choose
            // d() on EMUI 3.x.
            if (!bar.g && bar.o && bar.j != null) {
                if (OSUtils.isEMUI3_x() && bar.j.m) {
                    bar.d();
                } else {
                    bar.j.getClass();
                }
            }
        }
    }
}
