/*
 * Converts brush canvas actions to and from their lowercase config strings, and forValue inverts
 * toValue for every constant.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class BrushCanvasAction {
  BRINGTOFRONT,
  DELETE,
  REDO,
  UNDO;

  fun toValue(): String = when (this) {
    BRINGTOFRONT -> "bringtofront"
    DELETE -> "delete"
    REDO -> "redo"
    UNDO -> "undo"
  }

  companion object {
    /**
     * Matching is exact and case-sensitive, so any other string, such as "Undo", throws
     * IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): BrushCanvasAction = when {
       value == "bringtofront" -> BRINGTOFRONT
       value == "delete" -> DELETE
       value == "redo" -> REDO
       value == "undo" -> UNDO
       else -> throw IOException("Cannot deserialize BrushCanvasAction")
    }
  }
}
