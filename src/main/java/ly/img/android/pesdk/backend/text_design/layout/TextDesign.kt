package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import kotlin.math.ceil
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.PseudoArrayRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.SeedRandom
import ly.img.android.pesdk.backend.random.alsoAddTo
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.TextDesignBackground
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRowSingle
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.kotlin_extension.butMin

/**
 * This is the basic class for creating a custom layout of [TextDesign].
 * You can configure the foundation layout attributes and provide different behavior to the
 * default layout process.
 *
 * To completely provide all configured foundation layout behavior and extend or restrict the
 * implemented logic. You can implement you own method.
 * However, the [generateLayoutData] is available by default and can be used for standard work.
 *
 * Overriding [generateLayoutData] will overwrite all default improvements of e.g.:
 * Analyzing a Note
 * Generating a font palette
 * Laying out the text and find a fitting layout
 * Generating an empty [TextDesignLayoutData] object
 * Et Cetera...
 *
 * So if you want use most of them, but change smaller parts, the best way to do this is to override
 * any of the affected methods. When you really want to override all parts of the layout
 * process there is nothing in the way of override the [generateLayoutData], but this is NOT recommended.
 */
abstract class TextDesign : AbstractAsset {
    protected var fontIdentifiers: List<String> = listOf()
    protected open val fonts by lazy {
        fontIdentifiers.map {
            FontAsset(it)
        }.toTypedArray()
    }

    /**
     * Every pseudo random source registers here so that setSeed reseeds them all together and the
     * layout is reproducible for a seed.
     */
    protected val seedPool = HashSet<SeedRandom>()
    val pseudoFontRandom = PseudoArrayRandom {
        fonts
    }.alsoAddTo(seedPool)
    private val pseudoLineNumberRandom = PseudoRandom().alsoAddTo(seedPool)
    private val pseudoWordsPerLineRandom = PseudoRandom().alsoAddTo(seedPool)

