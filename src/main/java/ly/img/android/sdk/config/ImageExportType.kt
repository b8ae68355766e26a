/*
 * Converts the two image export types to and from hyphenated config strings such as data-url.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class ImageExportType {
  DATA_URL,
  FILE_URL;

  fun toValue(): String = when (this) {
    DATA_URL -> "data-url"
    FILE_URL -> "file-url"
  }

  companion object {
    /**
     * Unmatched input, including an underscore form like data_url, throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ImageExportType = when {
       value == "data-url" -> DATA_URL
       value == "file-url" -> FILE_URL
       else -> throw IOException("Cannot deserialize ImageExportType")
    }
  }
}
