/*
 * Converts video container formats to and from MIME type strings for Jackson, for example
 * VIDEO_MP4 to "video/mp4" and back. The two when tables must stay in step, and forValue matches
 * exactly and throws IOException for any other type.
 */
package ly.img.android.sdk.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.IOException

@Suppress("ImplicitNullableNothingType")
enum class VideoFormat {
    VIDEO_MP4,
    VIDEO_QUICKTIME,
    ;

    @JsonValue
    fun toValue(): String {
        return when(this) {
            VIDEO_MP4 -> "video/mp4"
            VIDEO_QUICKTIME -> "video/quicktime"
        }
    }

    companion object {
        @JvmStatic
        @JsonCreator
        @Throws(IOException::class)
        fun forValue(value: String): VideoFormat {
            when(value) {
                "video/mp4" -> return VIDEO_MP4
                "video/quicktime" -> return VIDEO_QUICKTIME
            }
            throw IOException("Cannot deserialize VideoFormat")
        }
    }
}
