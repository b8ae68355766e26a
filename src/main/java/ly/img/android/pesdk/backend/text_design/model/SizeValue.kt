/*
 * A mutable float width and height pair with component-wise arithmetic, value-based equality and a
 * shared ZERO constant. It can be built from two floats, from an ImageSize, or from the first two
 * entries of a float array. Each operator returns a new SizeValue and leaves both operands
 * unchanged.
 */
package ly.img.android.pesdk.backend.text_design.model

import androidx.annotation.FloatRange
import androidx.annotation.Size

import ly.img.android.pesdk.backend.model.ImageSize

class SizeValue(
    @FloatRange(from = 0.0) var width: Float,
    @FloatRange(from = 0.0) var height: Float
) {
    constructor(@Size(value = 2) size: ImageSize) : this(size.width.toFloat(), size.height.toFloat())
    constructor(@Size(value = 2) size: FloatArray) : this(size[0], size[1])

    /**
     * Plain float division, e.g. 1920 by 1080 gives about 1.78. A zero height yields Infinity or
     * NaN rather than an exception.
     */
    fun aspect() = width / height

    operator fun plus(size: SizeValue) = SizeValue(width + size.width, height + size.height)
    operator fun plus(f: Float) = SizeValue(width + f, height + f)
    operator fun minus(f: Float) = SizeValue(width - f, height - f)
    operator fun minus(size: SizeValue) = SizeValue(width - size.width, height - size.height)
    operator fun times(size: SizeValue) = SizeValue(width * size.width, height * size.height)
    /**
     * Scales both sides by one factor, e.g. (4, 2) times 0.5 gives (2, 1).
     */
    operator fun times(f: Float) = SizeValue(width * f, height * f)
    operator fun div(size: SizeValue) = SizeValue(width / size.width, height / size.height)
    operator fun div(f: Float) = SizeValue(width / f, height / f)

    /**
     * True when either side equals zero, so a 5 by 0 size counts as zero, not just 0 by 0.
     */
    fun isZero(): Boolean = width == ZERO.width || height == ZERO.height

    override fun toString(): String = "SizeValue{ width=$width, height=$height }"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (SizeValue::class.java != other?.javaClass) return false

        other as SizeValue

        if (width != other.width) return false
        return height == other.height
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    companion object {
        @JvmField
        val ZERO = SizeValue(0f, 0f)
    }
}
