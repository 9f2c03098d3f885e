/*
 * Bundles many roles into one class: the constructor picks a kind and stores that role's state in
 * the single target field. Each method casts target to the type its role needs, so calling a
 * method on an instance built for another role fails with ClassCastException. Byte reading,
 * skipping and stream-to-file copying work on an InputStream or pool target. The OkHttp callbacks
 * retry timeouts and turn responses into files. The cookie methods either write through the loaded
 * web core by reflection or write to the system CookieManager and queue the call in target, and
 * flushCookies replays that queue.
 */
package app.gif

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.appcompat.view.menu.g0_2
import androidx.appcompat.view.menu.g_2
import androidx.appcompat.view.menu.h_2
import androidx.appcompat.view.menu.i_2
import androidx.appcompat.view.menu.o_2
import androidx.appcompat.view.menu.q_2
import androidx.appcompat.view.menu.z_2
import androidx.appcompat.widget.k3_2
import androidx.appcompat.widget.l_2
import androidx.appcompat.widget.v1_2
import androidx.datastore.preferences.protobuf.j1
import async.SuspendedTask
import bitmap.ByteReader
import bitmap.EndOfStreamException
import bitmap.ResourceWrapper
import buffers.ArrayPoolHolder
import cache.BoundedCache
import com.bumptech.glide.d_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.lxj.xpopup.core.ImageViewerPopupView
import compat.PlatformContentBuilder
import convert.FileConverter
import dispatch.MainThread
import engine.JobListener
import engine.RequestSnapshot
import engine.ResourceCallback
import engine.ResourceRef
import executor.TaskExecutor
import flow.DataFlow
import inputcontent.ClipHolder
import inputcontent.InputContent
import load.DataEncoder
import load.ReceiverOptions
import manager.RequestFragment
import manager.TreeNode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import pool.PoolFactory
import preferences.CollectWrapper
import progress.Progress
import reflect.CoreLoader
import request.RetryHolder
import result.ErrorResult
import store.BackingStore
import store.StoreApi
import task.ProgressTask
import transcode.Transcoder
import util.Checks
import view.ContentBuilder
import view.ContentInfoDelegate
import view.LegacyContentBuilder
import view.ViewSupport
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList

