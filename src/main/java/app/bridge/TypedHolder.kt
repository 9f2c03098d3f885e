/*
 * A single class keeps one value and an integer kind, and each interface method casts that value
 * to the type it expects before delegating to it. Constructors choose the kind: 0 for the
 * shared-preferences singleton, 1 for a viewer state, 6 for a read-only map copy, 11 for clip
 * content, 14 for a collection item, 16 for a corruption handler function and 20 for an empty hash
 * map. A method called on a holder whose value has a different type fails at its cast with
 * ClassCastException.
 */
package app.bridge

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.MenuItem
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.o_2
import binding.StartBinding
import bridge.StatReporter
import app.gif.WebBridge
import com.prinorel.common.myapplication.MyApp
import config.SessionConfig
import content.ContentBuilder
import content.ContentPayload
import download.HostFragment
import download.TbsDownloader
import factory.InstanceFactory
import flow.DataCollector
import flow.DataFlow
import flowcore.SafeDataCollector
import scanner.CaptureManager
import scanner.ScanCallback
import scanner.ScanResult
import session.Session
import storage.DataCorruptionException
import storage.DataCorruptionHandler
import tbs.LoadingDialog
import tbs.ResponseListener
import util.ValuePair
import viewer.ViewerState
import web.WebViewHolder
import zoom.ScaleListener
import zoom.ZoomController
import zoom.ZoomGestureDetector
import java.util.Collections
import java.util.HashMap
import kotlin.coroutines.coroutineContext

// Holds a single value whose meaning depends on [kind].
class TypedHolder : ScaleListener, MenuBuilder.Callback, o_2, TbsDownloader, ResponseListener, ContentBuilder, DataFlow, DataCorruptionHandler, InstanceFactory, ScanCallback {

    /**
     * Set once by the constructor taking only a kind; toString reads it to decide whether to print
     * the fragment.
     */
    @JvmField
    val kind: Int
    /**
     * Public and mutable; methods cast it without checking kind, so the value must match the
     * method being called.
     */
    @JvmField
    var value: Any? = null

    constructor(value: Any?, kind: Int) : this(kind) {
        this.value = value
    }

    companion object {
        @JvmField
        @Volatile
        var instance: TypedHolder? = null

        /**
         * Double-checked locking: the volatile field plus the second null check inside the lock
         * let only one holder be built when threads race.
         */
        @JvmStatic
        val instancePref: TypedHolder
            get() {
                if (instance == null) {
                    synchronized(TypedHolder::class.java) {
                        if (instance == null) {
                            val holder = TypedHolder(0)
                            holder.value = MyApp.instance.getSharedPreferences(
                                "SharedPreferences",
                                Context.MODE_PRIVATE
                            )
                            // Assigned only after value is filled, so readers of the volatile
                            // field never see a holder whose preferences are still null.
                            instance = holder
                        }
                    }
                }
                return instance!!
            }

        @JvmStatic
        fun ofCollectionItem(
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
            selected: Boolean,
        ): TypedHolder {
            // Kind 14; the heading flag is always passed as false.
            return TypedHolder(
                AccessibilityNodeInfo.CollectionItemInfo.obtain(
                    rowIndex,
                    rowSpan,
                    columnIndex,
                    columnSpan,
                    false,
                    selected,
                ), 14
            )
        }
    }

    constructor(file: com.bumptech.glide.g_2?) : this(6) {
        // Copies the source map before wrapping it, so later changes to the source do not show
        // through; a null argument throws at the !! operator.
        value = Collections.unmodifiableMap(HashMap(file!!.a))
    }

    /**
     * Kind 16; transform later calls this function with the exception.
     */
    constructor(produceNewData: (DataCorruptionException?) -> Any?) : this(16) {
        value = produceNewData
    }

    constructor() : this(20) {
        value = HashMap<Any?, Any?>()
    }

    constructor(state: ViewerState?, detector: ZoomGestureDetector?) : this(1) {
        value = state
    }

    constructor(clipData: ClipData?, source: Int) : this(11) {
        value = com.google.android.gms.common.internal.a_2.d(clipData, source)
    }


