/*
 * Gathers several unrelated interface implementations in one class, with the variant field
 * choosing what createPool builds. The encoding path unwraps a held animated drawable and copies
 * its decoder's raw bytes straight to a file, reporting write failures as false. The retriever
 * path feeds a ByteBuffer to MediaMetadataRetriever, and propagate rethrows errors unchanged.
 */
package app.gif;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class GifEncoderHelper implements androidx.customview.widget.c_2, video.RetrieverSourceSetter, encode.FileEncoder, handler.Handler, pool.ObjectFactory, error.ErrorPropagator, disk.FileCache, androidx.lifecycle.m0_2 {
    public static GifEncoderHelper instance;
    /**
     * Only createPool reads this value; every other method behaves the same for any variant.
     */
    public final int variant;

    public GifEncoderHelper(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object createPool() {
        // For example, variant 10 yields a new empty ArrayList, while any other value, such as 3,
        // yields a new PooledEntry.
        switch (this.variant) {
            case 10:
                return new ArrayList();
            default:
                return new engine.PooledEntry();
        }
    }

    @Override
    public final androidx.lifecycle.k0_2 a(Class cls) {
        return new model.DefaultViewModel();
    }

    public final int getCount(Object item) {
        // Throws ClassCastException if the item is not a LayoutItem.
        return ((layout.LayoutItem) item).count;
    }

    public final boolean isEnabled(Object item) {
        return ((layout.LayoutItem) item).enabled;
    }

    @Override
    public final void release(encode.CacheKey key, store.EntryWriter writer) {
    }

    @Override
    public final Object propagate(error.PropagatedError propagatedError) {
        try {
            // The method never returns normally; the error leaves unchanged through sneakyThrow,
            // whatever its checked status.
            throw propagatedError;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void setDataSourceFrom(MediaMetadataRetriever mediaMetadataRetriever, Object source) {
        ByteBuffer buffer = (ByteBuffer) source;
        mediaMetadataRetriever.setDataSource(new video.ByteBufferDataSource(buffer));
    }

    @Override
    public final File getCacheKey(encode.CacheKey key) {
        return null;
    }

    @Override
    public final boolean encodeToFile(Object drawable, File file, encode.EncodeOptions options) {
        // The argument must be a ResourceHolder whose content is an AnimatedDrawable, or the casts
        // throw.
        animated.AnimatedDrawable animatedDrawable = (animated.AnimatedDrawable) ((engine.ResourceHolder) drawable).get();
        try {
            animated.FrameLoader frameLoader = (animated.FrameLoader) animatedDrawable.state.frameLoader;
            // A read-only view shares the bytes but has its own position, so writing it does not
            // move the decoder's buffer position.
            util.BufferFiles.writeToFile(frameLoader.decoder.data.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // A write failure is reported as false rather than thrown.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public int getEncodeType(encode.EncodeOptions options) {
        // Returns 1 for any options.
        return 1;
    }

    public synchronized boolean isApkVersionDisabled(Context context) {
        File file = new File(context.getFilesDir(), "disable_get_apk_version_switch.txt");
        // A directory with this name does not count.
        return file.exists() && file.isFile();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, this cast is not checked at runtime, so any throwable passes through
        // as thrown.
        throw (T) thrown;
    }
}
