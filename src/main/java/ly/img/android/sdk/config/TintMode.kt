/*
 * Maps tint modes to and from JSON strings for Jackson using two matching when tables, so each of
 * the four constants round-trips. toValue is declared nullable, though every constant has a
 * string. forValue matches exactly and throws IOException for anything else.
 */
package ly.img.android.sdk.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.IOException

@Suppress("ImplicitNullableNothingType")
enum class TintMode {
    NONE,
    SOLID,
    COLORIZED,
    ADJUSTMENTS,
    ;

    @JsonValue
    fun toValue(): String? {
        return when(this) {
            SOLID -> "solid"
            COLORIZED -> "colorized"
            NONE -> "none"
            ADJUSTMENTS -> "adjustments"
            else -> null
        }
    }

    companion object {
        @JvmStatic
        @JsonCreator
        @Throws(IOException::class)
        fun forValue(value: String): TintMode {
            when(value) {
                "none" -> return NONE
                "solid" -> return SOLID
                "colorized" -> return COLORIZED
                "adjustments" -> return ADJUSTMENTS
            }
            throw IOException("Cannot deserialize TintMode")
        }
    }
}
