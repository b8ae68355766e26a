/*
 * Lets the user balance the video's own sound against an overlay audio track, shows the overlay's
 * title and artist, and offers quick options to play or pause and to remove the overlay. All state
 * objects are fetched from the state handler once, at construction. preAttach wires up the title
 * and the level slider. onAttached then builds the quick option list and jumps to the audio
 * gallery when no overlay is set. Event handlers refresh the title when an overlay is chosen,
 * rerun the show or exit animation when the tool stack changes, and update the toggle state on
 * playback and history events.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.audio_composition.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This is a Tool-Panel to configure and connect video background audio to an overlay audio
 * track
 *
 */
open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {
  companion object {
    /**
     * The tool identifier to bind this panel with an adapter
     */
    const val TOOL_ID = "imgly_tool_audio_overlay_options"

    /**
     * Ids are matched against OptionItem.id in the click listener and in onMenuChanged; an item
     * with any other id does nothing when clicked.
     */
    const val OPTION_PLAY_PAUSE = 0
    const val OPTION_DELETE = 1

    @LayoutRes
    private val LAYOUT = R.layout.imgly_panel_tool_audio_composition
  }

  private val videoComposition = stateHandler[VideoCompositionSettings::class]
  private val audioComposition = stateHandler[AudioOverlaySettings::class]
  private val videoState = stateHandler[VideoState::class]
  private val menuState = stateHandler[UiStateMenu::class]
  private val loadState = stateHandler[LoadState::class]
  private val uiConfig = stateHandler[UiConfigAudio::class]
  /**
   * Stays null until onAttached finds a list view; onMenuChanged returns early while it is null.
   */
  private var quickOptionList: ArrayList<OptionItem>? = null
  private var quickListAdapter = DataSourceListAdapter()
  /**
   * Kept so that a running show or exit animation can be cancelled before the next one starts,
   * which stops two animators from driving alpha and translation at once.
   */
  private var visibilityAnimationSet: Animator? = null
  private var seekBar: SeekSlider? = null
  private var titleTextView: TextView? = null

  @LayoutRes
  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  final override fun feature(): Feature = Feature.AUDIO

  override fun preAttach(context: Context?, panelView: View) {
    super.preAttach(context, panelView)
    titleTextView = panelView.findViewById(R.id.title)
    titleTextView?.let {
      // Cleared first so no stale text shows while onOverlayAudioChange fetches the metadata and
      // posts it to the main thread.
      it.text = ""
    }
    // Called directly because its event binding uses doInitCall = false, so the first title would
    // otherwise not be set.
    onOverlayAudioChange()


    seekBar = panelView.findViewById(R.id.seekBar)
    seekBar?.let {
      it.toolTipLabelMaker = {
        when {
          // The label is chosen by the sign of the value: exactly 0 gives the equal-level text,
          // -0.4 gives the video-level text and 0.4 gives the overlay-level text.
          it == 0f -> panelView.resources.getString(R.string.vesdk_audio_composition_equal_level)
          it < 0 -> panelView.resources.getString(R.string.vesdk_audio_composition_video_level)
          else -> panelView.resources.getString(R.string.vesdk_audio_composition_overlay_level)
        }
      }
    }


    seekBar?.let {
      with(it) {
        // The slider spans -1 to +1 and snaps to a neutral point at 0. It starts from the stored
        // audioLevel, and each change is written straight back to audioComposition.
        this.min = -1f
        this.max = +1f
        this.snapValue = 0f
        this.neutralStartPoint = 0f
        value = audioComposition.audioLevel
        setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
          override fun onOnSeekBarValueChange(view: SeekSlider, value: Float) {
            audioComposition.audioLevel = value
          }

          override fun onOnSeekBarThumbLeaved(view: SeekSlider, value: Float) {
          }

        })
      }
    }
  }

  @WorkerThread
  @OnEvent("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", doInitCall = false)
  internal fun onOverlayAudioChange() {
    // Does nothing before preAttach has found the view. Title and artist are fetched on the
    // calling worker thread, and empty strings count as missing.
    titleTextView?.let {
      val overlayAudio = audioComposition.audioOverlay
      val title = overlayAudio?.fetchTitle()?.takeIf { it.isNotEmpty() }
      val artist = overlayAudio?.fetchArtist()?.takeIf { it.isNotEmpty() }

      object : ThreadUtils.MainThreadRunnable() {
        @MainThread
        override fun run() {
          // With both values the formatted resource string is used; with only one, that value is
          // shown alone, e.g. a title with no artist shows just the title; with neither, the text
          // becomes null.
          if (title != null && artist != null) {
            it.text = it.resources.getString(R.string.vesdk_audio_composition_title, title, artist)
          } else {
            it.text = title ?: artist
          }
        }
      }()
    }
  }

  override fun canDetach(): Boolean {
    // Without any video part and without a video source there is nothing left to return to.
    videoComposition.acquirePartListReadLock()
    try {
      // The read lock keeps the part list stable during the check, and finally releases it even if
      // the check throws.
      return videoComposition.videos.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    } finally {
      videoComposition.releasePartListReadLock()
    }
  }

  override fun onDetachPrevented(view: Boolean?) {
    super.onDetachPrevented(view)
    // When detaching is refused, the close action is passed on to the menu state.
    stateHandler[UiStateMenu::class].notifyCloseClicked()
  }

  override fun onDetached() = Unit

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return emptyArray()
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    val quickOptionList = panelView.findViewById<HorizontalListView?>(R.id.quickOptionList)
    if (quickOptionList != null) {
      this.quickOptionList = createQuickOptionList()
      quickListAdapter.setData(this.quickOptionList)
      quickListAdapter.setOnItemClickListener {
        // Anything that is not an OptionItem maps to -1, which matches no branch.
        when ((it as? OptionItem)?.id ?: -1) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
          }
          OPTION_DELETE -> {
            // The overlay is cleared before the main menu opens; if this panel is shown again,
            // createShowAnimator hides it while no overlay is set.
            audioComposition.audioOverlay = null
            menuState.openMainMenu()
          }
        }
      }
      quickOptionList.setAdapter(quickListAdapter)
    }

    // With no overlay chosen, the audio gallery opens at once so that the user can pick a track.
    if (audioComposition.audioOverlay == null) {
      menuState.openSubTool("imgly_tool_audio_gallery")
    }
  }

  /**
   * Generate the QuickOptionList. You can override this method or alter the list after this method
   * has been executed
   *
   * @return returns the QuickOptionList
   */
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionList
  }

  @MainThread
  @OnEvent(
      value = ["UiStateMenu.TOOL_STACK_CHANGED", "AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"],
      doInitCall = false,
      ignoreReverts = true
  )
  internal fun onUpdateVisibility(menu: UiStateMenu) {
    visibilityAnimationSet?.cancel()
    // Shows the panel only while it is the current tool; any other tool on top triggers the exit
    // animation.
    visibilityAnimationSet = if (menu.currentTool == this) {
      createShowAnimator(toolView)
    } else {
      createExitAnimator(toolView)
    }
    visibilityAnimationSet!!.start()
  }


  @MainThread
  @OnEvent(
      value = [
        "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED",
        "TrimSettings.MUTE_STATE",
        "VideoState.VIDEO_START", "VideoState.VIDEO_STOP"
      ]
  )
  protected open fun onMenuChanged(historyState: HistoryState) {
    for (opIt in quickOptionList ?: return) {
      if (opIt is ToggleOption) {
        // Only the play/pause toggle can be enabled, and only while the video plays; every other
        // ToggleOption is set to disabled and redrawn.
        opIt.setEnabled(opIt.id == OPTION_PLAY_PAUSE && videoState.isPlaying)
        quickListAdapter.invalidateItem(opIt)
      }
    }
  }

  protected override fun createShowAnimator(panelView: View): Animator {
    // The panel is set to GONE while no overlay exists, so the show animation then runs on a
    // hidden view.
    panelView.visibility = if (audioComposition.audioOverlay == null) View.GONE else View.VISIBLE

    val alphaAnimation = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f)
    // Slides up from its own height to 0 while fading in, over 300 ms.
    val translate = ObjectAnimator.ofFloat(
        panelView,
        "translationY", panelView.height.toFloat(), 0f
    )

    val animatorSet = AnimatorSet()
    animatorSet.playTogether(alphaAnimation, translate)
    animatorSet.addListener(SetHardwareAnimatedViews(panelView))
    animatorSet.duration = 300
    return animatorSet
  }

  protected override fun createExitAnimator(panelView: View): Animator {
    // Fades from the current alpha, so an interrupted show animation carries on from where it
    // stopped, and slides down by its height over 600 ms.
    val alphaAnimation = ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f)
    val translate = ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())

    val animatorSet = AnimatorSet()
    animatorSet.playTogether(alphaAnimation, translate)
    animatorSet.addListener(SetHardwareAnimatedViews(panelView))
    animatorSet.duration = 600
    return animatorSet
  }

  override fun isCancelable(): Boolean = false
}
