/*
 * Renders a video source's frame at a fixed time as a bitmap or as a density-scaled drawable.
 * decodeAsBitmap first checks a cache shared by all instances and keyed by source and time. On a
 * miss it asks the shared thumbnail generator for a frame reduced by the sample size, waits for
 * the callback, crops the frame through Decoder.fallbackCrop and caches the result.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.annotation.Keep
import kotlin.io.use
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
@Suppress("MemberVisibilityCanBePrivate")
open class VideoThumbnailDecoder(
    context: Context,
    private val source: VideoSource,
    private val time: Long,
) : RasterDecoder() {
    private var uiDensity = context.resources.displayMetrics.density

    override fun decodeAsBitmap(rect: MultiRect?, sampleSize: Int): Bitmap? {
        // Floored at 1, so the divisions below never divide by zero.
        val requestedSampleSize = (sampleSize butMin 1)

        // Every negative time maps to the key -1, so all negative times share one cache entry.
        val resultInfo = ThumbInfo(source, if (time < 0) -1 else time)

        return (lruCache[resultInfo]
            ?: Decoder.fallbackCrop(
                generate(size.width / requestedSampleSize, size.height / requestedSampleSize),
                rect,
                requestedSampleSize
            )?.also { lruCache.put(resultInfo, it) }
                )
    }

    private fun generate(outputWidth: Int, outputHeight: Int): Bitmap? {
        val threadSync = ThreadUtils.ThreadSync<Bitmap?>()

        VideoThumbnailGenerator.acquire().use {
            it.requestThumbnail(source, time * 1000L, outputWidth, outputHeight) { bitmap ->
                threadSync.setResult(bitmap)
            }
        }

        // Blocks the calling thread until the callback has delivered a bitmap or null.
        return threadSync.waitForJob()
    }

    /**
     * Equality and hash use only source and time, so a new key built for the same frame finds the
     * cached bitmap.
     */
    class ThumbInfo(val source: VideoSource, val time: Long) {
        override fun equals(other: Any?): Boolean {
            if (other !is ThumbInfo) return false
            return source == other.source && time == other.time
        }

        override fun hashCode(): Int {
            return source.hashCode() * 31 + time.hashCode()
        }
    }

    override fun decodeSize(): ImageSize {
        return source.fetchFormatInfo()?.size ?: ImageSize.ZERO
    }

    /**
     * The size is 64 times the density, e.g. 128 by 128 pixels at density 2.
     */
    override val drawable: Drawable
        get() = BitmapDrawable(
            resources,
            getBitmap((uiDensity * 64).roundToInt(), (uiDensity * 64).roundToInt(), true, null)
        )

    companion object {
        // With a 256 MB heap limit the cache holds 33554432 bytes, which is about four 1920x1080
        // frames at four bytes per pixel.
        val lruCache: LruCache<ThumbInfo, Bitmap> by SingletonReference {
            // Cache size in bytes, see ThumbnailLruCache.sizeOf
            ThumbnailLruCache((Runtime.getRuntime().maxMemory() / 8).toInt())
        }
    }
}
