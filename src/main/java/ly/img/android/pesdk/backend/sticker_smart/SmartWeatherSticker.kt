/*
 * Builds a weather sticker that shows an icon bitmap and a temperature string from the
 * SmartStickerConfig's weather provider, optionally on a rounded background box. calculateSize
 * picks the canvas size from iconAlignment, using the icon's size and the lazily measured text
 * bounds. draw then paints the box, the icon and the text into that area. The text, its bounds and
 * the config are all lazy, so the first access to them (in calculateSize for Left alignment, or in
 * draw) reads the provider through stateHandler, which must be usable by then.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.SmartSticker
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

/**
 * A sticker which can represent a temperature.
 */
open class SmartWeatherSticker constructor(
        context: Context,
        @ColorInt textColor: Int,
        val icon: Int, @ColorInt backgroundColor: Int = Color.TRANSPARENT,
        val iconAlignment: IconAlignment
) : SmartSticker(context) {

    /**
     * Lazy so the state is read only when the text is first generated, not while the sticker is
     * being constructed.
     */
    private val smartStickerConfig: SmartStickerConfig by lazy {
        stateHandler.getState()
    }
    val imageSource = ImageSource.create(icon).also {
        it.context = context
    }

    val drawableFont = getDrawableFont(SmartSticker.Font.OpenSans)
    /**
     * The 150 inset on each side applies only when there is a visible background; a transparent
     * background means no box and no inset.
     */
    val padding = if (backgroundColor == Color.TRANSPARENT) 0f else 150f
    val boxPaint: Paint? = if (backgroundColor != Color.TRANSPARENT) {
        Paint().apply {
            isAntiAlias = true
            color = backgroundColor
        }
    } else null

    val textPaint = TextPaint().apply {
        typeface = drawableFont.font
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    /**
     * The displayed text.
     */
    val text: String by lazy {
        generateText()
    }

    /**
     * Returns "Error" when no weather provider is set, and "––" followed by the unit when the
     * temperature is null. For example, 21.6 in Celsius gives "22°C".
     */
    open fun generateText(): String {
        val smartStickerConfig = smartStickerConfig
        val weatherProvider = smartStickerConfig.weatherProvider
                ?: return "Error"

        val averageTemperature = weatherProvider.provideTemperature()
        val unit = weatherProvider.shownUnit
        val unitText = when (unit) {
            WeatherProvider.Unit.Fahrenheit -> "°F"
            WeatherProvider.Unit.Celsius -> "°C"
            WeatherProvider.Unit.Kelvin -> "°K"
        }
        // The temperature is converted into the shown unit before rounding, so the number always
        // matches unitText.
        val temperatureValue = averageTemperature?.getIn(unit)?.roundToInt() ?: "––"

        return "$temperatureValue$unitText"
    }

    /**
     * Measured with the same font and size as textPaint, so the computed size fits the text that
     * is drawn.
     */
    val textBounds: MultiRect by lazy {
        drawableFont.boundsOf(text, fontSize)
    }

    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            // Top alignment uses a fixed 1024 by 1047 plus padding, whatever the icon or text
            // size; with a background this becomes 1324 by 1347.
            IconAlignment.Top -> ImageSize(
                    ((1024 + padding * 2).roundToInt()),
                    ((1047 + padding * 2).roundToInt())
            )
            IconAlignment.Left -> {
                // Width is a 45 gap plus the icon width, the text width and padding on both sides;
                // height follows the icon alone.
                ImageSize(
                        ((45 + imageSource.size.width + textBounds.width + padding * 2).roundToInt()),
                        ((imageSource.size.height + padding * 2).roundToInt())
                )
            }
        }
    }

    override fun draw(canvas: Canvas) {
        val boxPaint = boxPaint
        if (boxPaint != null) {
            val backgroundRectF = MultiRect.obtain(0, 0, size.width, size.height)
            canvas.drawRoundRect(backgroundRectF, CORNER_RADIUS, CORNER_RADIUS, boxPaint)
            backgroundRectF.recycle()
        }

        val sourceSize = imageSource.size
        val image = imageSource.bitmap
        // If the bitmap cannot be decoded, only the background is drawn and the text is skipped
        // too.
        if (image == null) {
            return
        }

        when (iconAlignment) {
            IconAlignment.Top -> {
                val iconRectF = MultiRect.obtain(padding, padding, sourceSize.width + padding, sourceSize.height + padding)
                canvas.drawBitmap(image, null, iconRectF, Paint().apply { isAntiAlias = true })
                iconRectF.recycle()

                // x centers the text bounds horizontally; y puts the text's bottom edge padding
                // above the canvas bottom.
                canvas.drawText(text,
                        (size.width / 2f - textBounds.centerX()),
                        (size.height - textBounds.bottom - padding),
                        textPaint)
            }
            IconAlignment.Left -> {
                val iconRectF = MultiRect.obtain(padding, padding, sourceSize.width + padding, sourceSize.height + padding)
                canvas.drawBitmap(image, null, iconRectF, Paint().apply { isAntiAlias = true })
                iconRectF.recycle()

                // x right-aligns the text against the right padding; with y = 115 - top + padding,
                // the text's top edge lands at 115 + padding.
                canvas.drawText(text,
                        (size.width - textBounds.right - padding),
                        (115 - textBounds.top + padding),
                        textPaint)
            }
        }
    }

    enum class IconAlignment {
        Top, Left
    }

    private companion object {
        @Deprecated("")
        @Keep
        const val PROVIDER_NAME = "WeatherProvider"
        @Deprecated("")
        const val fontSize = 320f
        @Deprecated("")
        const val CORNER_RADIUS = 210f

        @Deprecated("")
        @JvmField
        var defaultText: (Context) -> String = { "" }
    }
}
