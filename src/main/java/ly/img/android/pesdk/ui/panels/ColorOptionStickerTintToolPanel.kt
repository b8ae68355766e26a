package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This is a ColorOption-Panel to choose the sticker tint color
 *
 */
open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) :
  ColorOptionStickerToolPanel(stateHandler) {
  companion object {
    /**
     * The tool identifier to bind this panel with an adapter
     */
    const val TOOL_ID = "imgly_tool_sticker_tint_color"
  }

  /**
   * Maps the panel colour to the sticker's solid colour; with no sticker selected it reads
   * TRANSPARENT and writes are dropped.
   */
  override var color: Int
    get() = currentStickerLayerSettings?.solidColor ?: Color.TRANSPARENT
    set(value) {
      currentStickerLayerSettings?.solidColor = value
    }
}