    override fun reportDownloadStat(onHttpResponseCode: Int) {
        LoadingDialog.log(
            "TbsDownload",
            "[TbsApkDownloadStat.reportDownloadStat] onHttpResponseCode:$onHttpResponseCode"
        )
        // Codes below 300, such as 200, clear the pending log-upload flag; 404 or 500 leave it
        // set.
        if (onHttpResponseCode < 300) {
            val editor =
                ((value as StatReporter).context as Context).getSharedPreferences("tbs_event_stat", Context.MODE_MULTI_PROCESS).edit()
            editor.remove("tbs_tbslogreport_upload")
            // commit writes synchronously before the method returns.
            editor.commit()
        }
    }

    override fun setUri(uri: Uri?) {
        com.google.android.gms.common.internal.a_2.i(value as ContentInfo.Builder, uri)
    }

    override fun build(): ContentPayload  = ContentPayload(WebBridge((value as ContentInfo.Builder).build()))

    override fun setFlags(flags: Int) {
        com.google.android.gms.common.internal.a_2.h(value as ContentInfo.Builder, flags)
    }

    
    /**
     * Kind 8 appends the fragment; every other kind uses the default text.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> super.toString() + "{fragment=" + (value as HostFragment?) + "}"
            else -> super.toString()
        }
    }

    // Runs the stored block against a collector that is released afterwards.
    override suspend fun collect(collector: DataCollector) {
        // Wraps the collector with the caller's coroutine context; the finally block releases it
        // even when the block throws or is cancelled.
        val safeCollector = SafeDataCollector(collector, coroutineContext)
        try {
            (value as (suspend (SafeDataCollector) -> Unit)?)!!(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Decoding stops before the beep, and the follow-up step is posted to the manager's handler
     * with this holder, kind 7 and the result, so it runs later on that handler's thread.
     */
    override fun playFeedback(result: ScanResult?) {
        val manager = value as CaptureManager
        manager.scanView.decoder.stop()
        manager.beepManager.playBeepSoundAndVibrate()
        manager.handler.post(WebViewHolder(this, 7, result, false))
    }
    override fun createSession(): Any {
        // The first element must be a SessionConfig; the second may be null.
        val pair = value as ValuePair
        return Session(pair.first as SessionConfig, pair.second as StartBinding?)
    }

    override fun onListChanged(list: List<*>?) {}

    /**
     * A null value throws NullPointerException at the !! operator.
     */
    override fun transform(exception: DataCorruptionException?): Any? = (value as ((DataCorruptionException?) -> Any?)?)!!(exception)

    fun flush() {
         (value as ViewerState).callback.javaClass
    }

    
    constructor(kind: Int) {
        this.kind = kind
    }

    fun zoomBy(scaleFactor: Float, focusX: Float, focusY: Float) {
        val controller = value as ZoomController
        // Zooming in happens only below the maximum scale, while zooming out is always allowed: at
        // scale 3.0 with a maximum of 3.0, a factor of 1.2 is skipped but 0.8 is applied.
        if (controller.currentScale() < controller.maxScale || scaleFactor < 1.0f) {
            controller.javaClass
            // Scales about the focus point, then applies the updated matrix.
            controller.scaleMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            controller.applyMatrix()
        }
    }

    override fun onMenuItemSelected(menu: MenuBuilder?, item: MenuItem?): Boolean {
        val listener = ((value as ActionMenuView).o)
        if (listener != null){
            // The listener must itself be a TypedHolder holding a Toolbar.
            val menuToolBar = (listener as TypedHolder).value as Toolbar
            menuToolBar.javaClass
        }
        return  false
    }

    /**
     * Forwards the change only when the view has a callback set.
     */
    override fun onMenuModeChange(menu: MenuBuilder?) {
        ((value as ActionMenuView).i)?.onMenuModeChange(menu)
    }

    override fun setExtras(bundle: Bundle?) {
        com.google.android.gms.common.internal.a_2.j(value as ContentInfo.Builder, bundle)
    }
}
