/*
 * Converts frame tool actions to and from their config strings, and FrameClass maps each constant
 * to a frame option.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class FrameAction {
  OPACITY,
  REPLACE,
  WIDTH;

  fun toValue(): String = when (this) {
    OPACITY -> "opacity"
    REPLACE -> "replace"
    WIDTH -> "width"
  }

  companion object {
    /**
     * Any string other than the three exact names throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FrameAction = when {
       value == "opacity" -> OPACITY
       value == "replace" -> REPLACE
       value == "width" -> WIDTH
       else -> throw IOException("Cannot deserialize FrameAction")
    }
  }
}
