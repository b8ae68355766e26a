/*
 * Holds the text design tool's UI settings: the quick option bar, the selectable layouts, the text
 * colors, and the default text color and layout. Each setting is a ValueImp delegate on
 * ImglySettings. The two defaults are resolved lazily. A value set explicitly wins; otherwise the
 * getter takes the first usable list entry and stores it, so later edits to the list do not move a
 * default that has already been read. The parcel constructor and CREATOR let the whole config be
 * rebuilt from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.HistoryOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.TextDesignColorItem
import ly.img.android.pesdk.ui.panels.item.TextDesignInvertOption
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOption
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.text_design.R
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A null parcel, which is the default argument, starts from the values declared below; a non-null
 * parcel is handed to ImglySettings to restore state, and CREATOR uses that path.
 */
open class UiConfigTextDesign(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Defines the order of the option buttons shown in the quick option bar.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ValueImp(
        DataSourceArrayList<OptionItem>().apply {
            // The bar shows items in insertion order: two quick options, a space fill, the invert
            // option and the bring-to-front toggle, a second space fill, then undo and redo.
            // Reordering these add calls reorders the bar.
            add(TextDesignQuickOption(5))
            add(TextDesignQuickOption(2))
            add(SpaceFillItem(1))
            add(TextDesignInvertOption(0))
            add(ToggleOption(
                1,
                R.string.pesdk_textDesign_button_bringToFront,
                ly.img.android.pesdk.ui.R.drawable.imgly_icon_to_front
            ))
            add(SpaceFillItem(1))
            // Undo and redo use ids 3 and 4, which no other item in this list uses.
            add(HistoryOption(3, ly.img.android.pesdk.ui.R.drawable.imgly_icon_undo, false))
            add(HistoryOption(4, ly.img.android.pesdk.ui.R.drawable.imgly_icon_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Defines the layouts appearing in the layout list.
     */
    val textDesignList: DataSourceIdItemList<TextDesignItem> by ValueImp(
        DataSourceIdItemList<TextDesignItem>().apply {
            // The first entry matters beyond display. getDefaultLayout falls back to
            // textDesignList[0].id when no default id was set, so with this list the default
            // layout is TextDesignBlocks.ID. Moving another entry to the top changes that default.
            add(TextDesignItem(
                TextDesignBlocks.ID,
                R.string.pesdk_textDesign_asset_blocks,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks),
            ))

            add(TextDesignItem(
                TextDesignRotated.ID,
                R.string.pesdk_textDesign_asset_rotated,
                ImageSource.create(R.drawable.imgly_icon_text_design_rotated),
            ))

            add(TextDesignItem(
                TextDesignBlocksLight.ID,
                R.string.pesdk_textDesign_asset_blocksLight,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light),
            ))

            add(TextDesignItem(
                TextDesignEqualWidth.ID,
                R.string.pesdk_textDesign_asset_equalWidth,
                ImageSource.create(R.drawable.imgly_icon_text_design_equal_width),
            ))

            add(TextDesignItem(
                TextDesignMasked.ID,
                R.string.pesdk_textDesign_asset_masked,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked),
            ))

            add(TextDesignItem(
                TextDesignCelebrate.ID,
                R.string.pesdk_textDesign_asset_celebrate,
                ImageSource.create(R.drawable.imgly_icon_text_design_celebrate),
            ))

            add(TextDesignItem(
                TextDesignSunshine.ID,
                R.string.pesdk_textDesign_asset_sunshine,
                ImageSource.create(R.drawable.imgly_icon_text_design_sunshine),
            ))

            add(TextDesignItem(
                TextDesignMaskedBadge.ID,
                R.string.pesdk_textDesign_asset_maskedBadge,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge),
            ))

            add(TextDesignItem(
                TextDesignBlocksCondensed.ID,
                R.string.pesdk_textDesign_asset_blocksCondensed,
                ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed),
            ))

            add(TextDesignItem(
                TextDesignCelebrateSimple.ID,
                R.string.pesdk_textDesign_asset_celebrateSimple,
                ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple),
            ))

            add(TextDesignItem(
                TextDesignEqualWidthFat.ID,
                R.string.pesdk_textDesign_asset_equalWidthFat,
                ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat),
            ))

            add(TextDesignItem(
                TextDesignWatercolor.ID,
                R.string.pesdk_textDesign_asset_watercolor,
                ImageSource.create(R.drawable.imgly_icon_text_design_watercolor),
            ))

            add(TextDesignItem(
                TextDesignParticles.ID,
                R.string.pesdk_textDesign_asset_particles,
                ImageSource.create(R.drawable.imgly_icon_text_design_particles),
            ))

            add(TextDesignItem(
                TextDesignMaskedSpeechBubble.ID,
                R.string.pesdk_textDesign_asset_maskedSpeechBubble,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble),
            ))

            add(TextDesignItem(
                TextDesignMaskedSpeechBubbleComic.ID,
                R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic,
                ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic),
            ))

            // Last entry, so multiline appears at the end of the layout list; its position has no
            // effect on the default layout.
            add(TextDesignItem(
                TextDesignMultiline.ID,
                R.string.pesdk_textDesign_asset_multiline,
                ImageSource.create(R.drawable.imgly_icon_text_design_multiline),
            ))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Private backing list for getTextColorList and setTextColorList. getDefaultTextColor also
     * reads it to find a fallback color. That fallback is the first entry that is not a
     * ColorPipetteItem, which in this list is the white entry.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by ValueImp(
        DataSourceArrayList<ColorItem>().apply {
            // Normal colors
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_whiteColor,
                    ColorAsset(0xFFFFFFFF.toInt())
                )
            )
            // Color literals are ARGB with alpha FF. They are written as Long because values such
            // as 0xFF7D7D7D exceed Int.MAX_VALUE, and toInt() wraps them into a signed Int. For
            // example, 0xFFFFFFFF becomes -1 and 0xFF000000 becomes -16777216.
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_grayColor,
                    ColorAsset(0xFF7D7D7D.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_blackColor,
                    ColorAsset(0xFF000000.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_lightBlueColor,
                    ColorAsset(0xFF66CCFF.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_blueColor,
                    ColorAsset(0xFF6686FF.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_purpleColor,
                    ColorAsset(0xFF8666FF.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_orchidColor,
                    ColorAsset(0xFFBD67E3.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_pinkColor,
                    ColorAsset(0xFFFF65CB.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_redColor,
                    ColorAsset(0xFFE75050.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_orangeColor,
                    ColorAsset(0xFFF28855.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_goldColor,
                    ColorAsset(0xFFFECC66.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_yellowColor,
                    ColorAsset(0xFFFFF763.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_oliveColor,
                    ColorAsset(0xFFCBFF65.toInt())
                )
            )
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_greenColor,
                    ColorAsset(0xFF9CEF96.toInt())
                )
            )
            // Last color in the list; only the first non-pipette entry feeds the default color.
            add(
                TextDesignColorItem(
                    ly.img.android.pesdk.ui.R.string.pesdk_common_title_aquamarinColor,
                    ColorAsset(0xFF54FFEA.toInt())
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Null means no default color has been chosen yet. getDefaultTextColor treats null as "resolve
     * from colorListValue", and setDefaultTextColor fills it directly.
     */
    private var defaultTextColorValue: Int? by ValueImp<Int?>(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )


    /**
     * Returns the default text color set by [UiConfigTextDesign.setDefaultTextColor]
     * or else the first non-pipette [ColorItem] in [UiConfigTextDesign.textColorList].
     *
     * @throws RuntimeException If no default text color is set and
     * [UiConfigTextDesign.textColorList] is empty
     */
    fun getDefaultTextColor(): Int {
        // The delegated property is read once into a local, so the null check, the fallback and
        // the return all work on the same value.
        var defaultTextColor = defaultTextColorValue
        if (defaultTextColor == null) {
            // With no explicit color, at least one list entry is needed to derive one; an empty
            // list goes to the exception below.
            if (colorListValue.size > 0) {
                // Pipette items are skipped, so a list that starts with a pipette falls back to
                // the next entry. For example, [pipette, red, white] resolves to red's color.
                defaultTextColor = colorListValue.firstOrNull { it !is ColorPipetteItem }!!.data.color
                // Stores the resolved color. After this, setTextColorList no longer changes the
                // default; only setDefaultTextColor does.
                defaultTextColorValue = defaultTextColor
            } else {
                // Both sources are missing: no color was set and the list is empty, so no Int can
                // be returned.
                throw RuntimeException(
                    "The UiConfigTextDesign.textColorList is empty," +
                            " please provide at minimum one item" +
                            " or set UiConfigTextDesign.setDefaultTextColor(int color)"
                )
            }

        }
        // Every path that reaches this line has assigned a non-null value, so the cast only
        // unboxes.
        return defaultTextColor as Int
    }

    /**
     * Sets the default text color.
     * Has priority over values from [UiConfigTextDesign.textColorList] .
     */
    fun setDefaultTextColor(color: Int): UiConfigTextDesign {
        // Overrides any earlier or cached fallback. Returning this allows chaining with
        // setDefaultLayoutId.
        defaultTextColorValue = color
        return this
    }

    /**
     * Null means no layout id has been chosen or resolved yet. getDefaultLayout then derives one
     * from textDesignList.
     */
    private var defaultLayoutIdValue: String? by ValueImp<String?>(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Returns the default layout set by [UiConfigTextDesign.setDefaultLayoutId]
     * or else the first [TextDesignItem] in [UiConfigTextDesign.textDesignList].
     *
     * @throws RuntimeException If no default layout is set and
     * [UiConfigTextDesign.textDesignList] is empty
     */
    fun getDefaultLayout(): String {
        // Read once into a local so the check and the return use the same snapshot of the
        // delegated value.
        var defaultLayoutId = defaultLayoutIdValue
        if (defaultLayoutId == null) {
            if (textDesignList.size > 0) {
                // Takes the id of the first item, not a random or the last one. With the declared
                // list this is TextDesignBlocks.ID.
                defaultLayoutId = textDesignList[0].id
                // Stores the derived id, so a later setTextDesignList call does not change the
                // default once it has been read.
                defaultLayoutIdValue = defaultLayoutId
            } else {
                // Neither a set id nor any list item exists to choose a layout from.
                throw RuntimeException(
                    "The UiConfigTextDesign.textDesignList is empty," +
                            " please provide at minimum one item" +
                            " or set UiConfigTextDesign.setDefaultLayoutId((String id)"
                )
            }

        }

        // Every path that reaches this line has assigned a non-null id.
        return defaultLayoutId as String
    }

    /**
     * Sets the default layout id.
     * Has priority over values from [UiConfigTextDesign.textDesignList] .
     */
    fun setDefaultLayoutId(id: String?): UiConfigTextDesign {
        // Accepts null. Passing null clears the choice, so the next getDefaultLayout call derives
        // the id again from the first entry of textDesignList.
        defaultLayoutIdValue = id
        return this
    }


    /**
     * Returns the list of available colors.
     */
    fun getTextColorList(): ArrayList<ColorItem> {
        // The declared return type is ArrayList, so DataSourceArrayList must be an ArrayList
        // subtype for this to compile.
        return colorListValue
    }

    /**
     * Set the colors that are available in the layout panel
     */
    fun setTextColorList(textColorList: ArrayList<ColorItem>) {
        // Replaces the contents through set on the existing list instead of reassigning the
        // delegated property. A default color that has already been resolved and stored is not
        // recomputed from the new entries.
        colorListValue.set(textColorList)
    }

    /**
     * Set the colors that are available in the layout panel
     */
    fun setTextColorList(vararg textColorList: ColorItem) {
        // The vararg array is spread into a List so both overloads go through the same set call.
        colorListValue.set(listOf(*textColorList))
    }

    /**
     * Set the layouts that are available for the text
     */
    fun setTextDesignList(textDesignList: List<TextDesignItem>) {
        // The explicit this is needed because the parameter has the same name as the property.
        // textDesignList is a val, so its contents are changed through set rather than replaced.
        this.textDesignList.set(textDesignList)
    }

    /**
     * Set the layouts that are available for the text
     */
    fun setTextDesignList(vararg textDesignList: TextDesignItem) {
        // Spreads the vararg items into a List and reuses the same set path as the List overload.
        this.textDesignList.set(listOf(*textDesignList))
    }

    override fun clone() = super.clone()
    /**
     * Reports false whatever values the lists or defaults hold.
     */
    override fun hasNonDefaults() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTextDesign> {
            // Routes through the primary constructor with a non-null parcel, so ImglySettings
            // restores the stored values.
            override fun createFromParcel(source: Parcel) = UiConfigTextDesign(source)
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<UiConfigTextDesign?> = arrayOfNulls(size)
        }
    }
}
