/*
 * Converts the five focus tool modes, none included, to and from lowercase config strings, and
 * forValue inverts toValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class FocusTool {
  GAUSSIAN,
  LINEAR,
  MIRRORED,
  NONE,
  RADIAL;

  fun toValue(): String = when (this) {
    GAUSSIAN -> "gaussian"
    LINEAR -> "linear"
    MIRRORED -> "mirrored"
    NONE -> "none"
    RADIAL -> "radial"
  }

  companion object {
    /**
     * Lookup is exact, with no trimming or case folding, so "Radial" or " radial" throws
     * IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): FocusTool = when {
       value == "gaussian" -> GAUSSIAN
       value == "linear" -> LINEAR
       value == "mirrored" -> MIRRORED
       value == "none" -> NONE
       value == "radial" -> RADIAL
       else -> throw IOException("Cannot deserialize FocusTool")
    }
  }
}
