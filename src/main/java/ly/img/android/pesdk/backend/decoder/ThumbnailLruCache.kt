/*
 * Limits a thumbnail bitmap cache by approximate memory, counting each bitmap as width times
 * height times four bytes and null values as zero.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.util.LruCache
import ly.img.android.pesdk.backend.decoder.VideoThumbnailDecoder.ThumbInfo

@Suppress("MemberVisibilityCanBePrivate")
class ThumbnailLruCache(size: Int) : LruCache<ThumbInfo, Bitmap>(size) {
    override fun sizeOf(key: ThumbInfo?, value: Bitmap?): Int {
        return value?.run { width * height * 4 } ?: 0
    }

}
