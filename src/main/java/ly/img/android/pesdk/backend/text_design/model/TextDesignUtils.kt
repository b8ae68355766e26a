package ly.img.android.pesdk.backend.text_design.model

import androidx.annotation.Size

class TextDesignUtils {

    companion object {

        /**
         * Stacks two elements vertically so that they share one width and their heights add up to [height].
         *
         * Returns width and height of the first element, followed by width and height of the second.
         */
        @JvmStatic
        @Size(value = 4)
        fun fitTwoInHeight(height: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray {
            // Solves w / w1 * h1 + w / w2 * h2 = height for the shared width w. Example: height 30
            // with 10 by 10 and 20 by 10 gives width 20, heights 20 and 10.
            val scaledHeight1 = height1 * width2
            val divisor = height2 * width1 + scaledHeight1
            val commonWidth = width1 * width2 * height / divisor
            val firstHeight = scaledHeight1 * height / divisor

            return floatArrayOf(
                commonWidth,
                firstHeight,
                commonWidth,
                height - firstHeight
            )
        }

        /**
         * Places two elements side by side so that they share one height and their widths add up to [width].
         *
         * Returns width and height of the first element, followed by width and height of the second.
         */
        @JvmStatic
        @Size(value = 4)
        fun fitTwoInWidth(width: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray {
            // Solves h / h1 * w1 + h / h2 * w2 = width for the shared height h. Example: width 30
            // with 10 by 10 and 10 by 20 gives height 20, widths 20 and 10.
            val scaledWidth1 = width1 * height2
            val divisor = width2 * height1 + scaledWidth1
            val firstWidth = scaledWidth1 * width / divisor
            val commonHeight = height1 * height2 * width / divisor

            return floatArrayOf(
                firstWidth,
                commonHeight,
                width - firstWidth,
                commonHeight
            )
        }
    }
}
