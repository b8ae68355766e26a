/*
 * Converts the theme choices dark, dynamic and light to and from their config strings.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class ExistingTheme {
  DARK,
  DYNAMIC,
  LIGHT;

  fun toValue(): String = when (this) {
    DARK -> "dark"
    DYNAMIC -> "dynamic"
    LIGHT -> "light"
  }

  companion object {
    /**
     * An unknown or differently cased string throws IOException instead of returning a default.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ExistingTheme = when {
       value == "dark" -> DARK
       value == "dynamic" -> DYNAMIC
       value == "light" -> LIGHT
       else -> throw IOException("Cannot deserialize ExistingTheme")
    }
  }
}
