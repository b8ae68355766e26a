package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * This is a ColorOption-Panel to choose text foreground color
 *
 */
open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) :
  ColorOptionTextToolPanel(stateHandler) {
  companion object {
    /**
     * The tool identifier to bind this panel with an adapter
     */
    const val TOOL_ID = "imgly_tool_text_foreground_color"
  }

  override fun getColorList(): ArrayList<ColorItem> = textConfig.textColorList

  override var color: Int
    get() = currentTextLayerSettings?.stickerConfig?.color ?: Color.TRANSPARENT
    set(value) {
      // Stored in the UI state as well, so this value stays the current choice even with no text
      // layer selected.
      uiStateText.textColor = value
      currentTextLayerSettings?.also { settings ->
        settings.stickerConfig.color = value
        // refreshConfig is needed so the layer applies the changed stickerConfig colour.
        settings.refreshConfig()
      }
    }
}
