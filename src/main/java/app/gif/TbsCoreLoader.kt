/*
 * Plays several unrelated roles chosen by the kind passed to the constructor: it builds view-model
 * instances by reflection, feeds a MediaMetadataRetriever from an asset or parcel file descriptor,
 * reports the first core load error, and runs data-store migrations followed by their clean-up
 * steps. The error code and the shared instances live in the companion object, so every instance
 * sees the same loadErrorCode. Most of the interface methods do nothing or return null or false.
 */
package app.gif

import android.app.Activity
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.SparseIntArray
import android.webkit.CookieSyncManager
import androidx.appcompat.view.menu.o_2
import androidx.appcompat.view.menu.z_2
import androidx.fragment.app.u0_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.m0_2
import bitmap.RetrieverInitializer
import log.CoreLog
import manager.ManagerHook
import pool.PoolResetter
import store.MigrationApi
import store.MigrationStep

open class TbsCoreLoader : z_2, m0_2, RetrieverInitializer, ManagerHook, PoolResetter {
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The activity argument is not used; this constructor always sets kind 2.
     */
    constructor(activity: u0_2) {
        kind = 2
    }

    /**
     * modelClass needs an accessible no-argument constructor; either reflection failure is
     * rethrown unchecked, with the class named in the message.
     */
    override fun a(modelClass: Class<*>): k0_2 {
        try {
            return modelClass.newInstance() as k0_2
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }

    @Synchronized
    fun reportLoadError(context: Context, errorCode: Int, e: Throwable?) {
        CoreLog.writeError("TbsCoreLoadStat", "[loadError] errorCode: $errorCode, details:$e")
        val msg: String
        // Only the first error code is passed to LoadReporter. Because loadErrorCode is static, a
        // later call on any instance only logs that an earlier code was already reported.
        if (loadErrorCode == -1) {
            loadErrorCode = errorCode
            LoadReporter.getInstance(context).report(errorCode, e)
            msg = "$loadErrorCode report success!"
        } else {
            msg = "$loadErrorCode is reported, others will be saved in local TbsLog!"
        }
        CoreLog.writeInfo("TbsCoreLoadStat", msg)
    }

    open fun addActivity(activity: Activity) {}

    override fun initialize(retriever: MediaMetadataRetriever, data: Any) {
        // Kind 4 expects an AssetFileDescriptor and passes its start offset and length, so only
        // that slice of the file is read. Every other kind casts data to ParcelFileDescriptor and
        // reads the whole descriptor.
        when (kind) {
            4 -> {
                val descriptor = data as AssetFileDescriptor
                retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }
            else -> retriever.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
        }
    }

    override fun reset(item: Any?) {}

    open fun defaultIntArrays(): Array<SparseIntArray>? = null

    open fun activityIntArrays(activity: Activity): Array<SparseIntArray>? = null

    open fun fallbackIntArrays(): Array<SparseIntArray>? = null

    override fun m(menu: o_2): Boolean = false

    override fun onCloseMenu(menu: o_2, allMenusAreClosing: Boolean) {}

    companion object {
        @JvmField
        var syncManager: CookieSyncManager? = null

        @JvmField
        var sInstance: TbsCoreLoader? = null

        @JvmField
        var isSynced = false

        @JvmField
        var syncInstance: TbsCoreLoader? = null

        /**
         * -1 means no error has been reported yet; it is volatile so the check in reportLoadError
         * sees writes made on other threads.
         */
        @Volatile
        @JvmField
        var loadErrorCode = -1

        @JvmField
        var lazyInstance: TbsCoreLoader? = null

        @JvmStatic
        fun getInstance(): TbsCoreLoader? {
            if (lazyInstance == null) {
                // Built with kind 9 on the first call and reused after that.
                lazyInstance = TbsCoreLoader(9)
            }
            return lazyInstance
        }

        // Runs the migrations, then every collected clean-up step; the first failure is thrown
        // with any later ones attached as suppressed exceptions.
        @JvmStatic
        suspend fun runMigrations(loader: TbsCoreLoader, migrations: List<*>, api: MigrationApi) {
            // The list is handed to MigrationStep so that steps can be added while updateData
            // runs; it is read only after updateData returns.
            val cleanUps = ArrayList<suspend () -> Unit>()
            api.updateData(MigrationStep(migrations, cleanUps, null))
            var failure: Throwable? = null
            // Every clean-up runs even when an earlier one throws. For example, if the second and
            // third fail, the second's exception is thrown with the third's attached.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (failure == null) {
                        failure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }
    }
}
