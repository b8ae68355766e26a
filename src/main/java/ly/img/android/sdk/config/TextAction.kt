/*
 * Maps text-tool actions to and from their lowercase JSON strings for Jackson. toValue writes the
 * stored string, and forValue scans all constants for an exact, case-sensitive match, throwing
 * IOException for any other input so deserialization fails.
 */
package ly.img.android.sdk.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.IOException

@Suppress("ImplicitNullableNothingType")
enum class TextAction(private val value: String) {
    ALIGNMENT("alignment"),
    BACKGROUNDCOLOR("backgroundcolor"),
    COLOR("color"),
    FONT("font"),
    DURATION("duration"),
    ;

    @JsonValue
    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @JsonCreator
        @Throws(IOException::class)
        fun forValue(value: String): TextAction {
            return values().firstOrNull { it.value == value }
                    ?: throw IOException("Cannot deserialize TextAction")
        }
    }
}
