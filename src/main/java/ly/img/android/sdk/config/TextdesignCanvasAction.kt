/*
 * Converts text-design canvas actions to and from lowercase JSON strings for Jackson. toValue and
 * forValue hold two matching when tables, so every constant round-trips. A new constant needs an
 * entry in both. forValue throws IOException for any unknown or differently cased string, which
 * makes Jackson reject the input.
 */
package ly.img.android.sdk.config

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.IOException

@Suppress("ImplicitNullableNothingType")
enum class TextdesignCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    INVERT,
    REDO,
    UNDO,
    ;

    @JsonValue
    fun toValue(): String {
        return when(this) {
            ADD -> "add"
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            INVERT -> "invert"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    companion object {
        @JvmStatic
        @JsonCreator
        @Throws(IOException::class)
        fun forValue(value: String): TextdesignCanvasAction {
            when(value) {
                "add" -> return ADD
                "bringtofront" -> return BRINGTOFRONT
                "delete" -> return DELETE
                "invert" -> return INVERT
                "redo" -> return REDO
                "undo" -> return UNDO
            }
            // Reached only when no case above returned, for example for "Add" or "bring_to_front".
            throw IOException("Cannot deserialize TextdesignCanvasAction")
        }
    }
}
