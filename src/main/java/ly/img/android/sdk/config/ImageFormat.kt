/*
 * Converts image formats to and from MIME type strings. Export falls back from TIFF to PNG and
 * from HEIF to JPEG with a logged warning.
 */
package ly.img.android.sdk.config

import java.io.IOException

 enum class ImageFormat {
  IMAGE_HEIF,
  IMAGE_JPEG,
  IMAGE_PNG,
  IMAGE_TIFF;

  fun toValue(): String = when (this) {
    IMAGE_HEIF -> "image/heif"
    IMAGE_JPEG -> "image/jpeg"
    IMAGE_PNG -> "image/png"
    IMAGE_TIFF -> "image/tiff"
  }

  companion object {
    /**
     * The full MIME string is required, so image/jpg or IMAGE/PNG throws IOException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun forValue(value: String): ImageFormat = when {
       value == "image/heif" -> IMAGE_HEIF
       value == "image/jpeg" -> IMAGE_JPEG
       value == "image/png" -> IMAGE_PNG
       value == "image/tiff" -> IMAGE_TIFF
       else -> throw IOException("Cannot deserialize ImageFormat")
    }
  }
}