    protected var relativeLineSpacing: Float = 0f
    protected val relativeInsets: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)
    protected open var background: TextDesignBackground? = null

    private var stateHandler: StateHandler? = null

    fun setSeed(seed: Long) {
        for (pseudoRandom in seedPool) {
            pseudoRandom.setSeed(seed)
        }
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    protected fun setStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    protected fun getStateHandler(): StateHandler {
        // Any use of assetConfig before bindStateHandler fails with this exception.
        return stateHandler ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
    }

    /**
     * Not synchronized, so the first access is expected from a single thread.
     */
    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        getStateHandler().getState()
    }

    protected open fun fontForRow(lineIndex: Int, words: Words): FontAsset {
        return pseudoFontRandom.get()
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A parcel written by writeToParcel always holds this list after the superclass data, so
        // it is read in the same order.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(fontIdentifiers)
    }

    override fun getConfigType(): Class<out AbstractAsset> {
        return TextDesign::class.java
    }


    /**
     * This will be executed before anything else will.<br>
     *
     * You can change the raw text and return a valid "text" to continue the process.
     *
     * You can add more/remove some spaces for line breaks.
     * Erase some symbols that can not be displayed with the fonts.
     * Look up what language the incoming text is and translate it.
     * Or whatever you like
     */
    protected open fun modifiedText(inputText: String): String {
        // Line breaks and tabs become spaces so that line breaking is decided only by this layout.
        return inputText.replace('\n', ' ').replace('\t', ' ');
    }

    /**
     * This is expect the minimum number of lines the text should by distributed to.
     * This can be calculated by the number of words in the [Words].
     *
     * @return the minimum count of lines you want to see
     */
    protected open fun minimumNumberOfLines(words: Words): Int {
        // For 10 words this gives ceil(sqrt(10)) = 4 lines.
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    /**
     * This is expected the maximum number of lines a text can be distributed to.
     * This can be calculated by the number of words in the [Words].
     * One word per line is the absolute maximum.
     *
     *
     * @return the maximal count of lines you want to see
     */
    protected open fun maximumNumberOfLines(words: Words): Int {
        return words.size
    }

    private fun calculatedNumberOfLines(words: Words): Int {
        val minimumNumberOfLines = minimumNumberOfLines(words)


        // Texts with fewer than 4 words never get extra lines; otherwise up to 40 % more lines are
        // added, at least 0..1, for example 0..1 for a minimum of 2 and 0..2 for 5.
        val pseudoRandomDifferenceToTheMinimumLines: Int =
                if (words.size >= MIN_LINE_COUNT_OF_RANDOM) {
                    pseudoLineNumberRandom.next(
                            0..(minimumNumberOfLines * RANDOM_ADDITIONAL_LINE_PERCENTAGE).butMin(1f).toInt()
                    )
                } else {
                    0
                }

        val wantedLineCount = minimumNumberOfLines + pseudoRandomDifferenceToTheMinimumLines

        // Capped at the maximum so that no line is left without a word.
        return wantedLineCount.butMax(maximumNumberOfLines(words))
    }

    /**
     * Just random a valid Array for the number of words per line.
     */
    private fun randomizedNumberOfWordsPerLine(wantedLineCount: Int, numberOfWords: Int): IntArray {
        // Zero words with zero lines is allowed and gives an empty array.
        if (wantedLineCount == 0 && numberOfWords > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }
        // Each line starts with one word, then every remaining word is added to a random line, so
        // the sum equals the word count.
        val wordsPerLine = IntArray(wantedLineCount) { 1 }

        if (wantedLineCount < numberOfWords) {
            for (i in wantedLineCount until numberOfWords) {
                wordsPerLine[pseudoWordsPerLineRandom.next(wantedLineCount)]++
            }
        }
        return wordsPerLine
    }

    /**
     * Creates the distribution of individual lines
     *
     * @param words            all available words
     * @param wordsPerLineList the layout of the words per line
     */
    private fun textLines(words: Words, wordsPerLineList: IntArray): ArrayList<Words> {
        val textLines = ArrayList<Words>()

        var start = 0
        wordsPerLineList.forEach {
            val end = start + it
            // The end is clamped to the word count so an overlong distribution cannot index past
            // the list.
            textLines.add(Words(words.subList(start, end.butMax(words.size))))
            start = end
        }

        return textLines
    }

    /**
     * Distribution to calculate automatically number of lines and words based on the input text
     */
    private fun textLines(text: String): ArrayList<Words> {
        val words = Words().apply { splitIntoWords(text) }
        val wantedLineCount = calculatedNumberOfLines(words)
        val wordsPerLineList = randomizedNumberOfWordsPerLine(wantedLineCount, words.size)

        return textLines(words, wordsPerLineList)
    }

    /**
     * Makes sure that one of the valid three characters is still present for each row and optimizes the combination
     * again for certain line lengths. This makes single lines more combined into neighboring lines, as it is nicer to see.
     */
    protected open fun validTextLines(text: String): ArrayList<Words> {
        // Lines under three characters are merged into the shorter neighbour until none remain or
        // only one line is left.
        val textLines = textLines(text)

        var shortLineIndex: Int
        do {
            shortLineIndex = -1
            // Look if there is one line with less then 3 characters (Smallest small word is a ' I ' in English)
            for ((index, line) in textLines.withIndex()) {
                if (line.countNumberOfCharacters() < 3) {
                    shortLineIndex = index
                    break
                }
            }

            // Merge the short line into the shorter neighbour
            if (shortLineIndex > -1) {
                val lineAbove = textLines.getOrNull(shortLineIndex - 1)
                val lineBelow = textLines.getOrNull(shortLineIndex + 1)

                // A missing neighbour counts as Int.MAX_VALUE so the merge always goes to the
                // existing side.
                val aboveLineFactor = lineAbove?.countNumberOfCharacters()
                        ?: Int.MAX_VALUE

                val belowLineFactor = lineBelow?.countNumberOfCharacters()
                        ?: Int.MAX_VALUE

                // On a tie the short line is prepended to the line below.
                if (aboveLineFactor < belowLineFactor) {
                    lineAbove?.addAll(textLines.removeAt(shortLineIndex))
                } else {
                    lineBelow?.addAll(0, textLines.removeAt(shortLineIndex))
                }
            }
        } while (shortLineIndex > -1 && textLines.size > 1) // Repeat with the next two line if we was successful


        return textLines
    }

    /**
     * This is the core function of the [TextDesign].
     * It will build a [TextDesignLayoutData] object with the desired text layout.
     *
     *
     * There exist default implementations of this function where
     * most of the layout is taken over and the rest can be changed.
     * The benefit of using the internal implementation is that very good optimization has already taken place.
     * and meaningful default settings has been applied.
     *
     * Does not take over the work of a single [TextDesignRow].
     * That means VERTICAL behavior between lines are manage by this function or subcall.
     * But HORIZONTAL aspects of a single line will be managed by the [TextDesignRow]s.
     * All effects applied to the text itself, like scaling, stretching or warping will be managed in the [TextDesignRow]s.
     *
     * If you want to use the [generateLayoutData] of another class,
     * like in our standard use case to change the default implementation.
     * Please note that the [relativeInsets] exists only once per object instance.
     * The [relativeInsets] can be only added in a line-by-line basis to change the layout.
     * This requires that when you call the core implementation of <code>super</code> class, the changes are applied after this.
     *
     * like:
     *
     *  <pre>class MyLayout : TextDesign {
     * // Just an example that it always start with a zero left inset
     * override fun generateLayoutData(text: String, layoutWidth: Float): TextDesignLayoutData {
     * relativeInsets.left = 0f
     * return super.generateLayoutData(text, layoutWidth)
     * }
     * }</pre>
     *
     * @see TextDesignRow
     */
    open fun generateLayoutData(text: String, layoutWidth: Float): TextDesignLayoutData {
        val modifiedText = modifiedText(text)
        // Line distribution runs after the text change, so the random sources are used in the same
        // order for a given seed.
        val textLines = validTextLines(modifiedText)
        return textLines.let { modifiedLines(it) }.let {
            TextDesignLayoutData(
                    modifiedText,
                    it,
                    relativeInsets,
                    relativeLineSpacing,
                    layoutRows(
                            it,
                            layoutWidth - (layoutWidth * relativeInsets.left) - (layoutWidth * relativeInsets.right)
                    ),
                    background,
                    layoutWidth)
        }
    }


    protected open fun modifiedLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        return inputLines
    }

    /**
     * This is the core implementation of generation layouted [TextDesignRow]
     *
     * You can change lines here, you can change fonts here, you can change frames and much more.
     * Not recommend, but still possible.
     * solition could be that the override of [fontForRow] is better for your use case
     *
     *
     * There exist objects that store some static attributes that can be configured.
     * - [TextDesignAttributes] : store font, stretch offsets, frames and stuff
     */
    protected open fun layoutRows(lines: ArrayList<Words>, availableWidth: Float): List<TextDesignRow> {
        return lines.indices.map { lineIndex ->
            val words = lines[lineIndex]
            // fontForRow is called once per line in order, so the default font randomness advances
            // one step per row.
            val attributes = TextDesignAttributes(fontForRow(lineIndex, lines[lineIndex]))

            randomLayoutRow(words, lineIndex, availableWidth, attributes).also {
                // Each row is laid out immediately so the returned rows are ready to draw.
                it.layout()
            }
        }

    }

    protected open fun randomLayoutRow(words: Words, lineIndex: Int, availableWidth: Float, attributes: TextDesignAttributes): TextDesignRow {
        return TextDesignRowSingle(words,
                availableWidth,
                attributes)
    }

    companion object {
        const val MIN_LINE_COUNT_OF_RANDOM = 4
        const val RANDOM_ADDITIONAL_LINE_PERCENTAGE = 0.4f
    }
}
