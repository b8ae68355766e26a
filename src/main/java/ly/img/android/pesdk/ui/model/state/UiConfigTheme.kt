/*
 * Stores the editor UI theme as one Int setting on ImglySettings, with a default of 0. Instances
 * are built empty or restored from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {
    constructor() : super()

    /**
     * Protected, so outside code gets parcel restoration only through CREATOR.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Theme used by the editor UI.
     */
    var theme: Int by ValueImp<Int>(
        0,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        false,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    override fun clone() = super.clone()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigTheme> {
            // Calls the protected parcel constructor.
            override fun createFromParcel(source: Parcel) = UiConfigTheme(source)
            override fun newArray(size: Int): Array<UiConfigTheme?> = arrayOfNulls(size)
        }
    }
}
