/*
 * Pairs one text string with its frame, font and a changeable scale that defaults to 1.
 */
package ly.img.android.pesdk.backend.text_design.model

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

data class TextDesignElement(
    val text: String,
    val frame: MultiRect,
    val font: FontAsset,
    var scale: Float = 1f,
    val fixOffset: Boolean = false
)
