/*
 * Gathers the inputs of a text design layout and derives its total size, treating spacing and
 * insets as fractions of the width.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.graphics.RectF

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignLayoutData(
    internal val text: String,
    internal val lines: ArrayList<Words>,
    internal val relativeInsets: MultiRect,
    internal var relativeLineSpacing: Float,
    internal val rows: List<TextDesignRow>,
    internal var background: TextDesignBackground?,
    private val width: Float
) {

    internal val size: SizeValue
        get() {
            // This counts the gaps between rows; an empty row list gives -1.
            val rowCount = rows.size - 1
            var rowHeight = 0f
            for (row in rows) {
                rowHeight += row.size.height
            }

            val rowWidth = width

            // For example, width 100, three rows 20 high and spacing 0.1 give 60 + 2·0.1·100 = 80.
            // Top and bottom insets of 0.05 then add 10, for a height of 90. Only the top and
            // bottom insets are added, and the width comes back unchanged.
            var height = rowHeight + rowCount * relativeLineSpacing * rowWidth

            val insetsF = RectF(
                relativeInsets.left * rowWidth,
                relativeInsets.top * rowWidth,
                relativeInsets.right * rowWidth,
                relativeInsets.bottom * rowWidth
            )

            height += insetsF.top + insetsF.bottom

            return SizeValue(rowWidth, height)
        }
}
