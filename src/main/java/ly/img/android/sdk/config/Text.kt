/*
 * Applies a parsed text-tool configuration to an editor SettingsList. applyOn reads the nullable
 * fields and rewrites the matching lists of the UiConfigText model: options, quick options, fonts,
 * text colors and background colors. It then sets a class-level emoji flag on TextGlLayer. A null
 * field leaves that part of the model unchanged, except fonts, which then resets to the basic
 * pack. All steps run in a fixed order inside one try, so a NoClassDefFoundError outside the two
 * font-pack lookups silently stops every later step.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import ly.img.android.pesdk.assets.font.basic.FontPackBasic
import ly.img.android.pesdk.assets.font.text_design.FontPackTextDesign
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.TextStickerAlignOption
import ly.img.android.pesdk.ui.panels.item.TextStickerColorOption
import ly.img.android.pesdk.ui.panels.item.TextStickerOption
import ly.img.android.pesdk.ui.panels.item.TextStickerQuickOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

class Text {
    var allowEmojis: Boolean = false
    var actions: Array<TextAction>? = null
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var defaultTextColor: Color? = null
    var backgroundColors: Array<ColorPalette>? = null
    var canvasActions: Array<StickerCanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Candidate fonts come from the two bundled packs. Each pack is added only if its
            // classes load, so a missing pack just leaves fewer ids for the lookup below.
            val possibleFontList = DataSourceIdItemList<FontItem>().also {
                try {
                    it.addAll(FontPackBasic.getFontPack())
                } catch (e: NoClassDefFoundError) {
                    // Font pack not available
                }
                try {
                    it.addAll(FontPackTextDesign.getFontPack())
                } catch (e: NoClassDefFoundError) {
                    // Font pack not available
                }
            }
            val config = settingsList.config
            val textItem = settingsList.getSettingsModel(UiConfigText::class.java)

            this.actions?.let {
                textItem.optionList.also {
                    // The option list is emptied first, so the configured actions replace the
                    // defaults and their order sets the order of the options.
                    it.clear()
                }.also { optionList ->
                    it.forEach { action ->
                        optionList += when (action) {
                            // Each action becomes an option item with a fixed numeric argument.
                            // The when covers every TextAction, so a new enum constant needs a
                            // case here.
                            TextAction.ALIGNMENT -> TextStickerAlignOption(5, Paint.Align.CENTER)
                            TextAction.BACKGROUNDCOLOR -> TextStickerColorOption(4, 0)
                            TextAction.COLOR -> TextStickerColorOption(3, 0)
                            TextAction.FONT -> TextStickerOption(2)
                            TextAction.DURATION -> TextStickerOption(13)
                        }
                    }
                }
            }
            // Three groups are built, and takeIf gives null for any action that is not configured.
            // For example, actions [ADD, UNDO] give [add, null], [null] and [undo, null], and
            // SpaceItem then fills quickOptionsList from these groups.
            this.canvasActions?.let { actions ->
                SpaceItem.fillListSpacedByGroups(textItem.quickOptionsList, listOf(
                        listOf(
                                TextStickerQuickOption(0).takeIf { actions.contains(StickerCanvasAction.ADD) },
                                TextStickerQuickOption(9).takeIf { actions.contains(StickerCanvasAction.DELETE) }
                        ),
                        listOf(
                                TextStickerQuickOption(8).takeIf { actions.contains(StickerCanvasAction.BRINGTOFRONT) }
                        ),
                        listOf(
                                HistoryOption(11, R.drawable.imgly_icon_undo, false).takeIf { actions.contains(StickerCanvasAction.UNDO) },
                                HistoryOption(12, R.drawable.imgly_icon_redo, false).takeIf { actions.contains(StickerCanvasAction.REDO) }
                        )
                ))
            }


            this.fonts?.let { list ->
                textItem.fontList.clear()
                list.forEach {
                    // A missing identifier throws RuntimeException, which the outer
                    // NoClassDefFoundError catch does not handle, so it escapes applyOn.
                    val id = it.identifier ?: throw RuntimeException("Font identifier needs to be not null")
                    (possibleFontList.findById(id)?.apply {
                        // A font found in a bundled pack is reused, and its name is replaced only
                        // when the config gives one.
                        it.name?.also { name = it }
                    } ?: it.fontURI?.uri?.let { uri ->
                        config.addAsset(true, FontAsset(id, uri))
                        // Otherwise a font with a URI is registered as a new FontAsset under the
                        // same id before its item is built. With neither a pack match nor a URI,
                        // the element is logged and skipped.
                        FontItem(id, it.name)
                    })?.also { fontPackItem ->
                        textItem.fontList += fontPackItem
                    } ?: Log.e("ConfigLoader", "Cant find font with id $id")
                }
            }
            // With no fonts configured, the list is replaced by the basic pack. This call sits
            // outside the inner try blocks, so if that pack is absent the outer catch skips every
            // later step.
            if (this.fonts == null) {
                textItem.fontList = FontPackBasic.getFontPack()
            } else {
                this.fonts!!
            }

            this.defaultTextColor?.also {
                textItem.defaultTextColor = it.value
            }


            this.textColors?.let {
                textItem.textColorList.also {
                    // The pipette item always comes first after clearing, so two configured colors
                    // yield three entries.
                    it.clear()
                    it += ColorPipetteItem(R.string.pesdk_common_title_pipettableColor)
                }.also { listEntry ->
                    it.forEach { entry ->
                        val title = entry.name
                        // A palette entry without a color value throws RuntimeException, which
                        // escapes applyOn and leaves this list partly filled.
                        val colorInt = entry.color?.value
                                ?: throw RuntimeException("Text color value is not defined")
                        listEntry += ColorItem(title, ColorAsset(colorInt))
                    }
                }
            }

            this.backgroundColors?.let {
                textItem.textBackgroundColorList.also {
                    // Background colors follow the same rules as text colors: the list is cleared,
                    // the pipette item goes first, then one ColorItem is added per entry.
                    it.clear()
                    it += ColorPipetteItem(R.string.pesdk_common_title_pipettableColor)
                }.also { listEntry ->
                    it.forEach { entry ->
                        val title = entry.name
                        val colorInt = entry.color?.value
                                ?: throw RuntimeException("Text background color value is not defined")
                        listEntry += ColorItem(title, ColorAsset(colorInt))
                    }
                }
            }

            // This is written on every call, so false is set when allowEmojis was never changed.
            // The flag belongs to the TextGlLayer class, not to this settings list.
            TextGlLayer.ALLOW_SYSTEM_EMOJI = allowEmojis

        } catch (ncdfe: NoClassDefFoundError) {
            // Editor classes not available
        }
    }

}
