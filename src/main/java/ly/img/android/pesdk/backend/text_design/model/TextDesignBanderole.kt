/*
 * Describes a banner-style text design backdrop: an image source, a font id, and insets kept as
 * fractions. Parcelable support lets instances travel through Android parcels. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: image, then font id, then
 * insets. The companion object supplies the parcel CREATOR and four ready-made presets built from
 * bundled drawables and fonts.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.kotlin_extension.KParcelable

data class TextDesignBanderole(
    internal val image: ImageSource,
    internal val fontId: String,
    private val relativeInsets: MultiRect
) : KParcelable {

    /**
     * Reads the fields back in the order writeToParcel wrote them. The !! makes a null read throw
     * instead of building a half-empty banderole.
     */
    constructor(p: Parcel) : this(
        p.readParcelable(ImageSource::class.java.classLoader)!!,
        p.readString()!!,
        p.readParcelable(MultiRect::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, i: Int) = with(dest) {
        writeParcelable(image, 0)
        writeString(fontId)
        writeParcelable(relativeInsets, 0)
    }

    /**
     * The stored fractions, e.g. 0.2 left and 0.05 top, go through a rect from MultiRect.obtain
     * and are scaled by f with scaleSize. relativeInsets itself is not the receiver of scaleSize.
     */
    fun insets(f: Float): MultiRect = MultiRect.obtain(relativeInsets).scaleSize(f)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
            override fun createFromParcel(source: Parcel): TextDesignBanderole = TextDesignBanderole(source)
            override fun newArray(size: Int): Array<TextDesignBanderole?> = arrayOfNulls(size)
        }

        @JvmField
        val small = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_banderole_small),
            fontId = "imgly_font_campton_bold",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )

        @JvmField
        val rectangle = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
            fontId = "imgly_font_campton_bold",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.05f
                bottom = 0.05f
                right = 0.05f
            }
        )

        @JvmField
        val celebrate1 = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_01),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )
        @JvmField
        val celebrate2 = TextDesignBanderole(
            image = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_02),
            fontId = "imgly_font_rasa_500",
            relativeInsets = MultiRect.obtain().apply {
                top = 0.05f
                left = 0.2f
                bottom = 0.05f
                right = 0.2f
            }
        )
    }
}
