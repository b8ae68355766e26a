package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * This is a ColorOption-Panel to choose text background color
 *
 */
@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) :
  ColorOptionTextToolPanel(stateHandler) {
  companion object {
    /**
     * The tool identifier to bind this panel with an adapter
     */
    const val TOOL_ID = "imgly_tool_text_background_color"
  }

  override fun getColorList(): ArrayList<ColorItem> = textConfig.textBackgroundColorList

  override var color: Int
    get() = currentTextLayerSettings?.stickerConfig?.backgroundColor ?: Color.TRANSPARENT
    set(value) {
      // Stored in the UI state as well, even with no text layer selected, so this value stays the
      // current choice.
      uiStateText.textBackgroundColor = value
      currentTextLayerSettings?.also { settings ->
        settings.stickerConfig.backgroundColor = value
        // refreshConfig is needed after changing stickerConfig in place so the layer applies the
        // new background.
        settings.refreshConfig()
      }
    }
}
