// Stand-in for the photo-editor engine (not served, see README): the text design layouts, by id.
package ly.img.android.pesdk.backend.text_design.layout

/**
 * Each class here holds only its ID constant; the real text design classes also lay out and draw
 * the text.
 */
class TextDesignBlocks { companion object { const val ID = "imgly_text_design_blocks" } }
class TextDesignRotated { companion object { const val ID = "imgly_text_design_rotated" } }
class TextDesignBlocksLight { companion object { const val ID = "imgly_text_design_blocks_light" } }
class TextDesignEqualWidth { companion object { const val ID = "imgly_text_design_equal_width" } }
class TextDesignMasked { companion object { const val ID = "imgly_text_design_masked" } }
class TextDesignCelebrate { companion object { const val ID = "imgly_text_design_celebrate" } }
class TextDesignSunshine { companion object { const val ID = "imgly_text_design_sunshine" } }
class TextDesignMaskedBadge { companion object { const val ID = "imgly_text_design_masked_badge" } }
class TextDesignBlocksCondensed { companion object { const val ID = "imgly_text_design_blocks_condensed" } }
class TextDesignCelebrateSimple { companion object { const val ID = "imgly_text_design_celebrate_simple" } }
class TextDesignEqualWidthFat { companion object { const val ID = "imgly_text_design_equal_width_fat" } }
class TextDesignWatercolor { companion object { const val ID = "imgly_text_design_watercolor" } }
class TextDesignParticles { companion object { const val ID = "imgly_text_design_particles" } }
class TextDesignMaskedSpeechBubble { companion object { const val ID = "imgly_text_design_masked_speech_bubble" } }
class TextDesignMaskedSpeechBubbleComic { companion object { const val ID = "imgly_text_design_masked_speech_bubble_comic" } }
class TextDesignMultiline { companion object { const val ID = "imgly_text_design_multiline" } }