class WebBridge : v1_2, z_2, ByteReader, Transcoder, TreeNode, Callback, ContentInfoDelegate, OnCompleteListener<Any?>,
    StoreApi, PoolFactory, DataEncoder {
    // Selects which of the merged roles this instance plays.
    @JvmField
    val kind: Int

    /**
     * Its type depends on the role. For the cookie role it stays null until the first call is
     * queued and then holds a CopyOnWriteArrayList of CookieCall.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(context: Context) {
        kind = 19
        target = CoreContext(context)
    }

    constructor() {
        kind = 21
        target = BoundedCache(500L)
    }

    constructor(delegate: BackingStore) {
        kind = 17
        target = delegate
    }

    /**
     * On API 25 and above a ClipHolder keeps the content. Older releases store an ErrorResult
     * built from the same three arguments.
     */
    constructor(uri: Uri, description: ClipDescription, uri1: Uri) {
        kind = 15
        target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ClipHolder(uri, description, uri1) else ErrorResult(uri, 8, description, uri1)
    }

    constructor(info: ContentInfo) {
        kind = 13
        target = info
    }

    override fun getClip(): ClipData = (target as ContentInfo).clip

    /**
     * Big-endian: the first byte is the high byte, so 0x12 then 0x34 gives 0x1234. If the stream
     * ends after one byte, readByte throws EndOfStreamException.
     */
    @Throws(IOException::class)
    override fun readUnsignedShort(): Int = (readByte().toInt() shl 8) or readByte().toInt()

    override fun c(menu: o_2, item: q_2?) {
        val menuPopup = target as i_2
        // Clears every pending callback on the popup's handler before a new one is scheduled.
        menuPopup.i.removeCallbacksAndMessages(null)
        val list = menuPopup.l
        val size = list.size
        var index = 0
        // Linear search for the entry whose menu is this menu, leaving index at -1 when none
        // matches.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (list[index] as h_2).b) break
            index++
        }
        if (index == -1) return
        // The entry after the match is chosen, or null when the match is last. With three entries,
        // a match at 1 picks entry 2, and a match at 2 picks null.
        index++
        val nextInfo: h_2? = if (index < list.size) list[index] as h_2 else null
        val runnable = g_2(this, nextInfo, item, menu)
        val uptime = SystemClock.uptimeMillis() + 200L
        // The menu is the callback token, so g can later cancel exactly this runnable. It fires
        // 200 ms after the current uptime.
        menuPopup.i.postAtTime(runnable, menu, uptime)
    }

    override fun writeStream(data: Any, file: File, options: ReceiverOptions?): Boolean {
        val stream = data as InputStream
        val pool = target as ArrayPoolHolder
        // Copies in chunks of up to 65536 bytes, using a buffer borrowed from the pool. finally
        // returns the buffer in every case.
        val buf = pool.get(ByteArray::class.java, 65536) as ByteArray
        var result = false
        var os: OutputStream? = null
        try {
            os = FileOutputStream(file)
            var len: Int
            while (true) {
                len = stream.read(buf)
                if (len == -1) break
                os.write(buf, 0, len)
            }
            os.close()
            // true only when every write and the close succeed. An IOException is logged at debug
            // level and leaves false.
            result = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (os != null) {
                // Runs again after a successful close. FileOutputStream ignores a second close.
                try { os.close() } catch (ignored: IOException) {}
            }
            pool.put(buf)
        }
        return result
    }

    override fun transform(resource: ResourceRef?, options: ReceiverOptions?): ResourceRef? =
        if (resource == null) null else ResourceWrapper(target as Resources, resource)

    override fun createSnapshot(): Any {
        val holder = target as k3_2
        // Copies the seven fields of the holder into a RequestSnapshot. Any field holding another
        // type fails its cast.
        return RequestSnapshot(
            holder.a as TaskExecutor, holder.b as TaskExecutor, holder.c as TaskExecutor, holder.d as TaskExecutor,
            holder.e as JobListener, holder.f as ResourceCallback, holder.g as ErrorResult
        )
    }

    /**
     * Removes only callbacks posted with this menu as token, which are the ones c schedules.
     */
    override fun g(menu: o_2?, item: MenuItem?) {
        (target as i_2).i.removeCallbacksAndMessages(menu)
    }

    override val data: DataFlow
        get() = (target as StoreApi).data

    override fun getSource(): Int = (target as ContentInfo).source

    @Throws(IOException::class)
    override fun readByte(): Short {
        // InputStream.read gives 0..255 or -1. The end of stream becomes EndOfStreamException
        // instead of a sentinel value.
        val byte = (target as InputStream).read()
        if (byte == -1) throw EndOfStreamException()
        return byte.toShort()
    }

    override fun getFlags(): Int = (target as ContentInfo).flags

    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        (target as StoreApi).updateData(CollectWrapper(transform, null))

    override fun getContentInfo(): ContentInfo = target as ContentInfo

    override fun m(menu: o_2): Boolean {
        val presenter = target as l_2
        // Returns false for the presenter's own menu d. Otherwise it records the sub-menu item's
        // id in B and forwards to callback f, returning false when f is absent.
        if (menu === presenter.d) return false
        presenter.B = (menu as g0_2).item.itemId
        return presenter.f?.m(menu) ?: false
    }

    // Replays cookie writes that were queued before the X5 core was ready.
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun flushCookies() {
        val pending = target as CopyOnWriteArrayList<*>?
        if (pending != null && pending.size != 0) {
            val manager = X5CoreManager.getInstance()
            // Once the core is ready, each call is replayed through the setCookie methods, which
            // then write into the core and queue nothing. Otherwise the calls go straight to the
            // system CookieManager. Kind 1 uses the three-argument setCookie with its callback
            // through d_2.b, and kind 2 uses the plain two-argument call.
            if (manager != null && manager.isCoreReady()) {
                (target as CopyOnWriteArrayList<CookieCall>).forEach { call: CookieCall ->
                    when (call.kind) {
                        1 -> setCookieWithCallback(call.key, call.value, call.callback)
                        2 -> setCookieLater(call.key, call.value)
                    }
                }
            } else {
                (target as CopyOnWriteArrayList<CookieCall>).forEach { call: CookieCall ->
                    when (call.kind) {
                        1 -> d_2.b(CookieManager.getInstance(), "setCookie", arrayOf<Class<*>>(String::class.java, String::class.java, ValueCallback::class.java), call.key, call.value, call.callback)
                        2 -> CookieManager.getInstance().setCookie(call.key, call.value)
                    }
                }
            }
            (target as CopyOnWriteArrayList<*>).clear()
        }
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun canUseX5(): Boolean {
        // Looks up the proxy class through the core's class loader and invokes its static
        // no-argument method. Reflection exceptions propagate as declared.
        val method: Method = (target as CoreLoader).classLoader.loadClass("com.tencent.tbs.tbsshell.WebCoreProxy").getMethod("canUseX5")
        method.isAccessible = true
        return method.invoke(null) as Boolean
    }

    override fun onCloseMenu(menu: o_2, allMenusAreClosing: Boolean) {
        // Closing a sub-menu also closes its root menu before the presenter's callback f is told.
        if (menu is g0_2) menu.rootMenu.close(false)
        (target as l_2).f?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = target as SuspendedTask
        // Turns Task completion into a continuation result: an exception resumes with failure,
        // cancellation without an exception cancels, and anything else resumes with the task
        // result.
        if (exception == null) {
            if (task.isCanceled) continuation.cancel(null)
            else continuation.resumeWith(Result.success(task.result))
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        // Only timeouts are retried. For example, with maxRetry 2 the first two timeouts raise
        // attempts to 1 and then 2 and enqueue a fresh call with this object as callback. The
        // third timeout falls through as an error.
        if (e is SocketTimeoutException) {
            val holder = target as RetryHolder
            if (holder.attempts < holder.request.maxRetry) {
                holder.attempts++
                holder.currentCall = holder.request.createCall()
                holder.currentCall.enqueue(this)
                return
            }
        }
        // A cancelled call delivers nothing.
        if (!call.isCanceled()) {
            (target as RetryHolder).deliver(ErrorResult.create(call, null, e))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val code = response.code()
        val holder = target as RetryHolder
        // 404 and every code of 500 or more are errors. All other codes, including other 4xx, go
        // through conversion.
        if (code != 404 && code < 500) {
            if (holder.isCancelledResponse(call, response)) return
            try {
                val request = holder.request
                // Falls back to the request's default converter when none was set.
                if (request.converter == null) {
                    request.converter = request.defaultConverter
                }
                Checks.checkNotNull(request.converter, "converter == null, do you forget to call Request#converter(Converter<T>) ?")
                // The body is converted to a file before the response is closed. Its headers are
                // then copied onto the holder together with the file.
                val file = (request.converter.body as FileConverter).convert(response)
                response.close()
                RetryHolder.copyHeaders(holder, response.headers(), file)
                val result = ErrorResult(10)
                result.file = file
                result.call = call
                holder.onSuccessResponse(result)
            } catch (t: Throwable) {
                // Any failure during conversion or success handling is delivered as an error
                // carrying the response.
                holder.deliver(ErrorResult.create(call, response, t))
            }
            return
        }
        holder.deliver(ErrorResult.create(call, response, j1("network error! http response code is 404 or 5xx!")))
    }

    fun postProgress(progress: Progress) {
        val converter = target as FileConverter
        val task = ProgressTask(converter, progress)
        // Posted to the main-thread handler so the progress update runs there.
        MainThread.instance.handler.post(task)
    }

    fun commitContent(bridge: WebBridge, flags: Int, options: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var extras = options
        // On API 25 and above, when the lowest flag bit is set, read permission must be granted
        // first. If that fails, the content is refused and false is returned.
        if (sdk >= Build.VERSION_CODES.N_MR1 && (flags and 1) != 0) {
            try {
                (bridge.target as InputContent).requestPermission()
            } catch (e: Exception) {
                Log.w("ReceiveContent", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = (bridge.target as InputContent).getInputContentInfo() as InputContentInfo
            // The caller's bundle is copied rather than changed before the InputContentInfo is
            // added.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        // Content comes from bridge's target, while the receiving view is this instance's target.
        val content = bridge.target as InputContent
        val clip = ClipData(content.getDescription(), ClipData.Item(content.getContentUri()))
        val builder: ContentBuilder
        // Both builders get the same clip and source 2. The platform builder is used from Android
        // 12 on, the legacy one before.
        if (sdk >= Build.VERSION_CODES.S) {
            builder = PlatformContentBuilder(clip, 2)
        } else {
            val legacy = LegacyContentBuilder()
            builder = legacy
            legacy.clip = clip
            legacy.source = 2
        }
        builder.setLinkUri(content.getLinkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // true only when ViewSupport.receiveContent returns null.
        return ViewSupport.receiveContent(target as View, payload) == null
    }

    fun showImageViewer(): Nothing {
        val view: View = target as ImageViewerPopupView
        view.context
        throw NullPointerException()
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        // A negative count skips nothing.
        if (n < 0) return 0
        var remaining = n
        while (remaining > 0) {
            val skipped = (target as InputStream).skip(remaining)
            if (skipped > 0) {
                remaining -= skipped
            } else {
                // When skip makes no progress, one byte is read to tell a stall from the end. For
                // example, n = 10 with skip returning 4, then 0 with a byte read, then 0 with -1,
                // returns 5.
                if ((target as InputStream).read() == -1) break else remaining--
            }
        }
        return n - remaining
    }

    @Throws(IOException::class)
    fun readFully(buffer: ByteArray, length: Int): Int {
        var totalBytesRead = 0
        var bytesRead = 0
        // Reads until length bytes arrive or the stream ends. With length 8 and 5 bytes left, the
        // result is 5.
        while (totalBytesRead < length) {
            bytesRead = (target as InputStream).read(buffer, totalBytesRead, length - totalBytesRead)
            if (bytesRead == -1) break
            totalBytesRead += bytesRead
        }
        // Throws only when nothing was read and the stream ended. A length of 0 returns 0 without
        // reading.
        if (totalBytesRead == 0 && bytesRead == -1) throw EndOfStreamException()
        return totalBytesRead
    }

    override fun toString(): String {
        // Only kinds 9 and 13 add their target to the text.
        return when (kind) {
            9 -> super.toString() + "{fragment=${target as RequestFragment}}"
            13 -> "ContentInfoCompat{${target as ContentInfo}}"
            else -> super.toString()
        }
    }

    @Synchronized
    fun setCookieLater(url: String?, value: String?) {
        setCookieInternal(url, value)
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun setCookieWithCallback(url: String?, value: String?, callback: CookieResultCallback?) {
        val manager = X5CoreManager.getInstance()
        // When the core is ready, the cookie goes into it through a reflective static call with
        // the three-argument signature.
        if (manager != null && manager.isCoreReady()) {
            (manager.getBridge().target as CoreLoader).invokeStatic(
                "com.tencent.tbs.tbsshell.WebCoreProxy", "cookieManager_setCookie",
                arrayOf<Class<*>>(String::class.java, String::class.java, ValueCallback::class.java), url, value, callback
            )
        } else {
            // Unless the manager is syncing, the call is queued as kind 1 for flushCookies, and
            // the list is created on the first use.
            if (!manager!!.syncing) {
                val cookie = CookieCall().also {
                    it.kind = 1
                    it.key = url
                    it.value = value
                    it.callback = callback
                }
                if (target == null) {
                    target = CopyOnWriteArrayList<CookieCall>()
                }
                (target as CopyOnWriteArrayList<CookieCall>).add(cookie)
            }
            // The system CookieManager is written in either case, so the cookie exists there at
            // once and reaches the core later by replay.
            d_2.b(CookieManager.getInstance(), "setCookie", arrayOf<Class<*>>(String::class.java, String::class.java, ValueCallback::class.java), url, value, callback)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun setCookieInternal(url: String?, value: String?) {
        val manager = X5CoreManager.getInstance()
        if (manager != null && manager.isCoreReady()) {
            (manager.getBridge().target as CoreLoader).invokeStatic(
                "com.tencent.tbs.tbsshell.WebCoreProxy", "cookieManager_setCookie",
                arrayOf<Class<*>>(String::class.java, String::class.java), url, value
            )
            // With the core ready, the cookie is copied to the system store only when
            // SafeWebView.mirrorToSystem is true.
            if (!SafeWebView.mirrorToSystem) {
                return
            }
            CookieManager.getInstance().setCookie(url, value)
        } else {
            // Queued as kind 2 with no callback, which flushCookies later replays through
            // setCookieLater.
            if (!X5CoreManager.getInstance()!!.syncing) {
                val cookie = CookieCall().also {
                    it.kind = 2
                    it.key = url
                    it.value = value
                    it.callback = null
                }
                if (target == null) {
                    target = CopyOnWriteArrayList<CookieCall>()
                }
                (target as CopyOnWriteArrayList<CookieCall>).add(cookie)
            }
            CookieManager.getInstance().setCookie(url, value)
        }
    }

    companion object {
        @JvmField
        var sInstance: WebBridge? = null

        @JvmStatic
        fun getInstance(): WebBridge? {
            // Created with kind 0 on the first call, checking for null again under the class lock
            // before creating it.
            if (sInstance == null) {
                synchronized(WebBridge::class.java) {
                    if (sInstance == null) {
                        sInstance = WebBridge(0)
                    }
                }
            }
            return sInstance
        }
    }
}
