/*
 * Holds the editable state of one image sticker placed on an image and builds the GL layer that
 * draws it. Assigning stickerConfig queues work that takes stickerConfigChangeLock, replaces a
 * child asset with its multi-image parent and keeps variant within the parent's variant count. If
 * the new asset differs from the old one in being a GIF, the layer is detached and reset around
 * that update so createLayer can build the matching layer type. Size, variant, background-removal
 * and tint state sit in ImglySettings values, and changes are announced through the string
 * constants in Event.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.annotation.WorkerThread

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.R
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The [StateHandler] State [BaseLayerSettings] for an image sticker layer that is currently placed on the image.
 */
open class ImageStickerLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

    /**
     * Raw size as set by setPosition, defaulting to 0.75; getStickerSize clamps it on read, while
     * relativeWidth and relativeHeight use it unclamped.
     */
    private var stickerSizeValue by ImglySettings.ValueImp(0.75, Double::class.javaObjectType,
            RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * This is the definition for the Imported Sticker with all kind of Meta informations.
     */
    //Image Sticker
    open var stickerConfig: ImageStickerAsset
        /**
         * return the current sticker config
         */
        get() {

            // Resolves what the stored config points at: a multi-image asset yields the asset of
            // the current variant.
            var asset: ImageStickerAsset? = null

            val configValue = stickerConfigValue

            if (configValue is MultiImageStickerAsset) {
                asset = configValue.getVariantAsset(variant)
            }
            // When the stored asset is not multi-image, or no variant asset came back, the stored
            // value itself is used.
            if (asset == null) {
                asset = stickerConfigValue
            }
            // Until a config is set, the not-loaded placeholder stands in.
            return asset ?: STICKER_NOT_LOADED_DUMMY
        }

        /**
         * Set a sticker config and unwarp multi sticker configs
         */
        set(rawValue) {
            // The update runs inside a ThreadUtils sequenced runnable marked for a worker thread,
            // not directly in the setter body.
            object : ThreadUtils.SequencedThreadRunnable("Set_Sticker_Source" + System.identityHashCode(null)) {
                @WorkerThread
                override fun run() {
                    // Serializes config changes; the lock is reentrant, so a thread that already
                    // holds it can enter again.
                    stickerConfigChangeLock.withLock {
                        val config = unwrapChildToParent(rawValue)
                        // True only when a config was already stored and exactly one of the old
                        // and new assets is a GIF: PNG to GIF gives true, GIF to GIF gives false,
                        // and the first assignment (stored value null) gives false.
                        val needOverwrite = stickerConfigValue != null &&
                                (config.stickerSource.imageFormat == ImageFileFormat.GIF) !=
                                (stickerConfigValue?.stickerSource?.imageFormat == ImageFileFormat.GIF)

                        if (needOverwrite) {
                            //reset to get right GlLayer type
                            onDetached()
                            // layerCreationLock stays held from resetLayer until the new config
                            // and variant are stored, and is released before onAttached.
                            layerCreationLock.lock()
                            resetLayer()
                        }

                        stickerConfigValue = config
                        variantCount = config.variantCount
                        // Wraps the old variant into the new range, for example variant 3 with a
                        // new variantCount of 2 becomes 1; a variantCount of 0 would throw
                        // ArithmeticException here.
                        variant %= config.variantCount


                        if (needOverwrite) {
                            layerCreationLock.unlock()
                            onAttached()
                        }

                        // Dispatched on every config change, whether or not the layer was reset.
                        dispatchEvent(Event.CONFIG)
                    }
                }
            }.invoke()
        }

    /**
     * The raw stored asset, possibly a multi-image parent; the stickerConfig getter resolves it to
     * the active variant.
     */
    open var stickerConfigValue by ImglySettings.ValueImp<ImageStickerAsset?>(null, ImageStickerAsset::class.java,
            RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null)

    /**
     * The aspect ratio of the sticker, used to derive the relative width and height.
     */
    var serializeAspect by ImglySettings.ValueImp(1.0, Double::class.javaObjectType,
            RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)

    /**
     * The width of the sticker relative to its size, derived from the aspect ratio.
     */
    val relativeWidth: Double
        get() = if (serializeAspect < 1.0) stickerSizeValue * serializeAspect else stickerSizeValue


    /**
     * The height of the sticker relative to its size, derived from the aspect ratio.
     */
    val relativeHeight: Double
        get() = if (serializeAspect < 1.0) stickerSizeValue else stickerSizeValue / serializeAspect

    /**
     * A internal variant setting.
     */
    internal var variant by ImglySettings.ValueImp(0, Int::class.javaObjectType,
            RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * The number of variants of the current sticker.
     */
    @JvmField
    internal var variantCount = 1

    /**
     * True only for multi-image assets with more than one variant.
     */
    fun hasVariants() = variantCount > 1

    fun nextVariant() {
        // Cycles with wraparound: with variantCount 3, variant 2 becomes 0.
        variant = (variant + 1) % variantCount

        dispatchEvent(Event.CONFIG)
    }

    /**
     * Returns the multi-image parent when config names a parentId whose asset in AssetConfig is
     * multi-image and lists a variant with config's id. As a side effect, variant is set to that
     * variant's index. In every other case config is returned unchanged and variant is untouched.
     */
    internal fun unwrapChildToParent(config: ImageStickerAsset): ImageStickerAsset {
        val parentId = config.parentId ?: return config
        val options = settingsHandler[AssetConfig::class]
        val multiImageStickerAsset = options.getAssetById(ImageStickerAsset::class.java, parentId)

        if (multiImageStickerAsset is MultiImageStickerAsset) {
            val elementCount = multiImageStickerAsset.variantCount
            for (i in 0 until elementCount) {
                val stickerAsset = multiImageStickerAsset.getVariantAsset(i)
                if (stickerAsset.id == config.id) {
                    variant = i
                    return multiImageStickerAsset
                }
            }
        }

        return config
    }

    /**
     * A internal state to remove the background of the sticker
     */
    var removeBackground: Boolean by ImglySettings.ValueImp(false, Boolean::class.javaObjectType,
            RevertStrategy.PRIMITIVE, true, arrayOf(Event.REMOVE_BACKGROUND), null, null, null, null, null)

    /**
     * Toggle the value of removeBackground
     */
    fun toggleRemoveBackground() {
        // removeBackground is declared with Event.REMOVE_BACKGROUND in its ValueImp, so this
        // toggle goes through that settings value.
        removeBackground = !removeBackground
    }

    /**
     * The background removal state of the sticker, can indicate if the sticker currently being processed
     * or not supported on the used device
     */
    var backgroundRemovalState: StickerBackgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN
        set(value) {
            field = value
            // Only YES and NO dispatch an event; UNKNOWN and any other state are stored silently.
            if (value == StickerBackgroundRemovalSupport.YES) {
                dispatchEvent(Event.BG_REMOVAL_SUPPORTED)
            } else if (value == StickerBackgroundRemovalSupport.NO) {
                dispatchEvent(Event.BG_REMOVAL_UNSUPPORTED)
            }
        }

    /**
     * The way the sticker is tinted
     */
    enum class TintMode(val id: String) {
        /**
         * Each mode carries a lowercase string id next to its enum name.
         */
        NONE("none"),
        SOLID("solid"),
        COLORIZED("colorized")
    }

    /**
     * get the current Tint mode
     */
    val tintMode: TintMode
        get() = when {
            // Solid color wins when both colors are set; transparent in both means no tint.
            solidColor != Color.TRANSPARENT -> TintMode.SOLID
            colorizeColor != Color.TRANSPARENT -> TintMode.COLORIZED
            else -> TintMode.NONE
        }

    /**
     * Guards the stickerConfig setter's body so two config changes never interleave.
     */
    @JvmField
    internal val stickerConfigChangeLock = ReentrantLock()

    @Keep
    constructor(stickerConfig: ImageStickerAsset)
            : this() {
        // Stores the asset directly, with no parent unwrapping, no worker runnable and no event,
        // and leaves variant at its default.
        stickerConfigValue = stickerConfig
        variantCount = stickerConfig.variantCount
    }

    /**
     * Re-sends CONFIG without changing any value, so listeners reload the current content.
     */
    fun refreshContent() {
        dispatchEvent(Event.CONFIG)
    }

    override fun layerCanvasMode(): Int? = 4


    // use always the source asset for the creation
    override fun createLayer(): LayerI {

        // Makes sure a child asset is swapped for its parent before a layer is built; the
        // reassignment goes through the sequenced setter above.
        val config = unwrapChildToParent(stickerConfig)
        if (config != stickerConfig) {
            stickerConfig = config
        }

        // try to create AnimatedStickerGlLayer
        if (product == IMGLYProduct.VESDK) {
            // Only the VESDK product tries the animated layer, built by reflection; a
            // ClassNotFoundException falls through to the static layer.
            try {
                return AnimatedStickerGlLayer::class.java
                        .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                        .newInstance(settingsHandler!!, this) as LayerI
            } catch (e: ClassNotFoundException) {
                // fall back to the static sticker layer
            }
        }

        // Used for every other product and as the fallback path.
        return StickerGlLayer(this@ImageStickerLayerSettings.settingsHandler!!, this@ImageStickerLayerSettings)
    }

    /**
     * The layer is permitted only when the license includes Feature.STICKER.
     */
    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.STICKER)

    /**
     * Prefixes sprite event names with this class's name, matching the constants in Event.
     */
    override fun getSpriteEventName(event: String): String = "ImageStickerLayerSettings.$event"

    override fun describeContents(): Int = 0

    override fun getLayerToolId(): String = "imgly_tool_sticker_options"

    /**
     * Widens clone to public; copying is left to the superclass.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun getScaleDownFactor(): Float {
        return 1f
    }

    /**
     * This returns the real sticker size
     * The size is clamped between [MIN_STICKER_SCALING] and [MAX_STICKER_SCALING].
     */
    fun getStickerSize(): Double {
        // Clamps with the companion bounds: 3.0 reads as 2.5, 0.01 as 0.05, 0.75 stays 0.75.
        return MathUtils.clamp(stickerSizeValue, MIN_STICKER_SCALING, MAX_STICKER_SCALING)
    }

    /**
     * Sets position, rotation and size of the sticker and marks it as initially positioned.
     */
    override fun setPosition(xRelative: Double, yRelative: Double, rotation: Float, stickerSizeRelative: Double): ImageStickerLayerSettings {
        // Sets position, size and rotation before flagging the initial position, then sends
        // POSITION followed by PLACEMENT_INVALID. The size is stored as given and only clamped
        // when read.
        setNormalizedXValue(xRelative)
        setNormalizedYValue(yRelative)
        stickerSizeValue = stickerSizeRelative
        setRotationValue(rotation)
        hasInitialPosition = true
        dispatchEvent(Event.POSITION)
        dispatchEvent(Event.PLACEMENT_INVALID)
        return this
    }

    /**
     * Always reports non-default values.
     */
    override fun hasNonDefaults(): Boolean = true

    /**
     * Allows several instances of this settings class at once.
     */
    override fun isSingleton(): Boolean = false

    @ImglyEvents
    @Suppress("unused")
    object Event {
        // Name of the class
        const val CLASS = "ImageStickerLayerSettings"


        /**
         * Sent on config changes, variant changes and refreshContent.
         */
        const val CONFIG = "ImageStickerLayerSettings.CONFIG"

        const val BG_REMOVAL_SUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"

        const val BG_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

        // SpriteEvents

        const val POSITION = "ImageStickerLayerSettings.SpriteLayer.POSITION"

        const val COLOR_FILTER = "ImageStickerLayerSettings.SpriteLayer.COLOR_FILTER"

        /**
         * Shares its string value with SOLID_COLOR, so listeners cannot tell the two apart.
         */
        const val TINT_COLOR = "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"

        const val SOLID_COLOR = "ImageStickerLayerSettings.SpriteLayer.SOLID_COLOR"

        /**
         * Shares its string value with COLORIZE_COLOR.
         */
        const val INK_COLOR = "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR"

        const val COLORIZE_COLOR = "ImageStickerLayerSettings.SpriteLayer.COLORIZE_COLOR"

        const val FLIP_HORIZONTAL = "ImageStickerLayerSettings.SpriteLayer.FLIP_HORIZONTAL"

        const val FLIP_VERTICAL = "ImageStickerLayerSettings.SpriteLayer.FLIP_VERTICAL"

        const val PLACEMENT_INVALID = "ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID"

        const val REMOVE_BACKGROUND = "ImageStickerLayerSettings.REMOVE_BACKGROUND"

        const val START_TIME = "ImageStickerLayerSettings.SpriteLayer.START_TIME"

        const val END_TIME = "ImageStickerLayerSettings.SpriteLayer.END_TIME"

        const val STATE_REVERTED = "ImageStickerLayerSettings.STATE_REVERTED"

        const val EDIT_MODE = "ImageStickerLayerSettings.EDIT_MODE"
    }

    /**
     * Delegates with a null parcel, which starts every value at its default.
     */
    @Keep
    constructor() : this(null)

    @Suppress("unused")
    companion object {

        // Mutable and read on each getStickerSize call, so changing it affects all instances at
        // once.
        @JvmField
        var MIN_STICKER_SCALING = 0.05

        @JvmField
        var MAX_STICKER_SCALING = 2.5

        // Restores an instance from a parcel through the parcel constructor.
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings = ImageStickerLayerSettings(source)

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> = arrayOfNulls(size)
        }

        // Returned by the stickerConfig getter while no config is stored, showing the wait icon.
        private val STICKER_NOT_LOADED_DUMMY =
                ImageStickerAsset("sticker_not_loaded", ImageSource.create(R.drawable.imgly_icon_wait))
    }
}
