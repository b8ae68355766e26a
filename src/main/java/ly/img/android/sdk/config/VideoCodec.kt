/*
 * Converts video codecs to and from lowercase JSON strings for Jackson. toValue and forValue
 * mirror each other, so each constant round-trips. forValue throws IOException for any unmatched
 * string, such as an uppercase "H264".
 */
package ly.img.android.sdk.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.IOException

@Suppress("ImplicitNullableNothingType")
enum class VideoCodec {
    H264,
    HEVC,
    VP8,
    ;

    @JsonValue
    fun toValue(): String {
        return when(this) {
            H264 -> "h264"
            HEVC -> "hevc"
            VP8 -> "vp8"
        }
    }

    companion object {
        @JvmStatic
        @JsonCreator
        @Throws(IOException::class)
        fun forValue(value: String): VideoCodec {
            when(value) {
                "h264" -> return H264
                "hevc" -> return HEVC
                "vp8" -> return VP8
            }
            throw IOException("Cannot deserialize VideoCodec")
        }
    }
}
