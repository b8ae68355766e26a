/*
 * Translates an export configuration into the editor SDK's save settings. applyOn picks the photo
 * or video settings model by the list's product, sets the output mode from force and routes
 * filename through setExportPath. It then copies the image or video options. A format the SDK
 * lacks is replaced with a supported one and a warning is logged. The photo branch reads only
 * image options, the video branch reads only video options, and serialization is not read here.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import kotlin.math.roundToInt
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.VideoExportFormat
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

 class Export {
  var filename: String? = null
  var force: Boolean = false
  var image: Image? = null
  var serialization: Serialization? = null
  var video: Video? = null

  fun applyOn(settingsList: SettingsList) {
    // Each product branch has its own try, so a NoClassDefFoundError in one branch is swallowed
    // without skipping the other. Only that error is caught, and any other exception propagates.
    try {
      if (settingsList.getProduct() == IMGLYProduct.PESDK) {
        val settings = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)
        settings.setOutputMode(if (force) OutputMode.EXPORT_ALWAYS else OutputMode.EXPORT_IF_NECESSARY)

        filename?.let {
          setExportPath(it, settings)
        }
        // Quality is scaled by 100 and rounded, so 0.85 becomes 85 for setJpegQuality.
        image?.also { image ->
          image.quality?.let { q -> settings.setJpegQuality((q.toFloat() * 100).roundToInt()) }
          image.format?.let { format ->
            settings.setExportFormat(
              when (format) {
                ImageFormat.IMAGE_PNG -> ImageExportFormat.PNG
                ImageFormat.IMAGE_JPEG -> ImageExportFormat.JPEG
                ImageFormat.IMAGE_TIFF -> ImageExportFormat.PNG.also {
                  Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                }
                ImageFormat.IMAGE_HEIF -> ImageExportFormat.JPEG.also {
                  Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                }
              }
            )
          }
        }
      }
    } catch (e: NoClassDefFoundError) {
    }

    try {
      if (settingsList.getProduct() == IMGLYProduct.VESDK) {
        val settings = settingsList.getSettingsModel(VideoEditorSaveSettings::class.java)
        settings.setOutputMode(if (force) OutputMode.EXPORT_ALWAYS else OutputMode.EXPORT_IF_NECESSARY)

        filename?.let {
          setExportPath(it, settings)
        }
        // toInt truncates bitRate, and HEVC falls back to MP4. video.format never changes the
        // settings: QuickTime only logs a warning.
        video?.also { video ->
          video.bitRate?.let { settings.setBitRate(it.toInt()) }
          video.codec?.let { codec ->
            settings.setVideoExportFormat(when (codec) {
              VideoCodec.H264 -> VideoExportFormat.MP4
              VideoCodec.VP8 -> VideoExportFormat.VP8
              VideoCodec.HEVC -> VideoExportFormat.MP4.also {
                Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
              }
            })
          }
          video.format?.also { format ->
            when (format) {
              VideoFormat.VIDEO_QUICKTIME -> Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
              else -> {/* Nothing */}
            }
          }
        }
      }
    } catch (e: NoClassDefFoundError) {
    }
  }

  companion object {
    fun setExportPath(s: String?, config: SaveSettings) {
      s?.let {
        if (s.contains("content://")) {
          config.setOutputToUri(Uri.parse(s))
        } else if (s.contains("file://")) {
          config.setOutputToUri(Uri.parse(s))
        } else {
          // gallery://test/test123123
          val uri = s.substringAfter("://")
          config.setOutputToGallery(
            // test
            uri.substringBeforeLast("/"),
            // test123123
            uri.substringAfterLast("/")
          )
        }
      } ?: config.setOutputToTemp()
    }
  }

}
